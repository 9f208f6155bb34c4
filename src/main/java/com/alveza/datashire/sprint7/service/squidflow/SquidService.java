/*
 * Creates table extract squids for a list of source tables inside one adapter session. The insert
 * of each squid, its link and its columns is handed to ExtractService. The collected squid/link
 * pairs are pushed afterwards whether or not the work succeeded, with the message code held in
 * out. The session is opened before the loop and closed in finally. Any failure rolls back through
 * the private helper and empties the result, so a push never carries partial work.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Squid service of the squid flow commands: creates table extract squids from the source tables
 * of a connection squid, each linked from the connection, and pushes them to the client.
 */
public class SquidService extends AbstractRepositoryService {

	/** Vertical distance between extract squids created in one request. */
	private static final int SQUID_SPACING = 80;

	public SquidService(String token) {
		super(token);
	}

	public SquidService(String token, IRelationalDataManager adapter) {
		super(token, adapter);
	}

	/**
	 * For each source table: an extract squid named after the table at (x, y + n*spacing), a link
	 * from the connection squid, and the table marked extracted. The squids (with their link ids)
	 * are pushed with the given command ids; on failure the push carries the error code and
	 * nothing is kept.
	 */
	public void createTableExtractSquids(List<Integer> sourceTableIds, Integer connectionSquidId, Integer squidFlowId,
			ReturnValue out, String commandId, String childCommandId, String key, Integer x, Integer y) {
		// Declared outside the try so that the push after finally can still read it. Each entry
		// maps "Squid" and "SquidLink".
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			adapter.openSession();
			// n counts only the squids actually created, so a skipped table leaves no vertical
			// gap. With y = 100 and the second of three ids missing, the two squids land at y 100
			// and 180.
			int n = 0;
			for (Integer sourceTableId : sourceTableIds) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("id", sourceTableId);
				DBSourceTable sourceTable = adapter.query2Object(true, paramMap, DBSourceTable.class);
				if (sourceTable == null) {
					// An id with no matching source table is skipped quietly and does not fail the
					// batch.
					continue;
				}
				TableExtractSquid squid = new TableExtractSquid();
				squid.setKey(StringUtils.generateGUID());
				squid.setName(StringUtils.getSquidName(adapter, sourceTable.getTable_name(), squidFlowId));
				squid.setTable_name(sourceTable.getTable_name());
				squid.setSquidflow_id(squidFlowId);
				squid.setSquid_type(SquidTypeEnum.EXTRACT.value());
				squid.setType(DSObjectType.EXTRACT.value());
				squid.setSource_table_id(sourceTableId);
				squid.setLocation_x(x == null ? 0 : x);
				// A null x or y is treated as 0.
				squid.setLocation_y((y == null ? 0 : y) + n * SQUID_SPACING);
				SquidLink squidLink = new SquidLink();
				squidLink.setLine_type(1);
				// inserts the squid and its link, marks the table extracted and adds the table's columns
				squidLink = ExtractService.createTableExtract(adapter, token, squid, squidLink, connectionSquidId,
						sourceTableId, squidFlowId, out);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Squid", squid);
				map.put("SquidLink", squidLink);
				result.add(map);
				n++;
			}
		} catch (BeyondSquidException e) {
			// Caught before the generic Exception so the squid limit gets its own message code
			// instead of SQL_ERROR.
			logger.error("createTableExtractSquids: squid limit", e);
			rollback();
			// Squids added before the failure are dropped, so the client never sees objects that
			// were rolled back.
			result.clear();
			out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
		} catch (Exception e) {
			logger.error("createTableExtractSquids", e);
			rollback();
			result.clear();
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		// Reached on success and on failure alike; after a failure the list is empty and the code
		// tells the client why.
		Map<String, Object> pushMap = new HashMap<String, Object>();
		pushMap.put("ExtractSquids", result);
		PushMessagePacket.pushMap(pushMap, DSObjectType.EXTRACT, commandId, childCommandId, key, token,
				out.getMessageCode().value());
	}

	/**
	 * Rollback errors are only logged. The caller still sets its message code, and finally still
	 * closes the session.
	 */
	private void rollback() {
		try {
			adapter.rollback();
		} catch (SQLException e1) {
			logger.error("rollback err!", e1);
		}
	}
}

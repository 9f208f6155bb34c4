/*
 * Creates and updates exception squids through JSON requests. On create, the squid is inserted
 * and, when a link from a source squid is supplied, the link is inserted and the source squid's
 * columns are copied through ExtractService. ExtractService.setAllExtractSquidData then fills the
 * squid returned to the client. Each request runs in its own session. Failures roll back, are
 * logged, and set the message code, and the output map is returned either way.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ExceptionSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Exception squids: the rows a squid rejects. Creating one inserts the squid, its link from the
 * source squid, and reference columns and columns copied from the source squid's columns.
 */
public class ExceptionSquidProcess {

	static Logger logger = Logger.getLogger(ExceptionSquidProcess.class);

	private String token;

	public ExceptionSquidProcess(String token) {
		this.token = token;
	}

	/**
	 * Request: "ExceptionSquid" and optionally "SquidLink" (from the source squid). Result:
	 * "ExceptionSquid" (with its columns), "ExceptionSquidId" and "SquidLink".
	 */
	public Map<String, Object> createExceptionSquid(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		Map<String, Object> data = JsonUtil.toHashMap(info);
		// A missing or unparsable "ExceptionSquid" leaves the squid null and fails with
		// DESERIALIZATION_FAILED. "SquidLink" is optional.
		ExceptionSquid squid = data == null || data.get("ExceptionSquid") == null ? null
				: JsonUtil.toGsonBean(data.get("ExceptionSquid").toString(), ExceptionSquid.class);
		SquidLink link = data == null || data.get("SquidLink") == null ? null
				: JsonUtil.toGsonBean(data.get("SquidLink").toString(), SquidLink.class);
		if (squid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			// Type fields are forced whatever the client sent, and a blank key gets a generated
			// GUID.
			squid.setSquid_type(SquidTypeEnum.EXCEPTION.value());
			squid.setType(DSObjectType.EXCEPTION.value());
			if (StringUtils.isBlank(squid.getKey())) {
				squid.setKey(StringUtils.generateGUID());
			}
			// insert2 returns the new row's id, which the link then uses as its target.
			squid.setId(squidDao.insert2(squid));
			// Columns are copied only when a link names a source squid with a positive id. Without
			// one, the squid is created with no columns.
			if (link != null && link.getFrom_squid_id() > 0) {
				link.setTo_squid_id(squid.getId());
				// A link without a flow id takes the flow of the exception squid.
				if (link.getSquid_flow_id() <= 0) {
					link.setSquid_flow_id(squid.getSquidflow_id());
				}
				if (StringUtils.isBlank(link.getKey())) {
					link.setKey(StringUtils.generateGUID());
				}
				link.setId(adapter.insert2(link));
				copyColumns(adapter, squid, link.getFrom_squid_id());
				outputMap.put("SquidLink", link);
			}
			ExtractService.setAllExtractSquidData(adapter, squid);
			outputMap.put("ExceptionSquidId", squid.getId());
			outputMap.put("ExceptionSquid", squid);
		} catch (BeyondSquidException e) {
			logger.error("createExceptionSquid: squid count", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
		} catch (Exception e) {
			logger.error("createExceptionSquid error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/** The source squid's columns become the exception squid's reference columns and columns. */
	private void copyColumns(IRelationalDataManager adapter, ExceptionSquid squid, int fromSquidId) throws SQLException {
		IColumnDao columnDao = new ColumnDaoImpl(adapter);
		List<Column> columns = columnDao.getColumnListBySquidId(fromSquidId);
		List<SourceColumn> sources = new ArrayList<SourceColumn>();
		if (columns != null) {
			for (Column c : columns) {
				SourceColumn sc = new SourceColumn();
				// Each SourceColumn keeps the source column's id, which is what ties the reference
				// columns back to the source squid.
				sc.setId(c.getId());
				sc.setName(c.getName());
				sc.setRelative_order(c.getRelative_order());
				sc.setData_type(c.getData_type());
				sc.setLength(c.getLength());
				sc.setPrecision(c.getPrecision());
				sc.setScale(c.getScale());
				sc.setNullable(c.isNullable());
				sc.setIspk(c.isIsPK());
				sc.setIsunique(c.isIsUnique());
				sources.add(sc);
			}
		}
		// Columns of a squid already carry system types: no conversion (db type 0).
		ExtractService.createExtractColumns(adapter, token, squid, fromSquidId, 0, sources);
	}

	/** Request: "ExceptionSquid". The squid's own row is updated. */
	public Map<String, Object> updExceptionSquid(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		Map<String, Object> data = JsonUtil.toHashMap(info);
		ExceptionSquid squid = data == null || data.get("ExceptionSquid") == null ? null
				: JsonUtil.toGsonBean(data.get("ExceptionSquid").toString(), ExceptionSquid.class);
		if (squid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			// Reasserted so an update cannot change the squid's type.
			squid.setSquid_type(SquidTypeEnum.EXCEPTION.value());
			adapter.update2(squid);
			outputMap.put("ExceptionSquidId", squid.getId());
		} catch (Exception e) {
			logger.error("updExceptionSquid error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * A failed rollback is only logged, so the message code the caller sets after it still stands.
	 */
	private static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e) {
			logger.fatal("rollback err!", e);
		}
	}
}

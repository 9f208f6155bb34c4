/*
 * Writes column rows of a squid together with the virtual transformation each column needs, links
 * unlinked columns to matching reference columns, and copies the columns of one squid onto
 * another. Every public method opens its own session on a fresh default manager and reports its
 * outcome through out. On any exception that method rolls back through TransformationService and
 * empties what it would have returned, so callers get all of the work or none of it. Column and
 * transformation rows come from TransformationService helpers that run inside the session this
 * class opened.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Columns of a squid (sprint7 form): create and update with their virtual transformations,
 * auto-match to the reference columns, and copy between squids.
 */
public class ColumnService implements IColumnService {

	private static Logger logger = Logger.getLogger(ColumnService.class);

	/**
	 * Used only to build the TransformationService instances that create columns and
	 * transformations.
	 */
	private String token;

	public ColumnService(String token) {
		this.token = token;
	}

	/** Inserts each column and its virtual transformation. */
	@Override
	public List<InfoPacket> createColumns(List<Column> columns, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		TransformationService transService = new TransformationService(token);
		try {
			adapter.openSession();
			for (Column column : columns) {
				// A column that arrives without a key gets a generated GUID, and the packet
				// returns it so the caller can match the reply to its request.
				if (StringUtils.isEmpty(column.getKey())) {
					column.setKey(StringUtils.generateGUID());
				}
				// The generated id is written back before the transformation is created, because
				// the virtual transformation refers to the column by this id.
				column.setId(adapter.insert2(column));
				transService.initTransformation(adapter, column.getSquid_id(), column.getId(),
						TransformationTypeEnum.VIRTUAL.value(), column.getData_type(), 1);
				// Packet code 0 marks a created column; updateColumns sends code 1 for the same
				// kind of packet.
				packets.add(packet(column, 0));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createColumns", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}

	/** Stores each column; its virtual transformation takes the column's data type. */
	@Override
	public List<InfoPacket> updateColumns(List<Column> columns, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (Column column : columns) {
				adapter.update2(column);
				// Only the VIRTUAL transformation of this column in this squid is changed, so
				// transformations of other types keep their output type. If no such row exists,
				// nothing is changed and no error is raised.
				adapter.execute("update DS_TRANSFORMATION set output_data_type=? where column_id=? and squid_id=? and transformation_type_id=?",
						Arrays.asList(column.getData_type(), column.getId(), column.getSquid_id(), TransformationTypeEnum.VIRTUAL.value()));
				packets.add(packet(column, 1));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateColumns", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}

	/**
	 * tranSquidIdString: the squid id, as text or as JSON {"SquidId": n}. Every column of the squid
	 * whose virtual transformation has no link yet is linked from the reference column (of the same
	 * squid) of the same name (case ignored) and data type. Returns the new links.
	 */
	@Override
	public List<TransformationLink> autoMatchColumnByNameAndType(String tranSquidIdString, ReturnValue out) {
		List<TransformationLink> links = new ArrayList<TransformationLink>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			// The id is parsed before the session opens. A null, blank or non-numeric value
			// throws, and that is reported as INSERT_ERROR.
			int squidId = squidId(tranSquidIdString, "SquidId");
			adapter.openSession();
			List<Column> columns = adapter.query2List(true, "select * from DS_COLUMN where squid_id=? order by relative_order",
					Arrays.asList(squidId), Column.class);
			// Ordering by group and then relative order decides which reference column wins when
			// several share a name and type.
			List<ReferenceColumn> refs = adapter.query2List(true,
					"select * from DS_REFERENCE_COLUMN where reference_squid_id=? order by group_id, relative_order",
					Arrays.asList(squidId), ReferenceColumn.class);
			for (Column column : columns) {
				Transformation to = vTrans(adapter, squidId, column.getId());
				// Columns with no virtual transformation, or whose transformation already has an
				// incoming link, are skipped. Existing links are therefore never replaced, and a
				// second call on the same squid adds nothing new.
				if (to == null || linked(adapter, to.getId())) {
					continue;
				}
				for (ReferenceColumn ref : refs) {
					// Names match ignoring case; a column with a null name never matches. The data
					// types are compared with ==.
					if (column.getName() != null && column.getName().equalsIgnoreCase(ref.getName())
							&& column.getData_type() == ref.getData_type()) {
						// The source transformation is the virtual transformation of the reference
						// column's own column_id, looked up under the same squid id.
						Transformation from = vTrans(adapter, squidId, ref.getColumn_id());
						if (from != null) {
							TransformationLink link = new TransformationLink();
							link.setFrom_transformation_id(from.getId());
							link.setTo_transformation_id(to.getId());
							link.setIn_order(1);
							links.add(TransformationService.insertLink(adapter, link));
						}
						// The search stops at the first reference column matching name and type,
						// even when that column has no virtual transformation. Later reference
						// columns with the same name are not tried.
						break;
					}
				}
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("autoMatchColumnByNameAndType", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			links.clear();
		} finally {
			adapter.closeSession();
		}
		return links;
	}

	/**
	 * info: FromSquidId, ToSquidId. The columns of the first squid are added to the second (after
	 * its last column; names already there get a suffix), each with its virtual transformation.
	 * Result: Columns, Transformations.
	 */
	public Map<String, Object> copySquidColumns(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		TransformationService transService = new TransformationService(token);
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			// A missing key becomes the text "null", which fails to parse; the caller then gets
			// INSERT_ERROR.
			int fromSquidId = Integer.parseInt(map.get("FromSquidId") + "");
			int toSquidId = Integer.parseInt(map.get("ToSquidId") + "");
			adapter.openSession();
			List<Column> sources = adapter.query2List(true, "select * from DS_COLUMN where squid_id=? order by relative_order",
					Arrays.asList(fromSquidId), Column.class);
			List<Column> existing = adapter.query2List(true, "select * from DS_COLUMN where squid_id=? order by relative_order",
					Arrays.asList(toSquidId), Column.class);
			List<Column> newColumns = new ArrayList<Column>();
			List<Transformation> newTrans = new ArrayList<Transformation>();
			// New columns are numbered after the count of existing ones. For example, with 3
			// columns already in the target squid, the first copied column gets relative order 4.
			int order = existing.size();
			for (Column source : sources) {
				String name = source.getName();
				// The suffix counts up until nameUsed reports no clash. For example, if "amount"
				// and "amount_1" are both taken, the copy is named "amount_2".
				for (int n = 1; TransformationService.nameUsed(existing, name); n++) {
					name = source.getName() + "_" + n;
				}
				Column column = transService.initColumn(adapter, source, ++order, toSquidId, name);
				// Each new column joins the list of taken names, so two source columns with the
				// same name still get different names in the target squid.
				existing.add(column);
				newColumns.add(column);
				newTrans.add(transService.initTransformation(adapter, toSquidId, column.getId(),
						TransformationTypeEnum.VIRTUAL.value(), column.getData_type(), 1));
			}
			result.put("Columns", newColumns);
			result.put("Transformations", newTrans);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("copySquidColumns", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** A squid id given as plain text or as a JSON object holding it under key. */
	static int squidId(String info, String key) {
		// Both "12" and "\"12\"" give 12, and {"SquidId":12} gives 12 when key is "SquidId". A
		// null or empty info and a missing key both throw NumberFormatException.
		String text = info == null ? "" : info.trim();
		if (text.startsWith("{")) {
			Map<String, Object> map = JsonUtil.toHashMap(text);
			return Integer.parseInt(map.get(key) + "");
		}
		return Integer.parseInt(text.replace("\"", ""));
	}

	/**
	 * When a column has several virtual transformations, the one with the lowest id is returned;
	 * null when there is none.
	 */
	private static Transformation vTrans(IRelationalDataManager adapter, int squidId, int columnId) {
		List<Transformation> list = adapter.query2List(true,
				"select * from DS_TRANSFORMATION where squid_id=? and column_id=? and transformation_type_id=? order by id",
				Arrays.asList(squidId, columnId, TransformationTypeEnum.VIRTUAL.value()), Transformation.class);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Reads the count through the key "CNT" from the row the query returns; a null row counts as
	 * not linked.
	 */
	private static boolean linked(IRelationalDataManager adapter, int toTransId) throws Exception {
		Map<String, Object> count = adapter.query2Object(true,
				"select count(*) cnt from DS_TRANSFORMATION_LINK where to_transformation_id=?", Arrays.asList(toTransId));
		return count != null && Integer.parseInt(count.get("CNT") + "") > 0;
	}

	private static InfoPacket packet(Column column, int code) {
		InfoPacket packet = new InfoPacket();
		packet.setId(column.getId());
		packet.setKey(column.getKey());
		packet.setCode(code);
		packet.setType(DSObjectType.COLUMN);
		return packet;
	}
}

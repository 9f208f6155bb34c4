/*
 * Serves extract squids that are not built straight from a database table. execute turns request
 * JSON into a squid and an optional SquidLink following a key-to-class map, then inserts or
 * updates them in one session, rolling back on failure. Static helpers delete all of a squid's
 * column data or rebuild it through ExtractService.createExtractColumns. getMongodbExtracts loads
 * a stored squid's data for one request. Problems are reported through message codes on the
 * ReturnValue.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.enumeration.DMLType;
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
 * Saves extract squids of the non-database kinds (HTTP, web service, XML, MongoDB) from a request,
 * and builds or clears their columns from source columns.
 */
public class ExtractServicesub {

	static Logger logger = Logger.getLogger(ExtractServicesub.class);

	/**
	 * Set only by the public constructor; getToken returns it.
	 */
	protected String token;
	/**
	 * Set only by the protected constructor; execute and getMongodbExtracts open their own data
	 * manager instead of using this field.
	 */
	protected IRelationalDataManager adapter;

	public ExtractServicesub(String token) {
		this.token = token;
	}

	protected ExtractServicesub(IRelationalDataManager adapter) {
		this.adapter = adapter;
	}

	/**
	 * Deletes every column, reference column (and their groups), transformation, transformation
	 * input and transformation link of the squid.
	 */
	public static void deleteAllColumnByWebServiceExtract(DataSquid squid, IRelationalDataManager adapter) throws SQLException {
		int squidId = squid.getId();
		List<Object> params = new ArrayList<Object>();
		params.add(squidId);
		// The squid id is added twice for the two subqueries in the first delete.
		params.add(squidId);
		// Links and inputs go first because they are found through ds_transformation; once the
		// transformations are deleted, these subqueries would match nothing and the rows would
		// remain.
		adapter.execute("delete from ds_transformation_link where from_transformation_id in (select id from ds_transformation where squid_id=?)"
				+ " or to_transformation_id in (select id from ds_transformation where squid_id=?)", params);
		// Removes the second of the two parameters (by index) so the single-placeholder delete
		// below gets exactly one.
		params.remove(1);
		adapter.execute("delete from ds_tran_inputs where transformation_id in (select id from ds_transformation where squid_id=?)", params);
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("squid_id", squidId);
		adapter.delete(where, Transformation.class);
		adapter.delete(where, Column.class);
		where.clear();
		where.put("reference_squid_id", squidId);
		adapter.delete(where, ReferenceColumn.class);
		// Reference columns and their groups are matched by reference_squid_id, not squid_id, so
		// the second condition replaces the first.
		adapter.delete(where, ReferenceColumnGroup.class);
	}

	/**
	 * Builds the squid's reference columns, columns and virtual transformations from stored
	 * source columns of its source table.
	 */
	public static void createColumnBySourceColumn(DataSquid squid, List<SourceColumn> sourceColumns, IRelationalDataManager adapter,
			String token) throws SQLException {
		int hostSquidId = 0;
		ISquidDao squidDao = new SquidDaoImpl(adapter);
		DBSourceTable table = squidDao.getObjectById(squid.getSource_table_id(), DBSourceTable.class);
		if (table != null) {
			// The host squid is the owner of the squid's source table, and 0 when the table is
			// missing.
			hostSquidId = table.getSource_squid_id();
		}
		// dbType 0 is passed because no connection type is known here.
		ExtractService.createExtractColumns(adapter, token, squid, hostSquidId, 0, sourceColumns);
	}

	/**
	 * Reads each entry of paramsMap (key -> class) from the request. INSERT inserts the squid
	 * (within the squid count) and the SquidLink to it, marking its source table extracted; UPDATE
	 * updates the squid. The result holds the new ids and the saved objects by their keys.
	 */
	public Map<String, Object> execute(String info, Map<String, Class<?>> paramsMap, int dmlType, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		// When the JSON yields no map, every entry below is skipped and the request fails with
		// DESERIALIZATION_FAILED.
		Map<String, Object> data = JsonUtil.toHashMap(info);
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			Squid squid = null;
			String squidKey = null;
			SquidLink link = null;
			// Entries are read in the map's iteration order; a later squid or link replaces an
			// earlier one.
			for (Map.Entry<String, Class<?>> e : paramsMap.entrySet()) {
				Object value = data == null ? null : data.get(e.getKey());
				if (value == null) {
					continue;
				}
				Object bean = JsonUtil.toGsonBean(value.toString(), e.getValue());
				// SquidLink is tested first, so a link bean is never taken as the squid.
				if (bean instanceof SquidLink) {
					link = (SquidLink) bean;
				} else if (bean instanceof Squid) {
					squid = (Squid) bean;
					squidKey = e.getKey();
				}
			}
			// Returns the empty result; the finally block still closes the session.
			if (squid == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			if (dmlType == DMLType.INSERT.value()) {
				if (StringUtils.isBlank(squid.getKey())) {
					squid.setKey(StringUtils.generateGUID());
				}
				// insert2 may throw BeyondSquidException, which is turned into ERR_SQUID_COUNT_MAX
				// below.
				squid.setId(squidDao.insert2(squid));
				result.put("SquidId", squid.getId());
				if (link != null) {
					link.setTo_squid_id(squid.getId());
					// A link without a flow id takes the squid's flow id.
					if (link.getSquid_flow_id() <= 0) {
						link.setSquid_flow_id(squid.getSquidflow_id());
					}
					if (StringUtils.isBlank(link.getKey())) {
						link.setKey(StringUtils.generateGUID());
					}
					link.setId(adapter.insert2(link));
					result.put("SquidLinkId", link.getId());
					result.put("SquidLink", link);
				}
				// Only data squids with a positive source table id mark that table extracted.
				if (squid instanceof DataSquid && ((DataSquid) squid).getSource_table_id() > 0) {
					DBSourceTable table = squidDao.getObjectById(((DataSquid) squid).getSource_table_id(), DBSourceTable.class);
					if (table != null && !table.isIs_extracted()) {
						table.setIs_extracted(true);
						adapter.update2(table);
					}
				}
			} else {
				// The update path ignores any link that was sent.
				adapter.update2(squid);
			}
			// The saved squid is returned under the same key it arrived with.
			result.put(squidKey, squid);
		} catch (BeyondSquidException e) {
			logger.error("execute: squid count", e);
			ExtractService.rollback(adapter);
			out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
		} catch (Exception e) {
			logger.error("execute error", e);
			ExtractService.rollback(adapter);
			// The error code follows dmlType; entries already placed in result, such as SquidId,
			// stay in the returned map.
			out.setMessageCode(dmlType == DMLType.INSERT.value() ? MessageCode.INSERT_ERROR : MessageCode.UPDATE_ERROR);
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/**
	 * The data of a MongoDB extract squid (columns, reference columns, transformations, links),
	 * found by "SquidId" or the id of the "MongodbExtractSquid" entry. Null when there is none.
	 */
	public Map<String, Object> getMongodbExtracts(Map<String, Object> infoMap, ReturnValue out) {
		int squidId = 0;
		if (infoMap.get("SquidId") != null) {
			// Parsed as a double because JSON numbers may arrive in decimal form, e.g. "12.0"
			// gives 12; SquidId takes precedence over the squid entry.
			squidId = (int) Double.parseDouble(infoMap.get("SquidId").toString());
		} else if (infoMap.get("MongodbExtractSquid") != null) {
			DataSquid s = JsonUtil.toGsonBean(infoMap.get("MongodbExtractSquid").toString(), DataSquid.class);
			// With neither entry given, squidId stays 0.
			squidId = s == null ? 0 : s.getId();
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			DataSquid squid = squidDao.getSquidForCond(squidId, DataSquid.class);
			if (squid == null) {
				out.setMessageCode(MessageCode.ERR_EXTRACT_SQUID_NO_DATA);
				return null;
			}
			ExtractService.setAllExtractSquidData(adapter, squid);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MongodbExtractSquid", squid);
			map.put("ColumnList", squid.getColumns());
			map.put("ReferenceColumnList", squid.getSourceColumns());
			map.put("TransformationList", squid.getTransformations());
			map.put("TransformationLinkList", squid.getTransformationLinks());
			return map;
		} catch (Exception e) {
			logger.error("getMongodbExtracts error", e);
			// Any failure while loading reports the same code as a missing squid and returns null.
			out.setMessageCode(MessageCode.ERR_EXTRACT_SQUID_NO_DATA);
			return null;
		} finally {
			adapter.closeSession();
		}
	}

	public String getToken() {
		return token;
	}
}

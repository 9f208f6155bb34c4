/*
 * Most public methods open a session on the shared manager, work through their list in order and
 * close the session in finally; the write methods roll back when something fails. Callers that
 * already hold an open session use synchronousInsertColumn and synchronousInsertRefColumn with
 * their own manager, and createColumns, updateColumns, dragColumns and updateReferedColumn send
 * every column write through those two. Keys get a fresh GUID before an insert, and the id
 * returned by insert2 is written back into the entity so the reply packets can carry it. Depending
 * on the method, a failure shows up as a code in a ReturnValue, as SQL_ERROR codes on the packets,
 * as a null reply, or as a rethrown exception.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITransformationInputsDao;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.TransformationDaoImpl;
import com.alveza.datashire.dao.impl.TransformationInputsDaoImpl;
import com.alveza.datashire.dao.impl.TransformationLinkDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.operation.SquidDataSet;
import com.alveza.datashire.entity.operation.SquidRunTimeProperties;
import com.alveza.datashire.entity.operation.TransformationAndCloumn;
import com.alveza.datashire.enumeration.DMLType;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generic repository writes and reads over the system database: save lists of mapped entities,
 * create and update columns, reference columns and transformation links, load a squid's columns.
 * Built with a manager, the synchronous* methods work in the caller's open session.
 */
public class RepositoryServiceHelper {

	private static Logger logger = Logger.getLogger(RepositoryServiceHelper.class);

	private String token;

	/**
	 * Every method uses this manager except the synchronous* ones, which write through the manager
	 * passed to them. The public writers open and close their own session on it.
	 */
	private IRelationalDataManager adapter;

	public RepositoryServiceHelper(String token) {
		this.token = token;
		this.adapter = DataAdapterFactory.getDefaultDataManager();
	}

	public RepositoryServiceHelper(String token, IRelationalDataManager adapter) {
		this.token = token;
		this.adapter = adapter;
	}

	/**
	 * Inserts (DMLType INSERT) or updates (UPDATE) every entity of the list in one session and
	 * returns one packet (id, key) per entity, in list order. On failure everything is rolled
	 * back and the packets carry SQL_ERROR.
	 */
	public List<InfoPacket> save(List<?> list, int dmlType) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		// A null list gives an empty reply and no session is opened.
		if (list == null) {
			return infoPackets;
		}
		try {
			adapter.openSession();
			for (Object entity : list) {
				// For a dmlType other than INSERT or UPDATE nothing is written, but each entity
				// still gets a success packet.
				if (dmlType == DMLType.INSERT.value()) {
					// Entities are handled by reflection, so any class with getKey, setKey, getId
					// and setId works here. A class without getKey yields null, and it gets a key
					// only if it has a setKey.
					if (StringUtils.isEmpty((String) invoke(entity, "getKey"))) {
						invoke(entity, "setKey", StringUtils.generateGUID());
					}
					int id = adapter.insert2(entity);
					invoke(entity, "setId", id);
				} else if (dmlType == DMLType.UPDATE.value()) {
					adapter.update2(entity);
				}
				InfoPacket infoPacket = new InfoPacket();
				Object id = invoke(entity, "getId");
				// If getId is missing or returns null, the packet gets id 0.
				infoPacket.setId(id == null ? 0 : ((Number) id).intValue());
				infoPacket.setKey((String) invoke(entity, "getKey"));
				infoPacket.setCode(MessageCode.SUCCESS.value());
				infoPackets.add(infoPacket);
			}
		} catch (Exception e) {
			logger.error("save error", e);
			rollback();
			// Only entities handled before the failure have packets. For example, three entities
			// failing on the third give two packets, both marked SQL_ERROR, and the failing entity
			// has none.
			for (InfoPacket p : infoPackets) {
				p.setCode(MessageCode.SQL_ERROR.value());
			}
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/** Calls a public no-arg getter, or a one-arg setter (int or String), if the class has it. */
	private static Object invoke(Object target, String name, Object... args) throws Exception {
		// getMethods lists public methods, inherited ones included. The first whose name and
		// parameter count match is called, so overloads with the same count are not told apart,
		// and the argument must fit that method's parameter type (an Integer id fits an int setter
		// by unboxing).
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		// When no method matches, the result is null instead of an error.
		return null;
	}

	/** Inserts the columns (a key is made for those without one); one packet per column. */
	public List<InfoPacket> createColumns(List<Column> columns) throws Exception {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		try {
			adapter.openSession();
			// uniqueName is false, so duplicate names are inserted exactly as given. The exception
			// is rethrown after the rollback, so a partly written batch returns no packets at all.
			for (Column column : columns) {
				synchronousInsertColumn(adapter, column.getSquid_id(), column, DMLType.INSERT.value(), false);
				infoPackets.add(packet(column.getId(), column.getKey(), DSObjectType.COLUMN));
			}
		} catch (Exception e) {
			rollback();
			throw e;
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/**
	 * Updates the columns. Empty names give ERR_COLUMN_DATA_INCOMPLETE; with isNeedNameCheck a
	 * name another column of the squid already has gives ERR_COLUMN_DATA_INCOMPLETE too. Either
	 * error leaves all columns unchanged and returns null.
	 */
	public List<InfoPacket> updateColumns(List<Column> columns, boolean isNeedNameCheck, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		try {
			adapter.openSession();
			for (Column column : columns) {
				// Each column is checked inside the loop, so a bad third column also undoes the
				// updates already made to the first two. An id of zero or less counts as
				// incomplete data.
				if (column.getId() <= 0 || StringUtils.isBlank(column.getName())
						|| (isNeedNameCheck && nameTaken(adapter, column))) {
					out.setMessageCode(MessageCode.ERR_COLUMN_DATA_INCOMPLETE);
					adapter.rollback();
					return null;
				}
				synchronousInsertColumn(adapter, column.getSquid_id(), column, DMLType.UPDATE.value(), false);
				InfoPacket infoPacket = packet(column.getId(), column.getKey(), DSObjectType.COLUMN);
				infoPacket.setCode(1);
				infoPackets.add(infoPacket);
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateColumns error", e);
			rollback();
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			return null;
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/**
	 * Counts the other columns of the same squid that have this name. The id<>? condition leaves
	 * out the column itself, so a column keeping its own name is not a clash. The count is read
	 * from CNT in whatever numeric type the driver returns, which is why it passes through a
	 * string before parseInt. A missing row counts as no clash.
	 */
	private static boolean nameTaken(IRelationalDataManager adapter, Column column) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		params.add(column.getSquid_id());
		params.add(column.getName());
		params.add(column.getId());
		Map<String, Object> row = adapter.query2Object(true,
				"select count(*) CNT from DS_COLUMN where squid_id=? and name=? and id<>?", params);
		return row != null && Integer.parseInt(row.get("CNT") + "") > 0;
	}

	/** Updates the reference columns; one packet per column, SQL_ERROR codes on failure. */
	public List<InfoPacket> updateReferedColumn(List<ReferenceColumn> columns) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		try {
			adapter.openSession();
			for (ReferenceColumn column : columns) {
				// Every column is written as UPDATE, by its id; this method never inserts.
				synchronousInsertRefColumn(adapter, column, DMLType.UPDATE.value());
				infoPackets.add(packet(column.getId(), column.getKey(), DSObjectType.COLUMNREFERENCE));
			}
		} catch (Exception e) {
			logger.error("updateReferedColumn error", e);
			rollback();
			// As in save, only the columns written before the failure have packets.
			for (InfoPacket p : infoPackets) {
				p.setCode(MessageCode.SQL_ERROR.value());
			}
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/**
	 * Columns dragged onto a squid with their transformations: inserts each column, then its
	 * transformation bound to it. Returns a packet per column and per transformation; null on
	 * failure.
	 */
	public List<InfoPacket> dragColumns(List<TransformationAndCloumn> list, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		try {
			adapter.openSession();
			for (TransformationAndCloumn item : list) {
				Column column = item.getColumn();
				// A null column skips the whole item, its transformation included, and adds no
				// packet.
				if (column == null) {
					continue;
				}
				// uniqueName is true, so a dragged name the squid already has is suffixed; for
				// example, "NAME" becomes "NAME_1".
				synchronousInsertColumn(adapter, column.getSquid_id(), column, DMLType.INSERT.value(), true);
				infoPackets.add(packet(column.getId(), column.getKey(), DSObjectType.COLUMN));
				Transformation trans = item.getTransformation();
				if (trans != null) {
					// The transformation is bound after the column insert because it needs the
					// column's new id. Packets therefore come in pairs: a column, then its
					// transformation.
					trans.setColumn_id(column.getId());
					trans.setSquid_id(column.getSquid_id());
					if (StringUtils.isEmpty(trans.getKey())) {
						trans.setKey(StringUtils.generateGUID());
					}
					trans.setId(adapter.insert2(trans));
					infoPackets.add(packet(trans.getId(), trans.getKey(), DSObjectType.TRANSFORMATION));
				}
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("dragColumns error", e);
			rollback();
			out.setMessageCode(MessageCode.INSERT_ERROR);
			// The reply is null, not an empty list, and the code is INSERT_ERROR.
			return null;
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/**
	 * The stored columns of a squid: "Columns", "ReferenceColumns" (those the squid shows),
	 * "Transformations" and "TransformationLinks".
	 */
	public Map<String, Object> reloadColumnsBySquidId(int squidId, ReturnValue out) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// This method only reads, so nothing is rolled back. If a later query fails, the map
			// keeps the entries already loaded and out carries SQL_ERROR.
			adapter.openSession();
			resultMap.put("Columns", new ColumnDaoImpl(adapter).getColumnListBySquidId(squidId));
			Map<String, Object> refParams = new HashMap<String, Object>();
			// Reference columns are matched where reference_squid_id equals the squid id.
			refParams.put("reference_squid_id", squidId);
			resultMap.put("ReferenceColumns", adapter.query2List(true, refParams, ReferenceColumn.class));
			resultMap.put("Transformations", new TransformationDaoImpl(adapter).getTransListBySquidId(squidId));
			resultMap.put("TransformationLinks", new TransformationLinkDaoImpl(adapter).getTransLinkListBySquidId(squidId));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("reloadColumnsBySquidId error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return resultMap;
	}

	/**
	 * Adds a transformation link and binds it to the target's input: the given input when it has
	 * an id, otherwise the first free input of the target. Reply map: "TransformationLink" and
	 * "TransformationInputs" (the target's inputs afterwards).
	 */
	public Map<String, Object> addTransLink(TransformationInputs currentInput, TransformationLink transLink, ReturnValue out) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			adapter.openSession();
			if (StringUtils.isEmpty(transLink.getKey())) {
				transLink.setKey(StringUtils.generateGUID());
			}
			// The link is inserted first, so its id and its from and to transformation ids are set
			// before any input is bound.
			transLink.setId(adapter.insert2(transLink));
			ITransformationInputsDao inputsDao = new TransformationInputsDaoImpl(adapter);
			// A given input with an id gets the link's from-transformation as its source. An input
			// without an id is not used; instead the target transformation is loaded by the link's
			// to id.
			if (currentInput != null && currentInput.getId() > 0) {
				currentInput.setSource_transform_id(transLink.getFrom_transformation_id());
				adapter.update2(currentInput);
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("id", transLink.getTo_transformation_id());
				Transformation target = adapter.query2Object(true, params, Transformation.class);
				// When the target is not found, the link stays inserted and no input is changed.
				if (target != null) {
					inputsDao.updTransInputs(transLink, target);
				}
			}
			map.put("TransformationLink", transLink);
			// The inputs are read back in the same session, so the reply shows them after the
			// change.
			map.put("TransformationInputs", inputsDao.getTransInputListByTransId(transLink.getTo_transformation_id()));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("addTransLink error", e);
			rollback();
			out.setMessageCode(MessageCode.INSERT_ERROR);
			// On failure an empty map replaces anything already put in the reply.
			map = new HashMap<String, Object>();
		} finally {
			adapter.closeSession();
		}
		return map;
	}

	/**
	 * Runtime data of a squid lives in the execution engine, which this server does not hold:
	 * the reply names the squid and carries NODATA.
	 */
	public SquidDataSet queryRuntimeData(SquidRunTimeProperties request, ReturnValue out) {
		SquidDataSet squidDataSet = new SquidDataSet();
		// request must not be null. No session is opened.
		squidDataSet.setSquidId(request.getSquidId());
		out.setMessageCode(MessageCode.NODATA);
		return squidDataSet;
	}

	/**
	 * Writes a reference column in the caller's session: INSERT gives it a key if needed and
	 * sets its new id; UPDATE writes it by id.
	 */
	public void synchronousInsertRefColumn(IRelationalDataManager adapter, ReferenceColumn refColumn, int dmlType)
			throws SQLException {
		// For a dmlType other than INSERT or UPDATE nothing is written. Opening, committing and
		// rolling back the session are left to the caller.
		if (dmlType == DMLType.INSERT.value()) {
			if (StringUtils.isEmpty(refColumn.getKey())) {
				refColumn.setKey(StringUtils.generateGUID());
			}
			refColumn.setId(adapter.insert2(refColumn));
		} else if (dmlType == DMLType.UPDATE.value()) {
			adapter.update2(refColumn);
		}
	}

	/**
	 * Writes a column of the squid in the caller's session: INSERT gives it a key if needed and
	 * sets its new id; UPDATE writes it by id. With uniqueName an inserted column whose name the
	 * squid already has gets "_1", "_2", ... appended.
	 */
	public void synchronousInsertColumn(IRelationalDataManager adapter, int squidId, Column column, int dmlType,
			boolean uniqueName) throws SQLException {
		// squid_id is set first because the name check below filters on it.
		column.setSquid_id(squidId);
		if (dmlType == DMLType.INSERT.value()) {
			if (StringUtils.isEmpty(column.getKey())) {
				column.setKey(StringUtils.generateGUID());
			}
			if (uniqueName && column.getName() != null) {
				String base = column.getName();
				int cnt = 1;
				// base keeps the original name, so suffixes do not stack. If "A" and "A_1" are
				// both taken, the loop tries "A", then "A_1", and inserts the column as "A_2". A
				// null name skips the check.
				while (nameTaken(adapter, column)) {
					column.setName(base + "_" + cnt);
					cnt++;
				}
			}
			column.setId(adapter.insert2(column));
		} else if (dmlType == DMLType.UPDATE.value()) {
			adapter.update2(column);
		}
	}

	/** Rows of the SQL as objects of the class, in a private connection. */
	public <T> List<T> getAll(String sql, Class<T> c) {
		// Unlike the session methods, the first argument is false, so this needs no open session;
		// no parameters are bound.
		return adapter.query2List(false, sql, null, c);
	}

	/** The mapped object of the class with this id, or null. */
	public <T> T getOne(Class<T> c, int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Matches on the id property; if several rows come back, the first one is returned.
		List<T> list = adapter.query2List(false, params, c);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private static InfoPacket packet(int id, String key, DSObjectType type) {
		InfoPacket infoPacket = new InfoPacket();
		infoPacket.setId(id);
		infoPacket.setKey(key);
		infoPacket.setType(type);
		// Every packet starts as SUCCESS; callers overwrite the code where needed.
		infoPacket.setCode(MessageCode.SUCCESS.value());
		return infoPacket;
	}

	private void rollback() {
		try {
			// A failed rollback is logged and swallowed, so the caller still sets its own error
			// code and the finally block still closes the session.
			adapter.rollback();
		} catch (SQLException e1) {
			logger.fatal("rollback err!", e1);
		}
	}
}

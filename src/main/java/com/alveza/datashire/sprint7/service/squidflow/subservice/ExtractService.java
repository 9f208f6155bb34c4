/*
 * Builds extract squids from source tables of a database connection and loads the stored data of
 * existing extracts. drag2ExtractSquid opens one session and calls createTableExtract for each
 * requested extract. That call finds the table and connection, inserts or updates the squid and
 * its link, and marks the table extracted. It then gets the source columns (stored or freshly
 * read) and has createExtractColumns build reference columns, columns, virtual transformations and
 * links before setAllExtractSquidData reloads them onto the squid. Any failure rolls back the
 * whole batch, and the session is always closed.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.datatype.DataTypeConvertor;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.ISourceColumnDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.ITransformationDao;
import com.alveza.datashire.dao.ITransformationLinkDao;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.SourceColumnDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.dao.impl.TransformationDaoImpl;
import com.alveza.datashire.dao.impl.TransformationLinkDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.HttpExtractSquid;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.ThirdPartyParams;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.WebserviceExtractSquid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.entity.operation.ExtractSquidAndSquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.sprint7.service.squidflow.ConnectProcess;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Extract squids: creates an extract from a source table (the squid, its link from the connection
 * squid, and its reference columns, columns and virtual transformations) and loads an extract's
 * data.
 */
public class ExtractService implements IExtractService {

	static Logger logger = Logger.getLogger(ExtractService.class);

	/**
	 * Passed on to createTableExtract, which hands it to ReferenceGroupService when the reference
	 * column group is merged.
	 */
	private String token;

	public ExtractService(String token) {
		this.token = token;
	}

	/** Loads the squid's columns, reference columns, transformations and transformation links. */
	public static void setAllExtractSquidData(IRelationalDataManager adapter, DataSquid squid) throws SQLException {
		IColumnDao columnDao = new ColumnDaoImpl(adapter);
		ITransformationDao transDao = new TransformationDaoImpl(adapter);
		ITransformationLinkDao transLinkDao = new TransformationLinkDaoImpl(adapter);
		// Each of the four queries is keyed only by the squid id and replaces the matching list on
		// the squid; if one throws, the lists set before it stay replaced and the rest keep their
		// old values.
		squid.setColumns(columnDao.getColumnListBySquidId(squid.getId()));
		squid.setSourceColumns(getReferenceColumns(adapter, squid.getId()));
		squid.setTransformations(transDao.getTransListBySquidId(squid.getId()));
		squid.setTransformationLinks(transLinkDao.getTransLinkListBySquidId(squid.getId()));
	}

	/** Reference columns of a squid, ordered by group and position. */
	public static List<ReferenceColumn> getReferenceColumns(IRelationalDataManager adapter, int squidId) {
		List<Object> params = new ArrayList<Object>();
		params.add(squidId);
		// The left join keeps reference columns that have no group; rows sort by group position,
		// then position within the group, with the id as the final tie-break.
		return adapter.query2List(true,
				"select r.*, g.relative_order group_order from ds_reference_column r left join ds_reference_column_group g"
						+ " on r.group_id=g.id where r.reference_squid_id=? order by g.relative_order, r.relative_order, r.id",
				params, ReferenceColumn.class);
	}

	/**
	 * Loads the stored third-party parameters of an HTTP or web-service extract into its content
	 * parameters.
	 */
	public static void setDSFCS(IRelationalDataManager adapter, DataSquid squid) {
		List<Object> params = new ArrayList<Object>();
		params.add(squid.getId());
		List<ThirdPartyParams> list = adapter.query2List(true,
				"select * from ds_thirdparty_params where squid_id=? order by id", params, ThirdPartyParams.class);
		// A null result is treated as no parameters, so content params are never set to null.
		if (list == null) {
			list = new ArrayList<ThirdPartyParams>();
		}
		// Squids of any other kind get nothing; the query result is dropped.
		if (squid instanceof WebserviceExtractSquid) {
			((WebserviceExtractSquid) squid).setContentParams(list);
		} else if (squid instanceof HttpExtractSquid) {
			((HttpExtractSquid) squid).setContentParams(list);
		}
	}

	/**
	 * For each source column (stored, with its id): a reference column in the group of
	 * hostSquidId, a column with the system type that DataTypeConvertor gives for dbType, a
	 * virtual transformation on each, and the link between the two.
	 */
	public static void createExtractColumns(IRelationalDataManager adapter, String token, DataSquid squid, int hostSquidId,
			int dbType, List<SourceColumn> sourceColumns) throws SQLException {
		// One group is used for every reference column made in this call.
		ReferenceColumnGroup group = new ReferenceGroupService(token).mergeReferenceColumnGroup(adapter, hostSquidId, squid.getId());
		IColumnDao columnDao = new ColumnDaoImpl(adapter);
		List<Column> existing = columnDao.getColumnListBySquidId(squid.getId());
		// New columns continue after those already on the squid; with 3 existing columns and 2
		// source columns the new ones get orders 4 and 5.
		int order = existing == null ? 0 : existing.size();
		int linkOrder = 0;
		for (SourceColumn sc : sourceColumns) {
			order++;
			ReferenceColumn ref = DataTypeConvertor.getReferenceColumnBySourceColumn(sc);
			ref.setKey(StringUtils.generateGUID());
			ref.setColumn_id(sc.getId());
			ref.setHost_squid_id(hostSquidId);
			ref.setReference_squid_id(squid.getId());
			ref.setGroup_id(group.getId());
			// A source column's own positive order is kept; with order 0, the running count is
			// used instead, e.g. 4 in the example above.
			ref.setRelative_order(sc.getRelative_order() > 0 ? sc.getRelative_order() : order);
			ref.setSquid_id(squid.getId());
			adapter.insert2(ref);
			// After the insert the in-memory id is set to the source column's id, the same value
			// as column_id; the insert's return value is not kept.
			ref.setId(sc.getId());

			// The system type depends on dbType, which is 0 when no connection is known; when the
			// convertor returns null, the source column itself is converted.
			SourceColumn systemType = DataTypeConvertor.getInColumnBySourceColumn(dbType, copy(sc));
			Column column = DataTypeConvertor.getColumnBySourceColumn(systemType == null ? sc : systemType);
			// The id is cleared before the insert, and the returned id is stored because the
			// second virtual transformation below refers to it.
			column.setId(0);
			column.setKey(StringUtils.generateGUID());
			column.setName(sc.getName());
			column.setSquid_id(squid.getId());
			column.setRelative_order(order);
			column.setId(adapter.insert2(column));

			// The "from" transformation sits on the reference column (keyed by the source column
			// id) and the "to" one on the new column; the link joins the two.
			Transformation from = newVirtualTransformation(squid.getId(), ref.getColumn_id(), ref.getData_type());
			from.setId(adapter.insert2(from));
			Transformation to = newVirtualTransformation(squid.getId(), column.getId(), column.getData_type());
			to.setId(adapter.insert2(to));
			TransformationLink link = new TransformationLink();
			link.setKey(StringUtils.generateGUID());
			link.setFrom_transformation_id(from.getId());
			link.setTo_transformation_id(to.getId());
			// Link order restarts at 1 on every call, unlike the column order, which continues
			// after existing columns.
			link.setIn_order(++linkOrder);
			link.setId(adapter.insert2(link));
		}
	}

	/**
	 * Copies only the fields listed here, so the convertor receives a separate object carrying the
	 * same values.
	 */
	private static SourceColumn copy(SourceColumn sc) {
		SourceColumn c = new SourceColumn();
		c.setId(sc.getId());
		c.setName(sc.getName());
		c.setSource_table_id(sc.getSource_table_id());
		c.setRelative_order(sc.getRelative_order());
		c.setData_type(sc.getData_type());
		c.setLength(sc.getLength());
		c.setPrecision(sc.getPrecision());
		c.setScale(sc.getScale());
		c.setNullable(sc.isNullable());
		c.setIspk(sc.isIspk());
		c.setIsunique(sc.isIsunique());
		return c;
	}

	/**
	 * A virtual transformation with one output of the given data type; it is bound to one column.
	 */
	private static Transformation newVirtualTransformation(int squidId, int columnId, int dataType) {
		Transformation t = new Transformation();
		t.setKey(StringUtils.generateGUID());
		t.setSquid_id(squidId);
		t.setColumn_id(columnId);
		t.setTranstype(TransformationTypeEnum.VIRTUAL.value());
		t.setOutput_data_type(dataType);
		t.setOutput_number(1);
		return t;
	}

	/**
	 * Source columns of a stored source table; when none are stored yet they are read from the
	 * source database of the connection squid and stored.
	 */
	public static List<SourceColumn> getOrLoadSourceColumns(IRelationalDataManager adapter, DbSquid connection,
			DBSourceTable table, ReturnValue out) throws SQLException {
		ISourceColumnDao sourceColumnDao = new SourceColumnDaoImpl(adapter);
		// Stored columns are used when any exist, so the source database is read only the first
		// time a table is extracted.
		List<SourceColumn> columns = sourceColumnDao.getSourceColumnByTableId(table.getId());
		if (columns == null || columns.isEmpty()) {
			columns = ConnectProcess.readColumns(connection, table.getTable_name(), out);
			for (SourceColumn sc : columns) {
				sc.setSource_table_id(table.getId());
				// Each column read is stored against the table and keeps its new id, so later
				// calls find them.
				sc.setId(adapter.insert2(sc));
			}
		}
		return columns;
	}

	/**
	 * Fills an extract squid from a source table of a DB connection squid: the squid is inserted
	 * when it has no id (within the squid count) or updated, a link from the connection squid is
	 * inserted when the given one has no id, the table is marked extracted, and the columns are
	 * built. Returns the link.
	 */
	public static SquidLink createTableExtract(IRelationalDataManager adapter, String token, DataSquid extract, SquidLink link,
			int connectionSquidId, int sourceTableId, int squidFlowId, ReturnValue out) throws SQLException, BeyondSquidException {
		ISquidDao squidDao = new SquidDaoImpl(adapter);
		DBSourceTable table = squidDao.getObjectById(sourceTableId, DBSourceTable.class);
		// A missing table sets the message and writes nothing; the caller receives a null link.
		if (table == null) {
			out.setMessageCode(MessageCode.Extract_IS_Connection_break);
			return null;
		}
		if (connectionSquidId <= 0) {
			// A non-positive connection id falls back to the squid that owns the table.
			connectionSquidId = table.getSource_squid_id();
		}
		DBSourceSquid connection = squidDao.getSquidForCond(connectionSquidId, DBSourceSquid.class);
		// Caps the name at 25 characters (a 30-character table name keeps its first 25). It is
		// used only when a new squid without a name gets a generated one.
		String shortName = table.getTable_name().length() > 25 ? table.getTable_name().substring(0, 25) : table.getTable_name();
		extract.setSquidflow_id(squidFlowId);
		extract.setSource_table_id(sourceTableId);
		extract.setTable_name(table.getTable_name());
		// A positive squid type from the caller is kept; only an unset one becomes EXTRACT.
		if (extract.getSquid_type() <= 0) {
			extract.setSquid_type(SquidTypeEnum.EXTRACT.value());
		}
		extract.setType(DSObjectType.EXTRACT.value());
		if (StringUtils.isBlank(extract.getKey())) {
			extract.setKey(StringUtils.generateGUID());
		}
		// A squid without an id is inserted (insert2 may throw BeyondSquidException); one with an
		// id is updated in place.
		if (extract.getId() <= 0) {
			if (StringUtils.isBlank(extract.getName())) {
				extract.setName(StringUtils.getSquidName(adapter, shortName, squidFlowId));
			}
			extract.setId(squidDao.insert2(extract));
		} else {
			adapter.update2(extract);
		}
		if (link == null) {
			link = new SquidLink();
		}
		// A link that already has an id is returned as given and is neither updated nor inserted
		// again.
		if (link.getId() <= 0) {
			link.setFrom_squid_id(connectionSquidId);
			link.setTo_squid_id(extract.getId());
			link.setSquid_flow_id(squidFlowId);
			if (StringUtils.isBlank(link.getKey())) {
				link.setKey(StringUtils.generateGUID());
			}
			link.setType(DSObjectType.SQUIDLINK.value());
			link.setId(adapter.insert2(link));
		}
		// The table is written only when the flag actually changes.
		if (!table.isIs_extracted()) {
			table.setIs_extracted(true);
			adapter.update2(table);
		}
		// Without a connection, dbType is 0 and the source column list is empty, so
		// createExtractColumns only merges the group.
		int dbType = connection == null ? 0 : connection.getDb_type();
		List<SourceColumn> sourceColumns = connection == null ? new ArrayList<SourceColumn>()
				: getOrLoadSourceColumns(adapter, connection, table, out);
		createExtractColumns(adapter, token, extract, connectionSquidId, dbType, sourceColumns);
		// Reloads everything just stored so the extract returned to the caller carries its lists.
		setAllExtractSquidData(adapter, extract);
		return link;
	}

	/** Creates or fills each extract of the list from its source table, in one session. */
	@Override
	public void drag2ExtractSquid(List<ExtractSquidAndSquidLink> extractSquids, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			// Every extract in the list shares this session, so one failure rolls back all of
			// them, including earlier ones.
			adapter.openSession();
			for (ExtractSquidAndSquidLink vo : extractSquids) {
				TableExtractSquid extract = vo.getExtractSquid();
				SquidLink link = vo.getSquidLink();
				// No link means id 0, which makes createTableExtract use the table's own source
				// squid.
				int connectionSquidId = link == null ? 0 : link.getFrom_squid_id();
				// The request's link is replaced by the saved one, or by null when the table was
				// missing; the loop then continues with the next extract.
				vo.setSquidLink(createTableExtract(adapter, token, extract, link, connectionSquidId,
						extract.getSource_table_id(), extract.getSquidflow_id(), out));
			}
		} catch (BeyondSquidException e) {
			logger.error("drag2ExtractSquid: squid count", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
		} catch (Exception e) {
			logger.error("drag2ExtractSquid error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
		} finally {
			adapter.closeSession();
		}
	}

	/**
	 * Ignores token and fromColInherits and only loads data; an SQLException is just logged, and
	 * the squid keeps whatever lists were set before it.
	 */
	@Override
	public void setExtractSquidData(String token, TableExtractSquid extractSquid, boolean fromColInherits, IRelationalDataManager adapter) {
		try {
			setAllExtractSquidData(adapter, extractSquid);
		} catch (SQLException e) {
			logger.error("setExtractSquidData error", e);
		}
	}

	/**
	 * A failed rollback is logged as fatal and swallowed, so callers still go on to set their
	 * message code.
	 */
	static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e) {
			logger.fatal("rollback err!", e);
		}
	}
}

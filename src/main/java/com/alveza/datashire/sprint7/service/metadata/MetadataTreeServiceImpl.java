/*
 * Keeps a tree of catalogue nodes in DS_SYS_METADATA_NODE, with each node's string attributes as
 * separate rows in DS_SYS_METADATA_NODE_ATTR, and turns dropped database nodes into stored squids.
 * Every public method opens its own session on the default data manager, does all its work there
 * and closes the session in finally. Any failure is logged, the session is rolled back, and the
 * call ends in a SystemErrorException, either through fail or by rethrowing. Drops build a
 * DBSourceSquid from the node attributes, store it, list and store its tables through
 * ConnectProcess, and for table nodes add an extract squid through ExtractService.
 */
package com.alveza.datashire.sprint7.service.metadata;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.DsSysMetadataNode;
import com.alveza.datashire.entity.MetadataNode;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.SpecialSourceSquidAndSquidLinkAndExtranctSquid;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.sprint7.service.squidflow.ConnectProcess;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The metadata catalogue tree (DS_SYS_METADATA_NODE and its attribute rows), and dropping its
 * database nodes onto a squid flow as connection and extract squids.
 */
public class MetadataTreeServiceImpl {
    private static Logger logger = Logger.getLogger(MetadataTreeServiceImpl.class);

    // Attribute names of a node (attributeMap keys; stored as DS_SYS_METADATA_NODE_ATTR rows).
    /** "1" database connection, "2" database table, "6" local or shared folder/file, "7" FTP folder/file. */
    public static final String ATTR_TYPE = "Type";
    /** DataBaseType value of a database node. */
    public static final String ATTR_DB_TYPE = "DbType";
    /**
     * Connection settings, read by toDBSourceSquid here and by the file and FTP code of
     * MetadataImportServiceImpl.
     */
    public static final String ATTR_HOST = "Host";
    public static final String ATTR_PORT = "Port";
    public static final String ATTR_DB_NAME = "DbName";
    public static final String ATTR_USER_NAME = "UserName";
    public static final String ATTR_PASSWORD = "Password";
    /** Table of a table node (else the node name). */
    public static final String ATTR_TABLE_NAME = "TableName";
    /** Folder of a file or FTP node. */
    public static final String ATTR_FILE_PATH = "FilePath";
    /** File of a file or FTP node, relative to its folder (else the node name). */
    public static final String ATTR_FILE_NAME = "FileName";
    // Set by the client on the nodes it drops onto a flow.
    public static final String ATTR_SQUID_FLOW_ID = "SquidFlowId";
    /**
     * Read with intAttr, so a missing or blank location places the squid at 0.
     */
    public static final String ATTR_LOCATION_X = "LocationX";
    public static final String ATTR_LOCATION_Y = "LocationY";
    /** The squid a node replaces (cover drops). */
    public static final String ATTR_SQUID_ID = "SquidId";

    /** Horizontal distance between a dropped connection squid and its extract. */
    private static final int EXTRACT_OFFSET_X = 200;

    /**
     * Passed on to ConnectProcess and ExtractService.createTableExtract; it stays null until
     * setToken is called.
     */
    protected String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The node's attribute, or null. */
    public static String attr(MetadataNode node, String name) {
        // A node without an attribute map and a map without the name both give null.
        return node.getAttributeMap() == null ? null : node.getAttributeMap().get(name);
    }

    private static int intAttr(MetadataNode node, String name) {
        String v = attr(node, name);
        // Blank gives 0; otherwise the trimmed text is parsed, e.g. " 3306 " gives 3306, and text
        // that is not an integer throws NumberFormatException.
        return StringUtils.isBlank(v) ? 0 : Integer.parseInt(v.trim());
    }

    /** The database connection a database node describes (not stored). */
    public static DBSourceSquid toDBSourceSquid(MetadataNode node) {
        // Only the connection settings and the name are filled in; flow, location, type, key and
        // id are left to createSourceSquid or the caller.
        DBSourceSquid squid = new DBSourceSquid();
        squid.setDb_type(intAttr(node, ATTR_DB_TYPE));
        squid.setHost(attr(node, ATTR_HOST));
        squid.setPort(intAttr(node, ATTR_PORT));
        squid.setDb_name(attr(node, ATTR_DB_NAME));
        squid.setUser_name(attr(node, ATTR_USER_NAME));
        squid.setPassword(attr(node, ATTR_PASSWORD));
        squid.setName(node.getName());
        return squid;
    }

    /** The table of a table node: its TableName attribute, else its name. */
    public static String tableName(MetadataNode node) {
        String table = attr(node, ATTR_TABLE_NAME);
        return StringUtils.isBlank(table) ? node.getName() : table;
    }

    // ---------------------------------------------------------------- tree

    /** Stores the nodes (under their parentId) with their attributes; returns them with their ids. */
    public List<MetadataNode> addNode(List<MetadataNode> nodes) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            // All nodes share one session, so when a later node fails, the rollback in fail also
            // covers nodes already inserted in this call.
            adapter.openSession();
            for (MetadataNode node : nodes) {
                DsSysMetadataNode row = new DsSysMetadataNode();
                row.setParentId(node.getParentId());
                row.setNodeName(node.getName());
                // The node type comes from the Type attribute; a node without it is stored with a
                // null type.
                row.setNodeType(attr(node, ATTR_TYPE));
                row.setCreationDate(new Timestamp(System.currentTimeMillis()));
                // The id from insert2 is set on the node before insertAttrs, because each
                // attribute row is written with that node id.
                node.setId(adapter.insert2(row));
                insertAttrs(adapter, node);
            }
            return nodes;
        } catch (Exception e) {
            throw fail(adapter, MessageCode.INSERT_ERROR, "添加节点失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    private void insertAttrs(IRelationalDataManager adapter, MetadataNode node) throws SQLException {
        if (node.getAttributeMap() == null) {
            return;
        }
        // Writes one row per map entry, in the map's iteration order, each stamped with the
        // current time.
        for (Map.Entry<String, String> e : node.getAttributeMap().entrySet()) {
            List<Object> params = new ArrayList<Object>();
            params.add(e.getKey());
            params.add(e.getValue());
            params.add(node.getId());
            params.add(new Timestamp(System.currentTimeMillis()));
            adapter.execute("insert into DS_SYS_METADATA_NODE_ATTR (attr_name, attr_value, node_id, creation_date) values (?,?,?,?)", params);
        }
    }

    /** Deletes the node, the nodes under it and their attributes; false when there was no such node. */
    public boolean deleteNode(int id) {
        // Ids of 0 or below are refused without touching the database. children(0) returns every
        // top-level node, so letting 0 through would collect them all for deletion.
        if (id <= 0) {
            return false;
        }
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            adapter.openSession();
            List<Integer> ids = new ArrayList<Integer>();
            ids.add(id);
            // The tree is walked breadth-first. ids grows while it is being read, so an index loop
            // is used, since a for-each would throw ConcurrentModificationException. Example: node
            // 5 with children 8 and 9, and 12 under 8, gives [5, 8, 9, 12].
            for (int i = 0; i < ids.size(); i++) {
                for (DsSysMetadataNode child : children(adapter, ids.get(i))) {
                    ids.add(child.getId());
                }
            }
            int deleted = 0;
            for (Integer nodeId : ids) {
                List<Object> params = new ArrayList<Object>();
                params.add(nodeId);
                // Each node's attribute rows go before its node row. deleted counts only node
                // rows, so false means no node row was removed.
                adapter.execute("delete from DS_SYS_METADATA_NODE_ATTR where node_id = ?", params);
                deleted += adapter.execute("delete from DS_SYS_METADATA_NODE where id = ?", params);
            }
            return deleted > 0;
        } catch (Exception e) {
            throw fail(adapter, MessageCode.ERR_DELETE, "删除节点失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    /** The nodes right under the node id (id 0: the top nodes), with their attributes. */
    public List<MetadataNode> getSubNodes(int id) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            adapter.openSession();
            List<MetadataNode> nodes = new ArrayList<MetadataNode>();
            for (DsSysMetadataNode row : children(adapter, id)) {
                MetadataNode node = new MetadataNode();
                node.setId(row.getId());
                // A null parent is reported as 0, the same value getSubNodes takes for the top
                // level.
                node.setParentId(row.getParentId() == null ? 0 : row.getParentId());
                node.setName(row.getNodeName());
                // Attributes are loaded with one extra query per child node.
                node.setAttributeMap(attrs(adapter, row.getId()));
                nodes.add(node);
            }
            return nodes;
        } catch (Exception e) {
            throw fail(adapter, MessageCode.SQL_ERROR, "查询子节点失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    private List<DsSysMetadataNode> children(IRelationalDataManager adapter, int id) {
        List<Object> params = new ArrayList<Object>();
        String sql;
        // The top level is any node whose parent is null or not positive; both queries order by
        // id, so listings are stable.
        if (id <= 0) {
            sql = "select * from DS_SYS_METADATA_NODE where parent_id is null or parent_id <= 0 order by id";
        } else {
            sql = "select * from DS_SYS_METADATA_NODE where parent_id = ? order by id";
            params.add(id);
        }
        List<DsSysMetadataNode> rows = adapter.query2List(true, sql, params, DsSysMetadataNode.class);
        // A null result becomes an empty list so callers can loop over it directly.
        return rows == null ? new ArrayList<DsSysMetadataNode>() : rows;
    }

    private Map<String, String> attrs(IRelationalDataManager adapter, int nodeId) throws SQLException {
        List<Object> params = new ArrayList<Object>();
        params.add(nodeId);
        Map<String, String> map = new HashMap<String, String>();
        List<Map<String, Object>> rows = adapter.query2List(true,
                "select attr_name, attr_value from DS_SYS_METADATA_NODE_ATTR where node_id = ? order by id", params);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                // Column labels come back in upper case. Rows are ordered by id, so when one name
                // appears twice, the later row's value is the one kept.
                Object value = row.get("ATTR_VALUE");
                map.put(String.valueOf(row.get("ATTR_NAME")), value == null ? null : value.toString());
            }
        }
        return map;
    }

    /** Gives each node (by id) its new name; returns the nodes. */
    public List<MetadataNode> renameNode(List<MetadataNode> nodes) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            adapter.openSession();
            for (MetadataNode node : nodes) {
                List<Object> params = new ArrayList<Object>();
                params.add(node.getName());
                params.add(node.getId());
                // An id that matches no row updates nothing and raises no error; the nodes are
                // returned as given either way.
                adapter.execute("update DS_SYS_METADATA_NODE set node_name = ? where id = ?", params);
            }
            return nodes;
        } catch (Exception e) {
            throw fail(adapter, MessageCode.UPDATE_ERROR, "重命名节点失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    // ---------------------------------------------------------------- drops onto a flow

    /**
     * Each database node becomes a connection squid in the flow SquidFlowId at (LocationX,
     * LocationY), with the tables of its database stored as source tables.
     */
    public List<DBSourceSquid> dropToSquidFlow(List<MetadataNode> nodes) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        List<DBSourceSquid> squids = new ArrayList<DBSourceSquid>();
        try {
            adapter.openSession();
            for (MetadataNode node : nodes) {
                squids.add(createSourceSquid(adapter, node));
            }
            return squids;
        } catch (SystemErrorException e) {
            rollback(adapter);
            throw e;
        } catch (BeyondSquidException e) {
            throw fail(adapter, MessageCode.ERR_SQUID_COUNT_MAX, e.getMessage(), e);
        } catch (Exception e) {
            throw fail(adapter, MessageCode.INSERT_ERROR, "创建数据源失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    /**
     * Each table node becomes a connection squid (as in dropToSquidFlow) plus an extract squid
     * of the table to its right, linked to it.
     */
    public List<SpecialSourceSquidAndSquidLinkAndExtranctSquid> dropToSpecialSquid(List<MetadataNode> nodes) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        List<SpecialSourceSquidAndSquidLinkAndExtranctSquid> result = new ArrayList<SpecialSourceSquidAndSquidLinkAndExtranctSquid>();
        try {
            adapter.openSession();
            for (MetadataNode node : nodes) {
                DBSourceSquid source = createSourceSquid(adapter, node);
                // The table must be among those just listed from the database for the new squid,
                // matched ignoring case. If it is not, the TABLE_NOT_EXIST exception is caught
                // below and the whole call is rolled back.
                DBSourceTable table = findTable(source.getSourceTableList(), tableName(node));
                if (table == null) {
                    throw new SystemErrorException(MessageCode.TABLE_NOT_EXIST, "表不存在: " + tableName(node));
                }
                TableExtractSquid extract = new TableExtractSquid();
                // The extract sits EXTRACT_OFFSET_X to the right at the same height, e.g. a
                // connection squid at (100, 40) puts its extract at (300, 40).
                extract.setLocation_x(source.getLocation_x() + EXTRACT_OFFSET_X);
                extract.setLocation_y(source.getLocation_y());
                ReturnValue out = new ReturnValue();
                // A non-SUCCESS code in out aborts the call and rolls it back like any other
                // SystemErrorException.
                SquidLink link = ExtractService.createTableExtract(adapter, token, extract, null, source.getId(),
                        table.getId(), source.getSquidflow_id(), out);
                check(out);
                SpecialSourceSquidAndSquidLinkAndExtranctSquid special = new SpecialSourceSquidAndSquidLinkAndExtranctSquid();
                special.setDbSourceSquid(source);
                special.setExtractSquid(extract);
                special.setSquidLink(link);
                result.add(special);
            }
            return result;
        } catch (SystemErrorException e) {
            rollback(adapter);
            throw e;
        } catch (BeyondSquidException e) {
            throw fail(adapter, MessageCode.ERR_SQUID_COUNT_MAX, e.getMessage(), e);
        } catch (Exception e) {
            throw fail(adapter, MessageCode.INSERT_ERROR, "创建数据源和抽取失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    /**
     * The connection squid SquidId of each node takes the node's connection settings; its source
     * tables are listed again from the new database.
     */
    public List<DbSquid> dropToSquidFlowCoverSourceSquid(List<MetadataNode> nodes) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        List<DbSquid> squids = new ArrayList<DbSquid>();
        try {
            adapter.openSession();
            ISquidDao squidDao = new SquidDaoImpl(adapter);
            for (MetadataNode node : nodes) {
                // A missing SquidId attribute gives id 0; when no squid is found, the error is
                // NODATA.
                DBSourceSquid squid = squidDao.getSquidForCond(intAttr(node, ATTR_SQUID_ID), DBSourceSquid.class);
                if (squid == null) {
                    throw new SystemErrorException(MessageCode.NODATA, "组件不存在: " + attr(node, ATTR_SQUID_ID));
                }
                DBSourceSquid from = toDBSourceSquid(node);
                // Only the connection settings are copied; the squid keeps its id, name, flow and
                // location.
                squid.setDb_type(from.getDb_type());
                squid.setHost(from.getHost());
                squid.setPort(from.getPort());
                squid.setDb_name(from.getDb_name());
                squid.setUser_name(from.getUser_name());
                squid.setPassword(from.getPassword());
                adapter.update2(squid);
                storeTables(adapter, squid);
                squids.add(squid);
            }
            return squids;
        } catch (SystemErrorException e) {
            rollback(adapter);
            throw e;
        } catch (Exception e) {
            throw fail(adapter, MessageCode.UPDATE_ERROR, "覆盖数据源失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    /**
     * The extract squid SquidId of each table node reads the node's table instead: the table is
     * looked up among (or added to) the source tables of the extract's connection squid, the
     * extract's columns, reference columns and their transformations are dropped and built again.
     */
    public List<TableExtractSquid> dropToSquidFlowCoverExtractSquid(List<MetadataNode> nodes) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        List<TableExtractSquid> squids = new ArrayList<TableExtractSquid>();
        try {
            adapter.openSession();
            ISquidDao squidDao = new SquidDaoImpl(adapter);
            for (MetadataNode node : nodes) {
                TableExtractSquid extract = squidDao.getSquidForCond(intAttr(node, ATTR_SQUID_ID), TableExtractSquid.class);
                if (extract == null) {
                    throw new SystemErrorException(MessageCode.NODATA, "组件不存在: " + attr(node, ATTR_SQUID_ID));
                }
                // The extract reaches its connection squid only through its current source table;
                // without that row there is no squid to take the table from, so
                // Extract_IS_Connection_break is raised.
                DBSourceTable oldTable = squidDao.getObjectById(extract.getSource_table_id(), DBSourceTable.class);
                if (oldTable == null) {
                    throw new SystemErrorException(MessageCode.Extract_IS_Connection_break, "抽取没有数据源");
                }
                int sourceSquidId = oldTable.getSource_squid_id();
                String name = tableName(node);
                // Tables already stored for the connection squid are searched ignoring case; only
                // when none matches is a new DS_SOURCE_TABLE row inserted with the name and the
                // squid id.
                DBSourceTable table = findTable(storedTables(adapter, sourceSquidId), name);
                if (table == null) {
                    table = new DBSourceTable();
                    table.setTable_name(name);
                    table.setSource_squid_id(sourceSquidId);
                    table.setId(adapter.insert2(table));
                }
                // Old columns, reference columns and transformations are cleared before
                // createTableExtract rebuilds them on the same extract, so the old table's columns
                // do not remain beside the new ones.
                clearExtractColumns(adapter, extract.getId());
                ReturnValue out = new ReturnValue();
                // The returned link is not used here; the extract object itself is what gets
                // returned.
                ExtractService.createTableExtract(adapter, token, extract, null, sourceSquidId, table.getId(),
                        extract.getSquidflow_id(), out);
                check(out);
                squids.add(extract);
            }
            return squids;
        } catch (SystemErrorException e) {
            rollback(adapter);
            throw e;
        } catch (Exception e) {
            throw fail(adapter, MessageCode.UPDATE_ERROR, "覆盖抽取失败", e);
        } finally {
            adapter.closeSession();
        }
    }

    /** A connection squid from the node, stored in its flow with its database's tables. */
    private DBSourceSquid createSourceSquid(IRelationalDataManager adapter, MetadataNode node) throws SQLException {
        DBSourceSquid squid = toDBSourceSquid(node);
        int squidFlowId = intAttr(node, ATTR_SQUID_FLOW_ID);
        squid.setSquidflow_id(squidFlowId);
        squid.setLocation_x(intAttr(node, ATTR_LOCATION_X));
        squid.setLocation_y(intAttr(node, ATTR_LOCATION_Y));
        squid.setSquid_type(SquidTypeEnum.DBSOURCE.value());
        squid.setType(DSObjectType.DBSOURCE.value());
        squid.setKey(StringUtils.generateGUID());
        // A blank node name falls back to DBSource, and the name is then passed with the flow id
        // to StringUtils.getSquidName before it is stored.
        String name = StringUtils.isBlank(squid.getName()) ? "DBSource" : squid.getName();
        squid.setName(StringUtils.getSquidName(adapter, name, squidFlowId));
        // The squid gets its id before storeTables, so the listed tables are stored for a squid
        // that already exists.
        squid.setId(new SquidDaoImpl(adapter).insert2(squid));
        storeTables(adapter, squid);
        return squid;
    }

    /** Lists the tables of the squid's database, stores them and sets them on the squid. */
    private void storeTables(IRelationalDataManager adapter, DbSquid squid) {
        ReturnValue out = new ReturnValue();
        List<DbSquid> list = new ArrayList<DbSquid>();
        list.add(squid);
        // getConnect2 takes a list, so the squid is wrapped in a one-element list; a non-SUCCESS
        // code in out throws before the squid's table list is replaced.
        List<SourceTable> tables = new ConnectProcess(token).getConnect2(list, adapter, out);
        check(out);
        squid.setSourceTableList(tables);
    }

    private List<DBSourceTable> storedTables(IRelationalDataManager adapter, int sourceSquidId) {
        List<Object> params = new ArrayList<Object>();
        params.add(sourceSquidId);
        // Ordered by id, so when names differ only in case, findTable returns the earliest stored
        // table.
        return adapter.query2List(true, "select * from DS_SOURCE_TABLE where source_squid_id = ? order by id", params,
                DBSourceTable.class);
    }

    private static <T extends DBSourceTable> T findTable(List<T> tables, String name) {
        if (tables != null) {
            for (T t : tables) {
                // The first table whose name equals the given one, ignoring case, is returned; a
                // null list, a null table name or a null name gives no match.
                if (t.getTable_name() != null && t.getTable_name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Drops the columns and reference columns of an extract squid, with its transformations and their links. */
    private void clearExtractColumns(IRelationalDataManager adapter, int squidId) throws SQLException {
        List<Object> params = new ArrayList<Object>();
        params.add(squidId);
        // params2 holds the squid id twice, once for each subquery placeholder.
        List<Object> params2 = new ArrayList<Object>(params);
        params2.add(squidId);
        // Transformation links go first, while the transformations their subqueries select still
        // exist; deleting DS_TRANSFORMATION first would leave those links unmatched.
        adapter.execute("delete from DS_TRANSFORMATION_LINK where from_transformation_id in (select id from DS_TRANSFORMATION where squid_id = ?)"
                + " or to_transformation_id in (select id from DS_TRANSFORMATION where squid_id = ?)", params2);
        adapter.execute("delete from DS_TRANSFORMATION where squid_id = ?", params);
        adapter.execute("delete from DS_COLUMN where squid_id = ?", params);
        adapter.execute("delete from DS_REFERENCE_COLUMN where reference_squid_id = ?", params);
        adapter.execute("delete from DS_REFERENCE_COLUMN_GROUP where reference_squid_id = ?", params);
    }

    private static void check(ReturnValue out) {
        // Any code but SUCCESS is raised as a SystemErrorException carrying that code.
        if (out.getMessageCode() != MessageCode.SUCCESS) {
            throw new SystemErrorException(out.getMessageCode(), out.getMessageCode().toString());
        }
    }

    private static void rollback(IRelationalDataManager adapter) {
        try {
            // A failed rollback is only logged, so the caller receives the exception that led to
            // the rollback.
            adapter.rollback();
        } catch (SQLException e) {
            logger.error("rollback error", e);
        }
    }

    /**
     * Returns rather than throws, so callers can write throw fail(...). The original exception is
     * logged here but not attached to the one returned.
     */
    private static SystemErrorException fail(IRelationalDataManager adapter, MessageCode code, String message, Exception e) {
        logger.error(message, e);
        rollback(adapter);
        return new SystemErrorException(code, message);
    }
}

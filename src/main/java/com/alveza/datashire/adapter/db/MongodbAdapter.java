/*
 * Serves a MongoDB database through the adapter interface without JDBC: collections act as tables,
 * and the SQL-style query methods read documents of the named collection. getTableColumns infers
 * column names and types from one sample document, while find converts documents to ordered maps
 * with ObjectIds as text, matching the VARCHAR type inferred for them. Index, count and drop calls
 * go straight to the driver, transaction calls do nothing, and close releases the client.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.SquidIndexes;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.entity.operation.TableIndex;
import com.alveza.datashire.utility.NoSqlConnectionUtil;
import com.alveza.datashire.utility.objectsql.ObjectSQL;
import com.alveza.datashire.utility.objectsql.SelectSQL;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * MongoDB source adapter: collections are the tables, the fields of a collection's first
 * document its columns; reads, counts, drops and indexes go through the driver. There is no
 * JDBC connection and no SQL.
 */
public class MongodbAdapter extends AbsDBAdapter implements INewDBAdapter {

    /**
     * Set in the constructor and cleared by close; every other method dereferences it, so the
     * adapter is not usable after close.
     */
    private DB db;

    public MongodbAdapter(DBConnectionInfo info) {
        // The connection info is assigned directly instead of going through the parent
        // constructor, and the driver connection is opened at once.
        super();
        this.connectionInfo = info;
        this.db = NoSqlConnectionUtil.createMongoDBConnection(info);
    }

    @Override
    public Connection getConnection() throws Exception {
        // Any caller asking for a JDBC connection gets UnsupportedOperationException.
        throw new UnsupportedOperationException("MongoDB has no JDBC connection");
    }

    /** A SQL LIKE pattern (% and _) as a regular expression. */
    private static String likeToRegex(String like) {
        StringBuilder sb = new StringBuilder();
        // Other characters are quoted one by one, so a dot or bracket in the filter matches only
        // itself; cust_% matches cust_2024 and custX9 but not cus.
        for (char c : like.toCharArray()) {
            if (c == '%') {
                sb.append(".*");
            } else if (c == '_') {
                sb.append('.');
            } else {
                sb.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.toString();
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        String regex = StringUtils.isBlank(filter) ? null : likeToRegex(filter);
        for (String name : db.getCollectionNames()) {
            // matches tests the whole name, as LIKE does, and collections starting with system.
            // are always skipped.
            if (name.startsWith("system.") || (regex != null && !name.matches(regex))) {
                continue;
            }
            tables.add(new BasicTableInfo(name));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        // Only the first document is sampled, so fields absent from it are not reported and an
        // empty collection yields no columns.
        DBObject first = db.getCollection(tableName).findOne();
        if (first == null) {
            return columns;
        }
        int order = 0;
        for (String key : first.keySet()) {
            ColumnInfo column = CatalogRow.column(tableName, key, ++order, typeName(first.get(key)));
            // _id is the only primary and the only non-nullable column.
            column.setPrimary("_id".equals(key));
            column.setNullable(!"_id".equals(key));
            columns.add(column);
        }
        return columns;
    }

    private static String typeName(Object value) {
        // ObjectId maps to VARCHAR to match the text form find gives it. List is tested before
        // DBObject, so a driver BasicDBList, which is both, is reported as ARRAY.
        if (value instanceof String || value instanceof ObjectId) {
            return "VARCHAR";
        } else if (value instanceof Integer) {
            return "INT";
        } else if (value instanceof Long) {
            return "BIGINT";
        } else if (value instanceof Double) {
            return "DOUBLE";
        } else if (value instanceof Boolean) {
            return "BOOLEAN";
        } else if (value instanceof Date) {
            return "DATETIME";
        } else if (value instanceof Decimal128) {
            return "DECIMAL";
        } else if (value instanceof List) {
            return "ARRAY";
        } else if (value instanceof DBObject || value instanceof Map) {
            return "MAP";
        } else if (value instanceof byte[] || value instanceof Binary) {
            return "BINARY";
        }
        return "UNKNOWN";
    }

    /** Documents of a collection, at most max (0 = all), as maps; ObjectIds as their hex text. */
    private List<Map<String, Object>> find(String collection, int max) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        DBCursor cursor = db.getCollection(collection).find();
        // A max of 0 or less applies no limit; the queryForMap methods pass 1 to fetch a single
        // document.
        if (max > 0) {
            cursor = cursor.limit(max);
        }
        try {
            while (cursor.hasNext()) {
                DBObject doc = cursor.next();
                // LinkedHashMap keeps the document's field order in the row.
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String key : doc.keySet()) {
                    Object val = doc.get(key);
                    row.put(key, val instanceof ObjectId ? val.toString() : val);
                }
                rows.add(row);
            }
        } finally {
            // The cursor is closed even when reading a document fails.
            cursor.close();
        }
        return rows;
    }

    @Override
    public List<Map<String, Object>> queryForList(ObjectSQL objSql, Map<String, String> map) {
        // Only the collection name and, for a SelectSQL, its max count are used; the other parts
        // of the ObjectSQL and the map are ignored.
        int max = objSql instanceof SelectSQL ? ((SelectSQL) objSql).getMaxCount() : 0;
        return find(objSql.getTableName(), max);
    }

    @Override
    public Map<String, Object> queryForMap(ObjectSQL objSql, Map<String, String> map) {
        List<Map<String, Object>> rows = find(objSql.getTableName(), 1);
        // An empty collection gives null rather than an empty map.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Integer queryForInt(ObjectSQL objSql) {
        return getRecordCount(objSql.getTableName());
    }

    /** The argument is a collection name; all its documents are returned. */
    @Override
    public List<Map<String, Object>> queryForList(String collection) {
        return find(collection, 0);
    }

    @Override
    public Map<String, Object> queryForMap(String collection, Map<String, String> map) {
        List<Map<String, Object>> rows = find(collection, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Map<String, Object> queryForMap2(String collection, Map<String, String> map) {
        return queryForMap(collection, map);
    }

    @Override
    public Integer getRecordCount(String tableName) {
        // The driver returns a long count, which is narrowed to int for the interface.
        return (int) db.getCollection(tableName).count();
    }

    @Override
    public void deleteTable(String tableName) {
        db.getCollection(tableName).drop();
    }

    @Override
    public boolean deleteMongoTable(String tableName) {
        db.getCollection(tableName).drop();
        // Returns true once drop returns, and reports no other outcome.
        return true;
    }

    @Override
    public void addIndex(String tableName, TableIndex index) {
        // Without a name, the default is built from the raw column text, so table orders with
        // columns a, b gets index_orders_a, b.
        String name = StringUtils.isEmpty(index.getIndexName()) ? "index_" + tableName + "_" + index.getColumnName()
                : index.getIndexName();
        BasicDBObject keys = new BasicDBObject();
        for (String column : index.getColumnName().split(",")) {
            // Each comma-separated column becomes an ascending key (value 1), in the order
            // written.
            keys.append(column.trim(), 1);
        }
        // The unique flag from TableIndex is passed as an index option along with the name.
        db.getCollection(tableName).createIndex(keys, new BasicDBObject("name", name).append("unique", index.isUnique()));
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        db.getCollection(tableName).dropIndex(indexName);
    }

    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        deleteIndex(tableName, index.getIndexName());
    }

    @Override
    public List<SquidIndexes> getTableIndexes(String tableName, String dataBaseName) {
        List<SquidIndexes> indexes = new ArrayList<SquidIndexes>();
        DBCollection collection = db.getCollection(tableName);
        for (DBObject info : collection.getIndexInfo()) {
            SquidIndexes squidIndexes = new SquidIndexes();
            squidIndexes.setIndex_name(String.valueOf(info.get("name")));
            DBObject key = (DBObject) info.get("key");
            // Columns are numbered from 1 in the order of the index key and passed to
            // setColumnName with that position.
            int i = 0;
            for (String column : key.keySet()) {
                setColumnName(++i, column, squidIndexes);
            }
            indexes.add(squidIndexes);
        }
        return indexes;
    }

    /**
     * Transaction calls are empty: each driver call takes effect on its own, and rollback undoes
     * nothing.
     */
    @Override
    public void beginTransaction() {
    }

    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void close() {
        // Closes the whole client behind db and clears the field, so a second close does nothing.
        if (db != null) {
            db.getMongo().close();
            db = null;
        }
    }
}

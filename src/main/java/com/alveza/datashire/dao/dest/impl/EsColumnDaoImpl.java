/*
 * Reads and deletes the ES destination column links of a squid in DS_ES_COLUMN. Each read row is
 * turned into an EsColumn whose link fields come from EC_-aliased columns and whose Column is
 * built from the same row through BeanMapUtil. Database errors are rethrown as RuntimeException.
 */
package com.alveza.datashire.dao.dest.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.dest.IEsColumnDao;
import com.alveza.datashire.dao.impl.BaseDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.dest.EsColumn;
import com.alveza.datashire.utility.BeanMapUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ES destination column data access over DS_ES_COLUMN, in the form of the HDFS and Impala ones.
 */
public class EsColumnDaoImpl extends BaseDaoImpl implements IEsColumnDao {

    /**
     * Sets the inherited adapter that every query here uses.
     */
    public EsColumnDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<EsColumn> getEsColumnsBySquidId(int squid_id) {
        // The one-argument form always passes true as the transaction flag.
        return getEsColumnsBySquidId(true, squid_id);
    }

    @Override
    public List<EsColumn> getEsColumnsBySquidId(boolean withTransaction, int squid_id) {
        try {
            List<Object> params = new ArrayList<>();
            params.add(squid_id);
            // EC_ aliases keep the link row's own values apart from the C.* keys.
            List<Map<String, Object>> list = adapter.query2List(withTransaction,
                    "SELECT EC.ID EC_ID, EC.SQUID_ID EC_SQUID_ID, EC.COLUMN_ID, EC.FIELD_NAME, " +
                            "EC.IS_MAPPING_ID EC_IS_MAPPING_ID, EC.IS_PERSIST EC_IS_PERSIST, C.* " +
                            "FROM DS_ES_COLUMN EC LEFT JOIN DS_COLUMN C ON EC.COLUMN_ID = C.ID " +
                            "WHERE EC.SQUID_ID=? ORDER BY EC.ID", params);

            List<EsColumn> esColumns = new ArrayList<>();
            for (Map<String, Object> map : list) {
                EsColumn esColumn = new EsColumn();
                // The ES row's ids and flags come from the EC_ aliases, so they never pick up the
                // joined column's same-named values.
                esColumn.setId(intOf(map.get("EC_ID")));
                esColumn.setColumn_id(intOf(map.get("COLUMN_ID")));
                esColumn.setField_name((String) map.get("FIELD_NAME"));
                esColumn.setIs_mapping_id(intOf(map.get("EC_IS_MAPPING_ID")));
                esColumn.setIs_persist(intOf(map.get("EC_IS_PERSIST")));
                esColumn.setSquid_id(intOf(map.get("EC_SQUID_ID")));
                // Built from the whole row map, including the C.* keys; with no matching DS_COLUMN
                // row the LEFT JOIN leaves those keys null.
                Column column = (Column) BeanMapUtil.convertSQLMap(Column.class, map);
                esColumn.setColumn(column);
                esColumns.add(esColumn);
            }
            return esColumns;
        } catch (Exception e) {
            // Any failure, including a bad number in intOf, reaches the caller unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * null gives 0; anything else is parsed from its string form, for example a Long 7 gives 7,
     * and non-integer text throws NumberFormatException.
     */
    private static int intOf(Object value) {
        return value == null ? 0 : Integer.parseInt(value + "");
    }

    @Override
    public void deleteEsColumnBySquidId(int squid_id) {
        List<Object> params = new ArrayList<>();
        params.add(squid_id);
        try {
            // Removes every ES column link of the squid, and does nothing if there are none.
            adapter.execute("delete from DS_ES_COLUMN where SQUID_ID=?", params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteEsColumn(int squid_id, int col_id) {
        List<Object> params = new ArrayList<>();
        params.add(squid_id);
        params.add(col_id);
        try {
            // Removes only the link of one column in one squid.
            adapter.execute("delete from DS_ES_COLUMN where SQUID_ID=? AND COLUMN_ID=?", params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}

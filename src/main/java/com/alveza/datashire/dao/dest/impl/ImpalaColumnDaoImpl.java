/*
 * Reads and deletes rows of DS_DEST_IMPALA_COLUMN for a squid through the injected
 * IRelationalDataManager adapter. The read joins each link row to its DS_COLUMN record and builds
 * a DestImpalaColumn holding the link fields plus a nested Column. Every method wraps the checked
 * exceptions it catches in RuntimeException, so callers handle no checked exceptions.
 */
package com.alveza.datashire.dao.dest.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.dest.ImpalaColumnDao;
import com.alveza.datashire.dao.impl.BaseDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.dest.DestImpalaColumn;
import com.alveza.datashire.utility.BeanMapUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImpalaColumnDaoImpl extends BaseDaoImpl implements ImpalaColumnDao {
    public ImpalaColumnDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<DestImpalaColumn> getImpalaColumnBySquidId(boolean withTransaction, int squid_id) {

        try {
            List<Object> params = new ArrayList<>();
            params.add(squid_id);

            // ID and SQUID_ID of the link table are aliased with an EC_ prefix because C.* also
            // returns an ID into the same row map; without the aliases the keys could clash. The
            // LEFT JOIN keeps link rows whose COLUMN_ID has no DS_COLUMN match, and unlike the
            // HDFS query no partition flag is selected.
            List<Map<String, Object>> list = adapter.query2List(withTransaction,
                    "SELECT EC.ID EC_ID, EC.SQUID_ID EC_SQUID_ID, " +
                            "EC.COLUMN_ID, EC.FIELD_NAME, EC.IS_DEST_COLUMN," +
                            "EC.COLUMN_ORDER, C.* FROM DS_DEST_IMPALA_COLUMN EC LEFT JOIN DS_COLUMN C ON EC.COLUMN_ID = C.ID " +
                            "WHERE EC.SQUID_ID=?", params);

            List<DestImpalaColumn> impalaColumns = new ArrayList<>();
            for (Map<String, Object> map : list) {
                DestImpalaColumn impalaColumn = new DestImpalaColumn();
                // Link fields are read through the EC_ aliases so their values come from
                // DS_DEST_IMPALA_COLUMN rather than the joined DS_COLUMN row.
                impalaColumn.setId((Integer) map.get("EC_ID"));
                impalaColumn.setColumn_id((Integer) map.get("COLUMN_ID"));
                impalaColumn.setField_name((String) map.get("FIELD_NAME"));
                impalaColumn.setColumn_order((Integer) map.get("COLUMN_ORDER"));
                impalaColumn.setIs_dest_column((Integer) map.get("IS_DEST_COLUMN"));
                impalaColumn.setSquid_id((Integer) map.get("EC_SQUID_ID"));
                // The full row map, including the C.* fields, is converted by BeanMapUtil into the
                // nested Column.
                Column column = (Column) BeanMapUtil.convertSQLMap(Column.class, map);
                impalaColumn.setColumn(column);
                impalaColumns.add(impalaColumn);
            }
            return impalaColumns;

        } catch (Exception e) {
            // Failures in the query, the casts or the mapping are rethrown unchecked with the
            // original as cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteImpalaColumnBySquidId(int squid_id) {
        List<Object> params = new ArrayList<>();
        params.add(squid_id);
        try {
            // Removes every link row of the squid; no matching rows raises no error in this
            // method.
            adapter.execute("delete from DS_DEST_IMPALA_COLUMN where SQUID_ID=?", params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteImpalaColumn(int squid_id, int col_id) {
        List<Object> params = new ArrayList<>();
        params.add(squid_id);
        params.add(col_id);
        try {
            // Deletes only the link row for one column of the squid; DS_COLUMN is left untouched
            // by this statement.
            adapter.execute("delete from DS_DEST_IMPALA_COLUMN where SQUID_ID=? AND COLUMN_ID=?", params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

}

/*
 * Reads and deletes rows of DS_DEST_HDFS_COLUMN for a squid through the injected
 * IRelationalDataManager adapter. The read joins each link row to its DS_COLUMN record and builds
 * a DestHDFSColumn that carries both the link fields and a nested Column. Every method wraps the
 * checked exceptions it catches in RuntimeException, so callers see no checked exceptions.
 */
package com.alveza.datashire.dao.dest.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.dest.IHdfsColumnDao;
import com.alveza.datashire.dao.impl.BaseDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.dest.DestHDFSColumn;
import com.alveza.datashire.utility.BeanMapUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HdfsColumnDaoImpl extends BaseDaoImpl implements IHdfsColumnDao {
    public HdfsColumnDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<DestHDFSColumn> getHdfsColumnBySquidId(boolean withTransaction, int squid_id) {

        try {
            List<Object> params = new ArrayList<>();
            params.add(squid_id);

            // The link table's ID, SQUID_ID and IS_PARTITION_COLUMN are aliased with an EC_ prefix
            // because C.* returns its own columns, such as ID, into the same row map; without the
            // aliases the keys could clash. The LEFT JOIN keeps link rows whose COLUMN_ID has no
            // DS_COLUMN match.
            List<Map<String, Object>> list = adapter.query2List(withTransaction,
                    "SELECT EC.ID EC_ID, EC.SQUID_ID EC_SQUID_ID, " +
                            "EC.COLUMN_ID, EC.FIELD_NAME, EC.IS_PARTITION_COLUMN EC_IS_PARTITION_COLUMN, EC.IS_DEST_COLUMN," +
                            "EC.COLUMN_ORDER, C.* FROM DS_DEST_HDFS_COLUMN EC LEFT JOIN DS_COLUMN C ON EC.COLUMN_ID = C.ID " +
                            "WHERE EC.SQUID_ID=?", params);

            List<DestHDFSColumn> HdfsColumns = new ArrayList<>();
            for (Map<String, Object> map : list) {
                DestHDFSColumn HdfsColumn = new DestHDFSColumn();
                // Link fields are read through the EC_ aliases so their values come from
                // DS_DEST_HDFS_COLUMN rather than the joined DS_COLUMN row.
                HdfsColumn.setId((Integer) map.get("EC_ID"));
                HdfsColumn.setColumn_id((Integer) map.get("COLUMN_ID"));
                HdfsColumn.setField_name((String) map.get("FIELD_NAME"));
                HdfsColumn.setColumn_order((Integer) map.get("COLUMN_ORDER"));
                HdfsColumn.setIs_dest_column((Integer) map.get("IS_DEST_COLUMN"));
                HdfsColumn.setSquid_id((Integer) map.get("EC_SQUID_ID"));
                // The whole row map, which carries the C.* fields, is handed to BeanMapUtil to
                // build the nested Column.
                Column column = (Column) BeanMapUtil.convertSQLMap(Column.class, map);
                HdfsColumn.setColumn(column);
                HdfsColumn.setIs_partition_column((Integer) map.get("EC_IS_PARTITION_COLUMN"));
                HdfsColumns.add(HdfsColumn);
            }
            return HdfsColumns;

        } catch (Exception e) {
            // Any failure in the query, the casts or the bean mapping is rethrown unchecked with
            // the original exception as cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteHdfsColumnBySquidId(int squid_id) {
        List<Object> params = new ArrayList<>();
        params.add(squid_id);
        try {
            // Removes every link row of the squid; finding no matching rows raises no error in
            // this method.
            adapter.execute("delete from DS_DEST_HDFS_COLUMN where SQUID_ID=?", params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteHdfsColumn(int squid_id, int col_id) {
        List<Object> params = new ArrayList<>();
        params.add(squid_id);
        params.add(col_id);
        try {
            // Deletes only the link row for one column of the squid; the statement does not touch
            // DS_COLUMN.
            adapter.execute("delete from DS_DEST_HDFS_COLUMN where SQUID_ID=? AND COLUMN_ID=?", params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }
}

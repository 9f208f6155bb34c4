/*
 * Reads transformations from DS_TRANSFORMATION by key, by squid and column, by squid and type, or
 * as a squid's full list. It also reads the output data type of a transformation type from
 * ds_transformation_type and a transformation's raw row. Virtual transformations carry
 * TransformationTypeEnum.VIRTUAL and are found by column and squid, and a reference column reaches
 * its own through the same lookup. Two operations are declared unsupported and throw.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITransformationDao;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.enumeration.TransformationTypeEnum;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Transformation data access over DS_TRANSFORMATION.
 */
public class TransformationDaoImpl extends BaseDaoImpl implements ITransformationDao {

    public TransformationDaoImpl() {
    }

    public TransformationDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public Transformation getTransformationByKey(String key) {
        // The query has no order by, so when several rows share a key, which one first takes is up
        // to the database.
        return first(adapter.query2List(true, "select * from ds_transformation where key=?",
                params(key), Transformation.class));
    }

    /**
     * The transformation of a squid that stands for the given column. The callers pass the squid
     * id first and the column id second.
     */
    @Override
    public Transformation getTransformationById(int squidId, int columnId) {
        // Ordered by id, so repeated calls see the matching rows in the same order.
        return first(adapter.query2List(true,
                "select * from ds_transformation where squid_id=? and column_id=? order by id",
                params(squidId, columnId), Transformation.class));
    }

    @Override
    public List<Transformation> getTransListBySquidId(int squidId) throws SQLException {
        return adapter.query2List(true, "select * from ds_transformation where squid_id=? order by id",
                params(squidId), Transformation.class);
    }

    @Override
    public Integer getOutputDataTypeByTransType(int transType) throws SQLException {
        Map<String, Object> map = adapter.query2Object(true,
                "select output_data_type from ds_transformation_type where id=?", params(transType));
        if (map != null && map.get("OUTPUT_DATA_TYPE") != null) {
            // The value goes through its string form, so any numeric type the driver returns
            // parses as long as its text is a plain integer. A null map or a null column gives
            // null, not 0.
            return Integer.parseInt(map.get("OUTPUT_DATA_TYPE") + "");
        }
        return null;
    }

    /**
     * The stored row of the transformation, keyed by upper-case column names.
     */
    @Override
    public Map<String, Object> getTransParamsByTransId(int trans_id) throws SQLException {
        return adapter.query2Object(true, "select * from ds_transformation where id=?", params(trans_id));
    }

    @Override
    public List<Transformation> getVTransBySquidId(int squidId, int type) throws SQLException {
        // type is compared with transformation_type_id, so any type id works here, not only the
        // virtual one.
        return adapter.query2List(true,
                "select * from ds_transformation where squid_id=? and transformation_type_id=? order by id",
                params(squidId, type), Transformation.class);
    }

    @Override
    public List<Transformation> getEntityTransBySquidId(int squidId) {
        // The inner join keeps only transformations whose column belongs to the same squid, and
        // orders them by that column's relative_order. Transformations with no such column are
        // left out.
        String sql = "select dt.* from ds_transformation dt inner join ds_column dc "
                + "on dt.column_id=dc.id and dc.squid_id=dt.squid_id where dt.squid_id=? order by dc.relative_order";
        return adapter.query2List(true, sql, params(squidId), Transformation.class);
    }

    /**
     * Not supported: no caller, and the table has no reference-squid column.
     */
    @Override
    public void modifyRefSquidForTransId(int transId, int sourceSquidId, int toSquidId) throws SQLException {
        throw new UnsupportedOperationException("modifyRefSquidForTransId");
    }

    /**
     * Not supported: no caller.
     */
    @Override
    public void initTransformationInputDataType(Transformation trans) throws SQLException {
        throw new UnsupportedOperationException("initTransformationInputDataType");
    }

    @Override
    public Transformation getVTransformationByColumnId(int column_id, int squidId) {
        // The column comes first and the squid second, and the type is fixed to the value of
        // VIRTUAL.
        return first(adapter.query2List(true,
                "select * from ds_transformation where column_id=? and squid_id=? and transformation_type_id=?",
                params(column_id, squidId, TransformationTypeEnum.VIRTUAL.value()), Transformation.class));
    }

    /**
     * A reference column keeps the id of its upstream column, which is the column id of its
     * virtual transformation.
     */
    @Override
    public Transformation getVTransformationByReferenceColumnId(int referenceColumnId, int squidId) {
        // The lookup is the same as the one by column id; only the parameter name differs.
        return getVTransformationByColumnId(referenceColumnId, squidId);
    }
}

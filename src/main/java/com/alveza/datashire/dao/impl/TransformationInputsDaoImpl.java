/*
 * Reads, deletes and relinks the inputs of transformations; each input points through
 * source_transform_id at the transformation it takes its value from. Linking fills the first free
 * input in relative_order, and unlinking clears the inputs fed by one transformation. The
 * squid-wide read gathers every transformation's inputs with one query per transformation. Several
 * init, copy and select operations are declared unsupported and throw.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITransformationInputsDao;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.utility.DatabaseException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transformation input data access over the table of TransformationInputs (its
 * @MultitableMapping name).
 */
public class TransformationInputsDaoImpl extends BaseDaoImpl implements ITransformationInputsDao {

    public TransformationInputsDaoImpl() {
    }

    public TransformationInputsDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    /**
     * Resolved from the entity's mapping on every call, so every statement here follows the table
     * named on TransformationInputs.
     */
    private static String table() {
        return getTableName(TransformationInputs.class);
    }

    @Override
    public List<TransformationInputs> getTransInputListByTransId(int trsfId) {
        // Inputs come in relative_order with id breaking ties, the same order updTransInputs uses
        // to find a free input.
        return adapter.query2List(true,
                "select * from " + table() + " where transformation_id=? order by relative_order, id",
                params(trsfId), TransformationInputs.class);
    }

    @Override
    public boolean delTransInputsByTransId(int transId) throws SQLException {
        int cnt = adapter.execute("delete from " + table() + " where transformation_id=?", params(transId));
        // False when the transformation had no inputs to delete.
        return cnt > 0;
    }

    /**
     * Clears the inputs of the transformation toTransId that take their value from fromTransId.
     * The callers pass the link's from and to transformation ids; params is unused.
     */
    @Override
    public void resetTransformationInput(int fromTransId, int toTransId, Map<String, Integer> params) throws SQLException {
        // toTransId owns the inputs and fromTransId is their source, so the parameters are bound
        // in the reverse order of the arguments. The input rows stay; only their source becomes
        // null.
        adapter.execute("update " + table() + " set source_transform_id=null where transformation_id=? and source_transform_id=?",
                params(toTransId, fromTransId));
    }

    @Override
    public List<TransformationInputs> getTransInputsForColumnByTransId(int transId) throws SQLException {
        // Returns the same list as getTransInputListByTransId; no column filter is applied.
        return getTransInputListByTransId(transId);
    }

    /**
     * Not supported: no caller of the DAO form.
     */
    @Override
    public List<TransformationInputs> initTransInputs(Transformation target, String xml) throws Exception {
        throw new UnsupportedOperationException("initTransInputs");
    }

    /**
     * Not supported: no caller.
     */
    @Override
    public List<TransformationInputs> initTransInputs1(Transformation target, List<TransformationInputs> delInputs, String xml) throws Exception {
        throw new UnsupportedOperationException("initTransInputs1");
    }

    /**
     * Not supported: no caller of the DAO form.
     */
    @Override
    public List<TransformationInputs> initTransInputs(Transformation target, String xml, int inputType, String exp, int preparedNum, int preparedType) throws Exception {
        throw new UnsupportedOperationException("initTransInputs");
    }

    /**
     * Points the first free input of target (no source transformation yet, in input order) at
     * the link's from transformation. True when an input was updated.
     */
    @Override
    public boolean updTransInputs(TransformationLink input, Transformation target) throws Exception {
        // Both null and 0 mark an input as free. Example: inputs at relative_order 0 with source
        // 5, 1 with null and 2 with 0 return the ids for orders 1 and 2. Only the order-1 input is
        // then pointed at the link's from transformation.
        List<Map<String, Object>> free = adapter.query2List(true,
                "select id from " + table() + " where transformation_id=? and (source_transform_id is null or source_transform_id=0)"
                        + " order by relative_order, id",
                params(target.getId()));
        // With no free input the link is not recorded and false is returned.
        if (free == null || free.isEmpty()) {
            return false;
        }
        int cnt = adapter.execute("update " + table() + " set source_transform_id=? where id=?",
                params(input.getFrom_transformation_id(), intValue(free.get(0), "ID")));
        return cnt > 0;
    }

    /**
     * Not supported: no caller.
     */
    @Override
    public boolean updTransSelect(Transformation transInput, TransformationInputs input, Transformation target) throws Exception {
        throw new UnsupportedOperationException("updTransSelect");
    }

    /**
     * The inputs of every transformation of the squid, keyed by transformation id.
     */
    @Override
    public Map<Integer, List<TransformationInputs>> getTransInputsBySquidId(int squid_id) throws Exception {
        // A HashMap, so its keys carry no order even though the ids are queried in order.
        Map<Integer, List<TransformationInputs>> result = new HashMap<Integer, List<TransformationInputs>>();
        // One extra query runs per transformation. A transformation with no inputs still gets an
        // entry, holding whatever that query returns.
        List<Map<String, Object>> trans = adapter.query2List(true,
                "select id from ds_transformation where squid_id=? order by id", params(squid_id));
        if (trans != null) {
            for (Map<String, Object> row : trans) {
                int transId = intValue(row, "ID");
                result.put(transId, getTransInputListByTransId(transId));
            }
        }
        return result;
    }

    /**
     * Not supported: no caller.
     */
    @Override
    public boolean copyTransInputByLink(int version_id, Map<Integer, Integer> idMap, int squid_id) throws DatabaseException, SQLException {
        throw new UnsupportedOperationException("copyTransInputByLink");
    }
}

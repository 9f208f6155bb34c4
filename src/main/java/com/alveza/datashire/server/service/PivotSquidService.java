/*
 * Keeps pivot squids in the database and derives their output columns. generatePivotColumns checks
 * the pivot settings and looks up the squid's reference columns for the pivot, value and group-by
 * ids. It then deletes the squid's existing columns with their virtual transformations and writes
 * a new column plus one virtual transformation for each output. The output is the group-by columns
 * in the given order, followed by one column per pivot value that copies the value column's type
 * and size. All SQL in that method runs through one adapter session that is opened and closed
 * within the call.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.server.dao.PivotSquidDao;
import com.alveza.datashire.server.model.PivotSquid;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Pivot squids: insert (under the squid quota aspect), update, and generation of the output
 * columns (the group-by columns, then one column per pivot value carrying the value column).
 */
@Service
public class PivotSquidService {
    private static final Logger logger = LoggerFactory.getLogger(PivotSquidService.class);

    @Autowired
    private PivotSquidDao pivotSquidDao;

    /** Returns the new id, which the insert writes back into the squid. */
    public int insertPivotSquid(PivotSquid squid) {
        // The return value is read from the squid after the insert, so the DAO's own return value
        // is dropped.
        pivotSquidDao.insertPivotSquid(squid);
        return squid.getId();
    }

    public int updatePivotSquid(PivotSquid squid) {
        return pivotSquidDao.updatePivotSquid(squid);
    }

    /**
     * Replaces the squid's columns with the pivot columns. The result has "flag" (Boolean); on
     * failure "errorType" is 1 when the pivot column cannot give column names, 2 when the value
     * column cannot be aggregated, 0 when a setting is missing. On success "Columns" and
     * "Transformations" hold what was created.
     */
    public Map<String, Object> generatePivotColumns(PivotSquid pivotSquid) throws SQLException {
        Map<String, Object> result = new HashMap<String, Object>();
        // flag starts false, so every early return below reports failure and changes nothing.
        result.put("flag", false);
        // A missing pivot or value column id (0 or less) or a blank value list fails with
        // errorType 0 before any session is opened.
        if (pivotSquid.getPivotColumnId() <= 0 || pivotSquid.getValueColumnId() <= 0
                || StringUtils.isBlank(pivotSquid.getPivotColumnValue())) {
            result.put("errorType", 0);
            return result;
        }
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            // The finally block closes this session on every exit, including the early returns for
            // errorType 1 and 2.
            adapter.openSession();
            ReferenceColumn pivotColumn = getReferenceColumn(adapter, pivotSquid.getId(), pivotSquid.getPivotColumnId());
            if (pivotColumn == null || !isNameType(pivotColumn.getData_type())) {
                result.put("errorType", 1);
                return result;
            }
            ReferenceColumn valueColumn = getReferenceColumn(adapter, pivotSquid.getId(), pivotSquid.getValueColumnId());
            if (valueColumn == null || !isNameType(valueColumn.getData_type())) {
                result.put("errorType", 2);
                return result;
            }
            // sources and names are parallel lists: entry i of names becomes the name of the
            // column copied from entry i of sources.
            List<ReferenceColumn> sources = new ArrayList<ReferenceColumn>();
            List<String> names = new ArrayList<String>();
            if (StringUtils.isNotBlank(pivotSquid.getGroupByColumnIds())) {
                // Group-by ids are comma separated. Empty pieces are skipped, and an id with no
                // reference column is dropped without error. A non-numeric piece makes parseInt
                // throw NumberFormatException, which the SQLException catch does not handle.
                for (String id : pivotSquid.getGroupByColumnIds().split(",")) {
                    if (id.trim().length() == 0) {
                        continue;
                    }
                    ReferenceColumn ref = getReferenceColumn(adapter, pivotSquid.getId(), Integer.parseInt(id.trim()));
                    if (ref != null) {
                        sources.add(ref);
                        names.add(ref.getName());
                    }
                }
            }
            for (String value : pivotSquid.getPivotColumnValue().split(",")) {
                if (value.trim().length() == 0) {
                    continue;
                }
                sources.add(valueColumn);
                // Example: group-by ids naming region and year, pivot values "A, B," and value
                // column amount give region, year, A_amount and B_amount, with orders 1 to 4. Both
                // pivot columns copy the amount column's type and size.
                names.add(value.trim() + "_" + valueColumn.getName());
            }
            // The old columns and their transformations give way to the new ones.
            List<Object> params = new ArrayList<Object>();
            params.add(pivotSquid.getId());
            // The transformations go first because their subquery finds the squid's columns in
            // ds_column, which the next statement empties. The squid id is bound once for each
            // placeholder.
            adapter.execute("delete from ds_transformation where squid_id=? and transformation_type_id="
                    + TransformationTypeEnum.VIRTUAL.value() + " and column_id in (select id from ds_column where squid_id=?)",
                    twice(pivotSquid.getId()));
            adapter.execute("delete from ds_column where squid_id=?", params);
            List<Column> columns = new ArrayList<Column>();
            List<Transformation> transformations = new ArrayList<Transformation>();
            for (int i = 0; i < sources.size(); i++) {
                ReferenceColumn src = sources.get(i);
                Column column = new Column();
                column.setKey(StringUtils.generateGUID());
                column.setName(names.get(i));
                column.setSquid_id(pivotSquid.getId());
                column.setRelative_order(i + 1);
                column.setData_type(src.getData_type());
                column.setLength(src.getLength());
                column.setPrecision(src.getPrecision());
                column.setScale(src.getScale());
                column.setNullable(true);
                // insert2 returns the new id, which must be on the column before the
                // transformation below can point at it.
                column.setId(adapter.insert2(column));
                columns.add(column);
                Transformation trans = new Transformation();
                trans.setKey(StringUtils.generateGUID());
                trans.setSquid_id(pivotSquid.getId());
                trans.setColumn_id(column.getId());
                trans.setTranstype(TransformationTypeEnum.VIRTUAL.value());
                // Each virtual transformation outputs the column's own type, with a single output.
                trans.setOutput_data_type(column.getData_type());
                trans.setOutput_number(1);
                trans.setId(adapter.insert2(trans));
                transformations.add(trans);
            }
            result.put("flag", true);
            result.put("Columns", columns);
            result.put("Transformations", transformations);
            return result;
        } catch (SQLException e) {
            logger.error("generatePivotColumns error", e);
            // Only SQLException is caught here: the session is rolled back and the same exception
            // is rethrown, and the finally block still closes the session.
            adapter.rollback();
            throw e;
        } finally {
            adapter.closeSession();
        }
    }

    private static List<Object> twice(int id) {
        List<Object> params = new ArrayList<Object>();
        params.add(id);
        params.add(id);
        return params;
    }

    /** Types whose values can name a column or be aggregated: not binary, map, array or unknown. */
    private static boolean isNameType(int dataType) {
        // A type code that parses to null is rejected, just like the listed types.
        SystemDatatype type = SystemDatatype.parse(dataType);
        return type != null && type != SystemDatatype.BINARY && type != SystemDatatype.VARBINARY
                && type != SystemDatatype.MAP && type != SystemDatatype.ARRAY && type != SystemDatatype.UNKNOWN;
    }

    /** The squid's reference column for an upstream column id. */
    private static ReferenceColumn getReferenceColumn(IRelationalDataManager adapter, int squidId, int columnId) throws SQLException {
        List<Object> params = new ArrayList<Object>();
        params.add(squidId);
        params.add(columnId);
        // Matches on the pivot squid as the reference squid and on the upstream column id, so an
        // id from another squid finds no row.
        return adapter.query2Object(true, "select * from ds_reference_column where reference_squid_id=? and column_id=?",
                params, ReferenceColumn.class);
    }
}

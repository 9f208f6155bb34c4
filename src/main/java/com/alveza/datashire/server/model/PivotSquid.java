/*
 * Pivot squid row, stored in DS_SQUID beside the other squid kinds and extended by five columns
 * mapped through ColumnMpping. The pivot column and the value column are single column ids. The
 * group-by list is a comma-separated id string such as "3,7,12", and the pivot values are free
 * text of up to 4000 characters. The constructor sets the squid type, so a new instance is already
 * tagged as a pivot before any field is filled.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.enumeration.DSObjectType;
import java.sql.Types;

/**
 * Pivot squid (rows to columns): the column whose values become columns, the value column, the
 * group-by columns (comma-separated ids), the pivot values and the aggregation.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class PivotSquid extends DataSquid {
    /**
     * The column ids are primitive ints, so an unset id reads 0, not null.
     */
    @ColumnMpping(name = "pivot_column_id", desc = "", type = Types.INTEGER)
    private int pivotColumnId;
    @ColumnMpping(name = "value_column_id", desc = "", type = Types.INTEGER)
    private int valueColumnId;
    /**
     * Kept as the raw comma-separated text; this bean does not split it into ids.
     */
    @ColumnMpping(name = "group_by_column_ids", desc = "", type = Types.VARCHAR, precision = 4000)
    private String groupByColumnIds;
    @ColumnMpping(name = "pivot_column_value", desc = "", type = Types.VARCHAR, precision = 4000)
    private String pivotColumnValue;
    @ColumnMpping(name = "aggregation_type", desc = "", type = Types.INTEGER)
    private int aggregationType;

    /**
     * A later setType call replaces this type, so a mapper that fills type from the row overrides
     * it.
     */
    public PivotSquid() {
        setType(DSObjectType.PIVOTSQUID.value());
    }

    public int getPivotColumnId() {
        return pivotColumnId;
    }

    public void setPivotColumnId(int pivotColumnId) {
        this.pivotColumnId = pivotColumnId;
    }

    public int getValueColumnId() {
        return valueColumnId;
    }

    public void setValueColumnId(int valueColumnId) {
        this.valueColumnId = valueColumnId;
    }

    public String getGroupByColumnIds() {
        return groupByColumnIds;
    }

    public void setGroupByColumnIds(String groupByColumnIds) {
        this.groupByColumnIds = groupByColumnIds;
    }

    public String getPivotColumnValue() {
        return pivotColumnValue;
    }

    public void setPivotColumnValue(String pivotColumnValue) {
        this.pivotColumnValue = pivotColumnValue;
    }

    public int getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(int aggregationType) {
        this.aggregationType = aggregationType;
    }
}

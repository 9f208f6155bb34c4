/*
 * Extends the destination-column base model with a column order and an is_partition_column value,
 * both nullable Integers with plain accessors.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.server.model.Base.DestColumnBaseModel;

public class DestHDFSColumn extends DestColumnBaseModel {
    private Integer column_order;
    /**
     * Kept as a nullable Integer rather than a boolean, so callers must handle null.
     */
    private Integer is_partition_column;

    public Integer getIs_partition_column() {
        return is_partition_column;
    }

    public void setIs_partition_column(Integer is_partition_column) {
        this.is_partition_column = is_partition_column;
    }

    public Integer getColumn_order() {
        return column_order;
    }

    public void setColumn_order(Integer column_order) {
        this.column_order = column_order;
    }
}

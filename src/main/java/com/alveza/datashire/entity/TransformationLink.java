/*
 * Carries one link row between transformations. from_transformation_id and to_transformation_id
 * hold the two ends, in_order and source_input_index are integer positions, and plain accessors
 * store and return each value unchanged.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A link from one transformation to another (DS_TRANSFORMATION_LINK).
 */
@MultitableMapping(name = "DS_TRANSFORMATION_LINK", pk = "ID", desc = "")
public class TransformationLink {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * key is declared VARCHAR with precision 100, the same as the key of SquidLink and of
     * Transformation.
     */
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    /**
     * Both ends are bare ints with no check that they differ or exist, so an unset link holds 0 at
     * both ends.
     */
    @ColumnMpping(name = "from_transformation_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int from_transformation_id;
    @ColumnMpping(name = "to_transformation_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int to_transformation_id;
    /**
     * in_order and source_input_index are primitive ints, so an unset one reads the same as an
     * explicit 0.
     */
    @ColumnMpping(name = "in_order", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int in_order;
    @ColumnMpping(name = "source_input_index", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int source_input_index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFrom_transformation_id() {
        return from_transformation_id;
    }

    public void setFrom_transformation_id(int from_transformation_id) {
        this.from_transformation_id = from_transformation_id;
    }

    public int getTo_transformation_id() {
        return to_transformation_id;
    }

    public void setTo_transformation_id(int to_transformation_id) {
        this.to_transformation_id = to_transformation_id;
    }

    public int getIn_order() {
        return in_order;
    }

    public void setIn_order(int in_order) {
        this.in_order = in_order;
    }

    public int getSource_input_index() {
        return source_input_index;
    }

    public void setSource_input_index(int source_input_index) {
        this.source_input_index = source_input_index;
    }

}

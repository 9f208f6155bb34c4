/*
 * Carries one input row of a transformation: the owning transformation_id, a relative order, a
 * source transformation id with a source output index, an optional condition and description, and
 * an input data type held as text. All fields are plain values with accessors that store and
 * return them unchanged.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * One input of a transformation (DS_TRAN_INPUTS).
 */
@MultitableMapping(name = "DS_TRAN_INPUTS", pk = "ID", desc = "")
public class TransformationInputs {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "transformation_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int transformation_id;
    /**
     * relative_order is a bare int, and nothing here checks that the orders of inputs with the
     * same transformation_id are distinct or contiguous.
     */
    @ColumnMpping(name = "relative_order", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int relative_order;
    /**
     * source_transform_id reads 0 when unset; as a primitive it cannot hold null, although the
     * column is declared nullable.
     */
    @ColumnMpping(name = "source_transform_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int source_transform_id;
    @ColumnMpping(name = "in_condition", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String in_condition;
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String description;
    /**
     * Unlike the int type codes elsewhere, this column is declared VARCHAR and the field is a
     * String, so it may be null. The field is spelled input_Data_Type, which makes its accessors
     * getInput_Data_Type and setInput_Data_Type.
     */
    @ColumnMpping(name = "input_data_type", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String input_Data_Type;
    /**
     * An unset index reads 0 and cannot be told apart from an explicit 0.
     */
    @ColumnMpping(name = "source_tran_output_index", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int source_tran_output_index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTransformation_id() {
        return transformation_id;
    }

    public void setTransformation_id(int transformation_id) {
        this.transformation_id = transformation_id;
    }

    public int getRelative_order() {
        return relative_order;
    }

    public void setRelative_order(int relative_order) {
        this.relative_order = relative_order;
    }

    public int getSource_transform_id() {
        return source_transform_id;
    }

    public void setSource_transform_id(int source_transform_id) {
        this.source_transform_id = source_transform_id;
    }

    public String getIn_condition() {
        return in_condition;
    }

    public void setIn_condition(String in_condition) {
        this.in_condition = in_condition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInput_Data_Type() {
        return input_Data_Type;
    }

    public void setInput_Data_Type(String input_Data_Type) {
        this.input_Data_Type = input_Data_Type;
    }

    public int getSource_tran_output_index() {
        return source_tran_output_index;
    }

    public void setSource_tran_output_index(int source_tran_output_index) {
        this.source_tran_output_index = source_tran_output_index;
    }

}

/*
 * Carries one transformation row of a squid. It holds its id and key, the squid and column ids, a
 * type code, an output data type, optional constant and condition text, an x and y location and an
 * output number, plus a list of input objects. Every field except inputs is annotated with a
 * declared column.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;
import java.util.List;

/**
 * A transformation of a squid (DS_TRANSFORMATION); column_id is the column it feeds.
 */
@MultitableMapping(name = "DS_TRANSFORMATION", pk = "ID", desc = "")
public class Transformation {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * column_id is a bare int and keeps 0 unless setColumn_id is called.
     */
    @ColumnMpping(name = "column_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int column_id;
    /**
     * The field is named transtype but the declared column is transformation_type_id, and its
     * accessors are getTranstype and setTranstype, so a search for the column name will not find
     * them.
     */
    @ColumnMpping(name = "transformation_type_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int transtype;
    /**
     * output_data_type is an integer code, unlike input_data_type in TransformationInputs, which
     * is declared VARCHAR.
     */
    @ColumnMpping(name = "output_data_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int output_data_type;
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String description;
    /**
     * constant_value is declared with precision 500, whereas tran_condition allows 4000; the
     * setters themselves neither trim nor check length.
     */
    @ColumnMpping(name = "constant_value", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String constant_value;
    @ColumnMpping(name = "tran_condition", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String tran_condition;
    @ColumnMpping(name = "location_x", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int location_x;
    @ColumnMpping(name = "location_y", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int location_y;
    /**
     * output_number is a primitive int that reads 0 when unset; nothing here checks it against the
     * inputs list.
     */
    @ColumnMpping(name = "output_number", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int output_number;
    /**
     * inputs has no column annotation, so it is not among the declared columns. It stays null
     * until setInputs is called, and each element carries its own transformation_id.
     */
    private List<TransformationInputs> inputs;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public int getTranstype() {
        return transtype;
    }

    public void setTranstype(int transtype) {
        this.transtype = transtype;
    }

    public int getOutput_data_type() {
        return output_data_type;
    }

    public void setOutput_data_type(int output_data_type) {
        this.output_data_type = output_data_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConstant_value() {
        return constant_value;
    }

    public void setConstant_value(String constant_value) {
        this.constant_value = constant_value;
    }

    public String getTran_condition() {
        return tran_condition;
    }

    public void setTran_condition(String tran_condition) {
        this.tran_condition = tran_condition;
    }

    public int getLocation_x() {
        return location_x;
    }

    public void setLocation_x(int location_x) {
        this.location_x = location_x;
    }

    public int getLocation_y() {
        return location_y;
    }

    public void setLocation_y(int location_y) {
        this.location_y = location_y;
    }

    public int getOutput_number() {
        return output_number;
    }

    public void setOutput_number(int output_number) {
        this.output_number = output_number;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this transformation's
     * inputs; it returns null if setInputs was never called.
     */
    public List<TransformationInputs> getInputs() {
        return inputs;
    }

    public void setInputs(List<TransformationInputs> inputs) {
        this.inputs = inputs;
    }

}

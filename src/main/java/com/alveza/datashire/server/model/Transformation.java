/*
 * Mutable bean carrying one transformation row between the mappers and the services: its squid and
 * column, its type code, output type and count, canvas position, free-text settings, and its list
 * of TransformationInputs. The fields hold whatever the mapper or caller sets, and no getter or
 * setter checks or copies anything.
 */
package com.alveza.datashire.server.model;

import java.util.List;

/**
 * Transformation bean of the server mappers (DS_TRANSFORMATION; transtype is the column
 * transformation_type_id). Apart from entity.Transformation because the services read the output
 * type as an Integer and the inputs as server.model.TransformationInputs.
 */
public class Transformation {
    private int id;
    private String key;
    private String name;
    private int squid_id;
    private int column_id;
    /**
     * Held as a primitive int, so a missing type code reads as 0.
     */
    private int transtype;
    /**
     * Boxed unlike the other numeric fields, so an unset output type stays null where the int
     * fields would read 0.
     */
    private Integer output_data_type;
    private int output_number;
    /**
     * Canvas coordinates; as primitives they default to 0 when a row leaves them unset.
     */
    private int location_x;
    private int location_y;
    private String description;
    private String constant_value;
    private String tran_condition;
    /**
     * Null until setInputs is called; getInputs hands back the same list object, so a caller that
     * adds to it changes this bean's inputs.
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

    public Integer getOutput_data_type() {
        return output_data_type;
    }

    public void setOutput_data_type(Integer output_data_type) {
        this.output_data_type = output_data_type;
    }

    public int getOutput_number() {
        return output_number;
    }

    public void setOutput_number(int output_number) {
        this.output_number = output_number;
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

    public List<TransformationInputs> getInputs() {
        return inputs;
    }

    public void setInputs(List<TransformationInputs> inputs) {
        this.inputs = inputs;
    }
}

/*
 * Describes one input of a transformation type: the TransformationTypeEnum it belongs to, its
 * order, its data type as a string and a description, each behind a plain getter and setter.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.enumeration.TransformationTypeEnum;

public class TransInputDefinition {

    private TransformationTypeEnum transformationTypeEnum;

    /**
     * A primitive int, so an order that was never set reads as 0 rather than null.
     */
    private int input_Order;

    /**
     * The data type is held as a free-form String, not an enum, so its values are not checked
     * here.
     */
    private String input_Data_Type;

    private String description;

    public TransformationTypeEnum getTransformationTypeEnum() {
        return transformationTypeEnum;
    }

    public void setTransformationTypeEnum(
            TransformationTypeEnum transformationTypeEnum) {
        this.transformationTypeEnum = transformationTypeEnum;
    }

    public int getInput_Order() {
        return input_Order;
    }

    public void setInput_Order(int input_Order) {
        this.input_Order = input_Order;
    }

    public String getInput_Data_Type() {
        return input_Data_Type;
    }

    public void setInput_Data_Type(String input_Data_Type) {
        this.input_Data_Type = input_Data_Type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}

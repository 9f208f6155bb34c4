/*
 * Mutable bean for one input slot of a transformation: the transformation that owns it and its
 * position there, what feeds it (a source transformation, that source's output index and a source
 * kind), the expected data type as text, a condition and a deleted flag. Values pass unchecked
 * between the mappers and the services.
 */
package com.alveza.datashire.server.model;

/**
 * Input of a transformation for the server mappers (transformationId is the column
 * transformation_id). Ids are Integers: the services test them for null.
 */
public class TransformationInputs {
    /**
     * Boxed, so a new input that has not been stored yet can carry a null id.
     */
    private Integer id;
    private int transformationId;
    /**
     * Position of this input among its transformation's inputs; as a primitive it is 0 when unset.
     */
    private int relative_order;
    /** Transformation feeding this input; null or 0 when unconnected. */
    private Integer source_transform_id;
    /**
     * Display name of the source transformation, carried beside its id; nothing here keeps the two
     * in step.
     */
    private String sourceTransformationName;
    /**
     * Which output of the source transformation feeds this input, read together with
     * source_transform_id.
     */
    private int source_tran_output_index;
    /** Kind of source of the input; 0 when it has none. */
    private int source_type;
    /**
     * The expected type is kept as a string, not as a numeric type code.
     */
    private String input_Data_Type;
    private String description;
    private String in_condition;
    /** 1 while the input is logically deleted (TransformationInputApi 0002/0003). */
    private int is_deleted;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getTransformationId() {
        return transformationId;
    }

    public void setTransformationId(int transformationId) {
        this.transformationId = transformationId;
    }

    public int getRelative_order() {
        return relative_order;
    }

    public void setRelative_order(int relative_order) {
        this.relative_order = relative_order;
    }

    public Integer getSource_transform_id() {
        return source_transform_id;
    }

    public void setSource_transform_id(Integer source_transform_id) {
        this.source_transform_id = source_transform_id;
    }

    public String getSourceTransformationName() {
        return sourceTransformationName;
    }

    public void setSourceTransformationName(String sourceTransformationName) {
        this.sourceTransformationName = sourceTransformationName;
    }

    public int getSource_tran_output_index() {
        return source_tran_output_index;
    }

    public void setSource_tran_output_index(int source_tran_output_index) {
        this.source_tran_output_index = source_tran_output_index;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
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

    public String getIn_condition() {
        return in_condition;
    }

    public void setIn_condition(String in_condition) {
        this.in_condition = in_condition;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }
}

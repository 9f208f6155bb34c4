/*
 * Carries one template data row: its id, the type_id of its template type and a text data_value,
 * each with plain accessors.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * One value of template data of a type (DS_SYS_TEMPLATE_DATA).
 */
@MultitableMapping(name = "DS_SYS_TEMPLATE_DATA", pk = "ID", desc = "")
public class TemplateDataInfo {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * type_id is a bare int with no reference check here, and an unset value reads 0.
     */
    @ColumnMpping(name = "type_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int type_id;
    /**
     * data_value is declared VARCHAR with precision 4000, and the setter neither trims it nor
     * checks its length.
     */
    @ColumnMpping(name = "data_value", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String data_value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getData_value() {
        return data_value;
    }

    public void setData_value(String data_value) {
        this.data_value = data_value;
    }

}

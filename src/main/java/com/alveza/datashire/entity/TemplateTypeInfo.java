/*
 * Carries one template type row with its id, type name and template column name, exposed through
 * plain accessors.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A type of template data (DS_SYS_TEMPLATE_TYPE).
 */
@MultitableMapping(name = "DS_SYS_TEMPLATE_TYPE", pk = "ID", desc = "")
public class TemplateTypeInfo {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "type_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String type_name;
    /**
     * The field name templateColumnName differs from the column name declared in the annotation,
     * template_column_name. A search by column name will not find the field, and renaming one does
     * not rename the other.
     */
    @ColumnMpping(name = "template_column_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String templateColumnName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getTemplateColumnName() {
        return templateColumnName;
    }

    public void setTemplateColumnName(String templateColumnName) {
        this.templateColumnName = templateColumnName;
    }

}

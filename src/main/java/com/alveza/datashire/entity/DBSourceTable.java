/*
 * Maps one DS_SOURCE_TABLE row onto fields, each tied to its column by a ColumnMpping annotation
 * that records the SQL type, precision and nullability. The class holds data only: getters and
 * setters store and return values as given, with no check against the declared precision or
 * nullable flag.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A table of a source squid (DS_SOURCE_TABLE); url, method and params_xml serve web-service and HTTP sources.
 */
@MultitableMapping(name = "DS_SOURCE_TABLE", pk = "ID", desc = "")
public class DBSourceTable {
    /**
     * id is the column named as pk in MultitableMapping, and the only one declared not nullable.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "table_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String table_name;
    /**
     * Declared nullable, but an int cannot hold null, so an unset or absent value reads as 0.
     */
    @ColumnMpping(name = "source_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int source_squid_id;
    @ColumnMpping(name = "is_extracted", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean is_extracted;
    @ColumnMpping(name = "url", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String url;
    @ColumnMpping(name = "method", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int method;
    /**
     * Declared CLOB but kept in memory as a whole String.
     */
    @ColumnMpping(name = "params_xml", desc = "", type = Types.CLOB, precision = 0, nullable = true, valueReg = "")
    private String params_xml;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public int getSource_squid_id() {
        return source_squid_id;
    }

    public void setSource_squid_id(int source_squid_id) {
        this.source_squid_id = source_squid_id;
    }

    /**
     * The getter follows the JavaBeans boolean form, so the property name decapitalises
     * Is_extracted to is_extracted, the same as the field and the column.
     */
    public boolean isIs_extracted() {
        return is_extracted;
    }

    public void setIs_extracted(boolean is_extracted) {
        this.is_extracted = is_extracted;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getParams_xml() {
        return params_xml;
    }

    public void setParams_xml(String params_xml) {
        this.params_xml = params_xml;
    }

}

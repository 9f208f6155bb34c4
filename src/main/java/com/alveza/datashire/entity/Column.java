/*
 * Maps one row of DS_COLUMN to a bean, each field bound to its column by a ColumnMpping annotation
 * that gives the name, SQL type and nullability. A column belongs to the squid in squid_id and
 * sits at relative_order among that squid's columns. Transformations refer to a column through
 * their column_id, and the entity transformation query orders them by relative_order. Boolean
 * flags use Types.BOOLEAN, and the getters follow the field names, so several carry the is prefix
 * twice.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A column of a squid (DS_COLUMN).
 */
@MultitableMapping(name = "DS_COLUMN", pk = "ID", desc = "")
public class Column {
    /**
     * The only field whose mapping is not nullable; it is also the pk named in the table mapping.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * Matched against ds_transformation.squid_id when transformations are joined to their columns,
     * so a column pairs only with transformations of its own squid.
     */
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * A new Column holds 0 here until set, as do the other int fields.
     */
    @ColumnMpping(name = "relative_order", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int relative_order;
    @ColumnMpping(name = "data_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int data_type;
    @ColumnMpping(name = "length", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int length;
    /**
     * This field is separate from the annotations' precision attribute, which is 0 on every
     * numeric field here.
     */
    @ColumnMpping(name = "precision", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int precision;
    @ColumnMpping(name = "scale", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int scale;
    @ColumnMpping(name = "nullable", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean nullable;
    @ColumnMpping(name = "ispk", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean isPK;
    @ColumnMpping(name = "isunique", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean isUnique;
    /**
     * The field is named FK, not isFK, and maps the isfk column.
     */
    @ColumnMpping(name = "isfk", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean FK;
    @ColumnMpping(name = "is_auto_increment", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean isAutoIncrement;
    @ColumnMpping(name = "collation", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int collation;
    @ColumnMpping(name = "aggregation_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int aggregation_type;
    @ColumnMpping(name = "cdc", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int cdc;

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

    public int getRelative_order() {
        return relative_order;
    }

    public void setRelative_order(int relative_order) {
        this.relative_order = relative_order;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /**
     * Under JavaBeans naming, isIsPK and setIsPK form the property isPK, the same name as the
     * field.
     */
    public boolean isIsPK() {
        return isPK;
    }

    public void setIsPK(boolean isPK) {
        this.isPK = isPK;
    }

    /**
     * Likewise forms the property isUnique.
     */
    public boolean isIsUnique() {
        return isUnique;
    }

    public void setIsUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    /**
     * Under JavaBeans naming, a property that starts with two capitals keeps its case, so isFK and
     * setFK form the property FK, matching the field.
     */
    public boolean isFK() {
        return FK;
    }

    public void setFK(boolean FK) {
        this.FK = FK;
    }

    /**
     * Forms the property isAutoIncrement, as isIsPK does for isPK.
     */
    public boolean isIsAutoIncrement() {
        return isAutoIncrement;
    }

    public void setIsAutoIncrement(boolean isAutoIncrement) {
        this.isAutoIncrement = isAutoIncrement;
    }

    public int getCollation() {
        return collation;
    }

    public void setCollation(int collation) {
        this.collation = collation;
    }

    public int getAggregation_type() {
        return aggregation_type;
    }

    public void setAggregation_type(int aggregation_type) {
        this.aggregation_type = aggregation_type;
    }

    public int getCdc() {
        return cdc;
    }

    public void setCdc(int cdc) {
        this.cdc = cdc;
    }

}

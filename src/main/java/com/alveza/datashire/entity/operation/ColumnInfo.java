/*
 * Mutable holder for one column's metadata: name, length, precision and scale, key, nullability
 * and identity flags, default value, collation, type name, comment, owning table, order and two
 * datatype enums. The constructors fill different subsets, and every other field keeps its
 * initializer: isNullable starts true, the other flags false, partition 0, and the boxed sizes
 * null. No setter validates or cross-checks values, so a column can be both primary and nullable
 * if the caller sets it that way.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.adapter.datatype.DataType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;

/**
 * 列信息
 *
 */
public class ColumnInfo {
    private int id;
    private String name;
    /**
     * Boxed so that null can mean no length was given, which differs from a length of 0; the same
     * holds for precision, scale and orderNumber.
     */
    private Integer length;
    private Integer precision;
    private Integer scale;
    private boolean isPrimary = false;
    private boolean isUniqueness = false;
    private boolean isForeign = false;
    /**
     * Starts true while the key flags start false, so an instance built from a name alone is
     * nullable and keyless.
     */
    private boolean isNullable = true;
    private boolean isIdentity = false;
    private String defaultValue;
    private Integer orderNumber;
    private SystemDatatype systemDatatype;
    private DbBaseDatatype dbBaseDatatype;
    private String collation;
    private String typeName;
    private String comment;
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Declared among the accessors but behaves like the other fields; it defaults to 0 and no
     * constructor sets it.
     */
    private int partition = 0;

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public ColumnInfo() {
        super();
    }

    /**
     * Sets the size, flag, default, collation and type-name fields; orderNumber, the two datatype
     * enums, comment, tableName, id and partition keep their defaults.
     */
    public ColumnInfo(String name, Integer length, Integer precision,
                      Integer scale, boolean isPrimary, boolean isUniqueness, boolean isForeign,
                      boolean isNullable, boolean isIdentity, String defaultValue, String collation, String typeName) {
        super();
        this.name = name;
        this.length = length;
        this.precision = precision;
        this.isPrimary = isPrimary;
        this.scale = scale;
        this.isUniqueness = isUniqueness;
        this.isForeign = isForeign;
        this.isNullable = isNullable;
        this.isIdentity = isIdentity;
        this.defaultValue = defaultValue;
        this.collation = collation;
        this.typeName = typeName;
    }

    /**
     * Leaves both datatype enums null, so code that reads systemDatatype must expect null for
     * instances made this way.
     */
    public ColumnInfo(String name, String typeName) {
        super();
        this.name = name;
        this.typeName = typeName;
    }

    /**
     * The int typeLength is boxed into length while precision and scale stay null, so a call with
     * length 50 gives length 50 and no precision.
     */
    public ColumnInfo(String name, SystemDatatype systemDatatype, int typeLength) {
        this.name = name;
        this.length = typeLength;
        this.systemDatatype = systemDatatype;
    }

    /**
     * Like the three-argument form but without a length, which stays null.
     */
    public ColumnInfo(String name, SystemDatatype systemDatatype) {
        this.name = name;
        this.systemDatatype = systemDatatype;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public boolean isUniqueness() {
        return isUniqueness;
    }

    public void setUniqueness(boolean isUniqueness) {
        this.isUniqueness = isUniqueness;
    }

    public boolean isForeign() {
        return isForeign;
    }

    public void setForeign(boolean isForeign) {
        this.isForeign = isForeign;
    }

    public boolean isNullable() {
        return isNullable;
    }

    public void setNullable(boolean isNullable) {
        this.isNullable = isNullable;
    }

    public boolean isIdentity() {
        return isIdentity;
    }

    public void setIdentity(boolean isIdentity) {
        this.isIdentity = isIdentity;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCollation() {
        return collation;
    }

    public void setCollation(String collation) {
        this.collation = collation;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out id, partition and dbBaseDatatype, and prints null for
        // unset boxed sizes.
        return "ColumnInfo [name=" + name + ", length=" + length + ", precision=" + precision
                + ", isPrimary=" + isPrimary + ", isUniqueness=" + isUniqueness + ", isForeign="
                + isForeign + ", isNullable=" + isNullable + ", isIdentity=" + isIdentity
                + ", defaultValue=" + defaultValue + ", orderNumber=" + orderNumber
                + ", systemDatatype=" + systemDatatype + ", collation=" + collation + ", typeName=" + typeName + ", comment=" + comment + ", tableName=" + tableName + ", scale=" + scale + "]";
    }

    /**
     * @return the orderNumber
     */
    public Integer getOrderNumber() {
        return orderNumber;
    }

    /**
     * @param orderNumber the orderNumber to set
     */
    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * @return the systemDatatype
     */
    public SystemDatatype getSystemDatatype() {
        return systemDatatype;
    }

    /**
     * @param systemDatatype the systemDatatype to set
     */
    public void setSystemDatatype(SystemDatatype systemDatatype) {
        this.systemDatatype = systemDatatype;
    }

    public DbBaseDatatype getDbBaseDatatype() {
        return dbBaseDatatype;
    }

    public void setDbBaseDatatype(DbBaseDatatype dbBaseDatatype) {
        this.dbBaseDatatype = dbBaseDatatype;
    }

    public static ColumnInfo fromDataType(DataType type) {
        // Builds the result with the no-argument constructor, so it carries only the field
        // defaults described above.
        return new ColumnInfo();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

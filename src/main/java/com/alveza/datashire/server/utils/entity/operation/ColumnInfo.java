/*
 * Carries the metadata of one database table column as a mutable bean: its name, size attributes,
 * key, uniqueness, nullability and identity flags, default value, collation, comment, owning table
 * name and a partition number. The column type can be recorded three ways at once, as a raw type
 * name string, a SystemDatatype and a DbBaseDatatype, and nothing here keeps them in step. Each
 * constructor fills a different subset of fields and leaves the rest at their declared defaults,
 * so callers should not assume a field is set just because an instance exists.
 */
package com.alveza.datashire.server.utils.entity.operation;

import com.alveza.datashire.adapter.datatype.DataType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;

/**
 * Database table column information.
 */
 public class ColumnInfo {
    /**
     * Primitive, so it reads 0 until setId is called; no constructor assigns it.
     */
    private int id;
	private String name;
	/**
	 * Boxed so that null can mean no length was given; only the 12-argument constructor and the
	 * three-argument SystemDatatype constructor assign it.
	 */
	private Integer length;
	private Integer precision;
	/**
	 * Stays null unless the 12-argument constructor or setScale supplies it.
	 */
	private Integer scale;// 整型小数位
	private boolean isPrimary = false;
	private boolean isUniqueness = false;
	private boolean isForeign = false;
	/**
	 * Defaults to true, so a column built by any of the short constructors counts as nullable
	 * until setNullable(false) is called.
	 */
	private boolean isNullable = true;
	private boolean isIdentity = false;
	private String defaultValue;
	/**
	 * Assigned only through setOrderNumber; no constructor sets it.
	 */
	private Integer orderNumber; // it is include in the table, the order
	private SystemDatatype systemDatatype;
	/**
	 * Independent of systemDatatype and typeName: setting one of the three type fields does not
	 * update the others.
	 */
	private DbBaseDatatype dbBaseDatatype;
	private String collation;
	private String typeName;
	private String comment;
	
	private String tableName;
	/**
	 * Starts at 0 and is changed only by setPartition.
	 */
	private int partition = 0;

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
	public int getPartition() {
		return partition;
	}

	public void setPartition(int partition) {
		this.partition = partition;
	}

	public ColumnInfo() {

	}

	/**
	 * Fills every field except id, orderNumber, both enum type fields, comment, tableName and
	 * partition; precision comes before scale in the argument list.
	 */
	public ColumnInfo(String name, Integer length, Integer precision,Integer scale, boolean isPrimary,
			boolean isUniqueness, boolean isForeign, boolean isNullable,
			boolean isIdentity, String defaultValue,
			String collation,String typeName) {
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

	public ColumnInfo(String name, String typeName) {
		this.name = name;
		this.typeName = typeName;
	}

	/**
	 * The int length is boxed into the Integer field, so length is never null for instances made
	 * here, whereas the two-argument SystemDatatype constructor leaves it null.
	 */
	public ColumnInfo(String name, SystemDatatype systemDatatype,int typeLength) {
		this.name = name;
		this.length = typeLength;
		this.systemDatatype = systemDatatype;
	}

	public ColumnInfo(String name, SystemDatatype systemDatatype) {
		this.name = name;
		this.systemDatatype = systemDatatype;
	}

	/**
	 * @Description: return column name
	 */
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

	/**
	 * @Description: return is primary key
	 */
	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	/**
	 * @Description: return is uniqueness
	 */
	public boolean isUniqueness() {
		return isUniqueness;
	}

	public void setUniqueness(boolean isUniqueness) {
		this.isUniqueness = isUniqueness;
	}

	/**
	 * @Description: is foreign key
	 */
	public boolean isForeign() {
		return isForeign;
	}

	public void setForeign(boolean isForeign) {
		this.isForeign = isForeign;
	}

	/**
	 * @Description: is null able
	 */
	public boolean isNullable() {
		return isNullable;
	}

	public void setNullable(boolean isNullable) {
		this.isNullable = isNullable;
	}

	/**
	 * @Description: is Identity
	 */
	public boolean isIdentity() {
		return isIdentity;
	}

	public void setIdentity(boolean isIdentity) {
		this.isIdentity = isIdentity;
	}

	/**
	 * @Description: default value
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @Description: collation
	 */
	public String getCollation() {
		return collation;
	}

	public void setCollation(String collation) {
		this.collation = collation;
	}

	/**
	 * Omits id, partition and dbBaseDatatype, so two columns differing only in those print the
	 * same.
	 */
	@Override
	public String toString() {
		return "ColumnInfo [name=" + name + ", length=" + length
				+ ", precision=" + precision + ", isPrimary=" + isPrimary
				+ ", isUniqueness=" + isUniqueness + ", isForeign=" + isForeign
				+ ", isNullable=" + isNullable + ", isIdentity=" + isIdentity
				+ ", defaultValue=" + defaultValue + ", orderNumber="
				+ orderNumber + ", systemDatatype=" + systemDatatype
				+ ", collation=" + collation + ", typeName=" + typeName
				+ ", comment=" +comment +", tableName=" +tableName +", scale=" +scale +"]";
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * @Description: java data type
	 */
	public SystemDatatype getSystemDatatype() {
		return systemDatatype;
	}

	public void setSystemDatatype(SystemDatatype systemDatatype) {
		this.systemDatatype = systemDatatype;
	}

	/**
	 * @Description: db base datatype
	 */
	public DbBaseDatatype getDbBaseDatatype() {
		return dbBaseDatatype;
	}

	public void setDbBaseDatatype(DbBaseDatatype dbBaseDatatype) {
		this.dbBaseDatatype = dbBaseDatatype;
	}

	/**
	 *  通过datatype 创建ColumnInfo
 	 * @param type
	 * @return
	 */
	public static ColumnInfo fromDataType(DataType type) {
		ColumnInfo info = new ColumnInfo();

		return info;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

/*
 * A mutable bean for one entry of the type mapping: a system type name, the database type it maps
 * to for a given DataBaseType, and the Java type names paired with it. It has no behaviour beyond
 * getters, setters and toString.
 */
package com.alveza.datashire.adapter.datatype;

import com.alveza.datashire.enumeration.DataBaseType;

/**
 * One cell of config/dataTypeMapping.csv: a system type and the database type it maps to.
 */
public class TypeMapping {
	private String sysDataType;
	private String javaType;
	/**
	 * Defaults to false, is reached only through its accessors, and is left out of toString.
	 */
	private boolean inMapping;
	private String dbDataType;
	private String finalJavaType;
	private DataBaseType dbType;

	public String getSysDataType() {
		return sysDataType;
	}

	public void setSysDataType(String sysDataType) {
		this.sysDataType = sysDataType;
	}

	public String getJavaType() {
		return javaType;
	}

	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}

	public boolean isInMapping() {
		return inMapping;
	}

	public void setInMapping(boolean inMapping) {
		this.inMapping = inMapping;
	}

	public String getDbDataType() {
		return dbDataType;
	}

	public void setDbDataType(String dbDataType) {
		this.dbDataType = dbDataType;
	}

	public String getFinalJavaType() {
		return finalJavaType;
	}

	public void setFinalJavaType(String finalJavaType) {
		this.finalJavaType = finalJavaType;
	}

	public DataBaseType getDbType() {
		return dbType;
	}

	public void setDbType(DataBaseType dbType) {
		this.dbType = dbType;
	}

	@Override
	public String toString() {
		return "TypeMapping [sysDataType=" + sysDataType + ", dbDataType=" + dbDataType + ", javaType=" + javaType
				+ ", finalJavaType=" + finalJavaType + ", dbType=" + dbType + "]";
	}
}

/*
 * Holds a database type name with either a length or a precision and scale, and renders it in DDL
 * form such as VARCHAR(50) or DECIMAL(10,2).
 */
package com.alveza.datashire.adapter.datatype;

/**
 * A database type name with its length, or precision and scale.
 */
public class DataType {
	private String name;
	private int length;
	private int precision;
	private int scale;

	public DataType(String name) {
		this.name = name;
	}

	public DataType(String name, int length) {
		this.name = name;
		this.length = length;
	}

	public DataType(String name, int precision, int scale) {
		this.name = name;
		this.precision = precision;
		this.scale = scale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	@Override
	public String toString() {
		// Precision wins over length, so a type given both prints only precision and scale, and a
		// field left at 0 by the constructor counts as absent: new DataType("NUMERIC", 5, 0) gives
		// NUMERIC(5,0) and new DataType("TEXT") gives TEXT.
		if (precision > 0) {
			return name + "(" + precision + "," + scale + ")";
		}
		if (length > 0) {
			return name + "(" + length + ")";
		}
		return name;
	}
}

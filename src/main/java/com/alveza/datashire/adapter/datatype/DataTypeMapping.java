/*
 * Declares two package-private conversions between DataType values, each also taking an int
 * database type code.
 */
package com.alveza.datashire.adapter.datatype;

public class DataTypeMapping {

	DataType  MappingExternalToSys(DataType external, int dbType) {
		DataType  sysDataType = null;
		return sysDataType;
	}
	
	
	
	DataType  MappingSysToExternal(DataType external, int dbType) {
		DataType  externalDataType = null;
		return externalDataType;
	}

}

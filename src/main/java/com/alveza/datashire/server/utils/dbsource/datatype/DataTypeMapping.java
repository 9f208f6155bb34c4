/*
 * Declares package-private conversions of a DataType between an external database's form and the
 * system's internal form, each chosen by an int database type code.
 */
package com.alveza.datashire.server.utils.dbsource.datatype;

/**
 * 数据类型映射.<br/>
 * 例如： oracle的number类型对应于pb的integer类型
 */
public class DataTypeMapping {
	
	/**
	 * 将外部的dataType映射成内部的dataType
	 */
	DataType MappingExternalToSys(DataType dataType, int dbType)
	{
		DataType mtmpDataType = null;
		
		return mtmpDataType;
	}

	/**
	 * system(内部)dataType to (外部) dataType
	 */
	DataType MappingSysToExternal(DataType dataType, int dbType)
	{
		DataType mtmpDataType = null;
		
		return mtmpDataType;
	}
	

}

/*
 * Shared constants: the rowkey column name, an error key of 0, and the extraction-date and
 * group-tag column names.
 */
package com.alveza.datashire.common.util;

/**
 * 定义常量类
 */
public class ConstantsUtil {

    /**
     * HBASE TABLE中_DS_表格默认主键列名称
     */
    public static final String HBASE_ROW_KEY = "rowkey";

    public static final Integer ERROR_KEY = 0;
    /**
     * extract date column name
     */
    public static final String CN_EXTRACTION_DATE = "extraction_date";

    public static final String CN_GROUP_TAG = "tag";
}

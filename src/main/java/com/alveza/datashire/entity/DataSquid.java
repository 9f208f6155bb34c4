/*
 * Extends Squid with the settings of a squid that moves rows: incremental loading, persistence,
 * indexing, truncation, a top-N limit, CDC, distinct and union options, and how its output table
 * is named. Scalar settings map to DS_SQUID columns through ColumnMpping. The lists of columns,
 * source columns, transformations, links and indexes are plain fields with no column mapping, so
 * no DS_SQUID column is named for them. Every member is a getter and setter pair with no checks,
 * and subclasses such as DocExtractSquid add their own mapped columns on top.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;

import java.sql.Types;
import java.util.List;

/**
 * A squid that carries data: columns, transformations and persistence settings.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DataSquid extends Squid {

    /**
     * The annotations in this class give no precision or valueReg, so those elements take the
     * defaults declared by the annotation type.
     */
    @ColumnMpping(name = "is_incremental", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean is_incremental;

    /**
     * A free string; nothing here ties it to is_incremental, so it can be set while incremental
     * loading is off.
     */
    @ColumnMpping(name = "incremental_expression", desc = "", type = Types.VARCHAR, nullable = true)
    private String incremental_expression;

    @ColumnMpping(name = "is_persisted", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean is_persisted;

    @ColumnMpping(name = "is_indexed", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean is_indexed;

    /**
     * The id of another squid, held as an int, so an unset value reads 0 rather than null.
     */
    @ColumnMpping(name = "destination_squid_id", desc = "", type = Types.INTEGER, nullable = true)
    private int destination_squid_id;

    /**
     * Stored as given; this class gives no meaning to 0 or negative values.
     */
    @ColumnMpping(name = "top_n", desc = "", type = Types.INTEGER, nullable = true)
    private int top_n;

    @ColumnMpping(name = "truncate_existing_data_flag", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean truncate_existing_data_flag;

    /**
     * process_mode, log_format, post_process and cdc are integer codes whose values are not
     * defined in this class.
     */
    @ColumnMpping(name = "process_mode", desc = "", type = Types.INTEGER, nullable = true)
    private int process_mode;

    @ColumnMpping(name = "log_format", desc = "", type = Types.INTEGER, nullable = true)
    private int log_format;

    @ColumnMpping(name = "post_process", desc = "", type = Types.INTEGER, nullable = true)
    private int post_process;

    @ColumnMpping(name = "cdc", desc = "", type = Types.INTEGER, nullable = true)
    private int cdc;

    /**
     * A real boolean, unlike union_all_flag, is_distinct and isUnionTable further down.
     */
    @ColumnMpping(name = "exception_handling_flag", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean exception_handling_flag;

    /**
     * An int id, the same type as the id field of DBSourceTable.
     */
    @ColumnMpping(name = "source_table_id", desc = "", type = Types.INTEGER, nullable = true)
    private int source_table_id;

    @ColumnMpping(name = "xsd_dtd_file", desc = "", type = Types.VARCHAR, nullable = true)
    private String xsd_dtd_file;

    @ColumnMpping(name = "xsd_dtd_path", desc = "", type = Types.VARCHAR, nullable = true)
    private String xsd_dtd_path;

    /**
     * union_all_flag and is_distinct are declared INTEGER, not BOOLEAN like the flags above, so
     * they hold any int rather than true or false.
     */
    @ColumnMpping(name = "union_all_flag", desc = "", type = Types.INTEGER, nullable = true)
    private int union_all_flag;

    @ColumnMpping(name = "is_distinct", desc = "", type = Types.INTEGER, nullable = true)
    private int is_distinct;

    /**
     * This field and the next three use camelCase names while their columns stay snake_case; for
     * example, maxExtractNumberPerTimes maps to max_extract_number_per_times, linked only by the
     * annotation's name element.
     */
    @ColumnMpping(name = "max_extract_number_per_times", desc = "", type = Types.INTEGER, nullable = true)
    private int maxExtractNumberPerTimes;

    @ColumnMpping(name = "is_union_table", desc = "", type = Types.INTEGER, nullable = true)
    private int isUnionTable;

    /**
     * An integer code stored beside the tableNameSetting string; the two are independent fields
     * with no check between them.
     */
    @ColumnMpping(name = "table_name_setting_type", desc = "", type = Types.INTEGER, nullable = true)
    private int tableNameSettingType;

    @ColumnMpping(name = "table_name_setting", desc = "", type = Types.VARCHAR, nullable = true)
    private String tableNameSetting;

    /**
     * This list and the ones below carry no ColumnMpping and start null.
     */
    private List<Column> columns;

    private List<ReferenceColumn> sourceColumns;

    /**
     * transformations, fromTransformations and toTransformations are three separate lists of the
     * same type; nothing here keeps them in step with each other or with transformationLinks.
     */
    private List<Transformation> transformations;

    private List<TransformationLink> transformationLinks;

    private List<Transformation> fromTransformations;

    private List<Transformation> toTransformations;

    private List<SquidIndexes> squidIndexesList;

    /**
     * Leaves every field at its Java default: booleans false, ints 0, and strings and lists null.
     */
    public DataSquid() {
    }

    /**
     * Follows the JavaBeans boolean getter form; the property name decapitalises Is_incremental to
     * is_incremental, matching the field and the column.
     */
    public boolean isIs_incremental() {
        return is_incremental;
    }

    public void setIs_incremental(boolean is_incremental) {
        this.is_incremental = is_incremental;
    }

    public String getIncremental_expression() {
        return incremental_expression;
    }

    public void setIncremental_expression(String incremental_expression) {
        this.incremental_expression = incremental_expression;
    }

    public boolean isIs_persisted() {
        return is_persisted;
    }

    public void setIs_persisted(boolean is_persisted) {
        this.is_persisted = is_persisted;
    }

    public boolean isIs_indexed() {
        return is_indexed;
    }

    public void setIs_indexed(boolean is_indexed) {
        this.is_indexed = is_indexed;
    }

    public int getDestination_squid_id() {
        return destination_squid_id;
    }

    public void setDestination_squid_id(int destination_squid_id) {
        this.destination_squid_id = destination_squid_id;
    }

    public int getTop_n() {
        return top_n;
    }

    public void setTop_n(int top_n) {
        this.top_n = top_n;
    }

    public boolean isTruncate_existing_data_flag() {
        return truncate_existing_data_flag;
    }

    public void setTruncate_existing_data_flag(boolean truncate_existing_data_flag) {
        this.truncate_existing_data_flag = truncate_existing_data_flag;
    }

    public int getProcess_mode() {
        return process_mode;
    }

    public void setProcess_mode(int process_mode) {
        this.process_mode = process_mode;
    }

    public int getLog_format() {
        return log_format;
    }

    public void setLog_format(int log_format) {
        this.log_format = log_format;
    }

    public int getPost_process() {
        return post_process;
    }

    public void setPost_process(int post_process) {
        this.post_process = post_process;
    }

    public int getCdc() {
        return cdc;
    }

    public void setCdc(int cdc) {
        this.cdc = cdc;
    }

    public boolean isException_handling_flag() {
        return exception_handling_flag;
    }

    public void setException_handling_flag(boolean exception_handling_flag) {
        this.exception_handling_flag = exception_handling_flag;
    }

    public int getSource_table_id() {
        return source_table_id;
    }

    public void setSource_table_id(int source_table_id) {
        this.source_table_id = source_table_id;
    }

    public String getXsd_dtd_file() {
        return xsd_dtd_file;
    }

    public void setXsd_dtd_file(String xsd_dtd_file) {
        this.xsd_dtd_file = xsd_dtd_file;
    }

    public String getXsd_dtd_path() {
        return xsd_dtd_path;
    }

    public void setXsd_dtd_path(String xsd_dtd_path) {
        this.xsd_dtd_path = xsd_dtd_path;
    }

    public int getUnion_all_flag() {
        return union_all_flag;
    }

    public void setUnion_all_flag(int union_all_flag) {
        this.union_all_flag = union_all_flag;
    }

    public int getIs_distinct() {
        return is_distinct;
    }

    public void setIs_distinct(int is_distinct) {
        this.is_distinct = is_distinct;
    }

    public int getMaxExtractNumberPerTimes() {
        return maxExtractNumberPerTimes;
    }

    public void setMaxExtractNumberPerTimes(int maxExtractNumberPerTimes) {
        this.maxExtractNumberPerTimes = maxExtractNumberPerTimes;
    }

    public int getIsUnionTable() {
        return isUnionTable;
    }

    public void setIsUnionTable(int isUnionTable) {
        this.isUnionTable = isUnionTable;
    }

    public int getTableNameSettingType() {
        return tableNameSettingType;
    }

    public void setTableNameSettingType(int tableNameSettingType) {
        this.tableNameSettingType = tableNameSettingType;
    }

    public String getTableNameSetting() {
        return tableNameSetting;
    }

    public void setTableNameSetting(String tableNameSetting) {
        this.tableNameSetting = tableNameSetting;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this squid.
     */
    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Keeps the caller's list without copying it and accepts null, so later changes the caller
     * makes to that list show up here.
     */
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<ReferenceColumn> getSourceColumns() {
        return sourceColumns;
    }

    public void setSourceColumns(List<ReferenceColumn> sourceColumns) {
        this.sourceColumns = sourceColumns;
    }

    public List<Transformation> getTransformations() {
        return transformations;
    }

    public void setTransformations(List<Transformation> transformations) {
        this.transformations = transformations;
    }

    public List<TransformationLink> getTransformationLinks() {
        return transformationLinks;
    }

    public void setTransformationLinks(List<TransformationLink> transformationLinks) {
        this.transformationLinks = transformationLinks;
    }

    public List<Transformation> getFromTransformations() {
        return fromTransformations;
    }

    public void setFromTransformations(List<Transformation> fromTransformations) {
        this.fromTransformations = fromTransformations;
    }

    public List<Transformation> getToTransformations() {
        return toTransformations;
    }

    public void setToTransformations(List<Transformation> toTransformations) {
        this.toTransformations = toTransformations;
    }

    public List<SquidIndexes> getSquidIndexesList() {
        return squidIndexesList;
    }

    public void setSquidIndexesList(List<SquidIndexes> squidIndexesList) {
        this.squidIndexesList = squidIndexesList;
    }
}

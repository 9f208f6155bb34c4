/*
 * Holds the settings of a report squid: report name and template, folder, real-time and history
 * options, email delivery options, packing, compression, encryption and password, plus a
 * repository id and a publishing path. It extends Squid, and both constructors fix the squid type
 * to the REPORT value of DSObjectType. The copying constructor also takes the base Squid
 * attributes from an existing squid, but only when that squid has a positive id. Annotations tie
 * most fields to column names, and every getter and setter reads or writes its field directly,
 * with no checks or conversions.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * The class-level mapping lists two table names, the base squid table first and the report table
 * second, with ID as the key column shared by both.
 */
@MultitableMapping(name = {"DS_SQUID", "DS_REPORT_SQUID"}, pk = "ID", desc = "")
public class ReportSquid extends Squid {

    // Each ColumnMpping gives a column name spelled like its field, a nullable flag, a precision
    // and a numeric type code; desc and valueReg are empty on every field.
    @ColumnMpping(name = "is_real_time", desc = "", nullable = true, precision = 100, type = 16, valueReg = "")
    private boolean is_real_time;

    @ColumnMpping(name = "report_name", desc = "", nullable = true, precision = 100, type = 12, valueReg = "")
    private String report_name;

    @ColumnMpping(name = "report_template", desc = "", nullable = true, precision = 100, type = 2005, valueReg = "")
    private String report_template;

    // folder_id is the only field whose annotation says nullable = false; as a primitive int it
    // holds 0 until a value is set.
    @ColumnMpping(name = "folder_id", desc = "", nullable = false, precision = 0, type = 4, valueReg = "")
    private int folder_id;

    @ColumnMpping(name = "is_support_history", desc = "", nullable = true, precision = 0, type = 16, valueReg = "")
    private boolean is_support_history;

    // Defaults to 0, and setMax_history_count stores any int, negative included, unchanged.
    @ColumnMpping(name = "max_history_count", desc = "", nullable = true, precision = 0, type = 4, valueReg = "")
    private int max_history_count;

    @ColumnMpping(name = "is_send_email", desc = "", nullable = true, precision = 100, type = 16, valueReg = "")
    private boolean is_send_email;

    @ColumnMpping(name = "email_receivers", desc = "", nullable = true, precision = 100, type = 12, valueReg = "")
    private String email_receivers;

    @ColumnMpping(name = "email_title", desc = "", nullable = true, precision = 100, type = 12, valueReg = "")
    private String email_title;

    // Held as a plain int code with no constants defined in this class; it is 0 until set.
    @ColumnMpping(name = "email_report_format", desc = "", nullable = true, precision = 100, type = 4, valueReg = "")
    private int email_report_format;

    @ColumnMpping(name = "is_packed", desc = "", nullable = true, precision = 0, type = 16, valueReg = "")
    private boolean is_packed;

    @ColumnMpping(name = "is_compressed", desc = "", nullable = true, precision = 0, type = 16, valueReg = "")
    private boolean is_compressed;

    @ColumnMpping(name = "is_encrypted", desc = "", nullable = true, precision = 0, type = 16, valueReg = "")
    private boolean is_encrypted;

    // The precision here is 20, lower than the 100 used on the other string columns, but
    // setPassword does not check the length.
    @ColumnMpping(name = "password", desc = "", nullable = true, precision = 20, type = 12, valueReg = "")
    private String password;
    // repository_id and publishing_path carry no ColumnMpping annotation, unlike every field
    // above.
    private int repository_id; //资源库id
    private String publishing_path;//资源发布路径

    public ReportSquid() {
        // Without this call a freshly built instance would keep whatever type Squid starts with
        // rather than the report type.
        this.setType(DSObjectType.REPORT.value());
    }

    public ReportSquid(Squid s) {
        // The type is set before the guard, so a null or unsaved argument still yields a REPORT
        // squid, and the argument's own type is never copied.
        this.setType(DSObjectType.REPORT.value());
        // Copying needs a non-null squid with an id above 0; for example, a squid with id 0 gives
        // an object whose base attributes stay at their defaults. Report-specific fields are never
        // copied, so they always start as false, 0 or null.
        if (s != null && s.getId() > 0) {
            // Copies identity and table data first, then canvas position and size, transformation
            // group coordinates and the two show-all flags.
            this.setId(s.getId());
            this.setName(s.getName());
            this.setTable_name(s.getTable_name());
            this.setFilter(s.getFilter());
            this.setKey(s.getKey());
            this.setSquidflow_id(s.getSquidflow_id());
            this.setLocation_x(s.getLocation_x());
            this.setLocation_y(s.getLocation_y());
            this.setSquid_width(s.getSquid_width());
            this.setSquid_height(s.getSquid_height());
            this.setTransformation_group_x(s.getTransformation_group_x());
            this.setTransformation_group_y(s.getTransformation_group_y());
            this.setSource_transformation_group_x(s.getSource_transformation_group_x());
            this.setSource_transformation_group_y(s.getSource_transformation_group_y());
            this.setIs_show_all(s.isIs_show_all());
            this.setSource_is_show_all(s.isSource_is_show_all());
        }
    }

    /**
     * 获取folder_id
     *
     * @return folder_id folder_id
     */
    public int getFolder_id() {
        // Returns 0 when no folder has been assigned.
        return folder_id;
    }

    /**
     * 设置folder_id
     *
     * @param folder_id
     */
    public void setFolder_id(int folder_id) {
        this.folder_id = folder_id;
    }

    /**
     * 获取email_receivers
     *
     * @return email_receivers email_receivers
     */
    public String getEmail_receivers() {
        return email_receivers;
    }

    /**
     * 设置email_receivers
     *
     * @param email_receivers
     */
    public void setEmail_receivers(String email_receivers) {
        // The receivers are kept as one String, and no separator or address format is checked
        // here.
        this.email_receivers = email_receivers;
    }

    /**
     * 获取 report_name
     *
     * @return report_name report_name
     */
    public String getReport_name() {
        return report_name;
    }

    /**
     * 设置 report_name
     *
     * @param report_name
     */
    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    /**
     * 获取 password
     *
     * @return password password
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置 password
     *
     * @param password
     */
    public void setPassword(String password) {
        // Stored exactly as passed; getPassword returns the same value.
        this.password = password;
    }

    /**
     * 获取 report_template
     *
     * @return report_template report_template
     */
    public String getReport_template() {
        return report_template;
    }

    /**
     * 设置 report_template
     *
     * @param report_template
     */
    public void setReport_template(String report_template) {
        // The template is a single String, and its content is not parsed or validated here.
        this.report_template = report_template;
    }

    /**
     * 获取 max_history_count
     *
     * @return max_history_count max_history_count
     */
    public int getMax_history_count() {
        return max_history_count;
    }

    /**
     * 设置 max_history_count
     *
     * @param max_history_count
     */
    public void setMax_history_count(int max_history_count) {
        this.max_history_count = max_history_count;
    }

    /**
     * 获取 email_title
     *
     * @return email_title email_title
     */
    public String getEmail_title() {
        return email_title;
    }

    /**
     * 设置 email_title
     *
     * @param email_title
     */
    public void setEmail_title(String email_title) {
        this.email_title = email_title;
    }

    /**
     * 获取 is_real_time
     *
     * @return is_real_time is_real_time
     */
    public boolean isIs_real_time() {
        // All boolean flags in this class read false until their setter is called.
        return is_real_time;
    }

    /**
     * 设置 is_real_time
     *
     * @param is_real_time
     */
    public void setIs_real_time(boolean is_real_time) {
        this.is_real_time = is_real_time;
    }

    /**
     * 获取 email_report_format
     *
     * @return email_report_format email_report_format
     */
    public int getEmail_report_format() {
        return email_report_format;
    }

    /**
     * 设置 email_report_format
     *
     * @param email_report_format
     */
    public void setEmail_report_format(int email_report_format) {
        // Any int is accepted, including values that match no known format.
        this.email_report_format = email_report_format;
    }

    /**
     * 获取 is_support_history
     *
     * @return is_support_history is_support_history
     */
    public boolean isIs_support_history() {
        return is_support_history;
    }

    /**
     * 设置 is_support_history
     *
     * @param is_support_history
     */
    public void setIs_support_history(boolean is_support_history) {
        this.is_support_history = is_support_history;
    }

    /**
     * 获取 is_send_email
     *
     * @return is_send_email is_send_email
     */
    public boolean isIs_send_email() {
        return is_send_email;
    }

    /**
     * 设置 is_send_email
     *
     * @param is_send_email
     */
    public void setIs_send_email(boolean is_send_email) {
        this.is_send_email = is_send_email;
    }

    /**
     * 获取 is_packed
     *
     * @return is_packed is_packed
     */
    public boolean isIs_packed() {
        return is_packed;
    }

    /**
     * 设置 is_packed
     *
     * @param is_packed
     */
    public void setIs_packed(boolean is_packed) {
        this.is_packed = is_packed;
    }

    /**
     * 获取 is_compressed
     *
     * @return is_compressed is_compressed
     */
    public boolean isIs_compressed() {
        return is_compressed;
    }

    /**
     * 设置 is_compressed
     *
     * @param is_compressed
     */
    public void setIs_compressed(boolean is_compressed) {
        this.is_compressed = is_compressed;
    }

    /**
     * 获取 is_encrypted
     *
     * @return is_encrypted is_encrypted
     */
    public boolean isIs_encrypted() {
        return is_encrypted;
    }

    /**
     * 设置 is_encrypted
     *
     * @param is_encrypted
     */
    public void setIs_encrypted(boolean is_encrypted) {
        this.is_encrypted = is_encrypted;
    }


    /**
     * 获取 repository_id
     *
     * @return repository_id repository_id
     */
    public int getRepository_id() {
        // Returns 0 when no repository id has been set.
        return repository_id;
    }

    /**
     * 设置 repository_id
     *
     * @param repository_id
     */
    public void setRepository_id(int repository_id) {
        this.repository_id = repository_id;
    }

    /**
     * 获取 publishing_path
     *
     * @return publishing_path publishing_path
     */
    public String getPublishing_path() {
        return publishing_path;
    }

    /**
     * 设置 publishing_path
     *
     * @param publishing_path
     */
    public void setPublishing_path(String publishing_path) {
        // Stored as passed, so a null or empty path is kept unchanged.
        this.publishing_path = publishing_path;
    }
}

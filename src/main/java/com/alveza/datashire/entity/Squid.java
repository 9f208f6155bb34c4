/*
 * Maps one DS_SQUID row, keyed by ID, onto the fields that describe a squid: identity, the flow it
 * sits in, a type id, canvas position and size, display flags, transformation group positions, a
 * table name, a filter and an encoding. Two fields sit outside the mapping, a type code and a
 * variable list. Unlike the other entities here, its ColumnMpping annotations give no precision or
 * valueReg, so the annotation's default values apply to those elements. Accessors do no checking,
 * and a new instance starts with 0, false and null everywhere.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;

import java.sql.Types;
import java.util.List;

/**
 * Base of every squid: one row of DS_SQUID.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class Squid {

    // primary key, generated on insert
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, nullable = false)
    private int id;

    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, nullable = true)
    private String key;

    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, nullable = true)
    private String name;

    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, nullable = true)
    private String description;

    /**
     * Stored in column squid_flow_id, not squidflow_id, so code that matches fields by column name
     * must use the annotation's spelling.
     */
    @ColumnMpping(name = "squid_flow_id", desc = "", type = Types.INTEGER, nullable = true)
    private int squidflow_id;

    /**
     * Type id stored in squid_type_id; the separate unmapped type field also exists, and the two
     * are set independently.
     */
    @ColumnMpping(name = "squid_type_id", desc = "", type = Types.INTEGER, nullable = true)
    private int squid_type;

    /**
     * Declared VARCHAR here, while SquidFlow and Repository declare their creation_date as
     * TIMESTAMP; all three are held as a String.
     */
    @ColumnMpping(name = "creation_date", desc = "", type = Types.VARCHAR, nullable = true)
    private String creation_date;

    /**
     * Canvas coordinates as ints, 0 on a new squid; no range is enforced, so negative values pass
     * through.
     */
    @ColumnMpping(name = "location_x", desc = "", type = Types.INTEGER, nullable = true)
    private int location_x;

    @ColumnMpping(name = "location_y", desc = "", type = Types.INTEGER, nullable = true)
    private int location_y;

    /**
     * Width and height as ints with no lower bound; both are 0 until set.
     */
    @ColumnMpping(name = "squid_width", desc = "", type = Types.INTEGER, nullable = true)
    private int squid_width;

    @ColumnMpping(name = "squid_height", desc = "", type = Types.INTEGER, nullable = true)
    private int squid_height;

    /**
     * Bean naming on this field yields the getter isIs_show_all and the setter setIs_show_all.
     */
    @ColumnMpping(name = "is_show_all", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean is_show_all;

    @ColumnMpping(name = "source_is_show_all", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean source_is_show_all;

    /**
     * Position of the transformation group; the source_ pair below keeps a separate position, so
     * moving one leaves the other unchanged.
     */
    @ColumnMpping(name = "transformation_group_x", desc = "", type = Types.INTEGER, nullable = true)
    private int transformation_group_x;

    @ColumnMpping(name = "transformation_group_y", desc = "", type = Types.INTEGER, nullable = true)
    private int transformation_group_y;

    @ColumnMpping(name = "source_transformation_group_x", desc = "", type = Types.INTEGER, nullable = true)
    private int source_transformation_group_x;

    @ColumnMpping(name = "source_transformation_group_y", desc = "", type = Types.INTEGER, nullable = true)
    private int source_transformation_group_y;

    @ColumnMpping(name = "table_name", desc = "", type = Types.VARCHAR, nullable = true)
    private String table_name;

    /**
     * Declared as CLOB, the only large-object column of this class, yet held in a single String.
     */
    @ColumnMpping(name = "filter", desc = "", type = Types.CLOB, nullable = true)
    private String filter;

    /**
     * An int encoding code; nothing here translates or checks it.
     */
    @ColumnMpping(name = "encoding", desc = "", type = Types.INTEGER, nullable = true)
    private int encoding;

    // DSObjectType code of the object; not stored
    private int type;

    /**
     * Not annotated, so not a stored column; it is null until setVariables runs and then holds the
     * caller's list reference.
     */
    private List<DSVariable> variables;

    /**
     * Explicit no-argument constructor that sets nothing, so every field keeps its default until
     * setters run; subclass constructors reach it implicitly.
     */
    public Squid() {
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSquidflow_id() {
        return squidflow_id;
    }

    public void setSquidflow_id(int squidflow_id) {
        this.squidflow_id = squidflow_id;
    }

    public int getSquid_type() {
        return squid_type;
    }

    public void setSquid_type(int squid_type) {
        this.squid_type = squid_type;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public int getLocation_x() {
        return location_x;
    }

    public void setLocation_x(int location_x) {
        this.location_x = location_x;
    }

    public int getLocation_y() {
        return location_y;
    }

    public void setLocation_y(int location_y) {
        this.location_y = location_y;
    }

    public int getSquid_width() {
        return squid_width;
    }

    public void setSquid_width(int squid_width) {
        this.squid_width = squid_width;
    }

    public int getSquid_height() {
        return squid_height;
    }

    public void setSquid_height(int squid_height) {
        this.squid_height = squid_height;
    }

    public boolean isIs_show_all() {
        return is_show_all;
    }

    public void setIs_show_all(boolean is_show_all) {
        this.is_show_all = is_show_all;
    }

    public boolean isSource_is_show_all() {
        return source_is_show_all;
    }

    public void setSource_is_show_all(boolean source_is_show_all) {
        this.source_is_show_all = source_is_show_all;
    }

    public int getTransformation_group_x() {
        return transformation_group_x;
    }

    public void setTransformation_group_x(int transformation_group_x) {
        this.transformation_group_x = transformation_group_x;
    }

    public int getTransformation_group_y() {
        return transformation_group_y;
    }

    public void setTransformation_group_y(int transformation_group_y) {
        this.transformation_group_y = transformation_group_y;
    }

    public int getSource_transformation_group_x() {
        return source_transformation_group_x;
    }

    public void setSource_transformation_group_x(int source_transformation_group_x) {
        this.source_transformation_group_x = source_transformation_group_x;
    }

    public int getSource_transformation_group_y() {
        return source_transformation_group_y;
    }

    public void setSource_transformation_group_y(int source_transformation_group_y) {
        this.source_transformation_group_y = source_transformation_group_y;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DSVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<DSVariable> variables) {
        this.variables = variables;
    }
}

/*
 * A Squid of the GISMAP type whose columns are spread over the shared DS_SQUID table and
 * DS_GIS_MAP_SQUID. Beyond the common squid state, it holds map settings, history retention, email
 * delivery options, and packing, compression and encryption flags, each with a plain getter and
 * setter. Both constructors set the GISMAP type. The copying one also takes identity and layout
 * properties from an existing Squid, and the map-specific fields keep their defaults until set.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;

@MultitableMapping(
	name = {"DS_SQUID", "DS_GIS_MAP_SQUID"},
	pk = "ID",
	desc = ""
)
public class GISMapSquid extends Squid {
	
	@ColumnMpping(name="is_real_time",desc="",type=Types.BOOLEAN,precision=100,nullable=true)
	private boolean is_real_time;
	
	@ColumnMpping(name="map_name",desc="",type=Types.VARCHAR,precision=100,nullable=true)
	private String map_name;
	
	// Declared as a CLOB column, unlike the VARCHAR text fields around it.
	@ColumnMpping(name="map_template",desc="",type=Types.CLOB,precision=100,nullable=true)
	private String map_template;
	
	// This is a primitive int, so an instance that never has it set carries 0.
	@ColumnMpping(name="folder_id",desc="",type=Types.INTEGER)
	private int folder_id;
	
	// This flag and max_history_count are independent fields. Nothing in this class checks the
	// count against the flag or against any bound, so any int, including a negative one, is stored
	// as given.
	@ColumnMpping(name="is_support_history",desc="",type=Types.BOOLEAN,nullable=true)
	private boolean is_support_history;

	@ColumnMpping(name="max_history_count",desc="",type=Types.INTEGER,nullable=true)
	private int max_history_count;
	
	@ColumnMpping(name="is_send_email",desc="",type=Types.BOOLEAN,precision=100,nullable=true)
	private boolean is_send_email;
	
	@ColumnMpping(name="email_receivers",desc="",type=Types.VARCHAR,precision=100,nullable=true)
	private String email_receivers;
	
	@ColumnMpping(name="email_title",desc="",type=Types.VARCHAR,precision=100,nullable=true)
	private String email_title;
	
	// An integer code for the report format; this class defines no constants for its values.
	@ColumnMpping(name="email_report_format",desc="",type=Types.INTEGER,precision=100,nullable=true)
	private int email_report_format;
	
	@ColumnMpping(name="is_packed",desc="",type=Types.BOOLEAN,nullable=true)
	private boolean is_packed;
	
	@ColumnMpping(name="is_compressed",desc="",type=Types.BOOLEAN,nullable=true)
	private boolean is_compressed;
	
	@ColumnMpping(name="is_encrypted",desc="",type=Types.BOOLEAN,nullable=true)
	private boolean is_encrypted;
	
	// Kept as an ordinary String next to is_encrypted; nothing in this class links the two.
	@ColumnMpping(name="password",desc="",type=Types.VARCHAR,precision=20,nullable=true)
	private String password;
    
	// repository_id and publishing_path have no ColumnMpping, so the column annotations do not map
	// them to either table.
	private int repository_id;
	
	private String publishing_path;

	public GISMapSquid(){
	    this.setType(DSObjectType.GISMAP.value());
	}
	
    // Copies values only when the source is non-null with a positive id; otherwise only the type
    // is set. For example, a Squid with id 12 passes on its id, name, table, filter, key, flow id
    // and canvas geometry, while every GIS-specific field stays false, 0 or null.
    public GISMapSquid(Squid squid) {
        this.setType(DSObjectType.GISMAP.value());
        if(squid != null && squid.getId() > 0) {
            this.setId(squid.getId());
            this.setName(squid.getName());
            this.setTable_name(squid.getTable_name());
            this.setFilter(squid.getFilter());
            this.setKey(squid.getKey());
            this.setSquidflow_id(squid.getSquidflow_id());
            this.setLocation_x(squid.getLocation_x());
            this.setLocation_y(squid.getLocation_y());
            this.setSquid_width(squid.getSquid_width());
            this.setSquid_height(squid.getSquid_height());
            this.setTransformation_group_x(squid.getTransformation_group_x());
            this.setTransformation_group_y(squid.getTransformation_group_y());
            this.setSource_transformation_group_x(squid.getSource_transformation_group_x());
            this.setSource_transformation_group_y(squid.getSource_transformation_group_y());
            this.setIs_show_all(squid.isIs_show_all());
            this.setSource_is_show_all(squid.isSource_is_show_all());
        }
    }

	public int getFolder_id() {
		return folder_id;
	}

	public void setFolder_id(int folder_id) {
		this.folder_id = folder_id;
	}

	public String getEmail_receivers() {
		return email_receivers;
	}

	public void setEmail_receivers(String email_receivers) {
		this.email_receivers = email_receivers;
	}

	public String getMap_name() {
		return map_name;
	}

	public void setMap_name(String map_name) {
		this.map_name = map_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMap_template() {
		return map_template;
	}

	public void setMap_template(String map_template) {
		this.map_template = map_template;
	}

	public int getMax_history_count() {
		return max_history_count;
	}

	public void setMax_history_count(int max_history_count) {
		this.max_history_count = max_history_count;
	}

	public String getEmail_title() {
		return email_title;
	}

	public void setEmail_title(String email_title) {
		this.email_title = email_title;
	}

	public boolean isIs_real_time() {
		return is_real_time;
	}

	public void setIs_real_time(boolean is_real_time) {
		this.is_real_time = is_real_time;
	}

	public int getEmail_report_format() {
		return email_report_format;
	}

	public void setEmail_report_format(int email_report_format) {
		this.email_report_format = email_report_format;
	}

	public boolean isIs_support_history() {
		return is_support_history;
	}

	public void setIs_support_history(boolean is_support_history) {
		this.is_support_history = is_support_history;
	}

	public boolean isIs_send_email() {
		return is_send_email;
	}

	public void setIs_send_email(boolean is_send_email) {
		this.is_send_email = is_send_email;
	}

	public boolean isIs_packed() {
		return is_packed;
	}

	public void setIs_packed(boolean is_packed) {
		this.is_packed = is_packed;
	}

	public boolean isIs_compressed() {
		return is_compressed;
	}

	public void setIs_compressed(boolean is_compressed) {
		this.is_compressed = is_compressed;
	}

	public boolean isIs_encrypted() {
		return is_encrypted;
	}

	public void setIs_encrypted(boolean is_encrypted) {
		this.is_encrypted = is_encrypted;
	}

	public int getRepository_id() {
		return repository_id;
	}

	public void setRepository_id(int repository_id) {
		this.repository_id = repository_id;
	}

	public String getPublishing_path() {
		return publishing_path;
	}

	public void setPublishing_path(String publishing_path) {
		this.publishing_path = publishing_path;
	}
	
	
}

/*
 * A DataSquid of the EXTRACT type, stored in DS_SQUID, that adds an incremental-extraction flag
 * and the expression used with it. Both constructors set the type. The copying constructor also
 * takes identity, placement and layout properties from an existing Squid, so an extract squid can
 * be built from a generic one.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

@MultitableMapping(
    name = "DS_SQUID",
    pk = "ID",
    desc="默认从sourceTableList拖拽创建"
)
public class ExtractSquid extends DataSquid {
	/**
	 * This is a primitive boolean, so it reads false until setIs_incremental is called.
	 */
	@ColumnMpping(
	    name = "is_incremental",
	    desc = "是否增量抽取",
	    nullable = true,
	    precision = 1,
	    type = 12,
	    valueReg = "")
	private boolean is_incremental;
	
	@ColumnMpping(
	    name = "incremental_expression",
	    desc = "增量抽取条件",
	    nullable = true,
	    precision = 200,
	    type = 12,
	    valueReg = "")
	private String incremental_expression;

	public ExtractSquid() {
	    this.setType(DSObjectType.EXTRACT.value());
	}

    /**
     * Copies values only when the source is non-null and has a positive id. For null or id 0, the
     * result carries just the EXTRACT type. For example, a Squid with id 7 gives an ExtractSquid
     * with id 7 and the same name, table, filter, key, flow id, position, size, group offsets and
     * show-all flags. Any other property of the source stays at its default.
     */
    public ExtractSquid(Squid squid) {
        this.setType(DSObjectType.EXTRACT.value());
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

    /**
     * These overrides keep the incremental settings in this class's own fields rather than
     * elsewhere in the hierarchy.
     */
    @Override
    public boolean isIs_incremental() {
        return is_incremental;
    }
    @Override
    public void setIs_incremental(boolean is_incremental) {
        this.is_incremental = is_incremental;
    }
    @Override
    public String getIncremental_expression() {
        return incremental_expression;
    }
    @Override
    public void setIncremental_expression(String incremental_expression) {
        this.incremental_expression = incremental_expression;
    }
}

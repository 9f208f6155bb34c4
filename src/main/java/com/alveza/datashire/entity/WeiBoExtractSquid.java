/*
 * Defines a DataSquid subtype that carries a JobSchedule on top of the inherited properties. Both
 * constructors first stamp the object type from DSObjectType.WEIBOEXTRACT. The copying constructor
 * then reads each property of a given DataSquid through its getter and writes it through the
 * matching inherited setter. The schedule is not part of that copy, so callers attach it
 * afterwards through its setter.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.enumeration.DSObjectType;

/**
 * 联网采集squid
 */
public class WeiBoExtractSquid extends DataSquid {

    /**
     * Held only on this subtype. It starts null and neither constructor fills it.
     */
    private JobSchedule jobSchedule ;

	public WeiBoExtractSquid() {
        // Stamps the object type so that a freshly built instance is already identified as this
        // subtype, with no further calls.
        setType(DSObjectType.WEIBOEXTRACT.value());

	}

    /**
     * Copies the properties of the given DataSquid.
     */
    public WeiBoExtractSquid(DataSquid datasquid) {
        // The object type is set here rather than read from the source, so the result carries this
        // subtype's code whatever the source DataSquid was. The squid type value copied below, by
        // contrast, is taken from the source. The source must be non-null, because its getters are
        // called without a check.
        setType(DSObjectType.WEIBOEXTRACT.value());
        setId(datasquid.getId());
        setKey(datasquid.getKey());
        setCreation_date(datasquid.getCreation_date());
        setName(datasquid.getName());
        setLocation_x(datasquid.getLocation_x());
        setLocation_y(datasquid.getLocation_y());
        setSquid_width(datasquid.getSquid_width());
        setSquid_height(datasquid.getSquid_height());
        setSquid_type(datasquid.getSquid_type());
        setSquidflow_id(datasquid.getSquidflow_id());
        setIs_show_all(datasquid.isIs_show_all());
        setSource_is_show_all(datasquid.isSource_is_show_all());

        // Coordinates for the source and target transformation groups are copied as separate x and
        // y values.
        setSource_transformation_group_x(datasquid.getSource_transformation_group_x());

        setSource_transformation_group_y(datasquid.getSource_transformation_group_y());
        setTransformation_group_x(datasquid.getTransformation_group_x());
        setTransformation_group_y(datasquid.getTransformation_group_y());
        setTable_name(datasquid.getTable_name());
        setFilter(datasquid.getFilter());

        setEncoding(datasquid.getEncoding());
        setDescription(datasquid.getDescription());
        setIs_incremental(datasquid.isIs_incremental());

        setIncremental_expression(datasquid.getIncremental_expression());
        setIs_indexed(datasquid.isIs_indexed());
        setIs_persisted(datasquid.isIs_indexed());
        setIs_persisted(datasquid.isIs_persisted());
        setDestination_squid_id(datasquid.getDestination_squid_id());
        setTop_n(datasquid.getTop_n());

        setTruncate_existing_data_flag(datasquid.isTruncate_existing_data_flag());
        setProcess_mode(datasquid.getProcess_mode());
        setLog_format(datasquid.getLog_format());
        setPost_process(datasquid.getPost_process());
        setCdc(datasquid.getCdc());
        setEncoding(datasquid.getEncoding());

        setException_handling_flag(datasquid.isException_handling_flag());

        setSource_table_id(datasquid.getSource_table_id());

        setXsd_dtd_file(datasquid.getXsd_dtd_file());
        setXsd_dtd_path(datasquid.getXsd_dtd_path());

        setUnion_all_flag(datasquid.getUnion_all_flag());

        setIs_distinct(datasquid.getIs_distinct());

        // Collection properties are handed to the setters exactly as the source's getters return
        // them. No new lists are created here.
        setColumns(datasquid.getColumns());
        setSourceColumns(datasquid.getSourceColumns());
        setTransformationLinks(datasquid.getTransformationLinks());
        setTransformations(datasquid.getTransformations());
        setFromTransformations(datasquid.getFromTransformations());
        setToTransformations(datasquid.getToTransformations());
        setSquidIndexesList(datasquid.getSquidIndexesList());
    }

    public JobSchedule getJobSchedule() {
        return jobSchedule;
    }

    /**
     * This is the only way the schedule gets set, since the copying constructor leaves it
     * untouched.
     */
    public void setJobSchedule(JobSchedule jobSchedule) {
        this.jobSchedule = jobSchedule;
    }


}

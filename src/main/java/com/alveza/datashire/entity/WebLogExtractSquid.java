/*
 * Defines a web-log extraction subtype of DataSquid that adds no fields of its own. Its only
 * behaviour is in two constructors: an empty one, and one that builds the subtype from an existing
 * DataSquid. That second constructor reads each property through the source's getter and writes it
 * through the matching inherited setter. The calls run in a fixed sequence, and nothing is
 * computed or checked along the way.
 */
package com.alveza.datashire.entity;

/**
 * Web log extract squid.
 */
public class WebLogExtractSquid extends DataSquid {


    /**
     * Sets nothing itself, so every inherited property keeps the value DataSquid's own
     * initialisation gives it, including the type code.
     */
    public WebLogExtractSquid() {

    }

    /**
     * Copies the properties of the given DataSquid.
     */
    public WebLogExtractSquid(DataSquid datasquid) {
        // The source must be non-null, since its getters are called directly without a check.
        // Identity values (id, key, creation date, name) are copied first, then canvas position
        // and size, squid type and owning squidflow.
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

        // Transformation-group coordinates are copied as separate x and y values, for both the
        // source group and this squid's own group.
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

        // Processing options follow: truncate flag, process mode, log format, post-process and CDC
        // setting.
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

        // Collection properties (columns, source columns, transformations, links and indexes) are
        // passed to the setters exactly as the source's getters return them. Nothing here builds
        // new lists.
        setColumns(datasquid.getColumns());
        setSourceColumns(datasquid.getSourceColumns());
        setTransformationLinks(datasquid.getTransformationLinks());
        setTransformations(datasquid.getTransformations());
        setFromTransformations(datasquid.getFromTransformations());
        setToTransformations(datasquid.getToTransformations());
        setSquidIndexesList(datasquid.getSquidIndexesList());

    }

}

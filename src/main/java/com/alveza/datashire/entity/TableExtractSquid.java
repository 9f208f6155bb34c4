/*
 * Builds extract-squid models either empty or by copying fields out of an existing squid. The
 * Squid-based constructor copies only the layout and basic table fields shared with Squid. The
 * DataSquid-based one also copies incremental, destination, CDC, XSD, union and index settings,
 * plus the column, transformation and link collections. All three constructors end with the
 * EXTRACT type code, whatever type the source had.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Extract squid model. Every constructor sets the type to EXTRACT before copying anything.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class TableExtractSquid extends DataSquid {

	/**
	 * No fields are copied, so everything except the type keeps the defaults of the superclasses.
	 */
	public TableExtractSquid(){
		setType(DSObjectType.EXTRACT.value());
	}
	
	/**
	 * Copies the shared Squid fields only when s is non-null and its id is above 0. Otherwise only
	 * the type is set and every other field keeps its default.
	 */
	public TableExtractSquid(Squid s){
		// The type is never taken from s, so the result stays an extract even when s is some other
		// kind of squid.
		setType(DSObjectType.EXTRACT.value());
		if(s!=null){
			// A squid with id 0 or below is skipped entirely, not partly copied.
			if(s.getId() > 0){
				// Only the fields listed here are taken from s. The settings that the DataSquid
				// constructor below copies, such as columns, transformations and CDC, are not
				// copied here and keep their defaults.
				setId(s.getId());
				setKey(s.getKey());
				setCreation_date(s.getCreation_date());
				setName(s.getName());
				setLocation_x(s.getLocation_x());
				setLocation_y(s.getLocation_y());
				setSquid_width(s.getSquid_width());
				setSquid_height(s.getSquid_height());
				setSquid_type(s.getSquid_type());
				setSquidflow_id(s.getSquidflow_id());
				setIs_show_all(s.isIs_show_all());
				setSource_is_show_all(s.isSource_is_show_all());
				setSource_transformation_group_x(s.getSource_transformation_group_x());
				setSource_transformation_group_y(s.getSource_transformation_group_y());
				setTransformation_group_x(s.getTransformation_group_x());
				setTransformation_group_y(s.getTransformation_group_y());
				setTable_name(s.getTable_name());
				setFilter(s.getFilter());
				setEncoding(s.getEncoding());
				setDescription(s.getDescription());
				
			}
		}
	}
    /**
     * Unlike the Squid constructor, this one has no null or id check, so a null dataSquid throws
     * here.
     */
    public TableExtractSquid(DataSquid dataSquid){
        // getType of the source is never read, so a StageSquid passed in, for example, comes out
        // with the EXTRACT type code.
        setType(DSObjectType.EXTRACT.value());
        // The id and key are copied as they are, so the new object carries the same id and key as
        // the source rather than fresh ones.
        setId(dataSquid.getId());
        setKey(dataSquid.getKey());
        setCreation_date(dataSquid.getCreation_date());
        setName(dataSquid.getName());
        setLocation_x(dataSquid.getLocation_x());
        setLocation_y(dataSquid.getLocation_y());
        setSquid_width(dataSquid.getSquid_width());
        setSquid_height(dataSquid.getSquid_height());
        setSquid_type(dataSquid.getSquid_type());
        setSquidflow_id(dataSquid.getSquidflow_id());
        setIs_show_all(dataSquid.isIs_show_all());
        setSource_is_show_all(dataSquid.isSource_is_show_all());
        setSource_transformation_group_x(dataSquid.getSource_transformation_group_x());
        setSource_transformation_group_y(dataSquid.getSource_transformation_group_y());
        setTransformation_group_x(dataSquid.getTransformation_group_x());
        setTransformation_group_y(dataSquid.getTransformation_group_y());
        setTable_name(dataSquid.getTable_name());
        setFilter(dataSquid.getFilter());
        setEncoding(dataSquid.getEncoding());
        setDescription(dataSquid.getDescription());


        // Incremental, index and persistence settings.
        setIs_incremental(dataSquid.isIs_incremental());
        // The expression is copied whether or not the incremental flag is set, so a
        // non-incremental source still passes its expression on.
        setIncremental_expression(dataSquid.getIncremental_expression());
        setIs_indexed(dataSquid.isIs_indexed());
        setIs_persisted(dataSquid.isIs_indexed());
        setIs_persisted(dataSquid.isIs_persisted());

        // Destination, run mode, log, CDC and exception settings.
        setDestination_squid_id(dataSquid.getDestination_squid_id());
        setTop_n(dataSquid.getTop_n());
        setTruncate_existing_data_flag(dataSquid.isTruncate_existing_data_flag());
        setProcess_mode(dataSquid.getProcess_mode());
        setLog_format(dataSquid.getLog_format());
        setPost_process(dataSquid.getPost_process());
        setCdc(dataSquid.getCdc());
        setEncoding(dataSquid.getEncoding());
        setException_handling_flag(dataSquid.isException_handling_flag());
        // source_table_id is copied unchanged, so the new extract keeps the same source table id
        // as the original.
        setSource_table_id(dataSquid.getSource_table_id());
        setXsd_dtd_file(dataSquid.getXsd_dtd_file());
        setXsd_dtd_path(dataSquid.getXsd_dtd_path());
        setUnion_all_flag(dataSquid.getUnion_all_flag());

        setIs_distinct(dataSquid.getIs_distinct());
        // Collections are handed to the setters exactly as the source getters return them, not
        // rebuilt here.
        setColumns(dataSquid.getColumns());
        setSourceColumns(dataSquid.getSourceColumns());
        setTransformationLinks(dataSquid.getTransformationLinks());
        setTransformations(dataSquid.getTransformations());
        setFromTransformations(dataSquid.getFromTransformations());
        setToTransformations(dataSquid.getToTransformations());
        setSquidIndexesList(dataSquid.getSquidIndexesList());
        setIs_distinct(dataSquid.getIs_distinct());

        // Per-run extract limit and union-table naming settings.
        setMaxExtractNumberPerTimes(dataSquid.getMaxExtractNumberPerTimes());
        setIsUnionTable(dataSquid.getIsUnionTable());
        setTableNameSettingType(dataSquid.getTableNameSettingType());
        setTableNameSetting(dataSquid.getTableNameSetting());
    }
}

/*
 * Bundles the id of one squid with seven lists of related entities: columns, reference columns,
 * transformations, transformation links, user-defined and statistics mapping columns, and
 * DestHiveColumn entries. Every field has a plain getter and setter that store and return the same
 * reference, so a list changed after setting shows through the getter. A list that is never set
 * stays null and the id stays 0, so readers must handle null rather than assume an empty list.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.StatisticsDataMapColumn;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.UserDefinedMappingColumn;
import com.alveza.datashire.entity.dest.DestHiveColumn;

import java.util.List;

public class ReloadSquidColumnInfo {
    /**
     * A primitive int, so an unset id reads as 0 rather than null.
     */
    private int updatedSquidID;
    private List<Column> updatedColumns;
    /**
     * Holds ReferenceColumn entries, separate from the Column entries in updatedColumns; the two
     * lists are not linked to each other here.
     */
    private List<ReferenceColumn> updatedSourceColumns;
    private List<Transformation> updatedTransformations;
    /**
     * Kept apart from updatedTransformations; nothing here checks that each link refers to a
     * transformation in that list.
     */
    private List<TransformationLink> updatedTransformationLinks;
    /**
     * This field and the two after it start with update rather than updated, as do their
     * accessors, so searches for these lists need both prefixes.
     */
    private List<UserDefinedMappingColumn> updateUserDefinedDataMappingColumns;
    private List<StatisticsDataMapColumn> updateStatisticsDataMappingColumns;
    private List<DestHiveColumn> updateDestHiveColumns;

    public int getUpdatedSquidID() {
        return updatedSquidID;
    }

    public void setUpdatedSquidID(int updatedSquidID) {
        this.updatedSquidID = updatedSquidID;
    }

    public List<ReferenceColumn> getUpdatedSourceColumns() {
        return updatedSourceColumns;
    }

    public void setUpdatedSourceColumns(
            List<ReferenceColumn> updatedSourceColumns) {
        this.updatedSourceColumns = updatedSourceColumns;
    }

    public List<Transformation> getUpdatedTransformations() {
        return updatedTransformations;
    }

    public void setUpdatedTransformations(
            List<Transformation> updatedTransformations) {
        this.updatedTransformations = updatedTransformations;
    }

    public List<TransformationLink> getUpdatedTransformationLinks() {
        return updatedTransformationLinks;
    }

    public void setUpdatedTransformationLinks(
            List<TransformationLink> updatedTransformationLinks) {
        this.updatedTransformationLinks = updatedTransformationLinks;
    }

    public List<Column> getUpdatedColumns() {
        return updatedColumns;
    }

    public void setUpdatedColumns(List<Column> updatedColumns) {
        this.updatedColumns = updatedColumns;
    }

    public List<UserDefinedMappingColumn> getUpdateUserDefinedDataMappingColumns() {
        return updateUserDefinedDataMappingColumns;
    }

    public void setUpdateUserDefinedDataMappingColumns(
            List<UserDefinedMappingColumn> updateUserDefinedDataMappingColumns) {
        this.updateUserDefinedDataMappingColumns = updateUserDefinedDataMappingColumns;
    }

    public List<StatisticsDataMapColumn> getUpdateStatisticsDataMappingColumns() {
        return updateStatisticsDataMappingColumns;
    }

    public void setUpdateStatisticsDataMappingColumns(
            List<StatisticsDataMapColumn> updateStatisticsDataMappingColumns) {
        this.updateStatisticsDataMappingColumns = updateStatisticsDataMappingColumns;
    }

    public List<DestHiveColumn> getUpdateDestHiveColumns() {
        return updateDestHiveColumns;
    }

    public void setUpdateDestHiveColumns(
            List<DestHiveColumn> updateDestHiveColumns) {
        this.updateDestHiveColumns = updateDestHiveColumns;
    }
}

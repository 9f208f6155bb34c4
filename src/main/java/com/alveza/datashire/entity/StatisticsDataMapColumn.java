/*
 * Adds no members to UserDefinedMappingColumn and names table DS_STATISTICS_DATAMAP_COLUMN with
 * key ID.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;

@MultitableMapping(name = "DS_STATISTICS_DATAMAP_COLUMN", pk = "ID", desc = "")
public class StatisticsDataMapColumn extends UserDefinedMappingColumn {

}

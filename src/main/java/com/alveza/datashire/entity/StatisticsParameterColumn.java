package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * Adds no fields of its own but maps to the statistics squid parameter table.
 */
@MultitableMapping(name = "DS_STATISTICS_PARAMETERS_COLUMN", pk = "ID", desc = "")
public class StatisticsParameterColumn extends UserDefinedParameterColumn {
}

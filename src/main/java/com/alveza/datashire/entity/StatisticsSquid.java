/*
 * Describes a statistics squid whose constructor stamps the STATISTICS type code through the
 * inherited setType. It adds two lists, its data-map columns and its parameter columns, and
 * neither carries a column annotation.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * Statistics squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class StatisticsSquid extends DataSquid {

    /**
     * Both lists stay null until their setters are called, and each setter stores the list it is
     * given.
     */
    private List<StatisticsDataMapColumn> statisticsDataMapColumns;

    private List<StatisticsParameterColumn> statisticsParametersColumns;

    public StatisticsSquid() {
        setType(DSObjectType.STATISTICS.value());
    }

    public List<StatisticsDataMapColumn> getStatisticsDataMapColumns() {
        return statisticsDataMapColumns;
    }

    public void setStatisticsDataMapColumns(List<StatisticsDataMapColumn> statisticsDataMapColumns) {
        this.statisticsDataMapColumns = statisticsDataMapColumns;
    }

    public List<StatisticsParameterColumn> getStatisticsParametersColumns() {
        return statisticsParametersColumns;
    }

    public void setStatisticsParametersColumns(List<StatisticsParameterColumn> statisticsParametersColumns) {
        this.statisticsParametersColumns = statisticsParametersColumns;
    }
}

/*
 * Describes a Weibo source squid. The constructor stamps the WEIBO type code, and the object holds
 * a job schedule and its source tables, both null until set.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * Weibo source squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class WeiboSquid extends Squid {

    private JobSchedule jobSchedule;

    private List<SourceTable> sourceTableList;

    public WeiboSquid() {
        setType(DSObjectType.WEIBO.value());
    }

    public JobSchedule getJobSchedule() {
        return jobSchedule;
    }

    public void setJobSchedule(JobSchedule jobSchedule) {
        this.jobSchedule = jobSchedule;
    }

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}

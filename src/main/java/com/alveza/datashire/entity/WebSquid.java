/*
 * Describes a web crawl source squid. The constructor stamps the WEB type code, and the object
 * holds a job schedule, its URLs and the source tables it exposes. None of these three fields has
 * a @ColumnMpping annotation, and each starts null until a setter stores a caller's reference.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * Web crawl source squid with its URL list.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class WebSquid extends Squid {

    private JobSchedule jobSchedule;

    /**
     * Stored as given, so getUrlList returns this same list and changes made through it reach the
     * entity.
     */
    private List<Url> urlList;

    private List<SourceTable> sourceTableList;

    public WebSquid() {
        setType(DSObjectType.WEB.value());
    }

    public JobSchedule getJobSchedule() {
        return jobSchedule;
    }

    public void setJobSchedule(JobSchedule jobSchedule) {
        this.jobSchedule = jobSchedule;
    }

    public List<Url> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<Url> urlList) {
        this.urlList = urlList;
    }

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}

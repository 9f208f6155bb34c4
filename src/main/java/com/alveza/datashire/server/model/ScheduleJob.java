/*
 * Plain mutable bean for one scheduled job row: the repository and squid flow it belongs to, a job
 * name, a cron expression and a status code. Every getter returns the field as set, and every
 * setter overwrites it without checks.
 */
package com.alveza.datashire.server.model;

/**
 * Schedule of a squid flow's job in a repository (mapper ScheduleJobDao).
 */
public class ScheduleJob {
    private Integer id;
    private Integer repository_id;
    private Integer squid_flow_id;
    private String job_name;
    private String cron_expression;
    /**
     * All fields are boxed, so a bean that was never filled reports null rather than 0 for the ids
     * and the status.
     */
    private Integer job_status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRepository_id() {
        return repository_id;
    }

    public void setRepository_id(Integer repository_id) {
        this.repository_id = repository_id;
    }

    public Integer getSquid_flow_id() {
        return squid_flow_id;
    }

    public void setSquid_flow_id(Integer squid_flow_id) {
        this.squid_flow_id = squid_flow_id;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getCron_expression() {
        return cron_expression;
    }

    public void setCron_expression(String cron_expression) {
        this.cron_expression = cron_expression;
    }

    public Integer getJob_status() {
        return job_status;
    }

    public void setJob_status(Integer job_status) {
        this.job_status = job_status;
    }
}

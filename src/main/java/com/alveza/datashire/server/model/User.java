/*
 * Mutable bean for one system user row plus two extra values, the joined role name and a space id.
 * The services read and fill it through plain getters and setters that neither check nor copy
 * their values.
 */
package com.alveza.datashire.server.model;

import java.util.Date;

/**
 * A system user (table DS_SYS_USER); role_name comes from a join alias, spaceId is set for cloud logins only.
 */
public class User {
    private int id;
    private String key;
    /**
     * Boxed, so a user without a role keeps null here, while status_id as an int reads 0 when
     * unset.
     */
    private Integer role_id;
    private String user_name;
    /**
     * Stored and returned exactly as set; nothing in this bean transforms the value.
     */
    private String password;
    private String full_name;
    private String email_address;
    private int status_id;
    /**
     * The getter is named isIs_active, the JavaBeans form for a boolean property called is_active.
     */
    private boolean is_active;
    /**
     * The Date fields hand out and take in the same Date object, so changing a returned Date also
     * changes this user's value.
     */
    private Date last_logon_date;
    private Date creation_date;
    private String role_name;
    private String spaceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getRole_id() {
        return role_id;
    }

    public void setRole_id(Integer role_id) {
        this.role_id = role_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public Date getLast_logon_date() {
        return last_logon_date;
    }

    public void setLast_logon_date(Date last_logon_date) {
        this.last_logon_date = last_logon_date;
    }

    public Date getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(Date creation_date) {
        this.creation_date = creation_date;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }
}

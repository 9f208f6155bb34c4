/*
 * Holds the host and port of an HTTP source squid, each mapped to a DS_SQUID column of the same
 * name, plus the source tables read from it. The constructor stamps the HTTP type code before any
 * setter runs.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;
import java.util.List;

/**
 * HTTP source squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class HttpSquid extends Squid {

    @ColumnMpping(name = "host", desc = "", type = Types.VARCHAR, nullable = true)
    private String host;

    /**
     * A primitive int, so an unset port reads as 0 rather than null.
     */
    @ColumnMpping(name = "port", desc = "", type = Types.INTEGER, nullable = true)
    private int port;

    /**
     * Has no column mapping and stays null until it is set.
     */
    private List<SourceTable> sourceTableList;

    public HttpSquid() {
        setType(DSObjectType.HTTP.value());
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}

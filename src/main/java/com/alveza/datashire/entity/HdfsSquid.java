/*
 * Holds the connection settings of an HDFS source squid, just a host and a file path, each mapped
 * to a DS_SQUID column of the same name, plus the source tables read from it. The constructor
 * stamps the HDFS type code before any setter runs. Unlike the FTP and folder squids, it keeps no
 * user name, password or port, and its source table list has no column mapping.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;
import java.util.List;

/**
 * HDFS source squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class HdfsSquid extends Squid {

    @ColumnMpping(name = "host", desc = "", type = Types.VARCHAR, nullable = true)
    private String host;

    @ColumnMpping(name = "file_path", desc = "", type = Types.VARCHAR, nullable = true)
    private String file_path;

    private List<SourceTable> sourceTableList;

    public HdfsSquid() {
        setType(DSObjectType.HDFS.value());
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}

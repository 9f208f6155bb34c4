/*
 * Holds the connection settings of a file folder source squid (host, user name, password and file
 * path), each mapped to a DS_SQUID column of the same name, plus the source tables read from it.
 * The constructor stamps the FILEFOLDER type code, so every instance built through it carries that
 * type before any setter runs. Apart from the port, the fields match those of FtpSquid.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;
import java.util.List;

/**
 * File folder source squid: a local folder, or a share on a host.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class FileFolderSquid extends Squid {

    @ColumnMpping(name = "host", desc = "", type = Types.VARCHAR, nullable = true)
    private String host;

    @ColumnMpping(name = "user_name", desc = "", type = Types.VARCHAR, nullable = true)
    private String user_name;

    @ColumnMpping(name = "password", desc = "", type = Types.VARCHAR, nullable = true)
    private String password;

    @ColumnMpping(name = "file_path", desc = "", type = Types.VARCHAR, nullable = true)
    private String file_path;

    /**
     * Has no column mapping and stays null until setSourceTableList is called; nothing here
     * creates an empty list, so callers must check for null.
     */
    private List<SourceTable> sourceTableList;

    public FileFolderSquid() {
        setType(DSObjectType.FILEFOLDER.value());
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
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

/*
 * Describes a web-service source squid stored in DS_SQUID. Its address and its RESTful flag are
 * annotated columns, while the source table list carries no column annotation. The constructor
 * stamps the WEBSERVICE type code.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;
import java.util.List;

/**
 * Web-service source squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class WebserviceSquid extends Squid {

    @ColumnMpping(name = "address", desc = "", type = Types.VARCHAR, nullable = true)
    private String address;

    /**
     * A primitive boolean, so it reads false when never set, even though its column mapping allows
     * null.
     */
    @ColumnMpping(name = "is_restful", desc = "", type = Types.BOOLEAN, nullable = true)
    private boolean is_restful;

    private List<SourceTable> sourceTableList;

    public WebserviceSquid() {
        setType(DSObjectType.WEBSERVICE.value());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Accessor names follow the field name as it stands, which gives isIs_restful and
     * setIs_restful.
     */
    public boolean isIs_restful() {
        return is_restful;
    }

    public void setIs_restful(boolean is_restful) {
        this.is_restful = is_restful;
    }

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}

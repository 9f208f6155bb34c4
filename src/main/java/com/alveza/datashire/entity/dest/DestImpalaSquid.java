/*
 * Describes an impala destination squid in DS_SQUID. It adds host, store_name, impala_table_name
 * and an authentication type code as mapped columns. The constructor stamps both the squid type
 * and the object type from the DEST_IMPALA enum entries, so an instance is classified as soon as
 * it is built. It implements the empty DestSquid marker interface, and the rest of the class is
 * accessors.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;

/**
 * impala
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "impala 落地 SquidModelBase")
public class DestImpalaSquid extends Squid implements DestSquid{



    /**
     * All three string columns share a precision of 50, and every column in this class is
     * nullable.
     */
    @ColumnMpping(name = "HOST", desc = "", type = 12, precision = 50, nullable = true, valueReg = "")
    private String host;
    @ColumnMpping(name = "STORE_NAME", desc = "", type = 12, precision = 50, nullable = true, valueReg = "")
    private String store_name;
    @ColumnMpping(name = "IMPALA_TABLE_NAME", desc = "", type = 12, precision = 50, nullable = true, valueReg = "")
    private String impala_table_name;
    /**
     * An int code whose meaning is set outside this class. An unset value stays 0 rather than
     * null.
     */
    @ColumnMpping(name = "AUTHENTICATION_TYPE", desc = "", type = 4, precision = 0, nullable = true, valueReg = "")
    private int authentication_type;

    public DestImpalaSquid() {
        setSquid_type(SquidTypeEnum.DEST_IMPALA.value());
        setType(DSObjectType.DEST_IMPALA.value());
    }


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getImpala_table_name() {
        return impala_table_name;
    }

    public void setImpala_table_name(String impala_table_name) {
        this.impala_table_name = impala_table_name;
    }

    public int getAuthentication_type() {
        return authentication_type;
    }

    public void setAuthentication_type(int authentication_type) {
        this.authentication_type = authentication_type;
    }
}

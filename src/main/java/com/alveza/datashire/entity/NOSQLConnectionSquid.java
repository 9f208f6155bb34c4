/*
 * Marks a DbSquid as the NoSQL connection kind by stamping the MONGODB type code in its
 * constructor; all other data comes from DbSquid.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * NoSQL (MongoDB) connection squid; db_type holds a NoSQLDataBaseType code.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class NOSQLConnectionSquid extends DbSquid {

    public NOSQLConnectionSquid() {
        setType(DSObjectType.MONGODB.value());
    }
}

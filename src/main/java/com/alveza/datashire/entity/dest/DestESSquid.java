/*
 * Describes an ES destination squid stored in the DS_SQUID table with ID as key. It adds host,
 * index and type strings, each mapped to a column through a ColumnMpping annotation. It implements
 * the empty DestSquid marker interface, and the rest of the class is plain accessors.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Squid;

@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "ES 落地squid")
public class DestESSquid extends Squid implements DestSquid{

    /**
     * The field is named host but is stored in the column named ip. Its precision is 20, against
     * 200 for the other two columns.
     */
    @ColumnMpping(name = "ip", desc = "", type = 12, precision = 20, nullable = true, valueReg = "")
    private String host;
    @ColumnMpping(name = "esindex", desc = "index", type = 12, precision = 200, nullable = true, valueReg = "")
    private String esindex;
    @ColumnMpping(name = "estype", desc = "type", type = 12, precision = 200, nullable = true, valueReg = "")
    private String estype;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getEsindex() {
        return esindex;
    }

    public void setEsindex(String esindex) {
        this.esindex = esindex;
    }

    public String getEstype() {
        return estype;
    }

    public void setEstype(String estype) {
        this.estype = estype;
    }
}

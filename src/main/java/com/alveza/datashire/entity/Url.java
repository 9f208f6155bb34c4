/*
 * Carries one URL row: its id, the squid_id of the owning squid and the url text, declared VARCHAR
 * with precision 1000, all with plain accessors.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A URL of a web squid (DS_URL).
 */
@MultitableMapping(name = "DS_URL", pk = "ID", desc = "")
public class Url {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * url is stored as given; nothing here parses it or checks it as a URL, and it stays null
     * until set.
     */
    @ColumnMpping(name = "url", desc = "", type = Types.VARCHAR, precision = 1000, nullable = true, valueReg = "")
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

/*
 * Adds nothing to DataSquid; it only gives that entity another type name.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.entity.DataSquid;

public class DataCatchSquid extends DataSquid {
    public DataCatchSquid() {
    }
}

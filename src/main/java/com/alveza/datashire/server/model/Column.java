/*
 * Adds isPK(), isUnique() and setUnique() as aliases of the entity's isIsPK, isIsUnique and
 * setIsUnique, so both naming styles reach the same fields.
 */
package com.alveza.datashire.server.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Column bean of the server mappers (DS_COLUMN): the entity column plus the isPK/isUnique accessor
 * forms the server services call.
 */
public class Column extends com.alveza.datashire.entity.Column {

    /** Same value as isIsPK(); not written to JSON a second time. */
    @JSONField(serialize = false)
    public boolean isPK() {
        return isIsPK();
    }

    /** Same value as isIsUnique(); not written to JSON a second time. */
    @JSONField(serialize = false)
    public boolean isUnique() {
        return isIsUnique();
    }

    /**
     * Unlike the getters, this setter has no JSONField mark; it only forwards to setIsUnique.
     */
    public void setUnique(boolean unique) {
        setIsUnique(unique);
    }
}

/*
 * Maps one DS_JOIN row, keyed by ID, onto the ids of the target squid and the joined squid, a
 * prior join id, a join type code and a join condition text. All ids and the type are Integer
 * rather than int, so null stays distinct from 0, unlike in most entities around it. Accessors
 * only store and return values.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A join of a stage squid: the target squid joined with another squid (DS_JOIN).
 */
@MultitableMapping(name = "DS_JOIN", pk = "ID", desc = "")
public class SquidJoin {
    /**
     * Declared nullable = false but typed Integer, so a new join has null here until an id is set.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private Integer id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "target_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer target_squid_id;
    @ColumnMpping(name = "joined_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer joined_squid_id;
    /**
     * An Integer like the other ids, so null marks it unset; this class does not check what it
     * refers to.
     */
    @ColumnMpping(name = "prior_join_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer prior_join_id;
    /** Join type code (JoinType value). */
    @ColumnMpping(name = "join_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer joinType;
    /**
     * Condition text of up to 4000 characters as declared, far above the other text columns; the
     * setter does not enforce that limit.
     */
    @ColumnMpping(name = "join_condition", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String join_Condition;

    /**
     * Returns Integer; unboxing a null id into an int throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getTarget_squid_id() {
        return target_squid_id;
    }

    public void setTarget_squid_id(Integer target_squid_id) {
        this.target_squid_id = target_squid_id;
    }

    public Integer getJoined_squid_id() {
        return joined_squid_id;
    }

    public void setJoined_squid_id(Integer joined_squid_id) {
        this.joined_squid_id = joined_squid_id;
    }

    public Integer getPrior_join_id() {
        return prior_join_id;
    }

    public void setPrior_join_id(Integer prior_join_id) {
        this.prior_join_id = prior_join_id;
    }

    public Integer getJoinType() {
        return joinType;
    }

    public void setJoinType(Integer joinType) {
        this.joinType = joinType;
    }

    public String getJoin_Condition() {
        return join_Condition;
    }

    public void setJoin_Condition(String join_Condition) {
        this.join_Condition = join_Condition;
    }

}

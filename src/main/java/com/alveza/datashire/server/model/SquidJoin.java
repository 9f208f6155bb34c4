/*
 * Holds one join record: an id, a key, the target, joined and prior join ids, an Integer join type
 * and a join condition string, each with a plain getter and setter.
 */
package com.alveza.datashire.server.model;

/**
 * Deprecated. StageSquid holds its joins as com.alveza.datashire.entity.SquidJoin, not as this
 * class.
 */
@Deprecated
public class SquidJoin {

	private Integer id;
	
	private String key;
	
	private Integer target_squid_id;
	
	private Integer joined_squid_id;
	
	private Integer prior_join_id;
	
	/**
	 * Unlike the other fields, this one is camelCase; its accessors are getJoinType and
	 * setJoinType, placed last in the class.
	 */
	private Integer joinType;
	
	/**
	 * The field keeps a capital C, so its accessors are getJoin_Condition and setJoin_Condition;
	 * any property mapping by name must use that exact spelling.
	 */
	private String join_Condition;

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

	public String getJoin_Condition() {
		return join_Condition;
	}

	public void setJoin_Condition(String join_Condition) {
		this.join_Condition = join_Condition;
	}

	public Integer getJoinType() {
		return joinType;
	}

	public void setJoinType(Integer joinType) {
		this.joinType = joinType;
	}
	
}

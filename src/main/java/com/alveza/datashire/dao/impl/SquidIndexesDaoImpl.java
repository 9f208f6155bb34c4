/*
 * Data access object that reads the index records of one squid through a relational adapter, which
 * is either passed to the second constructor or left to the base class to supply.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidIndexesDao;
import com.alveza.datashire.entity.SquidIndexes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquidIndexesDaoImpl extends BaseDaoImpl implements
	ISquidIndexesDao {

    public SquidIndexesDaoImpl() {
    }

    public SquidIndexesDaoImpl(IRelationalDataManager adapter) {
	this.adapter = adapter;
    }

    @Override
    public List<SquidIndexes> getSquidIndexesBySquidId(int squidId) {
	// The squid id goes in a parameter map under the key "squid_id", and query2List2 uses that map
	// and the entity class to build the SquidIndexes list.
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	paramsMap.put("squid_id", squidId);
	List<SquidIndexes> squidIndexsList = adapter.query2List2(true,
		paramsMap, SquidIndexes.class);
	return squidIndexsList;
    }
}

/*
 * Lists the URL rows of a squid by passing a one-entry column-to-value map on squid_id to the
 * adapter.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IUrlDao;
import com.alveza.datashire.entity.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the URL rows of a web squid.
 */
public class UrlDaoImpl extends BaseDaoImpl implements IUrlDao {

    public UrlDaoImpl() {
    }

    public UrlDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<Url> getUrlsBySquidId(int squid_id) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // No order is requested, so rows come back in whatever order the adapter gives.
        paramsMap.put("squid_id", squid_id);
        return adapter.query2List2(true, paramsMap, Url.class);
    }
}

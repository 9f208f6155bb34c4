/*
 * DAO for the ES destination squid that adds only constructors to BaseDaoImpl; the no-argument
 * constructor does not set the adapter.
 */
package com.alveza.datashire.dao.dest.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.dest.IDestESSquidDao;
import com.alveza.datashire.dao.impl.BaseDaoImpl;

public class DestESSquidDaoImpl extends BaseDaoImpl implements IDestESSquidDao {


    public DestESSquidDaoImpl() {
    }

    public DestESSquidDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }
}

/*
 * Passes DbSquid records to DbSquidDao for insert and update, and looks up a PivotSquid by primary
 * key.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.DbSquidDao;
import com.alveza.datashire.server.model.DbSquid;
import com.alveza.datashire.server.model.PivotSquid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbSquidService {
    @Autowired
    private DbSquidDao dbSquidDao;

    private static final Logger logger = LoggerFactory.getLogger(DbSquidService.class);

    public int insertDbSquid(DbSquid dbSquid){
        dbSquidDao.insertDbSquid(dbSquid);
        // The id is read from the same object after the insert, rather than taken from a DAO
        // return value.
        return dbSquid.getId();
    }

    public int updateDbSquid(DbSquid dbSquid) {
        return dbSquidDao.updateDbSquid(dbSquid);
    }

    public PivotSquid selectByPrimaryKey(Integer id) {
        return dbSquidDao.selectByPrimaryKey(id);
    }
}

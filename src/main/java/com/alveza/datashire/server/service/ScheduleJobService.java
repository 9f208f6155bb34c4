/*
 * Thin Spring service that hands each ScheduleJob call straight to ScheduleJobDao and returns the
 * DAO's result unchanged. Deletes, inserts, updates and the repository lookup run under
 * @Transactional, while the primary-key and selective lookups run without it. It has no validation
 * or state of its own, so null ids or records reach the DAO as given.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.ScheduleJobDao;
import com.alveza.datashire.server.model.ScheduleJob;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ScheduleJobService {
    private static final Logger logger = LoggerFactory.getLogger(ScheduleJobService.class);

    @Autowired
    private ScheduleJobDao dao;


    /**
     *  根据主键删除
     */
    @Transactional
    public int deleteByPrimaryKey(Integer id){
       return dao.deleteByPrimaryKey(id);
    }

    /**
     *  添加
     */
    @Transactional
    public int insert(ScheduleJob record){
        return dao.insert(record);
    }

    /**
     * 有选择的插入
     */
    @Transactional
    public int insertSelective(ScheduleJob record){
        return dao.insertSelective(record);
    }

    /**
     * 根据主键查找
     */
    public ScheduleJob selectByPrimaryKey(Integer id){
        return dao.selectByPrimaryKey(id);
    }

    /**
     * 有选择的更新
     */
    @Transactional
    public int updateByPrimaryKeySelective(ScheduleJob record){
        return dao.updateByPrimaryKeySelective(record);
    }

    @Transactional
    public int updateByPrimaryKey(ScheduleJob record){
        // Unlike updateByPrimaryKeySelective, this passes the record to the DAO's full update
        // method rather than its selective one.
        return dao.updateByPrimaryKey(record);
    }


    /**
     * 根据仓库ID 获取调度信息
     */
    @Transactional
    public List<ScheduleJob> selectScheduleJobByRepositoryId(Integer repositoryId) {
        return dao.selectScheduleJobByRepositoryId(repositoryId);
    }
    
    public List<ScheduleJob> selectBySelective(ScheduleJob job) {
        // The job object serves as the query argument for the DAO's selective lookup.
        return dao.selectBySelective(job);
    }
}

/*
 * Mapper calls on schedule jobs: insert, read, update and delete by primary key, plus lists of a
 * repository's jobs and of the jobs that match the set fields of a sample job.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.ScheduleJob;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Mapper of DS_SYS_SCHEDULE_JOB.
 */
@Repository
public interface ScheduleJobDao {

    int deleteByPrimaryKey(Integer id);

    int insert(ScheduleJob record);

    int insertSelective(ScheduleJob record);

    ScheduleJob selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(ScheduleJob record);

    int updateByPrimaryKey(ScheduleJob record);

    List<ScheduleJob> selectScheduleJobByRepositoryId(Integer repositoryId);

    List<ScheduleJob> selectBySelective(ScheduleJob job);
}

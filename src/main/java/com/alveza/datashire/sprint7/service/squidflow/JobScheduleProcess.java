/*
 * Loads a squid flow's job schedules from the system database through a relational data manager,
 * filtered by repository and flow id. An optional comma list of squid ids narrows the result, and
 * the schedules are returned in a map keyed by squid id or by schedule id. The default constructor
 * takes the default data manager, while the other accepts one supplied by the caller. Errors are
 * logged and reported through the ReturnValue, never thrown.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.JobSchedule;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads the job schedules of a squid flow from the system database.
 */
public class JobScheduleProcess {

    private static Logger logger = Logger.getLogger(JobScheduleProcess.class);

    private IRelationalDataManager adapter;

    public JobScheduleProcess() {
        this.adapter = DataAdapterFactory.getDefaultDataManager();
    }

    public JobScheduleProcess(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    /**
     * The schedules of one squid flow of a repository. A non-empty squidIds ("3,7") keeps only the
     * schedules of those squids. bySquid true keys the map by squid id, false by schedule id. On a
     * failure out gets ERR_GETALLJOBSCHEDULES and the map is empty.
     */
    public Map<Integer, JobSchedule> getJobSchedules(int repositoryId, int squidFlowId, String squidIds,
                                                    boolean bySquid, ReturnValue out) {
        // LinkedHashMap keeps the schedules in the order the query returned them.
        Map<Integer, JobSchedule> map = new LinkedHashMap<Integer, JobSchedule>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("repository_id", repositoryId);
        params.put("squid_flow_id", squidFlowId);
        try {
            // The query matches on the two column names in params.
            List<JobSchedule> list = adapter.query2List(false, params, JobSchedule.class);
            Set<Integer> idSet = null;
            // A null or blank squidIds means no filter; blank entries such as in "3,,7" are
            // skipped.
            if (squidIds != null && squidIds.trim().length() > 0) {
                idSet = new HashSet<Integer>();
                for (String id : squidIds.split(",")) {
                    if (id.trim().length() > 0) {
                        // A non-numeric id throws here, before any schedule is added, so the catch
                        // below leaves the map empty and sets the error code.
                        idSet.add(Integer.parseInt(id.trim()));
                    }
                }
            }
            if (list != null) {
                for (JobSchedule schedule : list) {
                    if (idSet != null && !idSet.contains(schedule.getSquid_id())) {
                        continue;
                    }
                    // Keys are not unique in general: with bySquid, several schedules of one squid
                    // collapse to the last one read.
                    map.put(bySquid ? schedule.getSquid_id() : schedule.getId(), schedule);
                }
            }
        } catch (Exception e) {
            logger.error("getJobSchedules repositoryId=" + repositoryId + " squidFlowId=" + squidFlowId, e);
            // out may be null, in which case the failure is only logged.
            if (out != null) {
                out.setMessageCode(MessageCode.ERR_GETALLJOBSCHEDULES);
            }
        }
        return map;
    }
}

/*
 * Handles socket command group 2021, which creates and updates a stage squid. Each method reads
 * the StageSquid JSON out of the request and hands the bean to StageSquidService. It always
 * answers with a STAGE-typed JSON string whose message code records success or the kind of
 * failure.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.model.StageSquid;
import com.alveza.datashire.server.service.StageSquidService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SocketApi("2021")
public class StageSquidApi {

    private static final Logger logger = LoggerFactory.getLogger(StageSquidApi.class);

    @Autowired
    StageSquidService stageSquidService;

    /**
     * 创建stagesquid
     * @return
     */
    @SocketApiMethod(commandId = "0001")
    public String createStageSquid(String info) {
        ReturnValue out = new ReturnValue();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // Any exception here is caught below and reported as an insert error, including a
            // missing StageSquid key, whose null value fails on toString.
            Map<String, Object> data = JsonUtil.toHashMap(info);
            StageSquid squid = JsonUtil.toGsonBean(data.get("StageSquid").toString(), StageSquid.class);
            if(squid != null) {
                int squidId = stageSquidService.insertSquid(squid);
                // The new id from the service is the only payload; on any failure the map stays
                // empty.
                map.put("SquidId", squidId);
            } else {
                out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out.setMessageCode(MessageCode.INSERT_ERROR);
            // The service signals the squid limit with an exception whose message is the numeric
            // value of ERR_SQUID_OVER_LIMIT as text, so that case overrides the generic
            // INSERT_ERROR set just before.
            if((MessageCode.ERR_SQUID_OVER_LIMIT.value() + "").equals(e.getMessage())) {
                out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
            }
        }
        return JsonUtil.toJsonString(map, DSObjectType.STAGE, out.getMessageCode());
    }

    /**
     * 更新stagesquid
     * @return
     */
    @SocketApiMethod(commandId = "0002")
    public String updateStageSquid(String info) {
        ReturnValue out = new ReturnValue();
        try {
            Map<String, Object> data = JsonUtil.toHashMap(info);
            StageSquid squid = JsonUtil.toGsonBean(data.get("StageSquid").toString(), StageSquid.class);
            if(squid != null) {
                stageSquidService.updateSquid(squid);
            } else {
                out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
            out.setMessageCode(MessageCode.UPDATE_ERROR);
        }
        // Update returns no payload, only the message code; out keeps its initial code when
        // nothing failed.
        return JsonUtil.toJsonString(new HashMap<String, Object>(), DSObjectType.STAGE, out.getMessageCode());
    }

}

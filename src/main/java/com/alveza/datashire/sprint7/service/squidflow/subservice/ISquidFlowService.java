/*
 * Contract for deleting a squid flow for a login user, with failures reported through ReturnValue,
 * and for loading a SquidFlow by id.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.utility.ReturnValue;

/**
 * SquidFlowService 存储库服务接口
 */
public interface ISquidFlowService {

    /**
     * 删除SquidFlow
     *
     * @param squidFlowId
     * @param loginUserId
     */
    boolean deleteSquidFlow(int squidFlowId, int loginUserId, ReturnValue out);

    SquidFlow getSquidFlow(int squid_flow_id);

}

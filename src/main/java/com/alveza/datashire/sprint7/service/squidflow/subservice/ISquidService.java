/*
 * Contract for loading a Squid by id, deleting a squid, and deleting child squids of a given type
 * and DSObjectType subset, with failures reported through ReturnValue.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.utility.ReturnValue;

import java.util.Map;

/**
 * ISquidService 存储库服务接口
 */
public interface ISquidService {
    Squid getSquid(int squidId);
    /**
     * 删除squid
     */
    boolean deleteSquid(int squid_id, ReturnValue out);
    /**
     * 删除squid
     */
    boolean deleteChildrenSquid(int squid_type_id, DSObjectType subset, Map<String, String> squidObjectTypeMap, ReturnValue out);

}

package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * ITransformationLinkService 存储库服务接口
 */
public interface ITransformationLinkService {

    /**
     * 删除tran_link
     */
    boolean deleteTransLink(int trans_link_id, ReturnValue out);
}

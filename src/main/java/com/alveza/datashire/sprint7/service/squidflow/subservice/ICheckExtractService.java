package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * ICheckExtractService 存储库服务接口
 */
public interface ICheckExtractService {
    /**
     * 拖拽Squid下表(Extract(SourceTable))-同时Link下面的系统列,将列中的数据源类型修改为所属表的数据源类型
     * @param a_squid_id
     */
    void updateExtract(String token,int a_squid_id,String loginUserId,ReturnValue out, String geometrySquid, String tablename);
}

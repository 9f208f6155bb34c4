package com.alveza.datashire.sprint7.service.workspace;

/**
 * 取消校验服务定义
 */
public interface IValidationCancleService {

    /**
     * 取消当前资源库的校验任务
     */
    public String cancle();

}

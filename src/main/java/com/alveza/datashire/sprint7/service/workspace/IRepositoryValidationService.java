package com.alveza.datashire.sprint7.service.workspace;

/**
 * 全部资源库校验服务定义
 */
public interface IRepositoryValidationService {

    /**
     * 查询所有表
     * 
     * @param json
     * @return
     */
    public String queryAllTableName(String json);

    /**
     * 校验该taskId下全部表
     * 
     * @param json
     * @return
     */
    public String checkAllTable(String json);
}

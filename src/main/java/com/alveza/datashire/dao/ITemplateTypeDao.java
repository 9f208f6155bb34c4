package com.alveza.datashire.dao;

import com.alveza.datashire.entity.TemplateDataInfo;
import com.alveza.datashire.entity.TemplateTypeInfo;

import java.util.List;

/**
 * 模板Type相关查询接口
 */
public interface ITemplateTypeDao extends IBaseDao {

    /**
     * 获取模板type所有的信息
     * @return
     */
    public List<TemplateTypeInfo> getTemplateTypeList();

    /**
     * 根据tag和type获取模板数据
     * @param tag
     * @return
     */
    public List<TemplateDataInfo> getTemplateDataListByType(int tag, int appTag);
}

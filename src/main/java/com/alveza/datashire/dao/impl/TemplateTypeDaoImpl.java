/*
 * Reads template types and template data rows through a relational adapter. One method queries by
 * entity class alone, with no SQL or parameters, and the other runs a hand-built SQL query for one
 * type, capped at a row count.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITemplateTypeDao;
import com.alveza.datashire.entity.TemplateDataInfo;
import com.alveza.datashire.entity.TemplateTypeInfo;

import java.util.List;

public class TemplateTypeDaoImpl extends BaseDaoImpl implements
	ITemplateTypeDao {

    public TemplateTypeDaoImpl() {
    }

    public TemplateTypeDaoImpl(IRelationalDataManager adapter) {
	this.adapter = adapter;
    }

    @Override
    public List<TemplateTypeInfo> getTemplateTypeList() {
	List<TemplateTypeInfo> list = adapter.query2List(true, null, TemplateTypeInfo.class);
	return list;
    }

    @Override
    public List<TemplateDataInfo> getTemplateDataListByType(int tempType, int topCount) {
	// The SQL is built by joining strings, so tempType 3 and topCount 10 give "where type_id = 3
	// limit 0,10", which reads the first ten matching rows from offset zero.
	return adapter.query2List(true,
		"select * from ds_sys_template_data where type_id = "
			+ tempType+" limit 0,"+topCount, null,
		TemplateDataInfo.class);
    }
}

package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * IColumnService 存储库服务接口
 */
public interface IColumnService {

	/**
	 * 删除一个字段
	 */
	boolean deleteColumn(int column_id,ReturnValue out);
}

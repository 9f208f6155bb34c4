package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * IJoinService 存储库服务接口
 */
public interface IJoinService {


	/**
	 * 删除Join和Join生成的SquidLink 源数据
	 */
	boolean deleteJoin(int join_id,ReturnValue out);
}

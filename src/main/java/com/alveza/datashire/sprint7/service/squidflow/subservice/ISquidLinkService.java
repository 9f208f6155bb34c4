package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * ISquidLinkService 存储库服务接口
 */
public interface ISquidLinkService {


	/**
	 * 删除一个SquidLink
	 */
	boolean deleteSquidLink(int squidLink_id,ReturnValue out);
	/**
	 * 删除一个SquidLink
	 */
	boolean delete(int squidLink_id);
}

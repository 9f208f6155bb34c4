package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.operation.ExtractSquidAndSquidLink;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

/**
 * IExtractService 存储库服务接口
 */
public interface IExtractService {

	/**
	 * 拖拽columns到Extract
	 * 
	 * @param extractSquids
	 */
	void drag2ExtractSquid(List<ExtractSquidAndSquidLink> extractSquids,ReturnValue out);


	/**
	 * 設置extract squid的column屬性
	 * 
	 * @param token
	 * @param extractSquid
	 * @param fromColInherits
	 * @param adapter
	 */
	void setExtractSquidData(String token,TableExtractSquid extractSquid,boolean fromColInherits,IRelationalDataManager adapter);
}

package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;

/**
 * IStageSquidService 存储库服务接口
 */
public interface IStageSquidService {

	/**
	 * 写入StageSquid数据(link the stage and source symbol)
	 * 
	 * @param stageSquidAndSquidLink
	 */
	void link2StageSquid(StageSquidAndSquidLink stageSquidAndSquidLink);


	/**
	 * 拖拽symbol到表-写入StageSquid数据(Drag-and-drop symbols)
	 * 
	 * @param stageSquidAndSquidLink
	 */
	void drag2StageSquid(StageSquidAndSquidLink stageSquidAndSquidLink);


	/**
	 * 设置stageSquid的Col数据
	 * 
	 * @param token
	 * @param fromColInherits
	 * @param adapter
	 * @param stageSquid
	 */
	void setStageSquidData(String token,boolean fromColInherits,IRelationalDataManager adapter,StageSquid stageSquid);
}

/*
 * Groups several operations: deleting repository objects, creating and dragging stage squids with
 * their links, a boolean check on an InfoPacket, and running a flow by task id. All except
 * getCommons report status through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;
import com.alveza.datashire.sprint7.packet.InfoNewPacket;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IDataShirServiceplug {
	boolean deleteRepositoryObject(List<InfoNewPacket> infoNew, ReturnValue out);
	StageSquidAndSquidLink createMoreStageSquidAndSquidLink_old(StageSquidAndSquidLink stageSquidAndLink,ReturnValue out);
	void drag2StageSquid(StageSquidAndSquidLink stageSquidAndLink,ReturnValue out);
	boolean  getCommons(InfoPacket info_packet);
	void executeFlow(int taskId, boolean is_execution,ReturnValue out);
}

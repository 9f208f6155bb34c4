/*
 * Squid flow contract driven by a string argument t: create and query return maps, update returns
 * InfoPackets, and every call reports through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;
import java.util.Map;

public interface ISquidFlowProcess {

	public Map<String, Object> createSquidFlows(String t, ReturnValue out);
	public List<InfoPacket> updateSquidFlows(String t,ReturnValue out);
	public Map<String, Object> queryAllSquidFlows(String t,ReturnValue out);
}

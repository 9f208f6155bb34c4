/*
 * Typed squid flow contract: create and update take SquidFlow lists and return InfoPackets, and
 * querySquidFlows looks flows up by quoteId and quoteType. All report through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ISquidFlowService  {
	public List<InfoPacket> createSquidFLows(List<SquidFlow> squidFlows, ReturnValue out);
	public List<InfoPacket> updateSquidFlows(List<SquidFlow> squidFlows, ReturnValue out);
	public List<SquidFlow> querySquidFlows(int quoteId, int quoteType,ReturnValue out);
}

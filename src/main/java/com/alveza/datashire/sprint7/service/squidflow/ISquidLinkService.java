/*
 * Typed form of the squid link contract: the matching three operations take SquidLink lists
 * instead of strings, return InfoPackets and report status through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ISquidLinkService {

	public List<InfoPacket> createSquidLinks(List<SquidLink> squidLinks, ReturnValue out);
	public List<InfoPacket> updateSquidLinks(List<SquidLink> squidLinks, ReturnValue out);
	public List<InfoPacket> createSquidLinksAndJoin(List<SquidLink> squidLinks, ReturnValue out);
}

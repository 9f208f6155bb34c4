/*
 * Squid link contract taking raw info strings: create, update and a create variant for joins, each
 * returning InfoPackets and reporting through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ISquidLinkProcess {
	public List<InfoPacket> createSquidLinks(String info,ReturnValue out);
	public List<InfoPacket> updateSquidLinks(String info,ReturnValue out);
	public List<InfoPacket> createSquidLinksJoin(String info,ReturnValue out);
}

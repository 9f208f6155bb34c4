/*
 * String-driven project contract: create and query return maps while update returns InfoPackets;
 * each call takes the command text and a ReturnValue for status.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;
import java.util.Map;

public interface IProjectProcess {

	public Map<String, Object> createProjects(String cmd, ReturnValue out);
	public List<InfoPacket> updateProjects(String cmd,ReturnValue out);
	public Map<String, Object> queryAllProjects(String cmd,ReturnValue out);
}

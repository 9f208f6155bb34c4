/*
 * Creates and updates transformation links from command text, returning InfoPackets and reporting
 * through out; ITransformationLinkService holds the typed form.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ITransformationLinkProcess {
	public List<InfoPacket> createTransformationLinks(String cmd, ReturnValue out);
	public List<InfoPacket> updateTransformationLinks(String cmd,ReturnValue out);


}

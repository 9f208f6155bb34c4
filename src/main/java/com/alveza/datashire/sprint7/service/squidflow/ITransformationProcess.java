/*
 * Creates and updates transformations from command text, returning InfoPackets and reporting
 * status through out; ITransformationService holds the list-based form.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ITransformationProcess {
	public List<InfoPacket> createTransformations(String cmd, ReturnValue out);
	public List<InfoPacket> updateTransformations(String cmd,ReturnValue out);


}

/*
 * Updates reference column groups from command text, returning InfoPackets and reporting status
 * through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IReferenceColumnGroupProcess {
		public List<InfoPacket> updateReferenceColumnGroup(String cmd,ReturnValue out);

}

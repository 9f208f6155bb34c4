/*
 * Contract for creating and updating columns from raw request strings; updateColumns also takes a
 * separate delete string, and both report status through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IColumnProcess {
	List<InfoPacket> createColumns(String info, ReturnValue out);
	void updateColumns(String info, String delete, ReturnValue out);
}

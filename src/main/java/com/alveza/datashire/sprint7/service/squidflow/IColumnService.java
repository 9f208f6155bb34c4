/*
 * Typed form of the column contract: create and update take Column lists and return InfoPackets,
 * while autoMatchColumnByNameAndType takes tranSquidIdString and returns TransformationLinks.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IColumnService {
	public List<InfoPacket> createColumns(List<Column> columns, ReturnValue out);
	public List<InfoPacket> updateColumns(List<Column> columns, ReturnValue out);
	public List<TransformationLink> autoMatchColumnByNameAndType(String tranSquidIdString,ReturnValue out);
}

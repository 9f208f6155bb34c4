/*
 * Typed transformation link contract: create and update each take a TransformationLink list,
 * return InfoPackets and report status through out, mirroring ITransformationLinkProcess.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ITransformationLinkService {
	public List<InfoPacket> createTransformationLinks(List<TransformationLink> transformationLinks,ReturnValue out);
	public List<InfoPacket> updateTransformationLinks(List<TransformationLink> transformationLinks,ReturnValue out);

}

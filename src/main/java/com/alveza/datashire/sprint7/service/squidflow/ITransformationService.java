/*
 * List-based transformation contract: create and update each take Transformation entities, return
 * an InfoPacket list per call and report status through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ITransformationService {
	public List<InfoPacket> createTransformations(List<Transformation> transformations,ReturnValue out);
	public List<InfoPacket> updateTransformations(List<Transformation> transformations,ReturnValue out);

}

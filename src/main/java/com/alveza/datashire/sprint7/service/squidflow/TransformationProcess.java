/*
 * Turns the JSON array of a create or update request into Transformation objects and passes them
 * to a new TransformationService, which does the storage in its own session and returns one packet
 * per transformation. A null or empty array is answered with DESERIALIZATION_FAILED and an empty
 * list.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and updates transformations from a request: the JSON array of transformations goes to
 * the sprint7 TransformationService.
 */
public class TransformationProcess implements ITransformationProcess {

	private String token;

	public TransformationProcess(String token) {
		this.token = token;
	}

	@Override
	public List<InfoPacket> createTransformations(String cmd, ReturnValue out) {
		List<Transformation> list = JsonUtil.toGsonList(cmd, Transformation.class);
		// Rejected before a service is created, so a bad request never opens a session.
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return new ArrayList<InfoPacket>();
		}
		// A new service per request; the service opens, commits or rolls back, and closes its own
		// session.
		return new TransformationService(token).createTransformations(list, out);
	}

	@Override
	public List<InfoPacket> updateTransformations(String cmd, ReturnValue out) {
		// Parsed the same way as on the create path; only the service method called differs.
		List<Transformation> list = JsonUtil.toGsonList(cmd, Transformation.class);
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return new ArrayList<InfoPacket>();
		}
		return new TransformationService(token).updateTransformations(list, out);
	}
}

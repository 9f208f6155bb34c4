/*
 * Turns a JSON command into reference-column groups and writes each one over its stored row, all
 * in one session on the default data manager. The reply holds one COLUMNGROUP packet per group, in
 * input order. A null or empty parse stops before any session is opened. Any failure during the
 * writes empties the packet list and reports UPDATE_ERROR.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Updates reference-column groups from a JSON array of groups.
 */
public class ReferenceColumnGroupProcess implements IReferenceColumnGroupProcess {

	private static Logger logger = Logger.getLogger(ReferenceColumnGroupProcess.class);

	private String token;

	public ReferenceColumnGroupProcess(String token) {
		this.token = token;
	}

	@Override
	public List<InfoPacket> updateReferenceColumnGroup(String cmd, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		List<ReferenceColumnGroup> groups = JsonUtil.toGsonList(cmd, ReferenceColumnGroup.class);
		// An unparsable command and an empty array both give DESERIALIZATION_FAILED and an empty
		// list.
		if (groups == null || groups.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return packets;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (ReferenceColumnGroup group : groups) {
				adapter.update2(group);
				InfoPacket packet = new InfoPacket();
				packet.setId(group.getId());
				packet.setKey(group.getKey());
				packet.setCode(1);
				packet.setType(DSObjectType.COLUMNGROUP);
				packets.add(packet);
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateReferenceColumnGroup", e);
			// The adapter goes to TransformationService.rollback before the code is set. The list
			// is then cleared, so a failed batch returns no packets for groups written before the
			// error.
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}
}

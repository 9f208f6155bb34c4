/*
 * Parses a JSON array of transformation links and, in one adapter session per request, either
 * inserts them or stores changes to them. TransformationService adds or clears the inputs of each
 * target transformation as links come or move. Every link handled yields an InfoPacket carrying
 * its id and key, with code 0 on the create path and 1 on the update path. Any failure rolls back
 * the session, and the caller then gets an empty packet list.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates and updates transformation links from a JSON array of links, keeping the inputs of
 * their target transformations in step.
 */
public class TransformationLinkProcess implements ITransformationLinkProcess {

	private static Logger logger = Logger.getLogger(TransformationLinkProcess.class);

	private String token;

	public TransformationLinkProcess(String token) {
		this.token = token;
	}

	@Override
	public List<InfoPacket> createTransformationLinks(String cmd, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		List<TransformationLink> links = JsonUtil.toGsonList(cmd, TransformationLink.class);
		// A null or empty parse returns before any adapter is taken, so no session is opened.
		if (links == null || links.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return packets;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (TransformationLink link : links) {
				// insertLink both stores the row and feeds the target's input, so each new link
				// arrives already wired in.
				TransformationService.insertLink(adapter, link);
				packets.add(packet(link, 0));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createTransformationLinks", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}

	/**
	 * A link whose ends changed stops feeding its old target and feeds the new one.
	 */
	@Override
	public List<InfoPacket> updateTransformationLinks(String cmd, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		List<TransformationLink> links = JsonUtil.toGsonList(cmd, TransformationLink.class);
		if (links == null || links.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return packets;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (TransformationLink link : links) {
				// Looks up the stored link by id so its old ends can be compared with the
				// requested ones.
				Map<String, Object> where = new HashMap<String, Object>();
				where.put("id", link.getId());
				TransformationLink old = adapter.query2Object(true, where, TransformationLink.class);
				if (old == null) {
					// A link that is not found is skipped with NODATA set, and the links after it
					// are still processed in the same session.
					out.setMessageCode(MessageCode.NODATA);
					continue;
				}
				// Example: old from 5 to 9, new from 5 to 11, so moved is true. The inputs of 9
				// fed by 5 are cleared first, then 11 is fed.
				boolean moved = old.getFrom_transformation_id() != link.getFrom_transformation_id()
						|| old.getTo_transformation_id() != link.getTo_transformation_id();
				if (moved) {
					TransformationService.removeLinkInput(adapter, old);
				}
				// Stored every time, even when the ends did not change; in that case the target's
				// inputs are left as they are.
				adapter.update2(link);
				if (moved) {
					TransformationService.addLinkInput(adapter, link);
				}
				packets.add(packet(link, 1));
			}
		} catch (Exception e) {
			logger.error("updateTransformationLinks", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}

	/**
	 * Builds the packet sent back for each link. It carries the link's id and key, the given code
	 * and the TRANSFORMATIONLINK type.
	 */
	private static InfoPacket packet(TransformationLink link, int code) {
		InfoPacket packet = new InfoPacket();
		packet.setId(link.getId());
		packet.setKey(link.getKey());
		packet.setCode(code);
		packet.setType(DSObjectType.TRANSFORMATIONLINK);
		return packet;
	}
}

/*
 * Receives the squid link commands, turns the request text into SquidLink objects, and passes them
 * to a new SquidLinkService built with this process's token. A request that does not parse never
 * reaches the service: the caller gets null, and the code is already set in the ReturnValue.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Entry of the squid link commands: reads the JSON list of links and hands it to
 * SquidLinkService, which writes it in one transaction.
 */
public class SquidLinkProcess implements ISquidLinkProcess {

	static Logger logger = Logger.getLogger(SquidLinkProcess.class);

	private String token;

	public SquidLinkProcess(String token) {
		this.token = token;
	}

	@Override
	public List<InfoPacket> createSquidLinks(String info, ReturnValue out) {
		// Null here means parse has already set DESERIALIZATION_FAILED, so the method returns null
		// rather than an empty list.
		List<SquidLink> squidLinks = parse(info, out);
		if (squidLinks == null) {
			return null;
		}
		return new SquidLinkService(token).createSquidLinks(squidLinks, out);
	}

	@Override
	public List<InfoPacket> updateSquidLinks(String info, ReturnValue out) {
		List<SquidLink> squidLinks = parse(info, out);
		if (squidLinks == null) {
			return null;
		}
		return new SquidLinkService(token).updateSquidLinks(squidLinks, out);
	}

	/**
	 * Inserts the links, lands STAGE-to-DBDESTINATION tables and pushes the link bubbles of both
	 * ends; one id/key packet per link.
	 */
	@Override
	public List<InfoPacket> createSquidLinksJoin(String info, ReturnValue out) {
		List<SquidLink> squidLinks = parse(info, out);
		if (squidLinks == null) {
			return null;
		}
		return new SquidLinkService(token).createSquidLinksAndJoin(squidLinks, out);
	}

	/** The links of the request (a JSON array), or null with DESERIALIZATION_FAILED. */
	private List<SquidLink> parse(String info, ReturnValue out) {
		// Only a top-level JSON array is accepted. An empty array counts as a failure just as
		// unparseable text does, and the raw request is logged.
		List<SquidLink> squidLinks = JsonUtil.toGsonList(info, SquidLink.class);
		if (squidLinks == null || squidLinks.isEmpty()) {
			logger.warn("squid links not parsed: " + info);
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return null;
		}
		return squidLinks;
	}
}

/*
 * Summarises the lock status of a set of squid flows for the calling client. Each non-null
 * SquidFlowStatus row falls into exactly one of three counts. A flow counts as checked out only
 * when another client still present in SocketUtil.TOKEN2CHANNEL holds it. The caller's own
 * checkouts, and those whose owner token is absent from that map, count as free.
 */
package com.alveza.datashire.utility;

import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.server.utils.TokenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the lock states of squid flow status rows: flows checked out by another client, and flows
 * that are running or scheduled.
 */
public class CalcSquidFlowStatus {

	/** Status 0: nobody holds the flow. */
	public static final int FREE = 0;
	/** Status 1: a client has the flow open for editing. */
	public static final int CHECKOUT = 1;
	/** Status 2 and above: the flow is running or scheduled. */
	public static final int SCHEDULE = 2;

	/**
	 * Returns "checkout" (rows held with status 1 by a connected client other than the current one),
	 * "schedule" (rows with status 2 or more) and "free" (the others), each an Integer.
	 */
	public static Map<String, Object> calcStatus(List<SquidFlowStatus> list) {
		String currentToken = TokenUtil.getToken();
		int checkout = 0;
		int schedule = 0;
		int free = 0;
		if (list != null) {
			for (SquidFlowStatus status : list) {
				// Null rows are skipped, so the three counts can add up to less than list.size().
				if (status == null) {
					continue;
				}
				int value = status.getSquid_flow_status();
				// Tested first, so a status of 2 or more counts as schedule whoever owns it;
				// negative values fall through to free.
				if (value >= SCHEDULE) {
					schedule++;
				} else if (value == CHECKOUT && status.getOwner_client_token() != null
						&& !status.getOwner_client_token().equals(currentToken)
						&& SocketUtil.TOKEN2CHANNEL.containsKey(status.getOwner_client_token())) {
					// Example: rows with status 1 held by another present token, 1 held by the
					// caller, 3 and 0 give checkout 1, schedule 1, free 2.
					checkout++;
				} else {
					free++;
				}
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checkout", checkout);
		map.put("schedule", schedule);
		map.put("free", free);
		return map;
	}
}

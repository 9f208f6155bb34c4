/*
 * Saves a list of squids in one session of the default data manager, inserting them when dmlType
 * is INSERT and updating them otherwise. For each squid it builds one InfoPacket with the squid's
 * id and key, so the result lines up position by position with the input list.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.enumeration.DMLType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Saves lists of squids (insert within the squid count, or update) in one session.
 */
public class SquidServicesub {

	static Logger logger = Logger.getLogger(SquidServicesub.class);

	private String token;

	public SquidServicesub(String token) {
		this.token = token;
	}

	/**
	 * One packet (id, key) per squid, in the order given; a null squid gets an empty packet. On an
	 * error everything is rolled back and null is returned.
	 */
	public List<InfoPacket> save(List<? extends Squid> squids, int dmlType) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			// A null entry still adds an empty packet, which keeps packet i matched to squid i.
			for (Squid squid : squids) {
				InfoPacket packet = new InfoPacket();
				if (squid != null) {
					// Only the INSERT value inserts; every other dmlType value is treated as an
					// update.
					if (dmlType == DMLType.INSERT.value()) {
						if (StringUtils.isBlank(squid.getKey())) {
							// A blank key gets a fresh GUID before insert, so the packet always
							// reports the key that was stored.
							squid.setKey(StringUtils.generateGUID());
						}
						// The id returned by the insert is written back onto the caller's squid
						// object.
						squid.setId(squidDao.insert2(squid));
					} else {
						adapter.update2(squid);
					}
					packet.setId(squid.getId());
					packet.setKey(squid.getKey());
				}
				packets.add(packet);
			}
			return packets;
		} catch (BeyondSquidException e) {
			logger.error("save squids: squid count", e);
			ExtractService.rollback(adapter);
			return null;
		} catch (Exception e) {
			logger.error("save squids error", e);
			ExtractService.rollback(adapter);
			return null;
		} finally {
			// Runs on every path, including the normal return, so the caller never receives an
			// open session.
			adapter.closeSession();
		}
	}

	public String getToken() {
		return token;
	}
}

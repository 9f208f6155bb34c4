/*
 * Base for user and group sub-services, giving each a logger and the default relational data
 * manager, and requiring a remove operation keyed by integer id.
 */
package com.alveza.datashire.sprint7.service.user.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.sprint7.packet.InfoPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the user/group sub-services: a system database manager and a logger.
 */
public abstract class AbstractService {
    /**
     * getClass() names the logger after the concrete subclass.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();

    /** Removes the object with this id and what hangs off it. */
    public abstract InfoPacket remove(int id);
}

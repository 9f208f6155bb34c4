/*
 * Gives subclasses a caller token and a system database manager, and an add method that inserts
 * one entity. The token-only constructor fetches the default manager; the other two keep the
 * manager passed in, and the manager-only one leaves the token null.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Base of the repository sub-services: the caller's token and a system database manager.
 * Built with a token alone it gets its own manager; built with a manager it shares the caller's
 * session.
 */
public abstract class AbstractRepositoryService {

	protected Logger logger = Logger.getLogger(getClass());

	protected String token;

	protected IRelationalDataManager adapter;

	public AbstractRepositoryService(String token) {
		this.token = token;
		this.adapter = DataAdapterFactory.getDefaultDataManager();
	}

	public AbstractRepositoryService(IRelationalDataManager adapter) {
		this.adapter = adapter;
	}

	public AbstractRepositoryService(String token, IRelationalDataManager adapter) {
		this.token = token;
		this.adapter = adapter;
	}

	public String getToken() {
		return token;
	}

	public IRelationalDataManager getAdapter() {
		return adapter;
	}

	/**
	 * Inserts a mapped entity in its own session and returns the new id, 0 on failure.
	 */
	public int add(Object entity) {
		// Stays 0 when the insert throws, so callers must treat 0 as failure. A failed insert is
		// rolled back and a failed rollback is only logged. The session on the held manager is
		// always closed at the end, even when that manager was passed in by the caller.
		int id = 0;
		try {
			adapter.openSession();
			id = adapter.insert2(entity);
		} catch (Exception e) {
			logger.error("add " + entity, e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
		} finally {
			adapter.closeSession();
		}
		return id;
	}
}

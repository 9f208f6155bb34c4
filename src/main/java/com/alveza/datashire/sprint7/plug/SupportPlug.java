/*
 * Resolves the adapter once, in the constructor, and exposes both the token and the adapter to
 * subclasses.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IDBAdapter;

/**
 * Base of the sprint7 services that work through plugs: keeps the caller's token and an
 * IDBAdapter on the system database (the one registered for the token, else the default one).
 * Subclasses end their own transaction with commitAdapter or rollback.
 */
public class SupportPlug {

	protected String token;

	protected IDBAdapter adapter;

	public SupportPlug(String token) {
		this.token = token;
		DataAdapterFactory factory = DataAdapterFactory.newInstance();
		// A null token skips the token lookup; a lookup that finds nothing also falls back to the
		// factory's default adapter.
		adapter = token == null ? null : factory.getTokenAdapter(token);
		if (adapter == null) {
			adapter = factory.getDefaultAdapter();
		}
	}

	public String getToken() {
		return token;
	}

	public IDBAdapter getAdapter() {
		return adapter;
	}
}

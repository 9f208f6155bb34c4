/*
 * Holds the IDBAdapter that subclass plugs call; the no-argument constructor leaves it null until
 * setAdapter is called.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IDBAdapter;

/**
 * Base of the table-name based plugs: holds the IDBAdapter they work through.
 */
public class Support {

	protected IDBAdapter adapter;

	public Support() {
	}

	public Support(IDBAdapter adapter) {
		this.adapter = adapter;
	}

	public IDBAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(IDBAdapter adapter) {
		this.adapter = adapter;
	}
}

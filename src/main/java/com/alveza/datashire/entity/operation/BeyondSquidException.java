/*
 * An unchecked exception, so methods can throw it without a throws clause; both constructors pass
 * straight to RuntimeException.
 */
package com.alveza.datashire.entity.operation;

/**
 * Thrown when an insert would take the squid count past CommonConsts.MaxSquidCount.
 */
public class BeyondSquidException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BeyondSquidException() {
		super();
	}

	public BeyondSquidException(String message) {
		super(message);
	}
}

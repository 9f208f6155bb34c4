/*
 * Unchecked exception for database-layer failures, so callers need not declare it; the
 * message-and-cause constructor keeps the underlying exception in the stack trace.
 */
package com.alveza.datashire.utility;

/**
 * A failure of the system database layer that is not an SQLException.
 */
public class DatabaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DatabaseException() {
		super();
	}

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Unchecked exception with no message or cause; as a RuntimeException it triggers Spring's default
 * rollback of the surrounding transaction.
 */
package com.alveza.datashire.server.exception;

/**
 * Thrown inside a transactional service method to make Spring roll the transaction back.
 */
public class RollbackException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RollbackException() {
		super();
	}
}

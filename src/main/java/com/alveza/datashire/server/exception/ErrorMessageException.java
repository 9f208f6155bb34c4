/*
 * Checked service error whose message is the decimal text of its code, so new
 * ErrorMessageException(42).getMessage() returns "42"; the second constructor also keeps the
 * cause.
 */
package com.alveza.datashire.server.exception;

/**
 * Service error carrying a MessageCode value, which the api classes put in the reply.
 */
public class ErrorMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public ErrorMessageException(int errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public ErrorMessageException(int errorCode, Throwable cause) {
		super(String.valueOf(errorCode), cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

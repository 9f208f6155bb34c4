/*
 * Unchecked exception that carries a MessageCode beside its message text; as a RuntimeException it
 * passes through methods without a throws clause until a handler reads getCode().
 */
package com.alveza.datashire.exception;

import com.alveza.datashire.utility.MessageCode;

/**
 * Unchecked error of the adapters and file sources, carrying the MessageCode to report.
 */
public class SystemErrorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private MessageCode code;

	public SystemErrorException(MessageCode code, String message) {
		super(message);
		this.code = code;
	}

	public MessageCode getCode() {
		return code;
	}
}

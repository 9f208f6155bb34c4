/*
 * Checked exception with no message or cause, so callers of valueOf(int) must catch or declare it.
 */
package com.alveza.datashire.utility;

/**
 * Thrown by an enum's valueOf(int) when no constant has the code.
 */
public class EnumException extends Exception {
	private static final long serialVersionUID = 1L;

	public EnumException() {
		super();
	}
}

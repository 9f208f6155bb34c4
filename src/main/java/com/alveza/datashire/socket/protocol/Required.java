/*
 * Declares an enum with no constants; a package-private ServiceConf constructor takes it as a
 * parameter type.
 */
package com.alveza.datashire.socket.protocol;

public enum Required {
	;
}

/*
 * Lists reply status codes; SimpleMessageProtocol sends WARN_OPERATION_ILLEGAL's name when a
 * filter rejects a call.
 */
package com.alveza.datashire.socket.protocol;

public enum ResponseStatus {
	
	SERVER_ALREADY_ACCEPTED_REQUEST,
	
	SUCCESS_CALL,
	
	ERROR_CLIENTDATA,
	
	ERROR_SYSTEM,
	
	WARN_OPERATION_ILLEGAL;
	

}

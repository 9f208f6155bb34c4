/*
 * Declares a class whose only member is the implicit default constructor.
 */
package com.alveza.datashire.socket.protocol;

public class ServerProtocolRemoteInvoker {

}

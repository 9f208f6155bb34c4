/*
 * Hooks called around a socket request; beforeInvoke returns a boolean.
 */
package com.alveza.datashire.sprint7.socket;

public interface IInvokeInterceptor {
    boolean beforeInvoke(SocketRequestContext sc);

    void afterInvoke(SocketRequestContext sc);
}

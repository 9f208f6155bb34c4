/*
 * Declares an empty interface with no methods for any type to implement.
 */
package com.alveza.datashire.socket.protocol;

@Deprecated
/**
 * 此类不是好的设计,仅仅作为标记未来会删除
 */
public interface SendMessage {

}

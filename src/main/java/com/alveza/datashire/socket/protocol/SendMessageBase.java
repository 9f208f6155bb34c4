/*
 * Declares an empty abstract class with no fields or methods for subclasses.
 */
package com.alveza.datashire.socket.protocol;

@Deprecated
/**
 * 此类不是好的设计,仅仅作为标记,未来会删除
 */
public abstract class SendMessageBase {

}

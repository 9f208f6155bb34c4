/*
 * Declares an enum with no constants, so null is its only possible value.
 */
package com.alveza.datashire.socket.protocol;

@Deprecated
/**
 * 此类不是好的设计,仅仅作为标记,未来会删除
 */
public enum TargetParamKeyType {
	;
}

package com.alveza.datashire.entity;

/**
 * 继承这个接口到表示当前squid是实时Squid
 */
public interface StreamSquid {

}

package com.alveza.datashire.entity.dest;

/**
 * 落地squid
 */
public interface DestSquid {
}

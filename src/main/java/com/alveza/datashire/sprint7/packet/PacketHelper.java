/*
 * Generic class with no members and no behaviour of its own.
 */
package com.alveza.datashire.sprint7.packet;

public class PacketHelper<T> {
}

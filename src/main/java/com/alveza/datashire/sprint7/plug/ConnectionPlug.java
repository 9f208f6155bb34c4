/*
 * Class with no members and no behaviour of its own.
 */
package com.alveza.datashire.sprint7.plug;

public class ConnectionPlug {
}

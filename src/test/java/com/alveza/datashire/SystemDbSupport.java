/*
 * Test helper that sets the Hsql_Host_Address system property and only then asks ServerEndPoint to
 * ensure the system database, so that call sees the in-memory address.
 */
package com.alveza.datashire;

import com.alveza.datashire.socket.ServerEndPoint;

/** Points the system database at in-memory HSQLDB and creates its tables, as the start does. */
public final class SystemDbSupport {

    private SystemDbSupport() {
    }

    /** Call before CommonConsts / DataAdapterFactory load; the tables are made once per JVM. */
    public static synchronized void prepare() throws Exception {
        System.setProperty("Hsql_Host_Address", "mem:");
        ServerEndPoint.ensureSystemDatabase();
    }
}

/*
 * Holds the C2D_MESSAGE permission name as a string constant for code that refers to
 * Manifest.permission.
 */
package com.obbetix.motoport;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=".GCMBroadcast.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the permission name string for receiving cloud-to-device messages.
 */
package com.ic.bzbs.aisprivilege;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.ic.bzbs.aisprivilege.permission.C2D_MESSAGE";
    }
}

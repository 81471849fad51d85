/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package com.zendelor;

public final class Manifest {
    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.zendelor.permission.C2D_MESSAGE";

        public permission()
        {
        }
    }
}

/*
 * Constant holding the cloud-messaging permission name under the app package.
 */
package com.dortavan.callme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dortavan.callme.permission.C2D_MESSAGE";
    }
}

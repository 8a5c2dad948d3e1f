/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.torvevo.pandapartner;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.torvevo.pandapartner.permission.JPUSH_MESSAGE";
    }
}

/*
 * Declares one permission name as a compile-time String constant inside a nested permission class.
 */
package com.quararo.theatertimer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quararo.theatertimer.permission.C2D_MESSAGE";
    }
}

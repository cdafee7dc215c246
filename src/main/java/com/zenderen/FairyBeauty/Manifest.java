/*
 * Holds this package's custom permission names as string constants in a nested permission class.
 */
package com.zenderen.FairyBeauty;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenderen.FairyBeauty.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zenderen.FairyBeauty.permission.MAPS_RECEIVE";
    }
}

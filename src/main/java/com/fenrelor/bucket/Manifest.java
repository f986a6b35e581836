/*
 * Declares string constants for two custom permissions scoped to the app package, for
 * cloud-to-device messaging and maps.
 */
package com.fenrelor.bucket;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenrelor.bucket.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.fenrelor.bucket.permission.MAPS_RECEIVE";
    }
}

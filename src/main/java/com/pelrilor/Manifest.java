package com.pelrilor;

/**
 * Contains android manifest file defines for use inside the project
 */
public final class Manifest {

    /**
     * The name is the application package followed by .permission.C2D_MESSAGE, the form GCM
     * expects.
     */
    public static final class permission {
        /**
         * The permission that should be used to receive the GCM messages.  This
         * prevents malicious apps from receiving these messages.
         */
        public static final String C2D_MESSAGE = "com.pelrilor.permission.C2D_MESSAGE";
    }
}

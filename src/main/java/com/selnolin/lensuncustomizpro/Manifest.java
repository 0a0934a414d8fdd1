package com.selnolin.lensuncustomizpro;

public final class Manifest {

    /**
     * Permission names declared by this app.
     */
    public static final class permission {

        /**
         * Full permission name, qualified by the app package.
         */
        public static final String MAPS_RECEIVE = "com.selnolin.lensuncustomizpro.permission.MAPS_RECEIVE";

        /**
         * Signature permission that a sender of the cutter command broadcast must hold.
         */
        public static final String CMD = "com.selnolin.lensuncustomizpro.permission.CMD";
    }
}

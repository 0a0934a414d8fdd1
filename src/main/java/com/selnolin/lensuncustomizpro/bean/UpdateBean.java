/*
 * Holds the reply that describes the latest app version: its name, number, url and user type.
 */
package com.selnolin.lensuncustomizpro.bean;

public class UpdateBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The latest app version. version_number is a version code in decimal, and
     * user_type is 1 for a test user, 0 otherwise.
     */
    public static class DataBean {

        private String version_name;
        /**
         * Kept as a String, so it must be parsed, for example "25" to 25, before it is compared
         * with the installed version code.
         */
        private String version_number;
        private String version_url;
        private int user_type;

        public String getVersion_name() {
            return version_name;
        }

        public String getVersion_number() {
            return version_number;
        }

        public String getVersion_url() {
            return version_url;
        }

        public int getUser_type() {
            return user_type;
        }
    }
}

/*
 * Holds the account returned when the user logs in, registers or changes the password, including
 * the user's id, number, name, token, machine number and type.
 */
package com.selnolin.lensuncustomizpro.bean;

public class UserInfoBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The account after login, registration or a password change. With is_update 1 the
     * login goes straight to the main screen, otherwise to the store page first.
     */
    public static class DataBean {

        private String id;
        private String user_number;
        private String user_name;
        /**
         * The session token, kept exactly as the server sends it.
         */
        private String token;
        private String machine_number;
        private int user_type;
        /**
         * An unset value reads 0, so the login goes to the store page first.
         */
        private int is_update;

        public String getId() {
            return id;
        }

        public String getUser_number() {
            return user_number;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getToken() {
            return token;
        }

        public String getMachine_number() {
            return machine_number;
        }

        public int getUser_type() {
            return user_type;
        }

        public int getIs_update() {
            return is_update;
        }
    }
}

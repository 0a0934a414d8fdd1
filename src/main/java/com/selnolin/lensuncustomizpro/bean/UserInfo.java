/*
 * Holds the user's profile: the nick name and user name, the machine number, the unread and
 * new-order flags, and the unread reply count.
 */
package com.selnolin.lensuncustomizpro.bean;

public class UserInfo {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * is_read and is_new_order above 0 flag unread messages and new orders; count is the
     * number of unread replies.
     */
    public static class DataBean {

        private String nick_name;
        private String user_name;
        /**
         * These are ints, so unset values read 0, which means nothing unread and no new order.
         */
        private int is_read;
        private int is_new_order;
        private int count;
        private String machine_number;

        public String getNick_name() {
            return nick_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public int getIs_read() {
            return is_read;
        }

        public int getIs_new_order() {
            return is_new_order;
        }

        public int getCount() {
            return count;
        }

        public String getMachine_number() {
            return machine_number;
        }
    }
}

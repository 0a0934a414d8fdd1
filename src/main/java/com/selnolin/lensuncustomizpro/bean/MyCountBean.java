/*
 * Holds the user's used and unused counts as two ints.
 */
package com.selnolin.lensuncustomizpro.bean;

public class MyCountBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Both counts read 0 when unset.
         */
        private int used_num;
        private int unused_num;

        public int getUsed_num() {
            return used_num;
        }

        public int getUnused_num() {
            return unused_num;
        }
    }
}

/*
 * Holds the number of remaining cuts as an int under data.
 */
package com.selnolin.lensuncustomizpro.bean;

/**
 * How many cuts the user has left.
 */
public class ModelSurplusNumberBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Reads 0 when unset.
         */
        private int num;

        public int getNum() {
            return num;
        }
    }
}

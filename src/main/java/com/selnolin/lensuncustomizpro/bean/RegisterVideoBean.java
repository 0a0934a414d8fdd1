/*
 * Holds one video string under data.
 */
package com.selnolin.lensuncustomizpro.bean;

public class RegisterVideoBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String video;

        public String getVideo() {
            return video;
        }
    }
}

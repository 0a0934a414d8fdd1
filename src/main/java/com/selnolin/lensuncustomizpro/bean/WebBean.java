/*
 * Holds one page of content under data.
 */
package com.selnolin.lensuncustomizpro.bean;

/**
 * A document page; content is HTML.
 */
public class WebBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String content;

        public String getContent() {
            return content;
        }
    }
}

/*
 * Holds the reply that carries the latest notice.
 */
package com.selnolin.lensuncustomizpro.bean;

public class GonggaoBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The latest notice: content is HTML, and status 1 means it is to be shown.
     */
    public static class DataBean {

        private String content;
        /**
         * Any value other than 1, including an unset 0, means the notice is not shown.
         */
        private int status;

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }
    }
}

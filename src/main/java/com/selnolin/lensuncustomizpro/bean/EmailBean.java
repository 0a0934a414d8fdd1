/*
 * Holds the reply to an e-mail code request, exposing only the returned email_code under data.
 */
package com.selnolin.lensuncustomizpro.bean;

/**
 * Reply to an e-mail code request; the code itself is checked by the server, not here.
 */
public class EmailBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String email_code;

        public String getEmail_code() {
            return email_code;
        }
    }
}

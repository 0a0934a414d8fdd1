/*
 * Token response carrying a result code and message, plus the access_token string and its
 * expires_in value.
 */
package com.selnolin.lensuncustomizpro.bean;

public class PrintAccessTokenBean {

    public int result_code;
    public String result_message;
    public String access_token;
    public int expires_in;
}

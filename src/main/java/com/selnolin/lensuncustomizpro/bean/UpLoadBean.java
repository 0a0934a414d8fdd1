/*
 * Upload response whose data carries the single pic string returned by the server.
 */
package com.selnolin.lensuncustomizpro.bean;

public class UpLoadBean {

    public DataDTO data;
    public String msgcode;
    public String msg;

    public static class DataDTO {

        public String pic;
    }
}

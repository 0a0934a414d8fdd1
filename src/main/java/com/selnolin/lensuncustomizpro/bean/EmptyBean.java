/*
 * Holds the status of replies that carry no data.
 */
package com.selnolin.lensuncustomizpro.bean;

/**
 * Reply with no payload; only msgcode ("1" on success) and msg come back.
 */
public class EmptyBean {

    private String msgcode;
    private String msg;

    public String getMsgcode() {
        return msgcode;
    }
}

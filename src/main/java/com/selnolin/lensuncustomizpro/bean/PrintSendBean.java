/*
 * Send-print-job response that holds only a result code and its message.
 */
package com.selnolin.lensuncustomizpro.bean;

public class PrintSendBean {

    public int result_code;
    public String result_message;
}

/*
 * Create-print-order response carrying a result code, a message and the new print_order_id.
 */
package com.selnolin.lensuncustomizpro.bean;

public class PrintCreatOrderBean {

    public int result_code;
    public String result_message;
    public String print_order_id;
}

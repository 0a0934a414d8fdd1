/*
 * Serializable holder for a code id, a print code id and an order number, read and written through
 * plain getters and setters. No setter checks its input, so any of the three may be null or empty.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.io.Serializable;

public class QrcodeInfo implements Serializable {

    /**
     * These fields are private, unlike most beans here, so all access goes through the accessors
     * below.
     */
    private String code_id;
    private String print_code_id;
    private String order_no;

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getPrint_code_id() {
        return print_code_id;
    }

    public void setPrint_code_id(String print_code_id) {
        this.print_code_id = print_code_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }
}

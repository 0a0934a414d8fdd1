/*
 * Result of posting a reply, whose data is a single MessageReplyBean list entry rather than a
 * list.
 */
package com.selnolin.lensuncustomizpro.bean;

public class MessageReplySuccessBean {

    public MessageReplyBean.DataDTO.ListDTO data;
    public String msgcode;
    public String msg;

}

/*
 * Reply result whose data is one entry of FeedbackReplyListBean's nested list type.
 */
package com.selnolin.lensuncustomizpro.bean;

public class ReplySuccessBean {

    public FeedbackReplyListBean.DataBean.ListBean data;
    public String msgcode;
    public String msg;

}

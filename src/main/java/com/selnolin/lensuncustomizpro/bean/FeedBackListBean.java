/*
 * Describes the user's feedback list: data holds the threads, and each thread holds its author,
 * text, pictures, status, reply count and replies. The thread classes are Serializable so a whole
 * thread can go into a Bundle. The status and count setters change a screen's own copy, and the
 * reply setters let code build or edit a reply object.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.io.Serializable;
import java.util.List;

public class FeedBackListBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One feedback thread. Serializable because it is passed to the details screen
         * in a Bundle; status 1 marks an unread reply, count is the number of replies
         * and reply_info starts with the latest one.
         */
        public static class ListBean implements Serializable {

            private String id;
            private String uid;
            private String user_name;
            private String create_time;
            private String content;
            /**
             * Pictures attached to the feedback, one string each; null when none were set.
             */
            private List<String> feed_pic;
            /**
             * An int, so left unset it reads 0, which is not the unread value 1.
             */
            private int status;
            /**
             * Stored apart from reply_info, so it is not derived from that list's size, and the
             * two can differ.
             */
            private int count;
            private List<ReplyInfoBean> reply_info;

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getContent() {
                return content;
            }

            public List<String> getFeed_pic() {
                return feed_pic;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Changes only this object; nothing here reports the new status to the server.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public List<ReplyInfoBean> getReply_info() {
                return reply_info;
            }

            /**
             * Must be Serializable too, because serializing a ListBean also serializes its
             * reply_info entries; a non-serializable reply would throw NotSerializableException.
             */
            public static class ReplyInfoBean implements Serializable {

                private String user_name;
                private String create_time;
                private String content;
                /**
                 * Pictures attached to the reply, one string each.
                 */
                private List<String> reply_pic;

                public String getUser_name() {
                    return user_name;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public void setCreate_time(String create_time) {
                    this.create_time = create_time;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public List<String> getReply_pic() {
                    return reply_pic;
                }

                public void setReply_pic(List<String> reply_pic) {
                    this.reply_pic = reply_pic;
                }
            }
        }
    }
}

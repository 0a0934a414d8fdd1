/*
 * Holds a page of replies to feedback. Each reply carries its author, time, text, pictures and
 * group_positon. Unlike the thread classes in FeedBackListBean, these are not Serializable, so
 * they cannot go into a Bundle as they are.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class FeedbackReplyListBean {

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
         * One reply. group_positon (spelled as the server sends it) is the index of the
         * feedback thread in the list screen that the reply belongs to.
         */
        public static class ListBean {

            private String user_name;
            private String create_time;
            private String content;
            private List<String> reply_pic;
            /**
             * An int, so left unset it reads 0, which points at the first thread.
             */
            private int group_positon;

            public String getUser_name() {
                return user_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getContent() {
                return content;
            }

            public List<String> getReply_pic() {
                return reply_pic;
            }

            public int getGroup_positon() {
                return group_positon;
            }
        }
    }
}

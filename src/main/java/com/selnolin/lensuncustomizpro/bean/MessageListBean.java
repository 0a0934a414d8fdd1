/*
 * Response shape for a message list: msgcode and msg sit beside data, whose list holds one ListDTO
 * per message with its sender details, content and read status.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class MessageListBean {

    public String msgcode;
    public String msg;
    public DataDTO data;

    public static class DataDTO {
        public List<ListDTO> list;

        public static class ListDTO {

            public String id;
            /**
             * Ids and create_time are kept as strings, so no number or date parsing happens in
             * this class.
             */
            public String nick_name;
            public String content;
            public String create_time;
            public int status;// 1=未读,2=已读
            public String from_uid;
            public String phone;
            public String user_name;
            public String logo;
        }
    }
}

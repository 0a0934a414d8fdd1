/*
 * Response shape for reply threads: each ListDTO entry carries text content, the poster's logo,
 * two int codes and any attached pictures.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class MessageReplyBean {

    public String msgcode;
    public String msg;
    public DataDTO data;

    public static class DataDTO {
        public List<ListDTO> list;

        public static class ListDTO {

            public String content;
            public String user_logo;
            public int status;// 1=真，2=假
            public int type;// 1=animate,2=Suggest
            /**
             * pic may hold several images, each with its url and integer width and height.
             */
            public List<PicDTO> pic;

            public static class PicDTO {

                public String url;
                public int width;
                public int height;
            }
        }
    }
}

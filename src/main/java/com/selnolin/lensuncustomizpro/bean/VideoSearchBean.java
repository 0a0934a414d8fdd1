/*
 * Holds videos that match a search, each a title and a video string; data is the list itself.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class VideoSearchBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String video;

        public String getTitle() {
            return title;
        }

        public String getVideo() {
            return video;
        }
    }
}

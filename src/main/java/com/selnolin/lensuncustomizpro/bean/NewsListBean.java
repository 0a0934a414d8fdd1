/*
 * Holds news items, each with a title and a creation time; data is the list itself.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class NewsListBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String create_time;

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}

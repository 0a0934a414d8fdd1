/*
 * Holds the home screen messages, of which only the title is kept.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class HomeMessageBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}

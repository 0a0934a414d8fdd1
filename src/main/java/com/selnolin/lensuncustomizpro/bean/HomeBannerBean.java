/*
 * Holds the home screen banners, each made of an image string and a url string.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class HomeBannerBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}

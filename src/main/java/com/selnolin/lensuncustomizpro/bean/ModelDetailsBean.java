/*
 * Holds a phone model's details: the phone picture and the list of its designs, each an InfoBean.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class ModelDetailsBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String phone_img;
        private List<InfoBean> info;

        public String getPhone_img() {
            return phone_img;
        }

        public List<InfoBean> getInfo() {
            return info;
        }
    }
}

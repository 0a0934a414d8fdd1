/*
 * Holds QR code records, each with code_id, create_time and times, all kept as strings; data is
 * the record list itself.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class MyQrcodeRecordBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String code_id;
        private String create_time;
        private String times;

        public String getCode_id() {
            return code_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getTimes() {
            return times;
        }
    }
}

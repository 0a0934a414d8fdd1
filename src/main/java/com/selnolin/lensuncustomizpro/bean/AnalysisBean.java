/*
 * Wraps a reply whose data holds the daily usage list, next to the reply's status code and
 * message.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

/**
 * Material use per day: each entry is a date (yyyy-MM-dd) and the number of films cut that day.
 */
public class AnalysisBean {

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

        public static class ListBean {

            private String date;
            /**
             * Left unset, this int stays 0.
             */
            private int num;

            public String getDate() {
                return date;
            }

            public int getNum() {
                return num;
            }
        }
    }
}

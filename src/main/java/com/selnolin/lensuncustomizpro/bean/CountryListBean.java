/*
 * Holds a list of countries by name; getData returns the list as stored, or null when none was
 * set.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class CountryListBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}

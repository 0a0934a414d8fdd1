/*
 * Holds a list of models, each with a string id, a name and a brand.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class ModelInfoListBean {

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

            /**
             * A String id, so compare it with equals rather than ==.
             */
            private String id;
            private String name;
            private String brand;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getBrand() {
                return brand;
            }
        }
    }
}

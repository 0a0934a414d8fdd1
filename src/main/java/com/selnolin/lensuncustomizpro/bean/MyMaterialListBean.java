/*
 * Holds the user's materials, each with a material name, a size name and a num.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class MyMaterialListBean {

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

            private String material_name;
            private String size_name;
            /**
             * Kept as a String, so parse it, for example "12" to 12, before adding counts
             * together.
             */
            private String num;

            public String getMaterial_name() {
                return material_name;
            }

            public String getSize_name() {
                return size_name;
            }

            public String getNum() {
                return num;
            }
        }
    }
}

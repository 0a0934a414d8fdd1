/*
 * Holds the model categories, each with an id and a name, plus a selection flag kept for the
 * screen.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class ModelTypeListBean {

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

        /**
         * A model category. check is screen state only (the selected tab); the server does
         * not send it.
         */
        public static class ListBean {

            private String id;
            private String name;
            /**
             * Starts false for every category. Nothing here keeps only one category checked, so
             * checking one does not clear the others.
             */
            private boolean check;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}

/*
 * Holds the firmware files on offer, one entry per board type, each with a version name and a url.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class SystemVersionBean {

    private String msgcode;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One firmware file: type 1 is the wifi board, types 2, 3 and 4 the boards of
     * machine types 1, 2 and 3.
     */
    public static class DataBean {

        /**
         * A value outside 1 to 4 matches no board.
         */
        private int type;
        private String version_name;
        private String version_url;

        public int getType() {
            return type;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getVersion_url() {
            return version_url;
        }
    }
}

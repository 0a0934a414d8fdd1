/*
 * Store profile response; data describes one store with its contact, address, location, hours and
 * image fields.
 */
package com.selnolin.lensuncustomizpro.bean;

public class StoreInfoBean {

    public String msgcode;
    public String msg;
    public DataDTO data;

    public static class DataDTO {

        public int id;
        public int uid;
        public String store_name;
        public String address;
        public String phone;
        public String country;
        public String city;
        /**
         * Longitude and latitude are strings, so map code must parse them to numbers first.
         */
        public String lng;
        public String lat;
        public String img;
        public String business_time;
        public String week_time;
        public String create_time;
    }
}

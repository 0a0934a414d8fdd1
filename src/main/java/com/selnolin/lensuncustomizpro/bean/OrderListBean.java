/*
 * Response shape for an order list, with per-status counters and one ListDTO per order. Each class
 * declared here implements Serializable, so an order or the whole response can go through Java
 * serialization, as long as the InfoBean entries under category_info also serialize.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean implements Serializable {

    public String msgcode;
    public String msg;
    public DataDTO data;

    public static class DataDTO implements Serializable {
        /**
         * status_num arrives beside the list, so the per-status totals do not have to be counted
         * from the list entries.
         */
        public StatusNumDTO status_num;
        public List<ListDTO> list;

        public static class StatusNumDTO implements Serializable {

            public int num;
            public int num_1;// 待完成
            public int num_2;// 待确认
            public int num_3;// 新创建
        }

        public static class ListDTO implements Serializable {

            public String order_no;
            public String order_code;
            public String uid;
            public String gid;
            public String fname;
            public String order_time;
            public String address;
            /**
             * status and order_business_status are two separate int codes, and this class does not
             * define their values.
             */
            public int status;
            public int order_business_status;
            public String nick_name;
            public String phone;
            public String cname;
            public String business_complete_time;
            public String product_img;
            /**
             * width, height, plt_width and plt_height are strings, so callers must parse them
             * before doing arithmetic; a null or non-numeric value fails at that parsing step.
             */
            public String width;
            public String height;
            public String category_id;
            public String plt_width;
            public String plt_height;
            public CategoryInfoDTO category_info;
            public String gname;
            public String cid;
            public String create_time;

            /**
             * Category extras: a phone image reference and a list of InfoBean entries.
             */
            public static class CategoryInfoDTO implements Serializable {

                public String phone_img;
                public List<InfoBean> info;
            }
        }
    }
}

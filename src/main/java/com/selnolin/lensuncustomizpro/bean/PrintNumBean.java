/*
 * Print counter response whose data holds four int tallies, counting cut sheets separately from
 * overall printed and unprinted items.
 */
package com.selnolin.lensuncustomizpro.bean;

public class PrintNumBean {

    public String msgcode;
    public String msg;
    public DataDTO data;

    public static class DataDTO {

        public int used_cut_num;//已打印张数
        public int unused_cut_num;//未打印张数
        public int print_num;//已打印数（含被切割数）
        public int unprint_num;//未打印数
    }
}

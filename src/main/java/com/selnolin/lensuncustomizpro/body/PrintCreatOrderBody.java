/*
 * Create-print-order request: terminal and channel ids, an is_send_print_job flag, and one detail
 * entry per file to print.
 */
package com.selnolin.lensuncustomizpro.body;

import java.util.List;

public class PrintCreatOrderBody {

    public String terminal_code;
    public String print_channel_id;
    public boolean is_send_print_job;
    public List<PrintOrderDetailListDTO> print_order_detail_list;

    public static class PrintOrderDetailListDTO {

        public String print_mode_id;//打印方式
        public String print_size_id;//打印尺寸
        public String print_type_id;//打印边框
        public String borderless_type_id;//无边框模式 每个尺寸约定有默认无边框模式类型
        public String media_type_id;//打印质量
        public String file_format_id;//打印的文件格式
        /**
         * copy_count is a string like the other fields, so a count of 2 must be set as the text
         * "2".
         */
        public String copy_count;//打印份数
        public String print_file_url;//文件地址



    }
}

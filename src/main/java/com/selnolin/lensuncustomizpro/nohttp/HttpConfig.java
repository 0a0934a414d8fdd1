/*
 * Holds the server base address and the endpoint URLs built from it, and creates NoHttp string
 * requests that carry the stored login token as a header.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

public class HttpConfig {

    /**
     * Each URL is joined with HOST once, during class initialization, so assigning HOST later
     * leaves these strings unchanged. HOST comes first in the declaration, so it is set before the
     * other entries read it.
     */
    public static String
            HOST = HttpIP.IP,
            category_info = HttpConfig.HOST + "index/category_info", // 添加分类或选择分类
            cut_num = HttpConfig.HOST + "index/cut_num", // 本店分切订单列表
            cut_record = HttpConfig.HOST + "index/cut_record", // 分切记录
            update_cut_num = HttpConfig.HOST + "index/update_cut_num", // 分切订单扣减
            setting_info = HttpConfig.HOST + "index/setting_info", // 获取设置信息
            version_update = HttpConfig.HOST + "index/version_second", // 检查版本升级
            cut_num_count = HttpConfig.HOST + "index/cut_num_count", // 统计分切订单数量
            data_analysis = HttpConfig.HOST + "index/data_analysis", // 数据分析
            scan_code_record = HttpConfig.HOST + "index/scan_code_record", // 扫一扫核销记录
            scan_code_record_print = HttpConfig.HOST + "index/print_code_record", // 扫一扫打印核销记录
            update_print_num = HttpConfig.HOST + "index/update_print_num"; // 更新打印数量

    public static Request<String> noHttpRequest(String url, RequestMethod method) {
        Request<String> result = null;
        try {
            result = NoHttp.createStringRequest(url, method);
            // The token is read from preferences on every call, so a newly saved token applies to
            // later requests; when nothing is stored, an empty value is sent.
            result.addHeader("token", PreferencesUtils.getString(MyApp.getInstance(), SpParam.TOKEN, ""));
        } catch (Exception e) {
            Logger.d(e, e.getMessage());
        }
        // Returns null when creation or header setup threw; the exception is only logged.
        return result;
    }
}

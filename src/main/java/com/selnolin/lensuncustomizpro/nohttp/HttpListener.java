package com.selnolin.lensuncustomizpro.nohttp;

import com.yolanda.nohttp.rest.Response;

/**
 * <p>请求回调。</p>
 */
public interface HttpListener<T> {

	/**
	 * 请求返回成功。
	 *
	 * @param what     标志。
	 * @param response 结果。
	 */
	void onSucceed(int what, Response<T> response);

	/**
	 * 请求失败。
	 *
	 * @param what              标志。
	 * @param url               路径。
	 * @param tag               自定义数据。
	 * @param exception         异常。
	 * @param responseCode      responseCode
	 * @param networkMillis     时间。
	 */
	void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

}

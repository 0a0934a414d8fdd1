/*
 * Base callback for responses that carry result_code and result_message. A code of 0 deserializes
 * the whole object into the bean class and calls doWork. Any other code calls doError with the
 * code as text and the message, plus an optional toast. Parse failures reach doError with "-1".
 * Network failures only show a toast when isErrorToast is set.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import com.google.gson.Gson;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomHttpPrintListener<T> implements HttpListener<String> {

    /**
     * Defaults to true, but every constructor overwrites it.
     */
    private boolean isGson = true;
    private boolean isErrorToast = true;

    private Class<T> dataM;
    private JSONObject object;

    public CustomHttpPrintListener(boolean isGson, Class<T> dataM) {
        this.isGson = isGson;
        this.dataM = dataM;
    }

    public CustomHttpPrintListener(boolean isGson, Class<T> dataM, boolean isErrorToast) {
        this.isGson = isGson;
        this.dataM = dataM;
        this.isErrorToast = isErrorToast;
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Log.e("onSucceed", response.get());

        try {
            object = new JSONObject(response.get());

            // Read before the isGson check, so a body without an integer result_code goes to the
            // catch even when isGson is false.
            int code = object.getInt("result_code");

            if (isGson) {
                Gson gson = new Gson();
                if (code == 0) {
                    doWork(gson.fromJson(object.toString(), dataM));
                } else {
                    // getString returns the numeric code as text; for example, 5 becomes "5".
                    doError(object.getString("result_code"), object.getString("result_message"));
                    if (isErrorToast)
                        ToastUtil.showToast(MyApp.getInstance(), object.getString("result_message"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

            // equals matches the JSONException class exactly, not subclasses. The parse-error
            // toast appears only in that case, and doError runs either way.
            if (isGson && e.getClass().equals(JSONException.class))
                ToastUtil.showToast(MyApp.getInstance(), "数据解析错误");
            doError("-1", MyApp.getInstance().getResources().getString(R.string.fail));
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        // Only a toast is shown here; doError is not called for network failures.
        if (isErrorToast)
            ToastUtil.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.fail));
    }

    public abstract void doWork(T bean);

    public abstract void doError(String error, String errorDesc);

}

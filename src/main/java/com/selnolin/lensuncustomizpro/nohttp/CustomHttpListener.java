/*
 * Base callback that turns a string response into a typed bean for subclasses. onSucceed logs the
 * body, parses it as JSON and branches on msgcode. A code of 1 deserializes the whole object into
 * the class given to the constructor and calls doWork with msg. A code of 401 posts a
 * token-invalid EventBus event and shows a toast. Any other code goes to doError, and a parse or
 * lookup failure reaches doError with code -1.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import com.google.gson.Gson;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.yolanda.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

// 自定义回调监听
public abstract class CustomHttpListener<T> implements HttpListener<String> {

    private boolean isGson;
    private boolean isToast = true;
    private boolean isToastNetwork = true;

    /**
     * Target type for Gson; when it is null, no callback runs after parsing.
     */
    private Class<T> dataM;
    /**
     * Overwritten on every onSucceed, so it only holds the latest response.
     */
    private JSONObject object;


    public CustomHttpListener(boolean isGson, Class<T> dataM) {
        this.isGson = isGson;
        this.dataM = dataM;
    }

    public CustomHttpListener(boolean isGson, Class<T> dataM, boolean isToast) {
        this.isGson = isGson;
        this.dataM = dataM;
        this.isToast = isToast;
    }

    public CustomHttpListener(boolean isGson, Class<T> dataM, boolean isToast, boolean isToastNetwork) {
        this.isGson = isGson;
        this.dataM = dataM;
        this.isToast = isToast;
        this.isToastNetwork = isToastNetwork;
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Log.e("onSucceed", "请求成功：\n" + response.get());
        Log.iJsonFormat("onSucceed", response.get(), true);
        try {
            object = new JSONObject(response.get());
            // Parsing happens before this check, so a body that is not JSON still reaches the
            // catch and doError even when dataM is null. A valid body with a null dataM gets
            // neither doWork nor doError.
            if (dataM == null) return;
            // With isGson false, nothing runs after parsing, and the subclass hears nothing for a
            // valid body.
            if (isGson && dataM != null) {
                Gson gson = new Gson();

                if (object.getInt("msgcode") == 1) {
                    // Example: {"msgcode":1,"msg":"ok",...} is deserialized as a whole object, not
                    // just an inner data field, and "ok" is passed as msg.
                    doWork(gson.fromJson(object.toString(), dataM), object.getString("msg"));
                } else if (object.getInt("msgcode") == 401) {
                    // token失效
                    EventBus.getDefault().post(new Event<>(EventCode.EVENT_TOKEN_INVALID));
                    // This branch calls neither doWork nor doError, so subclasses get no callback
                    // for a 401.
                    ToastUtil.showToast(MyApp.getInstance(), "Token invalid");
                } else {
                    doError(object.getInt("msgcode"), object.getString("msg"));
                }
            }
        } catch (Exception e) {
            // Bad JSON, a missing msgcode or msg, and exceptions thrown inside doWork or doError
            // all end here, and the subclass is told through doError.
            e.printStackTrace();
            // If doError itself threw in the else branch, it is called here a second time with -1.
            doError(-1, MyApp.getInstance().getResources().getString(R.string.fail));
        }

    }

    /**
     * Network-level failures produce no doWork or doError call for subclasses.
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
    }

    public abstract void doWork(T bean, String msg);

    /**
     * error is the server msgcode (anything except 1 and 401), or -1 from the catch block.
     */
    public abstract void doError(int error, String errorDesc);

}

/*
 * Turns raw string replies from the HTTP layer into a typed bean and a msgcode for a subclass.
 * onSucceed parses the body as JSON, checks msgcode for the token case, maps the body with Gson
 * when isGson is set, then calls doWork and onFinally. onFailed goes straight to onFinally. The
 * fields are set once in the constructor and only read afterwards.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.content.Context;

import com.google.gson.Gson;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.yolanda.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Callback for the HttpIP.IP endpoints, whose replies are {msgcode, msg, data}.
 * <p>
 * For every reply that parses, doWork gets the whole body mapped onto cls and the msgcode as a
 * String ("1", "0", …), whatever the code, so the subclass checks the code itself. msgcode 401
 * (token invalid) posts Event(3) instead and does not call doWork.
 * <p>
 * onFinally runs once after every request: ok is true when doWork was called, and false on a
 * network failure, a reply that does not parse, or 401. code is "" when no msgcode was read.
 */
public abstract class CustomHttpLensunListener<T> implements HttpListener<String> {

    private Context mContext;
    /**
     * When false, doWork always gets a null bean and only the code carries the result.
     */
    private boolean isGson;
    private Class<T> dataM;

    public CustomHttpLensunListener(Context ctx, boolean isGson, Class<T> dataM) {
        this.mContext = ctx;
        this.isGson = isGson;
        this.dataM = dataM;
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Log.iJsonFormat("onSucceed", response.get(), true);
        // Declared outside the try so the catch can hand onFinally whatever was parsed, or null if
        // the body was not JSON.
        JSONObject object = null;
        String code = "";
        T bean;
        try {
            object = new JSONObject(response.get());
            // A numeric msgcode is read back as text, e.g. 1 becomes "1".
            code = object.getString("msgcode");
            if ("401".equals(code)) {
                // token失效
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TOKEN_INVALID));
                ToastUtil.showToast(MyApp.getInstance(), "Token invalid");
                onFinally(object, code, false);
                return;
            }
            // Reserializes the parsed object rather than using the raw text, so Gson sees the same
            // JSON the code check read.
            bean = isGson ? new Gson().fromJson(object.toString(), dataM) : null;
        } catch (Exception e) {
            // Bad JSON, a missing msgcode or a body that does not fit dataM: doWork is skipped.
            e.printStackTrace();
            onFinally(object, code, false);
            return;
        }

        try {
            doWork(bean, code);
        } catch (Exception e) {
            // An exception inside doWork, e.g. a reply without data, still lets onFinally run.
            e.printStackTrace();
        }
        // Reached even when doWork threw, so onFinally still gets ok = true as long as the reply
        // parsed.
        onFinally(object, code, true);
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        // Uses the context given at construction, while the 401 toast uses the application
        // instance.
        ToastUtil.showToast(mContext, R.string.check_network);
        onFinally(null, "", false);
    }

    public abstract void doWork(T bean, String code);

    /**
     * Called last for every request. Subclasses override it and call super first.
     */
    public void onFinally(JSONObject response, String code, boolean ok) {
    }
}

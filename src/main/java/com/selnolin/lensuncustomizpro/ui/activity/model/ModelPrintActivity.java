/*
 * Builds a print-ready sheet for an order and sends it through a remote print service. On start it
 * fetches the user's count of unprinted items and loads two images for the order with Glide. Once
 * both images are in memory, a background task draws them onto a white sheet with a header strip
 * and the order number, rotates the sheet, saves it as a PNG and shows it as a preview. The
 * confirm button uploads that file and then runs a fixed chain of requests (access token, printer
 * status, order creation, job send), each started from the previous step's success callback. After
 * the send succeeds, the app backend is told about the print and the count is refreshed.
 */
package com.selnolin.lensuncustomizpro.ui.activity.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.ScreenUtils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.InfoBean;
import com.selnolin.lensuncustomizpro.bean.OrderListBean;
import com.selnolin.lensuncustomizpro.bean.PrintAccessTokenBean;
import com.selnolin.lensuncustomizpro.bean.PrintCreatOrderBean;
import com.selnolin.lensuncustomizpro.bean.PrintNumBean;
import com.selnolin.lensuncustomizpro.bean.PrintSendBean;
import com.selnolin.lensuncustomizpro.bean.PrintStatuesBean;
import com.selnolin.lensuncustomizpro.bean.UpLoadBean;
import com.selnolin.lensuncustomizpro.body.PrintCreatOrderBody;
import com.selnolin.lensuncustomizpro.body.PrintSendBody;
import com.selnolin.lensuncustomizpro.body.PrinterStatusBody;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.HttpPrintIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpPrintListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.CommonUtil;
import com.selnolin.lensuncustomizpro.utils.FileUtil;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModelPrintActivity extends BaseActivity {

    private static final String TAG = "ModelPrintActivity";
    private LinearLayout rootLayout, llTitleBg;
    private ImageView ivBack, ivModel, ivScan, ivLogo, ivPrintImage;
    private TextView tvModel, tvDesign, tvInfo, tvCount, tvSure;

    private String lng = "", lat = "", city = "", address = "";

    /**
     * Filled from the intent extras in initData; order_no is printed on the sheet and sent with
     * the print report.
     */
    private String id, name, order_no;
    /**
     * Set by saveToImage and null until a sheet has been written; httpUploadFile checks it before
     * uploading.
     */
    private File picResultFile;
    private InfoBean infoBean;
    private OrderListBean.DataDTO.ListDTO orderBean;
    /**
     * Last known count of unprinted items shown in tvCount, starting at 0; it is lowered locally
     * after a print and then replaced by the server's value.
     */
    private int unprint_num = 0;
    /**
     * URL returned by the upload, used as print_file_url when the print order is created; it stays
     * empty until an upload succeeds.
     */
    private String uploadUrl = "";

    /**
     * Sent in the printer-status request; the code returned by that request, not this field, goes
     * into the print order.
     */
    private String terminal_code = "3tU2oVl0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_print);
    }

    @Override
    public void initView() {
        rootLayout = findViewById(R.id.root_layout);
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        ivLogo = findViewById(R.id.iv_logo);
        tvModel = findViewById(R.id.tv_model);
        tvDesign = findViewById(R.id.tv_design);
        tvInfo = findViewById(R.id.tv_info);
        tvCount = findViewById(R.id.tv_count);
        ivPrintImage = findViewById(R.id.iv_print_image);
        tvSure = findViewById(R.id.tv_sure);
    }

    @Override
    public void initData() {
        tvSure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);

        // The extras must carry infoBean and orderBean; orderBean's image URLs and its plt_width
        // and plt_height values drive the composed sheet.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        name = bundle.getString("name");
        order_no = bundle.getString("order_no");
        infoBean = (InfoBean) bundle.getSerializable("infoBean");
        orderBean = (OrderListBean.DataDTO.ListDTO) bundle.getSerializable("orderBean");

        tvModel.setText(name);
        tvDesign.setText(infoBean.getFilm_name());
        // The dialog opened here is closed by StickerTask when the preview is ready or the task is
        // cancelled.
        showCustomProgress("正在生成预览图..");
        httpPrintNumData();
        savePrintImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                // This only posts an event; whatever handles EVENT_TO_MODEL decides what follows,
                // and this screen stays open.
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
                break;
            case R.id.tv_sure:
                // Starts the print chain, which stops with a toast if no sheet has been saved yet.
                httpUploadFile();
                break;
        }
    }

    /**
     * Asks the app backend for the user's unprinted count by uid and shows it; errors are ignored,
     * so the count keeps its last value. mRequest is a shared field that every request method
     * reassigns just before queueing it.
     */
    private void httpPrintNumData() {
        mRequest = HttpConfig.noHttpRequest(HttpConfig.HOST + "index/print_num", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(this.mContext, SpParam.USER_ID, ""));

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<PrintNumBean>(true, PrintNumBean.class) {
            @Override
            public void doWork(PrintNumBean bean, String resultStr) {
                unprint_num = bean.data.unprint_num;
                tvCount.setText(unprint_num + "");
            }

            @Override
            public void doError(int eCode, String message) {
            }
        }, true, false);
    }

    /**
     * Reports the printed order_no to the app backend after the print job has been sent.
     */
    private void httpPrintSuccess() {
        mRequest = HttpConfig.noHttpRequest(HttpConfig.HOST + "index/print_img", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(this.mContext, SpParam.USER_ID, ""));
        mRequest.add("order_no", order_no);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<PrintNumBean>(true, PrintNumBean.class) {
            @Override
            public void doWork(PrintNumBean bean, String resultStr) {
                // The local decrement gives an immediate update; the httpPrintNumData call that
                // follows overwrites it with the server's count.
                if (!TextUtils.isEmpty(tvCount.getText().toString())) {
                    unprint_num = unprint_num - 1;
                }

                tvCount.setText(unprint_num + "");
                httpPrintNumData();
            }

            @Override
            public void doError(int eCode, String message) {

            }
        }, true, false);
    }

    /**
     * Loads the product image and the order_code image at the same time. Each callback stores its
     * bitmap in a shared field, and the callback that finishes second finds both fields set and
     * starts the StickerTask.
     */
    private void savePrintImage() {
        Glide.with(mContext).asBitmap().load(orderBean.product_img).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(
                    Bitmap resource,
                    Transition<? super Bitmap> transition
            ) {
                resourceBitmap = resource;

                if (resourceBitmap != null && qrcodeBitmap != null) {
                    StickerTask task = new StickerTask(resourceBitmap, qrcodeBitmap);
                    task.execute();
                }
            }
        });

        Glide.with(mContext).asBitmap().load(orderBean.order_code).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(
                    Bitmap resource,
                    Transition<? super Bitmap> transition
            ) {
                qrcodeBitmap = resource;

                if (resourceBitmap != null && qrcodeBitmap != null) {
                    StickerTask task = new StickerTask(resourceBitmap, qrcodeBitmap);
                    task.execute();
                }
            }
        });
    }

    /**
     * Written only by the two Glide callbacks; both must be non-null before the sheet is composed.
     */
    Bitmap resourceBitmap, qrcodeBitmap;

    /**
     * Runs the sheet composition off the main thread using the bitmaps given to the constructor;
     * the execute() parameters are not used. The result is the saved file path, or an empty string
     * if saving failed.
     */
    public class StickerTask extends AsyncTask<Bitmap, Void, String> {
        Bitmap resourceBitmap, qrcodeBitmap;

        public StickerTask(Bitmap resourceBitmap, Bitmap qrcodeBitmap) {
            this.resourceBitmap = resourceBitmap;
            this.qrcodeBitmap = qrcodeBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts and updates the dialog
            // opened in initData.
            setCustomProgressMsg("正在生成预览图..");
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return setCanvasImages(resourceBitmap, qrcodeBitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation also closes the dialog, so it does not stay up without a preview.
            hideCustomProgress();
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            hideCustomProgress();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Shows the saved file in the preview view, then closes the dialog.
            GlideUtil.loadImageViewTrans(mContext, s, ivPrintImage);
            hideCustomProgress();
        }
    }

    /**
     * Draws onto a 204 by 153 mm sheet, converted to pixels with the screen's display metrics. It
     * draws a 20 mm header background starting 2 mm down, the product image turned and centred
     * below the header, the order number in white on the header, and the code image to the right
     * of the text. The sheet is then turned and saved, and the path is returned.
     */
    private String setCanvasImages(Bitmap resourceBitmap, Bitmap qrcodeBitmap) {
        int rootWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 204, getResources().getDisplayMetrics());

        int rootHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 153, getResources().getDisplayMetrics());

        Bitmap bitmap = Bitmap.createBitmap(rootWidth, rootHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(bitmap, 0, 0, null);

        int titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 20, getResources().getDisplayMetrics());
        int sapceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2, getResources().getDisplayMetrics());


        Bitmap titleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.print_right_bg);
        canvas.drawBitmap(titleBitmap, null, new Rect(0, sapceHeight, rootWidth, titleHeight + sapceHeight), null);

        // The width comes from plt_height and the height from plt_width because the product image
        // is turned a quarter turn before it is drawn. Both values must parse as floats, in
        // millimetres.
        int imgWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, Float.parseFloat(orderBean.plt_height), getResources().getDisplayMetrics());
        int imgHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, Float.parseFloat(orderBean.plt_width), getResources().getDisplayMetrics());

        // Three 90-degree turns add up to a 270-degree clockwise turn; each call returns a new
        // bitmap with width and height swapped.
        resourceBitmap = adjustPhotoRotation(resourceBitmap, 90);
        resourceBitmap = adjustPhotoRotation(resourceBitmap, 90);
        resourceBitmap = adjustPhotoRotation(resourceBitmap, 90);


        int 二 = 2;
        // Example for a 100 mm tall image: 图片上边 = (153 − 20 − 2 − 100) / 2 = 15.5 mm. The target
        // rect then runs from 37.5 mm to 137.5 mm, exactly 100 mm, centred in the 131 mm below the
        // header (figures in mm, ignoring pixel rounding).
        int 图片左边 = (rootWidth - imgWidth) / 二;
        int 图片上边 = (rootHeight - titleHeight - sapceHeight - imgHeight) / 二;

        canvas.drawBitmap(resourceBitmap, null, new Rect(图片左边, 图片上边 + titleHeight + sapceHeight, 图片左边 + imgWidth, rootHeight - 图片上边), null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(Color.WHITE);//画笔颜色
        // The text size is given in dp, so it follows screen density rather than the millimetre
        // layout.
        paint.setTextSize(ScreenUtils.dip2px(mContext, 20));
        paint.setTextAlign(Paint.Align.LEFT);

        // The order number starts 60 mm from the right edge, with its baseline at (20 + 2) / 2 + 2
        // = 13 mm from the top.
        int X = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 60, getResources().getDisplayMetrics());
        canvas.drawText(order_no, rootWidth - X, (titleHeight + sapceHeight) / 二 + sapceHeight, paint);

        int textWidth = (int) paint.measureText(order_no);
        int imgWidthScan = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 16, getResources().getDisplayMetrics());
        int 文字右边 = rootWidth - X + textWidth;
        int 杠杠 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2, getResources().getDisplayMetrics());

        // 右边的空格 is the width left between the end of the text and the right edge of the sheet; it
        // decides how large the code image can be.
        int 右边的空格 = rootWidth - 文字右边;
        // When more than 20 mm is free, a fixed 16 mm square is centred in that gap, with its top
        // at (22 − 16) / 2 + 1 = 4 mm.
        if (右边的空格 > titleHeight) {

            int 二维码左边 = (int) ((右边的空格 - imgWidthScan) / (float) 二) + 文字右边;
            int 二维码顶部 = (titleHeight + sapceHeight - imgWidthScan) / 二 + sapceHeight / 二;
            Rect scanRect = new Rect(二维码左边, 二维码顶部, 二维码左边 + imgWidthScan, 二维码顶部 + imgWidthScan);
            canvas.drawBitmap(qrcodeBitmap, null, scanRect, null);
        } else {
            // Otherwise the side of the square becomes the free width minus 4 mm, leaving 2 mm on
            // each side. With 18 mm free, the side is 14 mm, the left edge sits 2 mm past the
            // text, and the top is at (22 − 14) / 2 + 1 = 5 mm.
            int 缺少的空格 = 右边的空格 - 杠杠 * 二;
            int 二维码左边 = (int) ((右边的空格 - 缺少的空格) / (float) 二) + 文字右边;
            int 二维码顶部 = (titleHeight + sapceHeight - 缺少的空格) / 二 + sapceHeight / 二;

            Rect scanRect = new Rect(二维码左边, 二维码顶部, 二维码左边 + 缺少的空格, 二维码顶部 + 缺少的空格);
            canvas.drawBitmap(qrcodeBitmap, null, scanRect, null);
        }
        // The finished sheet is turned a quarter turn before saving, so the saved image is 153 mm
        // wide and 204 mm tall.
        bitmap = adjustPhotoRotation(bitmap, 90);
        return saveToImage(bitmap);
    }

    /**
     * Rotates a bitmap about its centre and draws it into a new bitmap with width and height
     * swapped; the input bitmap is left as it is.
     */
    Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, bm.getWidth() / 2f, bm.getHeight() / 2f);
        float targetX, targetY;
        if (orientationDegree == 90) {
            targetX = bm.getHeight();
            targetY = 0;
        } else {
            targetX = bm.getHeight();
            targetY = bm.getWidth();
        }
        final float[] values = new float[9];
        m.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        // Shifts the rotation so the source origin lands at (targetX, targetY). For 90 degrees
        // that point is (height, 0), so a 300×200 bitmap exactly fills a new 200×300 one. Every
        // call in this class passes 90.
        m.postTranslate(targetX - x1, targetY - y1);
        Bitmap canvasBitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bm, m, paint);
        return canvasBitmap;
    }

    private String saveToImage(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            // Empties the print folder first, so only the newest sheet is kept; the file is named
            // after the current time in milliseconds.
            FileUtil.delAllFile(getExternalFilesDir("print").getAbsolutePath());
            File file = getExternalFilesDir("print");
            if (!file.exists()) file.mkdirs();
            picResultFile = new File(file, System.currentTimeMillis() + ".png");

            fos = new FileOutputStream(picResultFile);
            String fileName = picResultFile.getAbsolutePath();
            // The bitmap is recycled after it is written, so it must not be used afterwards. On
            // any exception the stream is closed and an empty path is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            try { if (fos != null) fos.close(); } catch (Exception ignored) { }
            return "";
        }
    }

    /**
     * Uploads the saved sheet as the multipart field pic. On success it stores the returned URL
     * and moves on to the token request.
     */
    private void httpUploadFile() {
        showCustomProgress("上传图片中..");
        setCustomProgressMsg("上传图片中..");
        try {
            if (picResultFile == null || !picResultFile.exists()) { //文件不存在
                ToastUtil.showToast(mContext, "文件不存在");
                hideCustomProgress();
                return;
            }

            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/upload_file", Consts.POST);
            mRequest.add("pic", new FileBinary(picResultFile));


            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UpLoadBean>(mContext, true, UpLoadBean.class) {
                @Override
                public void doWork(UpLoadBean bean, String resultStr) {
                    uploadUrl = bean.data.pic;
                    httpAccessToken();
                }

                @Override
                public void onFinally(JSONObject result, String resultStr, boolean isSuccess) {
                    super.onFinally(result, resultStr, isSuccess);
                }
            }, true, false);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, two
     * digits per byte (0x0a becomes "0a"), so a successful hash is 32 characters long. Null or
     * empty input returns an empty string.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Signs app_id, app_secret, a 10-character random nonce and the Unix time in seconds, joined
     * query-style in that fixed order, and sends the MD5 of that string as sign; the secret itself
     * is not sent. The token is stored in preferences because the next three requests read it from
     * there for their access_token query parameter.
     */
    private void httpAccessToken() {
        setCustomProgressMsg("正在上传打印信息，请稍等..");
        String app_id = Consts.PRINT_APPID;
        String app_secret = Consts.PRINT_APPSECRET;
        String nonce_str = CommonUtil.getRandomString(10);
        String timestamp = String.valueOf(new Date().getTime() / 1000);

        StringBuffer buffer = new StringBuffer();
        buffer.append("app_id=");
        buffer.append(app_id);
        buffer.append("&");
        buffer.append("app_secret=");
        buffer.append(app_secret);
        buffer.append("&");
        buffer.append("nonce_str=");
        buffer.append(nonce_str);
        buffer.append("&");
        buffer.append("timestamp=");
        buffer.append(timestamp);
        String signature = md5(buffer.toString());
        Log.e("signature", signature);

        mRequest = HttpPrintIP.HttpRequest(HttpPrintIP.access_token, Consts.POST);
        mRequest.add("nonce_str", nonce_str);
        mRequest.add("app_id", app_id);
        mRequest.add("timestamp", timestamp);
        mRequest.add("sign", signature);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpPrintListener<PrintAccessTokenBean>(true, PrintAccessTokenBean.class) {
            @Override
            public void doWork(PrintAccessTokenBean bean) {
                String access_token = bean.access_token;
                PreferencesUtils.putString(mContext, SpParam.PRINT_ACCESS_TOKEN, access_token);
                httptPrinterStatus();
            }

            @Override
            public void doError(String code, String msg) {
                hideCustomProgress();
            }
        }, true, false);
    }

    /**
     * Sends the terminal code as JSON; the terminal_code returned by the service is the one the
     * order is created for.
     */
    private void httptPrinterStatus() {
        setCustomProgressMsg("正在上传打印信息，请稍等..");
        PrinterStatusBody body = new PrinterStatusBody();
        body.terminal_code = terminal_code;
        String json = new Gson().toJson(body);

        mRequest = HttpPrintIP.HttpRequestHeader(HttpPrintIP.get_printer_status + "?access_token=" + PreferencesUtils.getString(this.mContext, SpParam.PRINT_ACCESS_TOKEN), Consts.POST);
        mRequest.setDefineRequestBodyForJson(json);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpPrintListener<PrintStatuesBean>(true, PrintStatuesBean.class) {
            @Override
            public void doWork(PrintStatuesBean bean) {
                String code = bean.terminal_code;
                httptCreatePrintOrder(code);
            }

            @Override
            public void doError(String code, String msg) {
                hideCustomProgress();
            }
        }, true, false);
    }

    /**
     * Builds an order with a single detail entry that points at uploadUrl, with its other ids
     * passed as fixed strings. The print_order_id that comes back is handed to httpSendPrintJob.
     */
    private void httptCreatePrintOrder(String code) {
        setCustomProgressMsg("创建打印订单..");
        PrintCreatOrderBody body = new PrintCreatOrderBody();
        body.print_channel_id = "91";
        body.terminal_code = code;
        body.is_send_print_job = true;

        PrintCreatOrderBody.PrintOrderDetailListDTO dto = new PrintCreatOrderBody.PrintOrderDetailListDTO();
        dto.file_format_id = "12";
        dto.print_mode_id = "1";
        dto.media_type_id = "2";
        dto.copy_count = "1";
        dto.print_type_id = "110003";
        dto.borderless_type_id = "1";
        dto.print_file_url = uploadUrl;
        dto.print_size_id = "4";

        List<PrintCreatOrderBody.PrintOrderDetailListDTO> list = new ArrayList<>();
        list.add(dto);
        body.print_order_detail_list = list;

        String json = new Gson().toJson(body);
        Log.e(TAG, "httptCreatePrintOrder: " + json);

        mRequest = HttpPrintIP.HttpRequestHeader(HttpPrintIP.create_print_order + "?access_token=" + PreferencesUtils.getString(this.mContext, SpParam.PRINT_ACCESS_TOKEN), Consts.POST);
        mRequest.setDefineRequestBodyForJson(json);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpPrintListener<PrintCreatOrderBean>(true, PrintCreatOrderBean.class) {
            @Override
            public void doWork(PrintCreatOrderBean bean) {
                String print_order_id = bean.print_order_id;
                httpSendPrintJob(print_order_id);
            }

            @Override
            public void doError(String code, String msg) {
                hideCustomProgress();
            }
        }, true, false);
    }

    /**
     * On success it reports the print to the app backend and shows the success message. The
     * handler closes the dialog two seconds later, so the message stays readable.
     */
    private void httpSendPrintJob(String print_order_id) {
        setCustomProgressMsg("发送打印任务..");
        PrintSendBody body = new PrintSendBody();
        body.print_order_id = print_order_id;

        String json = new Gson().toJson(body);
        mRequest = HttpPrintIP.HttpRequestHeader(HttpPrintIP.send_print_job + "?access_token=" + PreferencesUtils.getString(mContext, SpParam.PRINT_ACCESS_TOKEN), Consts.POST);
        mRequest.setDefineRequestBodyForJson(json);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpPrintListener<PrintSendBean>(true, PrintSendBean.class) {
            @Override
            public void doWork(PrintSendBean bean) {
                httpPrintSuccess();
                handler.sendEmptyMessageDelayed(1, 2 * 1000);
                setCustomProgressMsg("发送成功");
            }

            @Override
            public void doError(String code, String msg) {
                hideCustomProgress();
            }
        }, true, false);
    }

    /**
     * Only message 1 is handled: it closes the progress dialog after the delay set by a successful
     * send.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideCustomProgress();
                    break;
            }
        }
    };
}

/*
 * Shows one model's cut patterns in a two-column grid. When a pattern is tapped, it checks the
 * connected device's board firmware before opening ModelCutActivity for that pattern. The model
 * data comes either from an "orderBean" extra or from a category_info request keyed by the "id"
 * extra, and setDetails fills the header image, the name and the shared mList. A tap stores the
 * pattern in infoBean and broadcasts a version query, and the EventBus handler later leads to
 * httpUpdateSystem, which compares the board list with DEVICE_VERSION and machineType. A differing
 * firmware is offered in a dialog, downloaded, and sent out as an UPDATE broadcast command.
 */
package com.selnolin.lensuncustomizpro.ui.activity.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.tools.ScreenUtils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.InfoBean;
import com.selnolin.lensuncustomizpro.bean.ModelDetailsBean;
import com.selnolin.lensuncustomizpro.bean.OrderListBean;
import com.selnolin.lensuncustomizpro.bean.SystemVersionBean;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.ModelDrawListAdapter;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.FileUtil;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import static com.selnolin.lensuncustomizpro.common.Consts.DEVICE_VERSION;
import static com.selnolin.lensuncustomizpro.common.Consts.POST;
import static com.selnolin.lensuncustomizpro.common.Consts.machineType;

public class ModelDrawListActivity extends BaseActivity {
    private static final String TAG = "ModelDrawListActivity";
    /**
     * Last category_info response payload; it is set only on the request path, never when an order
     * bean supplies the details.
     */
    private ModelDetailsBean.DataBean modelDetailsBean;
    /**
     * One Intent is reused for every command broadcast; each send overwrites the "cmd" extra,
     * while a "file" extra added by sendCmdCut stays on the object for later sends.
     */
    private Intent intentBroadcast;
    /**
     * Backing list handed to ModelDrawListAdapter in initApapter; setDetails refills this same
     * instance so the adapter sees the change.
     */
    private List<InfoBean> mList = new ArrayList<>();
    private ModelDrawListAdapter modelDrawListAdapter;
    private RecyclerView rclView;
    private ImageView ivModelImage;
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private ImageView ivScan;
    private ImageView ivLogo;
    private TextView tvVersion;
    private TextView tvType;
    private String id;
    private String name;
    private TextView tvModel;
    private Bundle bundle;
    /**
     * Pattern chosen by the last item tap; httpUpdateSystem reads it after the asynchronous
     * version round trip to build the ModelCutActivity bundle.
     */
    private InfoBean infoBean;
    /**
     * Non-null when the activity was opened with an "orderBean" extra, in which case no network
     * request is made for the details.
     */
    private OrderListBean.DataDTO.ListDTO orderBean;
    private String filePath;
    /**
     * Raw text from the last EVENT_GETFONT event, shown in tvVersion and in the update dialog; it
     * is cleared before each new board-type query over connector 2.
     */
    private String isHavemachineTypeString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_draw_list);
        // llBottom is inherited from BaseActivity; only its background is changed here.
        llBottom.setBackgroundResource(R.color.background);
    }

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        ivLogo = findViewById(R.id.iv_logo);
        tvVersion = findViewById(R.id.tv_version);
        tvType = findViewById(R.id.tv_type);
        tvModel = findViewById(R.id.tv_model);
        ivModelImage = findViewById(R.id.iv_model_image);
        rclView = findViewById(R.id.rcl_view);
    }

    @Override
    public void initData() {
        // Every command this class sends goes out under this one action.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
        initApapter();
        orderBean = (OrderListBean.DataDTO.ListDTO) getIntent().getSerializableExtra("orderBean");

        // Without an order bean, the id and name come from plain extras and the details are
        // fetched. With one, the id, name, image and info list are all read from the order and the
        // control layout is hidden.
        if (orderBean == null) {
            showControlLayout();
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
            httpRequestData();
        } else {
            hideControlLayout();
            id = orderBean.cid;
            name = orderBean.cname;

            setDetails(orderBean.category_info.phone_img, orderBean.category_info.info);
        }
    }

    /**
     * Requests the category details for id. The "type" parameter follows the stored connector: 0
     * or 1 send 1, 2 sends 2, and any other stored value leaves it at 0.
     */
    private void httpRequestData() {
        int L_type = 0;
        int connectWay = PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0);
        switch (connectWay) {
            case 0:
                L_type = 1;
                break;
            case 1:
                L_type = 1;
                break;
            case 2:
                L_type = 2;
                break;
        }
        mRequest = HttpConfig.noHttpRequest(HttpConfig.category_info, POST);
        mRequest.add("id", id);
        mRequest.add("type", L_type);
        // On success the response fills the header and grid through setDetails; doError is empty,
        // so a failed request leaves the grid as it was.
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<ModelDetailsBean>(true, ModelDetailsBean.class) {
            @Override
            public void doWork(ModelDetailsBean bean, String message) {
                modelDetailsBean = bean.getData();
                setDetails(modelDetailsBean.getPhone_img(), bean.getData().getInfo());

            }

            @Override
            public void doError(int what, String message) {

            }
        }, true, true);
    }

    /**
     * Fills the header image, the name and the grid. list must be non-null because it goes to
     * addAll; mList is cleared and refilled in place because the adapter keeps a reference to that
     * instance.
     */
    public void setDetails(String phone_img, List<InfoBean> list) {
        if (!TextUtils.isEmpty(phone_img)) {
            // With an image URL, the bitmap is fetched first only to learn its aspect ratio, then
            // loaded again into ivModelImage with placeholder and error images.
            Glide.with(mContext)
                    .asBitmap()
                    .load(phone_img)
                    .into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                  float w = resource.getWidth();
                                  float h = resource.getHeight();
                                  ViewGroup.LayoutParams layoutParams = ivModelImage.getLayoutParams();
                                  // Height is fixed at 140 dp and width keeps the bitmap's ratio:
                                  // a 1000 x 500 image with dip2px(140) = 280 px gives a width of
                                  // 2 * 280 = 560 px.
                                  layoutParams.height = ScreenUtils.dip2px(mContext, 140);
                                  layoutParams.width = (int) ((w / h) * ScreenUtils.dip2px(mContext, 140));
                                  ivModelImage.setLayoutParams(layoutParams);

                                  RequestOptions requestOptions = new RequestOptions();
                                  requestOptions.placeholder(R.mipmap.empty_image);
                                  requestOptions.error(R.mipmap.empty_image);
                                  requestOptions.dontAnimate();
                                  Glide.with(mContext)
                                          .asBitmap()
                                          .load(phone_img)
                                          .apply(requestOptions)
                                          .into(ivModelImage);
                              }
                          }
                    );

        } else {
            // Without an image URL, the fallback depends on the stored language, which defaults to
            // "1": "1" uses loadImageViewTransDraw1, "2" to "6" use loadImageViewTransDraw2, and
            // any other value loads nothing.
            String language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
            if (language.equals("1")) {
                GlideUtil.loadImageViewTransDraw1(mContext, phone_img, ivModelImage);
            } else if (language.equals("2")) {
                GlideUtil.loadImageViewTransDraw2(mContext, phone_img, ivModelImage);
            } else if (language.equals("3")) {
                GlideUtil.loadImageViewTransDraw2(mContext, phone_img, ivModelImage);
            } else if (language.equals("4")) {
                GlideUtil.loadImageViewTransDraw2(mContext, phone_img, ivModelImage);
            } else if (language.equals("5")) {
                GlideUtil.loadImageViewTransDraw2(mContext, phone_img, ivModelImage);
            } else if (language.equals("6")) {
                GlideUtil.loadImageViewTransDraw2(mContext, phone_img, ivModelImage);
            }
        }
        tvModel.setText(name);
        mList.clear();
        mList.addAll(list);
        modelDrawListAdapter.notifyDataSetChanged();
    }


    /**
     * Back closes the screen; the model icon only posts EVENT_TO_MODEL on the EventBus and does
     * nothing else here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));

                break;
        }
    }

    /**
     * Sends MSGDEVICEVERSION for connector 1, and for connector 2 only while BluetoothService is
     * running; connector 0 shows the no-connection toast and other values do nothing. Nothing
     * waits for a reply here; the next step is driven by the EVENT_REFRESH_VERSION handler.
     */
    private void updateVersion() {
        int connectWay = PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0);
        switch (connectWay) {
            case 0:
                ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                break;
            case 1:
                intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGDEVICEVERSION);
                mContext.sendBroadcast(intentBroadcast);
                break;

            case 2:
                if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }
                intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGDEVICEVERSION);
                mContext.sendBroadcast(intentBroadcast);
                break;
        }
    }

    /**
     * Acts only on connector 2 with BluetoothService running: it broadcasts MSGGETFONT and runs
     * httpUpdateSystem one second later. The delay gives an EVENT_GETFONT event time to set
     * machineType before the firmware entry is chosen. If none arrives, machineType stays 0 and
     * the result falls through to the no_file toast.
     */
    public void isMachineType() {

        if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0) == 2) {
            if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                return;
            }
            intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGGETFONT);
            mContext.sendBroadcast(intentBroadcast);
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              httpUpdateSystem();
                                          }
                                      }
                    , 1000);
        }


    }


    /**
     * Two-column grid bound to mList, with nested scrolling turned off.
     */
    private void initApapter() {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        rclView.setLayoutManager(gridLayoutManager);
        rclView.setNestedScrollingEnabled(false);
        modelDrawListAdapter = new ModelDrawListAdapter(mContext, R.layout.item_model_draw_list, mList);
        rclView.setAdapter(modelDrawListAdapter);

        modelDrawListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The tapped pattern is kept in infoBean so the version check, which finishes in a
                // later callback, knows which pattern to open.
                infoBean = mList.get(position);
                if (infoBean == null || TextUtils.isEmpty(infoBean.getFilm_name())) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.content_empty));
                    return;
                }


                // The default here is 2, so with no stored connector the Bluetooth service check
                // runs. Connector 0 or any other value makes the tap do nothing beyond the empty
                // check.
                int connectWay = PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 2);
                if (connectWay == 2) {
                    if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                        return;
                    } else {
                        Log.e(TAG, "DEVICE_VERSION: " + DEVICE_VERSION);
                        updateVersion();
                    }
                } else if (connectWay == 1) {
                    updateVersion();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    /**
     * Receives EventBus events on the main thread. EVENT_REFRESH_VERSION continues a version
     * check: connector 1 goes straight to httpUpdateSystem, while connector 2 waits 500 ms, resets
     * the board state, then asks for the board type through isMachineType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case EventCode.EVENT_REFRESH_VERSION:
                Log.e(TAG, "Event: " + DEVICE_VERSION);

                if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0) == 1) {
                    httpUpdateSystem();
                } else if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0) == 2) {
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // Reset so that a board type from an earlier query
                                                      // cannot survive if no EVENT_GETFONT follows.
                                                      machineType = 0;
                                                      isHavemachineTypeString = "";
                                                      isMachineType();
                                                  }
                                              }
                            , 500);
                }

                break;
            case EventCode.EVENT_GETFONT:
                // The payload must be a String. Substring checks run in the order 1, 2, 3, so "12"
                // becomes 1 and "23" becomes 2; text with none of these digits leaves machineType
                // unchanged.
                String machine = (String) event.getData();
                isHavemachineTypeString = machine;
                if (machine.contains("1")) {
                    machineType = 1;
                } else if (machine.contains("2")) {
                    machineType = 2;
                } else if (machine.contains("3")) {
                    machineType = 3;
                }
                break;
        }
    }

    /**
     * Fetches the board firmware list from index/board and decides what the tap leads to.
     * Connector 1 skips the firmware comparison and opens ModelCutActivity. Connector 2 compares
     * the matching entry with DEVICE_VERSION. Connector 0 only shows a toast.
     */
    private void httpUpdateSystem() {
        showCustomProgress();
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/board", POST);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<SystemVersionBean>(mContext, true, SystemVersionBean.class) {
                @Override
                public void doWork(SystemVersionBean bean, String message) {

                    List<SystemVersionBean.DataBean> data = bean.getData();
                    // A null or empty DEVICE_VERSION is replaced by "0", so the startsWith and
                    // equals calls below never run on null.
                    if (TextUtils.isEmpty(DEVICE_VERSION)) {
                        DEVICE_VERSION = "0";
                    }
                    String versionName = "";
                    String versionUrl = "";
                    int connectWay = PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0);
                    switch (connectWay) {
                        case 0:
                            ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                            break;
                        case 1:
                            hideCustomProgress();
                            if (infoBean == null || TextUtils.isEmpty(infoBean.getFilm_name())) {
                                ToastUtil.showToast(mContext, getResources().getString(R.string.content_empty));
                                return;
                            }
                            bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("name", name);
                            bundle.putSerializable("infoBean", infoBean);
                            startBundleActivity(ModelCutActivity.class, bundle);
                            break;

                        case 2:
                            String versionUrl1 = "";
                            String versionUrl2 = "";
                            String version2 = "";
                            String version3 = "";
                            String version4 = "";
                            String versionUrl4 = "";
                            // Collects one name and URL per server type; when several entries
                            // share a type, the last one wins. Type 2 serves machineType 1, type 3
                            // serves machineType 2, and type 4 serves machineType 3.
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getType() == 2) {
                                    version2 = data.get(i).getVersion_name();
                                    versionUrl2 = data.get(i).getVersion_url();
                                }
                                if (data.get(i).getType() == 3) {
                                    version3 = data.get(i).getVersion_name();
                                    versionUrl1 = data.get(i).getVersion_url();
                                }
                                if (data.get(i).getType() == 4) {
                                    version4 = data.get(i).getVersion_name();
                                    versionUrl4 = data.get(i).getVersion_url();
                                }

                            }


                            // pick the firmware entry that matches the reported board type
                            if (machineType == 1) {
                                // machineType 1 and 2 take the server entry only when the board
                                // version starts with "4" or "6" respectively. Otherwise
                                // versionName "1" with an empty URL leads to the no_file toast.
                                if (DEVICE_VERSION.startsWith("4")) {
                                    versionName = version2;
                                    versionUrl = versionUrl2;
                                } else {
                                    versionName = "1";
                                    versionUrl = "";
                                }
                            } else if (machineType == 2) {
                                if (DEVICE_VERSION.startsWith("6")) {
                                    versionName = version3;
                                    versionUrl = versionUrl1;
                                } else {
                                    versionName = "1";
                                    versionUrl = "";
                                }
                            } else if (machineType == 3) {
                                // machineType 3 always takes the type 4 entry, with no prefix
                                // check.
                                versionName = version4;
                                versionUrl = versionUrl4;
                            } else {
                                versionName = "1";
                                versionUrl = "";
                            }
                            // With versionName "2.1", DEVICE_VERSION "2.0" and board text "1", the
                            // label reads "2.1--2.0--1".
                            tvVersion.setText(versionName + "--" + DEVICE_VERSION + "--" + isHavemachineTypeString);
                            // An update is offered only when a URL exists and the names differ as
                            // exact strings. Equal names go straight to ModelCutActivity, and a
                            // missing URL shows no_file.
                            if (!TextUtils.isEmpty(versionUrl)) {
                                if (!versionName.equals(DEVICE_VERSION)) {
                                    Log.e("httpUpdateSystem", "versionName: " + versionName + "---DEVICE_VERSION: " + DEVICE_VERSION);
                                    String showInfoString = "\n" + getResources().getString(R.string.update_motherboard_version) + "\n" + versionName + "\n" + isHavemachineTypeString + "\n\n";
                                    // Copied into an effectively final local so the dialog
                                    // listener can capture it.
                                    String finalVersionUrl = versionUrl;
                                    new AlertView(showInfoString, null, getResources().getString(R.string.cancle),
                                            new String[]{getResources().getString(R.string.sure)},
                                            null,
                                            mContext,
                                            null,
                                            new OnItemClickListener() {
                                                @Override
                                                public void onItemClick(Object o, int position) {
                                                    // Position 0 is the single confirm button and starts
                                                    // the download; -1 is ignored, so cancelling only
                                                    // closes the dialog.
                                                    switch (position) {
                                                        case -1:
                                                            break;
                                                        case 0:
                                                            downFaceFiles(finalVersionUrl);
                                                            break;
                                                    }
                                                }
                                            }).show();

                                } else {
                                    // Same guard and launch as connector 1, reached when the board
                                    // already reports the listed version.
                                    hideCustomProgress();
                                    if (infoBean == null || TextUtils.isEmpty(infoBean.getFilm_name())) {
                                        ToastUtil.showToast(mContext, getResources().getString(R.string.content_empty));
                                        return;
                                    }
                                    bundle = new Bundle();
                                    bundle.putString("id", id);
                                    bundle.putString("name", name);
                                    bundle.putSerializable("infoBean", infoBean);
                                    startBundleActivity(ModelCutActivity.class, bundle);
                                }


                            } else {
                                ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                                hideCustomProgress();
                            }


                            break;
                    }


                }

                @Override
                public void onFinally(JSONObject jsonObject, String statusCode, boolean isFromCache) {
                    super.onFinally(jsonObject, statusCode, isFromCache);
                    // Hides the progress shown at the start of this method, which also covers the
                    // connector 0 branch that does not hide it itself.
                    hideCustomProgress();

                }


            }, true, false);
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the firmware to <external files dir>/lensun/<name><ext>, where the extension is
     * everything from the URL's last '.', so ".../board.thd" yields ".thd". The URL must contain a
     * '.', since lastIndexOf returns -1 otherwise and substring(-1) throws.
     */
    private void downFaceFiles(String finalVersionUrl) {
        String faceFileName = FileUtil.getFileName(finalVersionUrl);
        String faceExtFileName = finalVersionUrl.substring(finalVersionUrl.lastIndexOf("."));
        String faceFileUrls = getExternalFilesDir("").getAbsolutePath() + File.separator + "lensun" + File.separator + faceFileName + faceExtFileName;
        // setPath with false treats faceFileUrls as a file path, not a directory.
        FileDownloader.getImpl().create(finalVersionUrl)
                .setPath(faceFileUrls, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // Error and pause hide the progress indicator; the other callbacks besides
                        // completion only defer to the base class.
                        hideCustomProgress();
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        hideCustomProgress();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        if (task != null) {
                            try {
                                filePath = task.getPath();
                                // Only a file whose extension FileUtil reports as exactly "thd" or
                                // "THD" is sent to the board; anything else, such as "Thd" or
                                // "bin", shows file_type_error.
                                if (FileUtil.getExtensionName(filePath).equals("thd") || FileUtil.getExtensionName(filePath).equals("THD")) {
                                    updateSystem(filePath);

                                } else {
                                    ToastUtil.showToast(mContext, getResources().getString(R.string.file_type_error));
                                }


                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                }).start();


    }

    /**
     * Re-checks the stored connector before sending, because the download finishes asynchronously.
     * Connector 1 sends directly, connector 2 needs BluetoothService running, and connector 0
     * shows a toast.
     */
    private void updateSystem(String path) {

        int connectWay = PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0);
        switch (connectWay) {
            case 0:
                ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                break;
            case 1:
                sendCmdCut(path);
                break;
            case 2:
                if (!DeviceUtils.isServiceRunning(mContext, mContext.getPackageName() + ".bluetooth.BluetoothService")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }
                sendCmdCut(path);
                break;
        }
    }

    /**
     * Sends the UPDATE command with the local file path on the shared intent; the "file" extra
     * then stays on intentBroadcast for later commands.
     */
    public void sendCmdCut(String path) {
        intentBroadcast.putExtra("cmd", BluetoothService.Control.UPDATE);
        intentBroadcast.putExtra("file", path);
        mContext.sendBroadcast(intentBroadcast);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Hides any progress still showing so it does not outlive the activity.
        super.onDestroy();
        hideCustomProgress();
    }

}

/*
 * Lets the signed-in user view and edit a store profile: photo, name, country, city, address,
 * phone and two weekday-plus-hours ranges. On start, initData fetches the stored profile, and
 * setDetails fills the form, then checks the location service, asks for location permission and
 * starts network location updates. Each location fix is saved into lat/lng and reverse-geocoded on
 * a background task that overwrites the country and city fields. Pickers fill the day and hour
 * fields, and the gallery result sets img. Save validates the form and posts it with the
 * coordinates; on success the screen either opens the main screen or reloads the profile.
 */
package com.selnolin.lensuncustomizpro.ui.activity.order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.normal.GlideEngine;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmptyBean;
import com.selnolin.lensuncustomizpro.bean.StoreInfoBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.NetworkUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * State shared across methods: img and imgUrl decide whether a photo exists, lat/lng are filled by
 * the server or by location fixes and sent on save, and type picks what happens after a successful
 * save.
 */
public class MyStoreActivity extends BaseActivity {

    private static final String TAG = "MyStoreActivity";

    private ImageView ivImage;
    private TextView tvAccount;
    private EditText tvCompany;
    private EditText tvCountry;
    private EditText tvCity;
    private EditText tvAddress;
    private EditText tvTelephone;
    private TextView tvWeek1;
    private TextView tvWeek2;
    private TextView tvBusinessHours1;
    private TextView tvBusinessHours2;
    private TextView tvSave;
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private TextView tvTips;
    private TextView tvTips2;

    private LocationManager locationManager;
    /**
     * Read from the "type" extra with default 0; only the value 1 sends the user on to
     * MainActivity after a save, and any other value reloads this screen's data.
     */
    private int type;

    /**
     * Request code used for the location settings screen; onActivityResult matches it to re-run
     * the location check. It is also passed to the second NetworkUtil.isLocServiceEnable call.
     */
    private static final int LOCATION_SERVICCE = 1;
    /**
     * Start empty and are overwritten first by the server values in setDetails, then by each
     * location fix; save sends whatever they hold, so empty strings go out if neither source has
     * filled them.
     */
    private String lat = "", lng = "";

    private final int REQUEST_CHECK_SETTINGS = 2;

    /**
     * img holds the local compressed path of a newly picked photo and starts null; imgUrl holds
     * the server image address from setDetails. Save needs at least one of them, but only img is
     * uploaded as a file.
     */
    private String img, imgUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_store);
    }

    @Override
    public void initView() {
        hideControlLayout();
        ivImage = findViewById(R.id.iv_image);
        tvAccount = findViewById(R.id.tv_account);
        tvCompany = findViewById(R.id.tv_company);
        tvCountry = findViewById(R.id.tv_country);
        tvCity = findViewById(R.id.tv_city);
        tvAddress = findViewById(R.id.tv_address);
        tvTelephone = findViewById(R.id.tv_telephone);
        tvWeek1 = findViewById(R.id.tv_week1);
        tvWeek2 = findViewById(R.id.tv_week2);
        tvBusinessHours1 = findViewById(R.id.tv_business_hours1);
        tvBusinessHours2 = findViewById(R.id.tv_business_hours2);
        tvSave = findViewById(R.id.tv_save);
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        tvTips = findViewById(R.id.tv_tips);
        tvTips2 = findViewById(R.id.tv_tips2);
        // The location manager kept here is used by startGoogleLocation to register updates and by
        // onDestroy to remove them.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void initData() {
        // The activity itself is the click listener for every control; onClick dispatches on the
        // view id.
        ivBack.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvWeek1.setOnClickListener(this);
        tvWeek2.setOnClickListener(this);
        tvBusinessHours1.setOnClickListener(this);
        tvBusinessHours2.setOnClickListener(this);
        setTips();
        tvTips2.setText(getResources().getString(R.string.store_tips2));
        // Read before the first request so the save callback can branch on it; a launch without
        // the extra gets 0.
        type = getIntent().getIntExtra("type", 0);
        httpGetStoreInfo();
    }

    /**
     * Builds the tip as a coloured "* " followed by the tip text in a second colour. Each span
     * covers its whole string and is exclusive at both ends, so text appended later does not pick
     * up either colour.
     */
    private void setTips() {
        SpannableString spanString1 = new SpannableString("* ");
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#E40011"));
        spanString1.setSpan(span1, 0, spanString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spanString2 = new SpannableString(getResources().getString(R.string.b_store_tips));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#666666"));
        spanString2.setSpan(span2, 0, spanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder msp = new SpannableStringBuilder();
        msp.append(spanString1).append(spanString2);
        tvTips.setText(msp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Week1 and Hours1 together make business_time, and Week2 and Hours2 make week_time;
            // each pair is joined with a space on save and split on that space in setDetails.
            case R.id.tv_week1:
                initOptionPicker(tvWeek1);
                break;
            case R.id.tv_week2:
                initOptionPicker(tvWeek2);
                break;
            case R.id.tv_business_hours1:
                initCustomerPicker(tvBusinessHours1);
                break;
            case R.id.tv_business_hours2:
                initCustomerPicker(tvBusinessHours2);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_image:
                initPhotoPickerSingle();
                break;
            case R.id.tv_save:
                httpUpdateStoreInfo();
                break;
        }
    }

    //选择营业日
    private void initOptionPicker(final TextView textView) {
        // Two-column day picker whose result is written as "start-end" into the given field.
        final List<String> list = new ArrayList<>();
        list.add("Mon");
        list.add("Tues");
        list.add("Wed");
        list.add("Thur");
        list.add("Fri");
        list.add("Sat");
        list.add("Sun");
        final List<String> options1Items = new ArrayList<String>();
        options1Items.addAll(list);

        // The same seven-day list is added once for every first-column day, so every start day
        // offers all seven end days, including days before it. For example, options1 0 and option2
        // 4 give "Mon-Fri".
        final List<List<String>> options2Items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            options2Items.add(list);
        }

        OptionsPickerView par = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String text = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                textView.setText(text);
            }
        }).setDividerColor(getResources().getColor(R.color.divider))
                .setTextColorCenter(getResources().getColor(R.color.black))
                .setContentTextSize(16)
                .setSubmitColor(getResources().getColor(R.color.theme))
                .setSubCalSize(16)
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleColor(getResources().getColor(R.color.black))
                .setCancelColor(getResources().getColor(R.color.text_333))
                .setTextColorOut(getResources().getColor(R.color.text_999))
                .setLineSpacingMultiplier(2.5f)
                .isShowTopLayout(true)
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTopLeftString(getResources().getString(R.string.b_store_open))
                .setTopRightString(getResources().getString(R.string.b_store_close))
                .build();
        // setPicker takes linked data: the second column shows options2Items.get(first column
        // index), which here is always the full week.
        par.setPicker(options1Items, options2Items);
        par.show();
    }

    // 大图模式 单张图片选择
    private void initPhotoPickerSingle() {
        // Opens the gallery in single-select mode with a camera button, a 3:2 crop and
        // compression. The chosen file comes back through onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(MyStoreActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_them_style)//自定义相册主题
                .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)//多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .imageFormat(".png")// 拍照保存图片格式后缀
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)// 预览图片 是否增加列表动画
                .withAspectRatio(3, 2)// 裁剪比例
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音 true or false
                .recordVideoSecond(10)//录制视频秒数
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read. A RESULT_OK result with null data returns before the
        // location check below, whatever the request code.
        if (resultCode == RESULT_OK) {
            if (null == data) {
                return;
            }
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
                if (mSelectList.size() <= 0) {
                    return;
                }
                // Uses the compressed path because compress(true) is set; in single mode the list
                // holds one item, so the last entry is the chosen one. The preview updates now,
                // but nothing is uploaded until save.
                img = mSelectList.get(mSelectList.size() - 1).getCompressPath();
                GlideUtil.loadImageViewTrans(mContext, img, ivImage);
            }
        }
        // Runs on return from the location settings screen whatever the result code, except the
        // RESULT_OK-with-null-data case above. If the service is still off, the prompt is shown
        // again.
        if (requestCode == LOCATION_SERVICCE) {
            checkLocationServiceOpen();
        }
    }

    //商家信息更新
    private void httpUpdateStoreInfo() {
        // Fields are read and trimmed before validation. Checks run in a fixed order, and the
        // first failing check shows its toast and returns without sending anything.
        String storeName = tvCompany.getText().toString().trim();
        String country = tvCountry.getText().toString().trim();
        String city = tvCity.getText().toString().trim();
        String address = tvAddress.getText().toString().trim();
        String phone = tvTelephone.getText().toString().trim();
        // Day and hours are joined with a single space, e.g. "Mon-Fri" and "09:00-18:00" give
        // "Mon-Fri 09:00-18:00", which setDetails splits back apart. The picker values contain no
        // spaces, so the split recovers both parts.
        String businessTime = tvWeek1.getText().toString() + " " + tvBusinessHours1.getText().toString();
        String weekTime = tvWeek2.getText().toString() + " " + tvBusinessHours2.getText().toString();
        // An existing server photo satisfies this check, so a profile can be re-saved without
        // picking a new image.
        if (TextUtils.isEmpty(img) && TextUtils.isEmpty(imgUrl)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_photo_please));
            return;
        }
        if (TextUtils.isEmpty(storeName)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_company_please));
            return;
        }
        if (TextUtils.isEmpty(country)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_contry_please));
            return;
        }

        if (TextUtils.isEmpty(city)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_city_please));
            return;
        }

        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_address_please));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_phone_please));
            return;
        }
        // The weekday and hours checks test the raw text views, not the joined strings, because
        // the joined strings always contain the space and are never empty.
        if (TextUtils.isEmpty(tvWeek1.getText().toString()) || TextUtils.isEmpty(tvWeek2.getText().toString())) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_day_please));
            return;
        }
        if (TextUtils.isEmpty(tvBusinessHours1.getText().toString()) || TextUtils.isEmpty(tvBusinessHours2.getText().toString())) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.b_store_hours_please));
            return;
        }


        // Builds a fresh request on the shared mRequest each time, so the profile reload that
        // follows a save replaces it.
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/update_store_info", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));//用户id
        mRequest.add("store_name", storeName);//小店名称
        mRequest.add("address", address);//地址
        mRequest.add("phone", phone);//电话
        mRequest.add("business_time", businessTime);//营业时间
        mRequest.add("week_time", weekTime);//营业周期
        // The logo is attached as a multipart file only when a new photo was picked; with just
        // imgUrl, no img field is sent.
        if (!TextUtils.isEmpty(img)) {
            mRequest.add("img", new FileBinary(new File(img)));//logo
        }
        mRequest.add("lng", lng);//经度
        mRequest.add("lat", lat);//纬度
        mRequest.add("country", country);//国家
        mRequest.add("city", city);//城市
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmptyBean>(mContext, true, EmptyBean.class) {
            @Override
            public void doWork(EmptyBean emptyBean, String code) {
                // Only code "1" is handled here; any other code leaves the form unchanged.
                if (TextUtils.equals("1", code)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                    // With type 1, success starts MainActivity, removes LoginActivity from the
                    // activity stack and closes this screen. Otherwise the profile is fetched
                    // again so the form shows the saved values.
                    if (type == 1) {
                        startActivity(MainActivity.class);
                        ActivityStack.getScreenManager().popOneActivity(LoginActivity.class);
                        finish();
                    } else {
                        httpGetStoreInfo();
                    }
                }
            }

            @Override
            public void onFinally(JSONObject object, String code, boolean ok) {
                // 完毕
                super.onFinally(object, code, ok);
            }
        }, true, true);
    }

    //商家信息
    private void httpGetStoreInfo() {
        // Posts only the stored user id; on code "1" the returned data fills the form through
        // setDetails.
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/get_store_info", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<StoreInfoBean>(mContext, true, StoreInfoBean.class) {
            @Override
            public void doWork(StoreInfoBean storeInfoBean, String code) {
                if (TextUtils.equals("1", code)) {

                    setDetails(storeInfoBean.data);
                }
            }

            @Override
            public void onFinally(JSONObject object, String code, boolean ok) {
                // 完毕
                super.onFinally(object, code, ok);
            }
        }, true, true);
    }

    /**
     * Fills the form from server data. Setting imgUrl lets save pass the photo check without a new
     * pick.
     */
    public void setDetails(StoreInfoBean.DataDTO dataDTO) {
        imgUrl = dataDTO.img;
        GlideUtil.loadImageViewTrans(mContext, dataDTO.img, ivImage);
        // The account label comes from local preferences, not from the server response, and
        // defaults to an empty string.
        tvAccount.setText(PreferencesUtils.getString(mContext, SpParam.USER_NAME, ""));
        tvCompany.setText(dataDTO.store_name);
        tvAddress.setText(dataDTO.address);
        tvTelephone.setText(dataDTO.phone);
        //设置星期
        if (!TextUtils.isEmpty(dataDTO.business_time)) {
            // Splits "Mon-Fri 09:00-18:00" into the day range "Mon-Fri" and the hours
            // "09:00-18:00". With no space, the whole value goes into the hours field and the day
            // field keeps its text. Any parts after the second are dropped.
            String[] businessTime = dataDTO.business_time.split(" ");
            if (businessTime.length > 1) {
                tvWeek1.setText(businessTime[0]);
                tvBusinessHours1.setText(businessTime[1]);
            } else {
                tvBusinessHours1.setText(dataDTO.business_time);
            }
        }

        // Same split rule as business_time, applied to the second day and hours pair.
        if (!TextUtils.isEmpty(dataDTO.week_time)) {
            String[] weekTime = dataDTO.week_time.split(" ");
            if (weekTime.length > 1) {
                tvWeek2.setText(weekTime[0]);
                tvBusinessHours2.setText(weekTime[1]);
            } else {
                tvBusinessHours2.setText(dataDTO.week_time);
            }
        }
        tvCountry.setText(dataDTO.country);
        tvCity.setText(dataDTO.city);
        // Server coordinates replace the current ones; a later location fix overwrites them again
        // before the next save.
        lat = dataDTO.lat;
        lng = dataDTO.lng;

        // Runs on every successful load, including the reload after each save, so the location
        // prompt or update can happen more than once per visit.
        checkLocationServiceOpen();
    }

    private void checkLocationServiceOpen() {
        // Location starts only when both NetworkUtil checks pass; otherwise a dialog offers to
        // open the system location settings.
        if (NetworkUtil.isLocServiceEnable(mContext) && NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {
            initLoaction();
        } else {
            String desc = getResources().getString(R.string.open_location_service);
            new AlertView(null, "\n" + desc, getResources().getString(R.string.cancel),
                    new String[]{getResources().getString(R.string.open)},
                    null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is the single "open" button. It opens the location source
                    // settings for a result, so onActivityResult can re-run this check when the
                    // user comes back.
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, LOCATION_SERVICCE);
                    }
                }
            }).show();
        }
    }

    public void initLoaction() {
        // Requests the location permission group. Both the granted and denied branches call
        // startGoogleLocation, which returns at once unless fine or coarse location is granted, so
        // a denial ends there.
        AndPermission.with(this).runtime().permission(Permission.Group.LOCATION).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.e("initLoaction", "onAction: 开始定位");
                startGoogleLocation();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.e("initLoaction", "onAction: 定位失败");
                startGoogleLocation();
            }
        }).start();
    }

    /**
     * Reverse-geocodes one location off the main thread. The background step returns the first
     * matching address, or null for a null location, no match or an IOException. Only a non-null
     * result changes the form.
     */
    public class GeocodeAddressTask extends AsyncTask<Location, Void, Address> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Address doInBackground(Location... params) {
            if (params[0] != null)
            {
                // use the Geocoder to get the address
                Geocoder geocoder = new Geocoder(mContext);
                try {
                    // Asks for at most one address, so list.get(0) is the only candidate.
                    List<Address> list = geocoder.getFromLocation(params[0].getLatitude(),
                            params[0].getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    } // else, no addresses were found

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address result) {
            if (null != result) {
                String message = "经度：" + result.getLongitude() + "\n";
                message += "纬度：" + result.getLatitude() + "\n";
                message += "国家代码：" + result.getCountryCode() + "\n";
                message += "国家：" + result.getCountryName() + "\n";
                message += "省：" + result.getAdminArea() + "\n";
                message += "城市：" + result.getLocality() + "\n";
                message += "名称：" + result.getAddressLine(1) + "\n";
                message += "街道：" + result.getAddressLine(0);
                // onPostExecute runs on the main thread, so the views can be written here; these
                // values replace any country and city already shown, including ones typed by the
                // user.
                tvCountry.setText(result.getCountryName());
                tvCity.setText(result.getLocality());
            }
        }
    }

    public void startGoogleLocation() {
        // Returns unless at least one of fine or coarse location has been granted, since
        // requestLocationUpdates needs one of them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // 服务执行
        String privider;
        // Uses only the network provider; GPS is never requested.
        privider = LocationManager.NETWORK_PROVIDER;
        Log.e("位置", "开始定位" + privider);
        // The minimum time between updates is Integer.MAX_VALUE milliseconds and the minimum
        // distance is 0. The listener stays registered until onDestroy removes it.
        locationManager.requestLocationUpdates(privider, Integer.MAX_VALUE, 0, mLocationListener);
    }

    /**
     * Each fix stores latitude and longitude as decimal strings for the next save, then starts
     * geocoding to fill country and city.
     */
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            location.getAccuracy();// 精度
            lat = String.valueOf(location.getLatitude());// 纬度
            lng = String.valueOf(location.getLongitude());// 经度
            getAddress(location);
        }

        @Override
        public void onProviderDisabled(String provider) {// Provider被disable时触发此函数，比如GPS被关闭
        }

        @Override
        public void onProviderEnabled(String provider) {// Provider被enable时触发此函数，比如GPS被打开
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        }
    };

    private void getAddress(Location location) {
        // A new task is created for each location because an AsyncTask instance can be executed
        // only once.
        new GeocodeAddressTask().execute(location);
    }

    //选择营业时间
    private void initCustomerPicker(final TextView textView) {
        final List<String> list = new ArrayList<>();
        // Builds 48 half-hour slots from 00:00 to 23:30 (i runs 0 to 23, two entries per hour). An
        // index maps to a time as index/2 hours plus 30 minutes when the index is odd, so index 18
        // is 09:00.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list.add("0" + i + ":00");
                list.add("0" + i + ":30");
            } else {
                list.add(i + ":00");
                list.add(i + ":30");
            }
        }
        // The two columns are separate copies of the same 48 slots and are not linked, so any
        // start and end can be chosen, including an end earlier than the start.
        final List<String> options1Items = new ArrayList<>();
        options1Items.addAll(list);
        final List<String> options2Items = new ArrayList<>();
        options2Items.addAll(list);
        OptionsPickerView par = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Each column index reads its own list. For example, options1 18 and option2 36
                // give "09:00-18:00".
                String text = options1Items.get(options1) + "-" + options2Items.get(option2);
                textView.setText(text);
            }
        }).setDividerColor(getResources().getColor(R.color.divider))
                .setTextColorCenter(getResources().getColor(R.color.black))
                .setContentTextSize(16)
                .setSubmitColor(getResources().getColor(R.color.theme))
                .setSubCalSize(16)
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleColor(getResources().getColor(R.color.black))
                .setCancelColor(getResources().getColor(R.color.text_333))
                .setTextColorOut(getResources().getColor(R.color.text_999))
                .setLineSpacingMultiplier(2.5f)
                .isShowTopLayout(true)
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTopLeftString(getResources().getString(R.string.b_store_open_hours))
                .setTopRightString(getResources().getString(R.string.b_store_close_hours))
                .build();
        // setNPicker takes non-linked columns; the null third list leaves only two columns.
        par.setNPicker(options1Items, options2Items, null);
        // Preselects 09:00 as the opening time and 18:00 as the closing time.
        par.setSelectOptions(18, 36);
        par.show();
    }

    @Override
    protected void onDestroy() {
        // Updates are removed while locationManager is still set and before super.onDestroy, so
        // the listener gets no more fixes for this activity once it is destroyed.
        locationManager.removeUpdates(mLocationListener);
        locationManager = null;
        super.onDestroy();
    }
}

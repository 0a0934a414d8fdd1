/*
 * Shows one design passed in the launch extras and lets the user rotate, mirror and size its
 * preview, then drives a cut of that design on a connected device. Confirming a cut sends commands
 * to BluetoothService as broadcasts on one shared Intent. Replies come back as
 * "android.intent.action.bluetooth" broadcasts and as EventBus events: event 17 downloads the
 * design, which is transformed with the same rotate and mirror flags and sent as a cut command. A
 * reported success posts a cut record and refreshes the remaining count. The stored CONNECTOR
 * preference picks the branch at nearly every step, and device numbers travel through static
 * Consts fields. Location runs on the side: a geocoded address is saved to preferences, and the
 * cut record later reads it from there.
 */
package com.selnolin.lensuncustomizpro.ui.activity.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmptyBean;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.InfoBean;
import com.selnolin.lensuncustomizpro.bean.ModelSurplusNumberBean;
import com.selnolin.lensuncustomizpro.bean.PrintNumBean;
import com.selnolin.lensuncustomizpro.bean.UserInfo;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.PopupviewSizeModel;
import com.selnolin.lensuncustomizpro.dialog.QiemoDialog;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.FileUtil;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.HandleMirrorFileUtil;
import com.selnolin.lensuncustomizpro.utils.NetworkUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The rotate and mirror flags below drive two things: imageMirrorUpdate uses them for the
 * on-screen preview, and cutFile passes them to HandleMirrorFileUtil when it builds the file that
 * is sent for cutting.
 */
public class ModelCutActivity extends BaseActivity {

    private static final String TAG = "ModelCutActivity";

    private LinearLayout llTitleBg;
    private ImageView ivBack, ivModel, ivScan, ivLogo;
    private TextView tvNumber, tvNumber2, tvInfo, tvCount, tvCountTips, tvSure, tvXMirror, tvYMirror, tvRotate;
    private TextView tvSize, tvModel, tvDesign;

    /**
     * One Intent is reused for every command broadcast. putExtra only overwrites keys, so a "file"
     * or "bluetoothDevice" extra set by an earlier command stays attached to every later
     * broadcast.
     */
    private Intent intentBroadcast;
    /**
     * Created and registered the first time onResume runs, and unregistered in onDestroy.
     */
    private MyReceiver receiver;

    private InfoBean infoBean;
    private String id, name, order_no;
    private LocationManager locationManager;
    /**
     * The location listener fills these, but httpCutRecord overwrites them from preferences before
     * it sends them.
     */
    private String lng = "", lat = "";
    private String city = "", address = "";
    /**
     * Request code that onActivityResult checks, kept distinct from LOCATION_SERVICCE (1).
     */
    private final int REQUEST_CHECK_SETTINGS = 0x2;
    /**
     * Request code for the system location settings screen. It is also passed as the second
     * argument to NetworkUtil.isLocServiceEnable.
     */
    private static final int LOCATION_SERVICCE = 1;

    private ImageView ivDraw;

    /**
     * Time in milliseconds of the last cut success that was accepted. Further success reports
     * within 2000 ms of it are ignored. Its start value of 0 means the first report is always
     * accepted.
     */
    long time = 0;

    private boolean isMirrorX = false;
    private boolean isMirrorY = false;
    private boolean isHideXMirror;
    private boolean isRotate = false;
    private boolean isPad;
    private boolean isCneter = false;
    /**
     * The popup is built lazily on the first tap of the size button, together with its size list,
     * and then reused.
     */
    private PopupviewSizeModel popupviewModelSize;
    private List<String> listStringSize = new ArrayList<>();
    /**
     * Stays empty until a size is picked from the popup. In connector mode 2 the confirm button
     * refuses to cut while it is empty, except for 360 and test designs.
     */
    private String stringSize = "";
    /**
     * Counter for the cut-record log text. It goes up by one on each httpCutRecord call.
     */
    private int logIndex = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_model_cut );
    }

    @Override
    public boolean isRestricted() {
        return true;
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById( R.id.ll_title_bg );
        ivBack = (ImageView) findViewById( R.id.iv_back );
        ivModel = (ImageView) findViewById( R.id.iv_model );
        ivScan = (ImageView) findViewById( R.id.iv_scan );
        ivLogo = (ImageView) findViewById( R.id.iv_logo );
        tvNumber = (TextView) findViewById( R.id.tv_number );
        tvNumber2 = (TextView) findViewById( R.id.tv_number2 );
        tvInfo = (TextView) findViewById( R.id.tv_info );
        tvCount = (TextView) findViewById( R.id.tv_count );
        tvCountTips = (TextView) findViewById( R.id.tv_count_tips );
        ivDraw = (ImageView) findViewById( R.id.iv_draw );
        tvSure = (TextView) findViewById( R.id.tv_sure );
        tvXMirror = (TextView) findViewById( R.id.tv_x_mirror );
        tvYMirror = (TextView) findViewById( R.id.tv_y_mirror );
        tvRotate = (TextView) findViewById( R.id.tv_rotate );
        tvSize = (TextView) findViewById( R.id.tv_size );
        tvModel = (TextView) findViewById( R.id.tv_model );
        tvDesign = (TextView) findViewById( R.id.tv_design );
    }

    /**
     * Relies on initView having bound the views first. Wires the click listeners, reads the launch
     * extras and hides controls based on the design name and the connector mode. It finishes by
     * starting the location check.
     */
    @Override
    public void initData() {
        intentBroadcast = new Intent();
        intentBroadcast.setAction( "android.intent.action.cmd" );

        ivBack.setOnClickListener( this );
        ivModel.setOnClickListener( this );
        tvCountTips.setOnClickListener( this );
        tvSure.setOnClickListener( this );
        tvXMirror.setOnClickListener( this );
        tvYMirror.setOnClickListener( this );
        tvRotate.setOnClickListener( this );
        tvSize.setOnClickListener( this );

        // The launch extras must contain a non-null infoBean whose film name is non-null, because
        // both are dereferenced straight away. id, name and order_no may be missing: order_no ==
        // null selects the surplus-count flow instead of the print-count flow.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString( "id" );
        name = bundle.getString( "name" );
        infoBean = (InfoBean) bundle.getSerializable( "infoBean" );
        order_no = bundle.getString( "order_no" );

        tvModel.setText( name );
        tvDesign.setText( infoBean.getFilm_name() );
        tvInfo.setText( getResources().getString( R.string.model_cut_count_hite ) );
        tvNumber.setText( Consts.DEVICE_LOCAL_NUMBER );
        tvNumber2.setText( Consts.DEVICE_BACK_NUMBER );
        GlideUtil.loadImageViewTrans( mContext, infoBean.getImg(), ivDraw );

        // Example: a film name "Phone 360" does not start with "200*200", so all four transform
        // controls are hidden. "200*200 360" keeps them visible here.
        if (infoBean.getFilm_name().contains( "360" ) && !infoBean.getFilm_name().startsWith( "200*200" )) {
            isHideXMirror = true;
            tvXMirror.setVisibility( View.GONE );
            tvYMirror.setVisibility( View.GONE );
            tvRotate.setVisibility( View.GONE );
            tvSize.setVisibility( View.GONE );
        }

        if (infoBean.getFilm_name().contains( "test" )) {
            isHideXMirror = true;
            tvXMirror.setVisibility( View.GONE );
            tvYMirror.setVisibility( View.GONE );
            tvRotate.setVisibility( View.GONE );
            tvSize.setVisibility( View.GONE );
        }

        // Example: "Tab M" ends in M, so it counts as a pad. "Cover 360" counts as a pad because
        // it contains 360. "Cover" does not. isPad also selects the fallback size lists and, in
        // mode 1, the rotation rule.
        if (infoBean.getFilm_name().endsWith( "S" ) ||
                infoBean.getFilm_name().endsWith( "M" ) ||
                infoBean.getFilm_name().endsWith( "L" ) ||
                infoBean.getFilm_name().contains( "360" )) {
            isPad = true;
        } else {
            isPad = false;
        }

        // On a pad both mirror buttons are hidden. Otherwise only the Y mirror is hidden, which
        // leaves X mirror as the only mirror control.
        if (isPad) {
            isHideXMirror = true;
            tvXMirror.setVisibility( View.GONE );
            tvYMirror.setVisibility( View.GONE );
        } else {
            tvYMirror.setVisibility( View.GONE );
        }

        // Connector mode 1 hides the X mirror and size buttons whatever the design is.
        if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 1) {
            tvXMirror.setVisibility( View.GONE );
            isHideXMirror = true;
            tvSize.setVisibility( View.GONE );
        }

        //初始化地理位置
        locationManager = (LocationManager) mContext.getSystemService( LOCATION_SERVICE );
        checkLocationServiceOpen();

    }

    /**
     * Both location checks must pass before the location request starts. Otherwise an alert offers
     * the system location settings. The result returns through onActivityResult with
     * LOCATION_SERVICCE, which checks again and starts location only if the service is now on.
     * Choosing cancel leaves location off for this screen.
     */
    private void checkLocationServiceOpen() {
        if (NetworkUtil.isLocServiceEnable( mContext ) && NetworkUtil.isLocServiceEnable( mContext, LOCATION_SERVICCE )) {
            initLoaction();
        } else { // 定位服务未开启时提醒弹窗
            String content = "\n" + getResources().getString( R.string.open_location_service );
            AlertView alertView = new AlertView( null, content, getResources().getString( R.string.cancel ), new String[]{getResources().getString( R.string.open )}, null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick( Object o, int position ) {
                    // Only position 0, the single "open" button, acts. Any other position closes
                    // the alert with no further step.
                    if (position == 0) { // 开启定位服务
                        Intent intent = new Intent();
                        intent.setAction( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivityForResult( intent, LOCATION_SERVICCE );
                    }
                }
            } );
            alertView.show();
        }
    }

    //申请定位权限后开始定位
    public void initLoaction() {
        // The granted and the denied callbacks both call startGoogleLocation. That method checks
        // the permission again and returns early when it is missing, so a denial ends there.
        AndPermission.with( this )
                .runtime()
                .permission( Permission.Group.LOCATION )
                .onGranted( new Action<List<String>>() {
                    @Override
                    public void onAction( List<String> data ) {
                        Log.e( "initLoaction", "onAction: 开始定位" );
                        startGoogleLocation();
                    }
                } )
                .onDenied( new Action<List<String>>() {
                    @Override
                    public void onAction( List<String> data ) {
                        Log.e( "initLoaction", "onAction: 定位失败" );
                        startGoogleLocation();
                    }
                } )
                .start();

    }

    /**
     * Returns only when both fine and coarse location are missing, so either one is enough. The
     * network provider is asked with a minimum interval of Integer.MAX_VALUE milliseconds and
     * distance 0, so after the first fix further updates are throttled to that interval. Updates
     * are removed in onDestroy.
     */
    @SuppressLint("MissingPermission")
    public void startGoogleLocation() {
        //检查定位权限
        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //通过网络定位请求位置更新
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, Integer.MAX_VALUE, 0, (LocationListener) mLocationListener );

    }

    /**
     * Each fix stores the coordinates as strings and makes a first guess at CONTRY_SHORT_NAME from
     * a coordinate box. It then starts an asynchronous geocode, whose result may overwrite that
     * guess with the real country code.
     */
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged( Location location ) {
            //更新当前设备的位置信息
            location.getAccuracy();
            lat = String.valueOf( location.getLatitude() ); //纬度
            lng = String.valueOf( location.getLongitude() );//经度

            Log.d( "位置", "经度" + lat + "纬度" + lng );

            // The box is latitude 4 to 53 and longitude 73 to 135, inclusive. Example: 30, 120
            // sets "CN"; 40, -74 sets an empty string.
            if (location.getLatitude() >= 4 && location.getLatitude() <= 53 && location.getLongitude() >= 73 && location.getLongitude() <= 135) {
                Consts.CONTRY_SHORT_NAME = "CN";
            } else {
                Consts.CONTRY_SHORT_NAME = "";
            }
            getAddress( location );

        }

        @Override
        public void onStatusChanged( String provider, int status, Bundle extras ) {
        }

        @Override
        public void onProviderEnabled( String provider ) {

        }

        @Override
        public void onProviderDisabled( String provider ) {

        }
    };


    /**
     * Click dispatch for the views registered in initData. The three toggle buttons flip a flag,
     * swap their background to show the state and reapply all transforms to the preview.
     */
    @Override
    public void onClick( View view ) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.iv_model: {
                // Posts event code 1 on the default EventBus. onEventMessage in this class has no
                // case for it.
                EventBus.getDefault().post( new Event<>( 1 ) );
            }
            break;
            case R.id.tv_count_tips: {
                toModelUseEndActivity();
            }
            break;
            case R.id.tv_rotate: {
                if (isRotate) {
                    isRotate = false;
                    tvRotate.setBackgroundResource( R.drawable.anniu10 );
                } else {
                    isRotate = true;
                    tvRotate.setBackgroundResource( R.drawable.anniu11 );
                }
                imageMirrorUpdate();
            }
            break;
            case R.id.tv_size: {
                showSizePopup();
            }
            break;
            case R.id.tv_sure: {

                // A size must be picked before cutting only in connector mode 2, and only for
                // designs whose name contains neither "360" nor "test". Every other case goes
                // straight to cutStatues.
                if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 2 &&
                        !infoBean.getFilm_name().contains( "360" ) &&
                        !infoBean.getFilm_name().contains( "test" ) &&
                        TextUtils.isEmpty( stringSize )) {
                    ToastUtil.showToast( mContext, getResources().getString( R.string.cut_please_size ) );
                    return;
                }
                cutStatues();
            }
            break;
            // The X mirror button's background also stores state: a size pick in showSizePopup
            // reads the drawable back to rebuild isMirrorX. This background must therefore always
            // match isMirrorX.
            case R.id.tv_x_mirror: {
                if (isMirrorX) {
                    isMirrorX = false;
                    tvXMirror.setBackgroundResource( R.mipmap.mirror_x );
                } else {
                    isMirrorX = true;
                    tvXMirror.setBackgroundResource( R.mipmap.mirror_x_se );
                }
                imageMirrorUpdate();
            }
            break;
            case R.id.tv_y_mirror: {
                if (isMirrorY) {
                    isMirrorY = false;
                    tvYMirror.setBackgroundResource( R.drawable.anniu10 );
                } else {
                    isMirrorY = true;
                    tvYMirror.setBackgroundResource( R.drawable.anniu11 );
                }
                imageMirrorUpdate();
            }
            break;
            default: {

            }
        }
    }

    //镜像
    public void imageMirrorUpdate() {
        if (isRotate) {
            ivDraw.setRotation( -90f );
        } else {
            ivDraw.setRotation( 0f );
        }
        if (isMirrorX) {
            ivDraw.setRotationY( 180 );
        } else {
            ivDraw.setRotationY( 0 );
        }
        if (isMirrorY) {
            ivDraw.setRotationX( 180 );
        } else {
            ivDraw.setRotationX( 0 );
        }
    }

    /**
     * The size list is built only when the popup is first created: the server-provided bind sizes
     * come first. Later opens reuse the same list and listener, so changes to infoBean or the
     * connector mode after the first open do not show. getBind_size() must be non-null.
     */
    private void showSizePopup() {
        if (popupviewModelSize == null) {
            listStringSize = new ArrayList<>();
            if (infoBean.getBind_size().size() > 0) {
                listStringSize.addAll( infoBean.getBind_size() );
            }
            // Fallback lists, used only when the design has no bind sizes. They depend on the
            // connector mode and on isPad. With any other connector value the list stays empty.
            if (listStringSize.size() <= 0) {
                if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 2) {
                    if (isPad) {
                        listStringSize.add( "225x165" );
                        listStringSize.add( "190x285" );
                        listStringSize.add( "225x330" );
                        listStringSize.add( "200x300" );
                        listStringSize.add( "239x340" );
                    } else {
                        listStringSize.add( "183x90" );
                        listStringSize.add( "183x110" );
                        listStringSize.add( "200x150" );
                    }
                } else if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 1) {
                    if (isPad) {
                        // Pad designs whose name contains "Back Skin" get two extra sizes,
                        // "300x200" and "340x239".
                        if (infoBean.getFilm_name().contains( "Back Skin" )) {
                            listStringSize.add( "230x150" );
                            listStringSize.add( "270x200" );
                            listStringSize.add( "300x200" );
                            listStringSize.add( "330x225" );
                            listStringSize.add( "340x239" );
                        } else {
                            listStringSize.add( "230x150" );
                            listStringSize.add( "270x200" );
                            listStringSize.add( "330x225" );
                        }
                    } else {
                        listStringSize.add( "183x90" );
                        listStringSize.add( "183x110" );
                        listStringSize.add( "200x150" );
                    }
                }
            }
            popupviewModelSize = new PopupviewSizeModel( mContext );
            popupviewModelSize.setPopuWindowListener( new PopupviewSizeModel.IPopuWindowListener() {
                @Override
                public void onItemClick( int position ) {
                    // Picking a size also sets rotation. In mode 2, rotation is on only for
                    // "225x165" or "230x150". In mode 1, it is on for every pad design and off
                    // otherwise. Example: mode 2 with "190x285" gives isRotate false.
                    stringSize = listStringSize.get( position );
                    tvSize.setText( stringSize );
                    if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 2) {
                        if (stringSize.equals( "225x165" ) || stringSize.equals( "230x150" )) {
                            isRotate = true;
                        } else {
                            isRotate = false;
                        }
                    } else if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 1) {
                        if (isPad) {
                            isRotate = true;
                        } else {
                            isRotate = false;
                        }
                    }
                    // "183x120" (for non-Back-Skin designs) and "183x95" force X mirroring on for
                    // the file and hide its button. The preview's rotationY is reset to 0, so the
                    // preview is not mirrored even though the file will be. imageMirrorUpdate is
                    // not called in this branch.
                    if ((stringSize.equals( "183x120" ) && !infoBean.getFilm_name().contains( "Back Skin" )) || stringSize.equals( "183x95" )) {
                        isMirrorX = true;
                        tvXMirror.setVisibility( View.GONE );
                        ivDraw.setRotationY( 0 );
                    } else {
                        // Any other size rebuilds isMirrorX from the button's current drawable by
                        // comparing ConstantState. This undoes a forced true from an earlier
                        // "183x120" pick if the button still shows the unselected image. It then
                        // reapplies the preview transforms.
                        if (tvXMirror.getBackground().getConstantState().equals( getResources().getDrawable( R.mipmap.mirror_x ).getConstantState() )) {
                            isMirrorX = false;
                        } else if (tvXMirror.getBackground().getConstantState().equals( getResources().getDrawable( R.mipmap.mirror_x_se ).getConstantState() )) {
                            isMirrorX = true;
                        }
                        imageMirrorUpdate();
                    }
                }
            } );
        }
        popupviewModelSize.setListData( listStringSize );
        popupviewModelSize.showAsDropDown( tvSize );
    }

    /**
     * A design without a file path cannot be cut. A positive cut_remark is passed to QiemoDialog,
     * and cutMode then runs only from that dialog's confirm callback. A zero or negative value
     * cuts at once.
     */
    private void cutStatues() {
        if (TextUtils.isEmpty( infoBean.getFile_path() )) {
            ToastUtil.showToast( mContext, getResources().getString( R.string.no_file ) );
            return;
        }
        if (infoBean.getCut_remark() > 0) {
            final QiemoDialog dialog = new QiemoDialog( mContext, R.style.custom_dialog2, infoBean.getCut_remark() );
            dialog.show();
            dialog.setDialogViewListener( new QiemoDialog.DialogViewListener() {

                @Override
                public void onListSureClick( View view ) {
                    cutMode();
                }
            } );
        } else {
            cutMode();
        }
    }

    /**
     * Publishes fid, sid and id through static Consts fields so that other components can read
     * them. It then checks the device according to the connector mode. It does not download or
     * send the file itself: that starts only when event 17 arrives.
     */
    private void cutMode() {
        Consts.fid = infoBean.getFid() + "";
        Consts.sid = infoBean.getSid() + "";
        Consts.id = id;
        if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 0) {
            ToastUtil.showToast( mContext, getResources().getString( R.string.no_connect ) );
        } else if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 1) {
            // Mode 1 needs a device number on screen. A value containing "ID" or shorter than 8
            // characters is read again first. Example: "ID0001" or "1234567" triggers a new read;
            // "12345678" goes straight to the number request.
            showCustomProgress();
            if (TextUtils.isEmpty( tvNumber.getText().toString() )) {
                ToastUtil.showToast( mContext, getResources().getString( R.string.device_local_device_is_empty ) );
                hideCustomProgress();
                return;
            } else if (tvNumber.getText().toString().contains( "ID" ) || tvNumber.getText().toString().length() < 8) {
                getNumber();
                // Waits 2000 + 400 = 2400 ms for the new machine ID before it asks for the number.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGGETNUMBER );
                        mContext.sendBroadcast( intentBroadcast );
                        // Message 2 does nothing but hide the progress, so it acts as a 4-second
                        // fallback in case no reply arrives.
                        handlerCut.sendEmptyMessageDelayed( 2, 4000 );
                    }
                }, 1000 * 2 + 400 );
            } else {
                intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGGETNUMBER );
                mContext.sendBroadcast( intentBroadcast );
                handlerCut.sendEmptyMessageDelayed( 2, 4000 );
            }
        } else if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 2) {
            // In mode 2 an empty local number is requested first, and the check in handlerCut is
            // delayed by 1000 + 200 = 1200 ms so the reply can fill Consts. A number that is
            // already known is checked at once.
            if (TextUtils.isEmpty( Consts.DEVICE_LOCAL_NUMBER )) {
                intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGGETNUMBER );
                mContext.sendBroadcast( intentBroadcast );
                showCustomProgress();
                handlerCut.sendEmptyMessageDelayed( 1, 1000 * 1 + 200 );
            } else {
                handlerCut.sendEmptyMessage( 1 );
            }

        }
    }

    /**
     * Message 1 needs both the local and the background device numbers to be non-empty and equal
     * before MSGGEEHLO is sent. Example: local "A123" and background "A124" gives the
     * inconsistency toast and stops. Every other message code only hides the progress.
     */
    android.os.Handler handlerCut = new android.os.Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            if (msg.what == 1) {
                if (TextUtils.isEmpty( Consts.DEVICE_LOCAL_NUMBER )) {
                    ToastUtil.showToast( mContext, getResources().getString( R.string.device_local_device_is_empty ) );
                    hideCustomProgress();
                    return;
                } else if (TextUtils.isEmpty( Consts.DEVICE_BACK_NUMBER )) {
                    ToastUtil.showToast( mContext, getResources().getString( R.string.device_background_device_is_empty ) );
                    hideCustomProgress();
                    return;
                } else {
                    if (!Consts.DEVICE_BACK_NUMBER.equals( Consts.DEVICE_LOCAL_NUMBER )) {
                        ToastUtil.showToast( mContext, getResources().getString( R.string.device_equipment_inconsistency ) );
                        hideCustomProgress();
                        return;
                    } else {
                        sendCmd( BluetoothService.Control.MSGGEEHLO );
                        handlerCut.sendEmptyMessageDelayed( 2, 4000 );
                    }
                }
            } else {
                hideCustomProgress();
            }
        }
    };

    /**
     * Opens the follow-up screen with an empty material, the design name and the design's size.
     */
    private void toModelUseEndActivity() {
        Bundle bundle = new Bundle();
        bundle.putString( "material", "" );
        bundle.putString( "design", infoBean.getFilm_name() );
        bundle.putString( "size", infoBean.getSize() );
        startBundleActivity( ModelUseEndActivity.class, bundle );
    }

    /**
     * After the location settings screen, location starts only if both checks now pass. The
     * REQUEST_CHECK_SETTINGS branch starts location only on RESULT_OK.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (requestCode == LOCATION_SERVICCE) {
            if (NetworkUtil.isLocServiceEnable( mContext ) && NetworkUtil.isLocServiceEnable( mContext, LOCATION_SERVICCE )) {
                initLoaction();
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    //All required changes were successfully made
                    Log.e( "locationSettingCallback", "RESULT_OK" );
                    startGoogleLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    //The user was asked to change settings, but chose not to
                    Log.e( "locationSettingCallback", "RESULT_CANCELED" );

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts a cut record after a success report. The on-screen device number must be non-empty.
     * Location comes from the preferences written by GeocodeAddressTask, not from the listener
     * fields, so all four values are empty strings until a geocode has succeeded. On success the
     * remaining count is refreshed by the same order_no rule that onResume uses.
     */
    private void httpCutRecord() {
        if (TextUtils.isEmpty( tvNumber.getText().toString() )) {
            ToastUtil.showToast( mContext, getResources().getString( R.string.device_local_device_is_empty ) );
            hideCustomProgress();
            return;
        } else {
            showCustomProgress();
        }
        // Each pair of branches ends with the stored value, or an empty string when nothing is
        // stored.
        if (TextUtils.isEmpty( PreferencesUtils.getString( mContext, "long", "" ) )) {
            lng = "";
        } else {
            lng = PreferencesUtils.getString( mContext, "long", "" );
        }
        if (TextUtils.isEmpty( PreferencesUtils.getString( mContext, "lat", "" ) )) {
            lat = "";
        } else {
            lat = PreferencesUtils.getString( mContext, "lat", "" );
        }
        if (TextUtils.isEmpty( PreferencesUtils.getString( mContext, "city", "" ) )) {
            city = "";
        } else {
            city = PreferencesUtils.getString( mContext, "city", "" );
        }
        if (TextUtils.isEmpty( PreferencesUtils.getString( mContext, "address", "" ) )) {
            address = "";
        } else {
            address = PreferencesUtils.getString( mContext, "address", "" );
        }
        mRequest = HttpConfig.noHttpRequest( HttpConfig.cut_record, Consts.POST );
        String uid = PreferencesUtils.getString( mContext, SpParam.USER_ID, "" );
        String fid = infoBean.getFid() + "";
        String sid = infoBean.getSid() + "";
        mRequest.add( "uid", uid );
        mRequest.add( "number", tvNumber.getText().toString() );
        mRequest.add( "cid", id );
        mRequest.add( "mid", "" );
        mRequest.add( "fid", fid );
        mRequest.add( "sid", sid );
        mRequest.add( "lng", lng );
        mRequest.add( "lat", lat );
        mRequest.add( "city", city );
        mRequest.add( "address", address );
        // order_no is sent only when present, which ties the record to that order.
        if (!TextUtils.isEmpty( order_no )) {
            mRequest.add( "order_no", order_no );
        }

        // A text block of the request fields and, once the response arrives, its outcome. It is
        // numbered by logIndex and timestamped in the US locale.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append( "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&" ).append( "\n" );
        stringBuffer.append( "time：" + new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.US ).format( new Date() ) ).append( "\n" );
        stringBuffer.append( "index：" + ++logIndex ).append( "\n" );
        stringBuffer.append( "uid：" + uid ).append( "\n" );
        stringBuffer.append( "number：" + tvNumber.getText().toString() ).append( "\n" );
        stringBuffer.append( "cid：" + id ).append( "\n" );
        stringBuffer.append( "mid：" ).append( "\n" );
        stringBuffer.append( "fid：" + fid ).append( "\n" );
        stringBuffer.append( "sid：" + sid ).append( "\n" );
        stringBuffer.append( "lng：" + lng ).append( "\n" );
        stringBuffer.append( "lat：" + lat ).append( "\n" );
        stringBuffer.append( "city：" + city ).append( "\n" );
        stringBuffer.append( "address：" + address ).append( "\n" );

        CallServer.getRequestInstance().add( mContext, 0, mRequest, new CustomHttpListener<EmptyBean>( true, EmptyBean.class ) {
            @Override
            public void doWork( EmptyBean bean, String info ) {
                stringBuffer.append( "indexStatues：success" ).append( "\n" );
                stringBuffer.append( "\n\n\n" );
                hideCustomProgress();
                if (TextUtils.isEmpty( order_no )) {
                    httpSurplusNumberData();
                } else {
                    httpPrintNumData();
                }
            }

            @Override
            public void doError( int what, String info ) {
                stringBuffer.append( "indexStatues：fail---" + what + "---" + info ).append( "\n" );
                stringBuffer.append( "\n\n\n" );
                ToastUtil.showToast( mContext, info );
                hideCustomProgress();
            }
        }, true, false );
    }

    /**
     * Downloads the design file into a subfolder of the app's external files directory, and
     * onDestroy deletes that folder. The name is FileUtil.getFileName(url) plus the text from the
     * last '.', so "…/a/b.svg" gets suffix ".svg". The url must contain a '.', otherwise
     * substring(-1) throws. The false in setPath marks the path as a file, not a directory.
     */
    private void downFaceFiles( final String url ) {
        showCustomProgress();
        String name = FileUtil.getFileName( url );
        final String suffix = url.substring( url.lastIndexOf( "." ) );
        String filePath = getExternalFilesDir( "" ).getAbsolutePath() + File.separator + "lensun";
        String fileName = filePath + File.separator + name + suffix;
        FileDownloader.getImpl().create( url )
                .setPath( fileName, false )
                .setCallbackProgressTimes( 300 )
                .setMinIntervalUpdateSpeed( 400 )
                .setListener( new FileDownloadSampleListener() {
                    @Override
                    protected void pending( BaseDownloadTask task, int soFarBytes, int totalBytes ) {
                        super.pending( task, soFarBytes, totalBytes );
                    }

                    @Override
                    protected void progress( BaseDownloadTask task, int soFarBytes, int totalBytes ) {
                        super.progress( task, soFarBytes, totalBytes );
                    }


                    @Override
                    protected void error( BaseDownloadTask task, Throwable e ) {
                        super.error( task, e );
                        hideCustomProgress();
                    }

                    @Override
                    protected void connected( BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes ) {
                        super.connected( task, etag, isContinue, soFarBytes, totalBytes );
                    }

                    @Override
                    protected void paused( BaseDownloadTask task, int soFarBytes, int totalBytes ) {
                        super.paused( task, soFarBytes, totalBytes );
                    }

                    @Override
                    protected void completed( BaseDownloadTask task ) {
                        super.completed( task );
                        try {
                            if (task != null) {
                                String path = task.getPath();
                                Log.e( TAG, "file: " + path );
                                cutFile( path );
                            }
                        } catch (Exception e) {
                            hideCustomProgress();
                            ToastUtil.showToast( mContext, getResources().getString( R.string.send_fail ) );
                        }
                    }

                    @Override
                    protected void warn( BaseDownloadTask task ) {
                        super.warn( task );
                    }


                } ).start();

    }

    /**
     * Mode 1 transforms the file with false as the second flag, then checks the server before
     * sending. Mode 2 needs the Bluetooth adapter on and BluetoothService running, otherwise it
     * opens the device screen. It then transforms with true and sends at once. Any other mode
     * value does nothing.
     */
    private void cutFile( String pathFile ) {
        switch (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 )) {
            case 0: {
                ToastUtil.showToast( mContext, getResources().getString( R.string.no_connect ) );
            }
            break;
            case 1: {
                String path = HandleMirrorFileUtil.handleResult( pathFile, false, isMirrorX, isMirrorY, isRotate, stringSize, infoBean.getFilm_name().contains( "Back Skin" ) );
                httpCheckNetwork( path );
            }
            break;
            case 2: {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    startActivity( BluetoothDeviceActivity.class );
                    return;
                } else if (!DeviceUtils.isServiceRunning( mContext, getPackageName() + ".bluetooth.BluetoothService" )) {
                    ToastUtil.showToast( mContext, getResources().getString( R.string.bluetooth_no_connected ) );
                    startActivity( BluetoothDeviceActivity.class );
                    return;
                }
                String path = HandleMirrorFileUtil.handleResult( pathFile, true, isMirrorX, isMirrorY, isRotate, stringSize, infoBean.getFilm_name().contains( "Back Skin" ) );
                sendCmdCut( path );
            }
            break;
        }

    }

    /**
     * Runs for event 17 and only starts the design download.
     */
    private void requestPermission() {
        downFaceFiles( infoBean.getFile_path() );
    }

    /**
     * Calls the same cut_num endpoint as httpSurplusNumberData, but ignores the response. A
     * successful reply only lets sendFile go ahead; a failure stops the cut with the check_network
     * toast.
     */
    private void httpCheckNetwork( final String filePath ) {
        mRequest = HttpConfig.noHttpRequest( HttpConfig.cut_num, Consts.POST );
        mRequest.add( "uid", PreferencesUtils.getString( mContext, SpParam.USER_ID, "" ) );
        mRequest.add( "mid", "" );
        mRequest.add( "sid", infoBean.getSid() );
        CallServer.getRequestInstance().add( mContext, 0, mRequest, new CustomHttpListener<ModelSurplusNumberBean>( true, ModelSurplusNumberBean.class ) {
            @Override
            public void doWork( ModelSurplusNumberBean bean, String info ) {
                sendFile( filePath );
            }

            @Override
            public void doError( int what, String info ) {
                hideCustomProgress();
                ToastUtil.showToast( mContext, getResources().getString( R.string.check_network ) );
            }
        }, true, false );
    }

    /**
     * Remaining-cut count for flows without an order. A count of 0 or less shows the tips link,
     * which opens ModelUseEndActivity, and disables confirm and both mirror buttons. Example: num
     * 3 hides the tips and enables the buttons. Success does not hide the progress; only an error
     * does.
     */
    private void httpSurplusNumberData() {
        mRequest = HttpConfig.noHttpRequest( HttpConfig.cut_num, Consts.POST );
        mRequest.add( "uid", PreferencesUtils.getString( mContext, SpParam.USER_ID, "" ) );
        mRequest.add( "mid", "" );
        mRequest.add( "sid", infoBean.getSid() );
        CallServer.getRequestInstance().add( mContext, 0, mRequest, new CustomHttpListener<ModelSurplusNumberBean>( true, ModelSurplusNumberBean.class ) {
            @Override
            public void doWork( ModelSurplusNumberBean bean, String info ) {
                tvCount.setText( bean.getData().getNum() + "" );
                if (bean.getData().getNum() <= 0) {
                    tvCountTips.setVisibility( View.VISIBLE );
                    tvCountTips.setEnabled( true );
                } else {
                    tvCountTips.setVisibility( View.GONE );
                    tvCountTips.setEnabled( false );
                }
                if (bean.getData().getNum() > 0) {
                    tvSure.setEnabled( true );
                    tvXMirror.setEnabled( true );
                    tvYMirror.setEnabled( true );
                } else {
                    tvSure.setEnabled( false );
                    tvXMirror.setEnabled( false );
                    tvYMirror.setEnabled( false );
                }
            }

            @Override
            public void doError( int what, String info ) {
                hideCustomProgress();
            }
        }, true, false );
    }

    /**
     * Same display rules as httpSurplusNumberData, but for order flows, using unused_cut_num from
     * index/print_num. Errors are ignored, so the count stays as it was.
     */
    private void httpPrintNumData() {
        mRequest = HttpConfig.noHttpRequest( HttpConfig.HOST + "index/print_num", Consts.POST );
        mRequest.add( "uid", PreferencesUtils.getString( mContext, SpParam.USER_ID, "" ) );
        CallServer.getRequestInstance().add( mContext, 0, mRequest, new CustomHttpListener<PrintNumBean>( true, PrintNumBean.class ) {
            @Override
            public void doWork( PrintNumBean bean, String info ) {
                tvCount.setText( bean.data.unused_cut_num + "" );
                if (bean.data.unused_cut_num <= 0) {
                    tvCountTips.setVisibility( View.VISIBLE );
                    tvCountTips.setEnabled( true );
                } else {
                    tvCountTips.setVisibility( View.GONE );
                    tvCountTips.setEnabled( false );
                }
                if (bean.data.unused_cut_num > 0) {
                    tvSure.setEnabled( true );
                    tvXMirror.setEnabled( true );
                    tvYMirror.setEnabled( true );
                } else {
                    tvSure.setEnabled( false );
                    tvXMirror.setEnabled( false );
                    tvYMirror.setEnabled( false );
                }
            }

            @Override
            public void doError( int what, String info ) {
            }
        }, true, false );
    }

    /**
     * An empty transformed path stops the cut with the no_file toast.
     */
    private void sendFile( String path ) {
        if (!TextUtils.isEmpty( path )) {

            sendCmdCut( path );
        } else {
            hideCustomProgress();
            ToastUtil.showToast( ModelCutActivity.this, getResources().getString( R.string.no_file ) );
        }
    }

    //通过广播发送切割指令
    public void sendCmdCut( String path ) {
        intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGCUT );
        intentBroadcast.putExtra( "file", path );
        sendBroadcast( intentBroadcast );
    }

    /**
     * Refreshes the count on every resume and registers the receiver once. In both connector
     * branches it shows the progress and asks for the machine ID. Event 8 or a disconnect report
     * hides the progress again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty( order_no )) {
            httpSurplusNumberData();
        } else {
            httpPrintNumData();
        }

        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction( "android.intent.action.bluetooth" );
            registerReceiver( receiver, intentFilter );
        }

        if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 2) {
            showCustomProgress();
            getNumber();
        } else {
            showCustomProgress();
            getNumber();
        }
    }

    /**
     * Reads CONNECTOR with a default of 0, while other checks default to 2. With no stored value
     * it therefore shows the no-connect toast. In mode 2 it returns silently when BluetoothService
     * is not running.
     */
    private void getNumber() {
        switch (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 0 )) {
            case 0: {
                ToastUtil.showToast( mContext, getResources().getString( R.string.no_connect ) );
            }
            break;
            case 1: {

                intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGMACHINEIDREAD );
                mContext.sendBroadcast( intentBroadcast );
            }
            break;
            case 2: {
                if (!DeviceUtils.isServiceRunning( mContext, getPackageName() + ".bluetooth.BluetoothService" )) {
                    return;
                }
                intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGMACHINEIDREAD );
                mContext.sendBroadcast( intentBroadcast );
            }
        }
    }

    /**
     * Handles status broadcasts from BluetoothService. A found device may be connected
     * automatically, a new connection in mode 2 triggers a new ID read, and a disconnect hides the
     * progress.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {

            if (intent.getAction().equals( "android.intent.action.bluetooth" )) {
                BluetoothService.Statues statues = (BluetoothService.Statues) intent.getSerializableExtra( "cmd" );
                intent.getStringExtra( "msg" );
                switch (statues) {
                    case FOUND: {
                        BluetoothDevice device = intent.getParcelableExtra( "bluetoothDevice" );
                        addBluetooth( device );
                    }
                    break;
                    case CONNECTED: {
                        if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 0 ) == 2) {
                            intentBroadcast.putExtra( "cmd", BluetoothService.Control.MSGMACHINEIDREAD );
                            mContext.sendBroadcast( intentBroadcast );
                        }
                    }
                    break;
                    case DISCONNECTED: {
                        hideCustomProgress();
                    }
                    break;
                    case BLUETOOTHCUTCUCCESS: {
                        //切割成功回调，2秒内重复的回调忽略
                        long time2 = System.currentTimeMillis();
                        // The last success time is shared with event 18, so a broadcast and an
                        // event for the same cut within 2 s record it once. Example: reports at
                        // 10000 and 11500 ms record once; a third at 12500 records again, since
                        // 12500 - 10000 = 2500 > 2000.
                        if (time2 - time > 2000) {
                            time = time2;
                            ToastUtil.showToast( mContext, getResources().getString( R.string.cut_success ) );
                            httpCutRecord();
                        } else {
                            hideCustomProgress();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs on the main thread. 5 refreshes the count, 17 starts the download, 18 is a success
     * report with the same 2-second filter, and 19 reports a failed send. 8 shows the device
     * numbers just read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage( Event event ) {
        switch (event.getCode()) {
            case 5: {
                if (TextUtils.isEmpty( order_no )) {
                    httpSurplusNumberData();
                } else {
                    httpPrintNumData();
                }
            }
            break;
            case 17: {
                requestPermission();
            }
            break;
            case 18: {
                //切模回调刷新
                long time2 = System.currentTimeMillis();
                if (time2 - time > 2000) {
                    time = time2;
                    ToastUtil.showToast( mContext, getResources().getString( R.string.cut_success ) );
                    httpCutRecord();
                } else {
                    hideCustomProgress();
                }
            }
            break;
            case 19: {
                hideCustomProgress();
                ToastUtil.showToast( mContext, getResources().getString( R.string.send_fail ) );
            }
            break;
            case 8: {
                hideCustomProgress();
                tvNumber.setText( Consts.DEVICE_LOCAL_NUMBER );
                tvNumber2.setText( Consts.DEVICE_BACK_NUMBER );
                // In mode 2 the local number is bound on the server when either number is empty or
                // the background number contains "ID" or ".". That bind then reloads the
                // background number.
                if (PreferencesUtils.getInt( mContext, SpParam.CONNECTOR, 2 ) == 2 &&
                        (TextUtils.isEmpty( Consts.DEVICE_LOCAL_NUMBER ) ||
                                TextUtils.isEmpty( Consts.DEVICE_BACK_NUMBER ) ||
                                Consts.DEVICE_BACK_NUMBER.contains( "ID" ) ||
                                Consts.DEVICE_BACK_NUMBER.contains( "." ))) {
                    httpBindMachine();
                }
            }
            break;
        }
    }

    /**
     * Stops location updates, unregisters the receiver registered in onResume, closes the device
     * search and deletes the download folder used by downFaceFiles.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates( mLocationListener );
        locationManager = null;
        unregisterReceiver( receiver );
        sendCmd( BluetoothService.Control.CLOSESEARCH );
        FileUtil.delAllFile( getExternalFilesDir( "" ).getAbsolutePath() + File.separator + "lensun" );
    }

    /**
     * Geocoding can block, so it runs in an AsyncTask and the location callback is not held up.
     */
    private void getAddress( Location loc ) {
        new GeocodeAddressTask().execute( loc );
    }

    /**
     * Looks up one address for a fix in the background and saves it to preferences through the
     * application instance, for httpCutRecord to read later. A null location, an empty result or
     * an IOException gives null, and in that case nothing is saved.
     */
    public class GeocodeAddressTask extends AsyncTask<Location, Void, Address> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Address doInBackground( Location... locations ) {
            Address address;
            if (locations[0] == null) {
                return null;
            }
            Geocoder geocoder = new Geocoder( mContext );
            List<Address> addressList = null;

            try {
                addressList = geocoder.getFromLocation( locations[0].getLatitude(), locations[0].getLongitude(), 1 );
                if (addressList != null && addressList.size() > 0) {
                    address = addressList.get( 0 );
                    return address;
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute( Address address ) {
            if (address != null) {
                // This labelled summary, with coordinates scaled by 1e6, is only built here.
                String addressResult = "经度：";
                addressResult = addressResult + address.getLongitude() * 1e6 + "\n";
                addressResult = addressResult + "纬度：";
                addressResult = addressResult + address.getLatitude() * 1e6 + "\n";
                addressResult = addressResult + "国家：";
                addressResult = addressResult + address.getCountryName() + "\n";
                addressResult = addressResult + "省：";
                addressResult = addressResult + address.getAdminArea() + "\n";
                addressResult = addressResult + "城市：";
                addressResult = addressResult + address.getLocality() + "\n";
                addressResult = addressResult + "名称：";
                addressResult = addressResult + address.getAddressLine( 1 ) + "\n";
                addressResult = addressResult + "街道：";
                addressResult = addressResult + address.getAddressLine( 0 );
                // Joins every non-empty address line with a trailing space. getMaxAddressLineIndex
                // is -1 when there are no lines, so the loop is skipped and an empty address is
                // stored.
                StringBuilder adds = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (TextUtils.isEmpty( address.getAddressLine( i ) )) {
                        continue;
                    }
                    adds.append( address.getAddressLine( i ) ).append( " " );
                }

                PreferencesUtils.putString( MyApp.getInstance(), "lat", String.valueOf( address.getLatitude() ) );
                PreferencesUtils.putString( MyApp.getInstance(), "long", String.valueOf( address.getLongitude() ) );
                PreferencesUtils.putString( MyApp.getInstance(), "address", adds.toString() );
                // String concatenation writes "null" for a missing country or locality, for
                // example "null Paris".
                PreferencesUtils.putString( MyApp.getInstance(), "city", address.getCountryName() + " " + address.getLocality() );
                // The geocoded country code replaces the coordinate-box guess made in the location
                // listener.
                if ("CN".equals( address.getCountryCode() )) {
                    Consts.CONTRY_SHORT_NAME = "CN";
                } else {
                    Consts.CONTRY_SHORT_NAME = "";
                }
            }
        }
    }

    /**
     * Connects automatically only to a device whose name matches the stored "blue_name". Devices
     * with no name are skipped.
     */
    public void addBluetooth( BluetoothDevice device ) {
        if (!TextUtils.isEmpty( device.getName() )) {
            Log.e( TAG, "name: " + device.getName() );
            if (device.getName().equals( PreferencesUtils.getString( mContext, "blue_name", "" ) )) {
                sendCmdConnect( BluetoothService.Control.CONTENTCLICK, device );
            }
        }
    }


    public void sendCmd( BluetoothService.Control control ) {
        intentBroadcast.putExtra( "cmd", control );
        sendBroadcast( intentBroadcast );
    }

    /**
     * The "bluetoothDevice" extra stays on the shared intent for later commands.
     */
    public void sendCmdConnect( BluetoothService.Control control, BluetoothDevice device ) {
        intentBroadcast.putExtra( "cmd", control );
        intentBroadcast.putExtra( "bluetoothDevice", device );
        sendBroadcast( intentBroadcast );
    }

    /**
     * Binds the local device number to the user. Success reloads the background number through
     * httpGetDetailsData. Status "0" shows the already-bound toast.
     */
    private void httpBindMachine() {
        mRequest = NoHttp.createStringRequest( HttpIP.IP + "index/bind_machine", Consts.POST );
        mRequest.add( "uid", PreferencesUtils.getString( mContext, SpParam.USER_ID ) );
        mRequest.add( "machine_number", Consts.DEVICE_LOCAL_NUMBER );
        CallServer.getRequestInstance().add( mContext, 0, mRequest, new CustomHttpLensunListener<EmptyBean>( mContext, true, EmptyBean.class ) {
            @Override
            public void doWork( EmptyBean bean, String msg ) {
                httpGetDetailsData();
            }

            @Override
            public void onFinally( JSONObject result, String status, boolean isNetError ) {
                super.onFinally( result, status, isNetError );
                if (status.equals( "0" )) {
                    ToastUtil.showToast( mContext, getResources().getString( R.string.machine_is_bound ) );
                    return;
                }
            }
        }, true, false );
    }

    /**
     * Takes the background device number from the user record and shows both numbers. handlerCut
     * later compares that value against the local one.
     */
    private void httpGetDetailsData() {
        mRequest = NoHttp.createStringRequest( HttpIP.IP + "user/get_userInfo_second", Consts.POST );
        mRequest.add( "uid", PreferencesUtils.getString( mContext, SpParam.USER_ID ) );
        CallServer.getRequestInstance().add( mContext, 0, mRequest, new CustomHttpLensunListener<UserInfo>( mContext, true, UserInfo.class ) {
            @Override
            public void doWork( UserInfo bean, String msg ) {
                Consts.DEVICE_BACK_NUMBER = bean.getData().getMachine_number();
                tvNumber.setText( Consts.DEVICE_LOCAL_NUMBER );
                tvNumber2.setText( Consts.DEVICE_BACK_NUMBER );
            }

            @Override
            public void onFinally( JSONObject result, String status, boolean isNetError ) {
                super.onFinally( result, status, isNetError );
            }
        }, true, false );
    }

}

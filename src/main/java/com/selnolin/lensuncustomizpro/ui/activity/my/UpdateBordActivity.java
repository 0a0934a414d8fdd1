/*
 * Lets the user choose a firmware file with the thd extension and sends it to the connected device
 * as an update command. The file comes either from a list filled by scanning external storage or
 * from the system document picker. The scan walks directories on background threads and posts each
 * match to a main-thread Handler, which appends it to lstFile and refreshes the adapter. A list
 * tap or a picker result sets the shared filePath field, which the update button later reads and
 * broadcasts with a command intent. initData attaches listeners to views found in initView, so it
 * has to run after it, and an EventBus success event hides the progress dialog.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.SearchFileListAdapter;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.FileUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateBordActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private RelativeLayout llTitleLayout;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle, tvTitleRight;
    private ImageView ivTitleRight;
    private TextView tvFileName;
    private TextView tvSelectFile;
    private TextView tvFirmwareUpdate;

    private RecyclerView rclView;

    private SearchFileListAdapter searchFileListAdapter;

    private static final String TAG = "UpdateBordActivity";

    private Intent intentBroadcast;

    /**
     * Request code passed with the picker intent, so onActivityResult can tell the picker's result
     * apart from others.
     */
    private int REQUEST_CREATE_DOCUMENT_CODE = 1;
    /**
     * Path of the chosen firmware file. List taps and picker results write it, httpUpdateSystem
     * reads it, and it stays null until a file is chosen.
     */
    private String filePath;

    /**
     * Backing list shared with the adapter. Only the main-thread handler appends to it, so the
     * adapter never sees it change mid-layout.
     */
    private List<File> lstFile = new ArrayList<>();

    private LinearLayout llPasswordLayout;
    private EditText etPassword;
    private TextView tvSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bord);
    }

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        llTitleLayout = findViewById(R.id.ll_title_layout);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);
        ivTitleRight = findViewById(R.id.iv_title_right);

        tvFileName = findViewById(R.id.tv_file_name);

        tvFirmwareUpdate = findViewById(R.id.tv_firmware_update);
        tvSelectFile = findViewById(R.id.tv_select_file);

        rclView = findViewById(R.id.rcl_view);

        llPasswordLayout = findViewById(R.id.ll_password_layout);
        etPassword = findViewById(R.id.et_password);
        tvSure = findViewById(R.id.tv_sure);

        // Tapping the model icon does nothing locally; it posts EVENT_TO_MODEL for whichever
        // EventBus subscriber reacts to it.
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });

        changeTitle(getResources().getString(R.string.info));
    }

    @Override
    public void initData() {
        // One Intent is reused for every update command. Receivers match its action, and
        // sendCmdUpdate overwrites its extras on each send.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");

        ivBack.setOnClickListener(this);
        tvFirmwareUpdate.setOnClickListener(this);
        tvSelectFile.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        // The adapter wraps lstFile itself, so adding to the list and calling notifyDataSetChanged
        // is enough to show new entries.
        searchFileListAdapter = new SearchFileListAdapter(mContext, R.layout.item_search_file_list, lstFile);
        rclView.setLayoutManager(new LinearLayoutManager(mContext));
        rclView.setAdapter(searchFileListAdapter);
        searchFileListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes lstFile directly because the adapter was built over that
                // same list.
                filePath = lstFile.get(position).getAbsolutePath();
                tvFileName.setText(FileUtil.getFileNameWithSuffix(filePath));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // The scan starts at the external storage root. Its suffix match is case-sensitive, so a
        // file ending ".THD" is not listed even though httpUpdateSystem would accept it.
        getSuffixFile(Environment.getExternalStorageDirectory().getAbsolutePath(), ".thd");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_firmware_update:
                // The CONNECTOR preference picks the link and defaults to 2 when absent. For value
                // 2 the Bluetooth service must be running, which is checked by its class name.
                if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 2) == 2) {
                    if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                        return;
                    }
                    // The progress dialog closes after 4000 ms whether or not the update finished.
                    // EVENT_UPDATE_SUCCESS can close it earlier.
                    showCustomProgress();
                    httpUpdateSystem();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideCustomProgress();
                        }
                    }, 4000);
                } else if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 2) == 1) {
                    // Connector 1 clears the stored device version before sending and shows no
                    // progress dialog.
                    Consts.DEVICE_VERSION = "";
                    httpUpdateSystem();
                } else {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }


                break;
            case R.id.tv_select_file:
                // Opens the system picker for one openable document of any type; onActivityResult
                // receives the result.
                Intent intent_analyze = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent_analyze.addCategory(Intent.CATEGORY_OPENABLE);
                intent_analyze.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent_analyze.setType("*/*");
                startActivityForResult(intent_analyze, REQUEST_CREATE_DOCUMENT_CODE);
                break;
            case R.id.tv_sure:
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_password));
                    return;
                }
                // Only an exact match of this fixed value hides the password overlay; no other
                // state changes on success.
                if (!password.equals("6666")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.control_password_error));
                    return;
                }

                hideSoftKeyBoard();
                llPasswordLayout.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 系统升级
     */
    private void httpUpdateSystem() {
        // Accepts only the all-lowercase or all-uppercase extension. For example, "fw.Thd" fails
        // both checks and shows the file-type error toast.
        if (FileUtil.getExtensionName(filePath).equals("thd") || FileUtil.getExtensionName(filePath).equals("THD")) {
            updateSystem(filePath);
        } else {
            ToastUtil.showToast(mContext, getResources().getString(R.string.file_type_error));
        }
    }

    private void updateSystem(String path) {
        // Unlike onClick, which reads CONNECTOR with default 2, this reads it with default 0.
        // Value 0 toasts that there is no connection, 1 and 2 both broadcast the command, and any
        // other value does nothing.
        int connector = PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0);

        switch (connector) {
            case 0:
                ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                break;
            case 1:
                sendCmdUpdate(path);
                break;
            case 2:
                sendCmdUpdate(path);
                break;
        }
    }

    public void sendCmdUpdate(String path) {
        // The command code and the file path travel as the "cmd" and "file" extras of the shared
        // broadcast intent.
        intentBroadcast.putExtra("cmd", BluetoothService.Control.UPDATE);
        intentBroadcast.putExtra("file", path);
        mContext.sendBroadcast(intentBroadcast);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        if (event.getCode() == EventCode.EVENT_UPDATE_SUCCESS) {
            hideCustomProgress();
            ToastUtil.showToast(mContext, getResources().getString(R.string.success));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK result that carries the picker's request code.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_DOCUMENT_CODE) {
            if (data.getData() != null) {
                // 单选
                handleSingleDocument(data.getData());
            } else {
                // 多选
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    Uri[] mSelected = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        mSelected[i] = clipData.getItemAt(i).getUri();
                    }
                }
            }
        }
    }

    private void handleSingleDocument(Uri uri) {
        // A file-scheme URI gives its path directly. Above KitKat the content is copied into the
        // cache, and older devices fall back to the MediaStore DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            File file = uriToFileApiQ(uri);
            filePath = file != null ? file.getAbsolutePath() : null;
        } else {
            filePath = getRealPathFromURI(uri);
        }
        // A null or empty result leaves the old file name on screen, although filePath has already
        // been overwritten.
        if (!TextUtils.isEmpty(filePath)) {
            tvFileName.setText(FileUtil.getFileNameWithSuffix(filePath));
        }
    }

    /**
     * Uri 转 File
     *
     * @param uri 类似 content://.......
     */
    public File uriToFileApiQ(Uri uri) {
        File file = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = getContentResolver();
            // Content URIs have no usable file path, so the bytes are copied into the app's
            // external cache and that copy's path is handed on.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                // Wrapping the display name in a File and calling getName drops any directory part
                // the provider included.
                String displayName = new File(String.valueOf(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)))).getName();

                try {
                    File cacheDir = getExternalCacheDir();
                    File cache = new File(cacheDir.getAbsolutePath(), displayName);
                    // Rejects names that resolve outside the cache directory. For a display name
                    // of "..", the canonical path is the cache's parent, which does not start with
                    // cacheDir plus a separator, so IOException is thrown and null is returned.
                    if (!cache.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + displayName);
                    }
                    InputStream is = contentResolver.openInputStream(uri);
                    FileOutputStream fos = new FileOutputStream(cache);
                    FileUtil.copyFile(is, fos);
                    // file is assigned only after copyFile returns, so a copy that throws leaves
                    // file null.
                    file = cache;
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    // On any IOException the method returns null, and handleSingleDocument then
                    // stores a null filePath.
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public String getRealPathFromURI(Uri contentUri) {
        // Asks MediaStore for the DATA column and returns null when the cursor is null or has no
        // rows.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String filePath = cursor.getString(column_index);
            cursor.close();
            return filePath;
        }

        return null;
    }

    /**
     * 搜索文件
     *
     * @param suffere  文件后缀
     */
    public void getSuffixFile(String filePath, String suffere) {
        // Each call starts its own thread, and the recursion below calls this method again for
        // every subdirectory. As a result, matches from different folders arrive in no fixed
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(filePath);
                if (!f.exists()) {
                    return;
                }
                File[] files = f.listFiles();
                // listFiles returns null for unreadable directories; both null and empty results
                // end this branch.
                if (files == null || files.length <= 0) {
                    return;
                }
                for (File _file : files) {
                    if (_file.isFile() && _file.getName().endsWith(suffere)) {
                        // A what value of 1 is the only case the handler acts on.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = _file;
                        handler.sendMessage(message);
                    } else if (_file.isDirectory()) {
                        getSuffixFile(_file.getAbsolutePath(), suffere);
                    }
                }
            }
        }).start();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and can
     * touch lstFile and the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    File file = (File) msg.obj;
                    // Files are appended in arrival order, with no sorting or duplicate check.
                    lstFile.add(file);
                    searchFileListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

}

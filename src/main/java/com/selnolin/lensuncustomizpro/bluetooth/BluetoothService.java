/*
 * Runs as a foreground service that keeps one link to a cutting device over Bluetooth RFCOMM, a
 * TCP socket or a serial port, chosen from a stored connector preference each time the service is
 * started. Screens drive it with "android.intent.action.cmd" broadcasts carrying a Control value.
 * CommandReceiver turns each one into a semicolon-terminated text command or a file payload, then
 * either hands it to a MyThread on the TCP socket or queues it through sendMessage. A
 * single-thread executor writes each queued item to the shared output stream and, when a reply is
 * wanted, reads it back and routes it by tag through notifyUI. Results reach the rest of the app
 * as EventBus events or as "android.intent.action.bluetooth" broadcasts carrying a Statues value.
 */
package com.selnolin.lensuncustomizpro.bluetooth;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selnolin.lensuncustomizpro.Manifest;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.qiemo.MyThread;
import com.selnolin.lensuncustomizpro.qiemo.MyThreadListener;
import com.selnolin.lensuncustomizpro.service.BaseService;
import com.selnolin.lensuncustomizpro.ui.activity.model.BluetoothDeviceActivity;
import com.selnolin.lensuncustomizpro.utils.FileThreadUtil;
import com.selnolin.lensuncustomizpro.utils.FileUtil;
import com.selnolin.lensuncustomizpro.utils.NotificationUtils;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

import serialport.SerialPort;
import serialport.api.Application;

/**
 * Connection state lives in instance fields shared by the main thread (receiver callbacks), the
 * connect executor and the write executor. mSocket and the streams are replaced on every connect,
 * and mSocket is closed and nulled by close().
 */
public class BluetoothService extends BaseService {
    private static final String TAG = "BluetoothService";
    public BluetoothReceiver bluetoothReceiver;
    /**
     * Devices found during discovery. foundDev adds only named devices not already listed, and the
     * list is emptied on every Bluetooth start and when the adapter turns off.
     */
    private List<BluetoothDevice> mList;
    /**
     * Device of the current link, set when a connection succeeds. isConnected compares the
     * socket's remote device with it, and close() leaves it in place.
     */
    private BluetoothDevice bluetoothDevice;
    private Notification notification;
    /**
     * Device most recently chosen through CONTENTCLICK. The STATUES command reads its name, so an
     * earlier CONTENTCLICK must have set it.
     */
    private BluetoothDevice bluetoothDeviceContent;
    private CommandReceiver cmdReceiver;
    private NotificationUtils mNotificationUtils;
    /**
     * Service record UUID passed for every outgoing RFCOMM socket. The remote device must
     * advertise the same UUID for the socket's connect() to succeed.
     */
    static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");


    /**
     * Only creates the device list here; receivers, the notification and the streams are set up in
     * onCreate and onStartCommand.
     */
    public BluetoothService() {
        mList = new ArrayList<>();
    }

    public List<BluetoothDevice> getmList() {
        return mList;
    }

    public void setmList(List<BluetoothDevice> mList) {
        this.mList = mList;
    }

    @Override
    public void onCreate() {
        // Registers the command receiver once per service instance, then promotes the service to
        // the foreground through createNotificationChannel.
        super.onCreate();
        cmdReceiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cmd");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at runtime must declare whether other apps may
            // send to it; here it is kept private to the app.
            registerReceiver(cmdReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 only senders holding the app's signature permission reach it.
            registerReceiver(cmdReceiver, intentFilter, Manifest.permission.CMD, null);
        }
        createNotificationChannel();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call, so the link setup repeats each time: Wi-Fi opens a new
        // socket, Bluetooth rescans, and serial fetches the port streams again. The connector
        // preference is read for each branch and defaults to Bluetooth when unset.
        if (PreferencesUtils.getInt(MyApp.getInstance(),SpParam.CONNECTOR, Consts.CONNETCT_BLUE) == Consts.CONNETCT_WIFI) {
            // Socket.connect blocks, so it runs off the main thread. A failure is only logged and
            // leaves the socket unconnected for later commands.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IP = PreferencesUtils.getString(MyApp.getInstance(), PreferencesUtils.MODEL_IP, "192.168.2.1");
                        PORT = PreferencesUtils.getString(MyApp.getInstance(), PreferencesUtils.MODEL_PORT, "9100");
                        // The port preference is stored as text and parsed here; connect then
                        // waits at most 2000 ms before throwing.
                        socketAddress = new InetSocketAddress(IP, Integer.parseInt(PORT));
                        socket = new Socket();
                        socket.connect(socketAddress, 2000);
                        Log.e(TAG, "wifi: wifi连接成功");
                    } catch (IOException e) {
                        Log.e(TAG, "wifi: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (PreferencesUtils.getInt(MyApp.getInstance(),SpParam.CONNECTOR, Consts.CONNETCT_BLUE) == Consts.CONNETCT_BLUE){
            // The first start creates the discovery receiver and begins scanning. Later starts
            // drop the current link and scan again instead of creating a second receiver.
            if (bluetoothReceiver == null) {
                initBlueToothReceiver();
            } else {
                close();
                reScanBluetooth();
            }
            // Emptied on every Bluetooth start so the list holds only devices reported since then.
            mList.clear();
        }else if (PreferencesUtils.getInt(MyApp.getInstance(),SpParam.CONNECTOR, Consts.CONNETCT_BLUE) == Consts.CONNETCT_SERIAL_LENSUN) {
            // Serial mode takes the port from the application object and fills
            // mOutputStream/mInputStream. These are the same fields the write executor uses for
            // Bluetooth, so only one transport's streams are held at a time. Each failure type
            // shows its own toast and leaves the streams as they were.
            mApplication = MyApp.getInstance();
            try {
                mSerialPort = mApplication.getSerialPort();
                mOutputStream = mSerialPort.getOutputStream();
                mInputStream = mSerialPort.getInputStream();
            } catch (SecurityException e) {
                ToastUtil.showToast(mApplication,R.string.error_security);
            } catch (IOException e) {
                ToastUtil.showToast(mApplication,R.string.error_unknown);
            } catch (InvalidParameterException e) {
                ToastUtil.showToast(mApplication,R.string.error_configuration);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Current RFCOMM socket: set in loopRead, closed and nulled by close(), and the basis of
     * isConnected().
     */
    private BluetoothSocket mSocket;

    /**
     * 连接
     */
    public void connect(BluetoothDevice device) {
        final BluetoothSocket socket;
        try {
            // Only creates the socket here. The blocking connect happens in loopRead on
            // FileThreadUtil.EXECUTOR so the calling main thread is not held. Any failure while
            // creating the socket runs close(), which also broadcasts DISCONNECTED.
            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            FileThreadUtil.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    loopRead(socket);
                }
            });
        } catch (Throwable e) {
            close();
        }
    }

    /**
     * Outgoing items wait here. sendMessage adds one item and submits one WriteRunnable, and each
     * WriteRunnable takes at most one item, so items leave in the order they were sent.
     */
    private Queue<MessageItem> mMessageQueue = new LinkedBlockingQueue<>();
    /**
     * One worker thread, so a write and any reply read that follows it finish before the next item
     * is written.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Shared by Bluetooth and serial modes: loopRead or onStartCommand assigns them, WriteRunnable
     * uses them, and close() closes only the output side.
     */
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    protected Application mApplication;
    protected SerialPort mSerialPort;


    /**
     * Runs on the connect executor: connects the socket if it is not yet connected, reports
     * CONNECTED, then stores the socket's streams for the writer. No read loop runs here; replies
     * are read by WriteRunnable right after a request that asks for one. Any failure in connecting
     * or opening the streams closes the link and broadcasts DISCONNECTED.
     */
    void loopRead(BluetoothSocket socket) {
        // Assigned before connecting. isConnected() still returns false until connect() completes,
        // because it also asks the socket whether it is connected.
        mSocket = socket;
        try {
            if (!mSocket.isConnected()) {
                mSocket.connect();
            }
            bluetoothDevice = mSocket.getRemoteDevice();
            notifyUI(Listener.CONNECTED, bluetoothDevice);
            mOutputStream = mSocket.getOutputStream();
            mInputStream = mSocket.getInputStream();
        } catch (Exception e) {
            Log.e(TAG, "loopRead: 连接失败");
            close();
            return;
        }

    }

    public void sendMessage(MessageItem item, boolean needResponseMessage) {
        // When no Bluetooth link is up, the item is dropped with a toast and nothing is queued.
        // needResponseMessage makes the writer wait for and route one reply after sending.
        if (isConnected()) {
            mMessageQueue.add(item);
            WriteRunnable writeRunnable = new WriteRunnable(needResponseMessage);
            mExecutorService.submit(writeRunnable);
        } else {
            Toast.makeText(MyApp.getInstance(), getResources().getString(R.string.bluetooth_no_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * volatile so that a close() on another thread is seen by the writer loop; each WriteRunnable
     * sets it back to true when it starts.
     */
    private volatile boolean mWritable = true;// 写判断标志位

    /**
     * Sends one queued item and, when asked, blocks for the device's reply. The while loop always
     * ends after a single item: on an empty queue, after a send without a reply, or after the
     * reply is handled.
     */
    private class WriteRunnable implements Runnable {
        private boolean needResponseMessage;

        public WriteRunnable(boolean needResponseMessage) {
            this.needResponseMessage = needResponseMessage;
        }

        @Override
        public void run() {
            mWritable = true;
            // Wraps the stream held at run time, so a runnable submitted before a reconnect writes
            // to whichever stream the field holds when it runs.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(mOutputStream));
            while (mWritable) {// 写标志=true
                MessageItem message = mMessageQueue.poll();
                if (message == null) {// 队列已空
                    break;
                }
                // Text commands go through the writer with the platform line separator appended.
                // For "GETVER;" the device receives GETVER; followed by that separator.
                if (message.mTYPE == MessageItem.TYPE.STRING) {
                    try {
                        out.write(message.text);
                        out.newLine();
                        out.flush();
                    } catch (IOException e) {
                        notifyUI(Listener.DISCONNECTEDNOTIFY, MyApp.getInstance().getResources().getString(R.string.bluetooth_no_connected));
                        close();
                        return;
                    }
                } else if (message.mTYPE == MessageItem.TYPE.FILE) {
                    try {
                        // File payloads are written raw: the header text's bytes in the platform
                        // default charset, immediately followed by the file bytes, with no
                        // separator between them.
                        mOutputStream.write(message.text.getBytes());
                        mOutputStream.write(message.dataByte);
                        // The new writer has nothing buffered, so flushing it only flushes
                        // mOutputStream underneath.
                        out = new BufferedWriter(new OutputStreamWriter(mOutputStream));
                        out.flush();

                        // With machineType 1, the update counts as done as soon as the bytes are
                        // written, without waiting for the device's OK; reply.
                        if(Consts.machineType==1){
                            EventBus.getDefault().post(new Event<>(EventCode.EVENT_UPDATE_SUCCESS));
                        }
                    } catch (IOException e) {
                        notifyUI(Listener.DISCONNECTEDNOTIFY, MyApp.getInstance().getResources().getString(R.string.bluetooth_no_connected));
                        close();
                        return;
                    }
                } else if (message.mTYPE == MessageItem.TYPE.FILECUT) {// 蓝牙切刀数据传送
                    try {
                        mOutputStream.write(message.text.getBytes());
                        mOutputStream.write(message.dataByte);
                        out = new BufferedWriter(new OutputStreamWriter(mOutputStream));
                        out.flush();
                        // Cut transfers broadcast BLUETOOTHCUTCUCCESS as soon as the bytes are
                        // written.
                        updateStatue(Statues.BLUETOOTHCUTCUCCESS, "");
                    } catch (IOException e) {
                        notifyUI(Listener.DISCONNECTEDNOTIFY, MyApp.getInstance().getResources().getString(R.string.bluetooth_no_connected));
                        close();
                        return;
                    }
                }
                // Fire-and-forget commands stop here; the next queued item is handled by its own
                // runnable.
                if (!needResponseMessage) {// 假如不是须要接收消息，那么结束此次循环
                    break;
                }
                try {//接收短消息
                    // Reply reading polls available() with no timeout until the device sends a
                    // first byte. It then keeps reading chunks of up to 1024 bytes while more
                    // bytes are immediately available, and joins them into one message.
                    byte[] buffer = new byte[1024];
                    int size = -1;
                    StringBuilder strMessage = new StringBuilder();
                    while (mInputStream.available() == 0) {
                    }
                    do {
                        size = mInputStream.read(buffer);
                        // Each chunk is decoded on its own with the platform default charset,
                        // using only the size bytes actually read.
                        strMessage.append(new String(buffer, 0, size));
                    } while (mInputStream.available() != 0);
                    // Holds this writer thread for 500 ms after every reply before the next queued
                    // item can be sent.
                    Thread.sleep(500);
                    String stringMessage = strMessage.toString().trim();
                    Log.e(TAG, "接收短消息：" + stringMessage);

                    // Every reply is posted raw as EVENT_REFRESH_NUMBER2 before the tag-based
                    // routing below.
                    EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_NUMBER2,stringMessage));

                    //TODO 注意，ID可能存在粘包，尚未处理
                    if (stringMessage.contains("ID:")) {
                        notifyUI(Listener.DEVICEMSG, stringMessage);
                    } else if (stringMessage.contains("VER:")) {
                        notifyUI(Listener.DEVICEMSGVERSION, stringMessage);
                    } else if (stringMessage.contains("COUNT:")) {
                        notifyUI(Listener.GETNUMBER, stringMessage);
                    } else if (stringMessage.contains("ONLINE;")) {
                        notifyUI(Listener.EHLO, stringMessage);
                    } else if (stringMessage.contains("TYPE:")) {// 刀类型
                        notifyUI(Listener.GETTYPE, stringMessage);
                    } else if (stringMessage.contains("FCOMP:")) {
                        notifyUI(Listener.GETFCOMP, stringMessage);
                    } else if (stringMessage.contains("PSC:")) {
                        notifyUI(Listener.GETPSC, stringMessage);
                    } else if (stringMessage.contains("V:")) {
                        notifyUI(Listener.GETSPEED, stringMessage);
                    } else if (stringMessage.contains("LF:")) {
                        notifyUI(Listener.GETLFORCE, stringMessage);
                    } else if (stringMessage.contains("RF:")) {
                        notifyUI(Listener.GETRFORCE, stringMessage);
                    } else if (stringMessage.contains("PX:")) {
                        notifyUI(Listener.GETOFFPX, stringMessage);
                    } else if (stringMessage.contains("PY:")) {
                        notifyUI(Listener.GETOFFPY, stringMessage);
                    } else if (stringMessage.contains("HOMEDIST:")) {
                        notifyUI(Listener.HOMEDIST, stringMessage);
                    } else if (stringMessage.contains("GAP:")) {
                        notifyUI(Listener.GETYGAP, stringMessage);
                    } else if (stringMessage.contains("RGB:")) {
                        notifyUI(Listener.GETRGB, stringMessage);
                    } else if (stringMessage.contains("FONT:")) {
                        notifyUI(Listener.GETFONT, stringMessage);
                    } else if (stringMessage.contains("OK;")) {
                        notifyUI(Listener.UPDATESUCCESS, stringMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    close();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    close();
                }
                // Ends after the reply, which keeps the one-item-per-runnable pairing with
                // sendMessage.
                break;
            }
        }

    }


    /**
     * Stops the writer loop, closes the output stream and the socket, and always reports
     * DISCONNECTED. Any failure, including a null mSocket, lands in the catch, which sends the
     * same notification. Because of this, calling it with no link open still broadcasts
     * DISCONNECTED. The input stream and bluetoothDevice are left as they are.
     */
    public void close() {
        try {
            mWritable = false;
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            mSocket.close();
            mSocket = null;
            notifyUI(Listener.DISCONNECTED, null);
        } catch (Throwable e) {
            notifyUI(Listener.DISCONNECTED, null);
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        // True only while the socket reports connected and, once a device has been recorded, the
        // socket's remote device equals it. Before the first successful connect, bluetoothDevice
        // is null and the socket state alone decides.
        boolean connected = false;
        if (mSocket != null && mSocket.isConnected()) {
            connected = true;
        }
        if (bluetoothDevice == null) {
            return connected;
        }
        /**
         * 判断设备
         */
        if (connected) {
            return mSocket.getRemoteDevice().equals(bluetoothDevice);
        }
        return false;
    }

    /**
     * 按事件类型通知页面
     *
     * @param eventKey
     */
    public void notifyUI(int eventKey, Object o) {
        // Maps a Listener key to a broadcast (connection state) or an EventBus event (device
        // replies). o is the device for CONNECTED and the raw reply text for the reply keys;
        // unknown keys are ignored.
        switch (eventKey) {
            case Listener.CONNECTED:
                Log.e(TAG, "connect: 连接成功");
                // Also records the connected device that isConnected() compares against.
                bluetoothDevice = (BluetoothDevice) o;
                String msg = String.format(getResources().getString(R.string.device_connect_successfully), bluetoothDevice.getName());
                updateStatue(Statues.CONNECTED, msg);
                break;
            case Listener.DISCONNECTED:
                Log.e(TAG, "connect: 连接断开");
                String disconnectMsg = getResources().getString(R.string.device_connect_disconnection);
                updateStatue(Statues.DISCONNECTED, disconnectMsg);
                break;
            case Listener.SENDFILE:
                String updateMsg = String.format("%s", o);
                updateStatue(Statues.SENDFILE, updateMsg);
                break;
            case Listener.DISCONNECTEDNOTIFY:
                String disconnectNotify = String.format("%s", o);
                Log.e(TAG, "connect: " + disconnectNotify);
                // The write path passes its not-connected text here, so the user sees it as a
                // toast as well as a broadcast.
                ToastUtil.showToast(MyApp.getInstance(), disconnectNotify);
                // 连接断开发送广播
                updateStatue(Statues.DISCONNECTED, disconnectNotify);
                break;
            case Listener.DEVICEMSG:
                String msgSave = String.format("%s", o);
                // Strips the three-character tag and the last character. For example, "ID:1234;"
                // becomes "1234". This holds only when the tag starts the reply, since routing
                // checked only that the tag is present. The value is stored in Consts before
                // EVENT_REFRESH_NUMBER is posted.
                msgSave = msgSave.substring(3, msgSave.length() - 1);
                Consts.DEVICE_LOCAL_NUMBER = msgSave;
                Log.e(TAG, "接收短消息：msgSave:" + msgSave);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_NUMBER));
                break;
            case Listener.DEVICEMSGVERSION:
                String version = String.format("%s", o);
                // Strips the four-character tag and the terminator, so "VER:1.2;" becomes "1.2".
                // The value is stored in Consts.DEVICE_VERSION before EVENT_REFRESH_VERSION is
                // posted, so subscribers read the new value.
                version = version.substring(4, version.length() - 1);
                Log.e(TAG, "version:" + version);
                Consts.DEVICE_VERSION = version;

                EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_VERSION));

                break;
            case Listener.GETNUMBER:
                // From here on, the reply keys post the whole reply with its tag included and
                // leave parsing to the subscriber.
                String getNumber = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GET_NUMBER, getNumber));
                break;
            case Listener.EHLO:
                String getEhlo = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_CUT, getEhlo));
                break;
            case Listener.GETTYPE:
                String getType = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETTYPE, getType));
                break;
            case Listener.GETFCOMP:
                String getForce = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETFCOMP, getForce));
                break;

            case Listener.GETPSC:
                String getPSC = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETPSC, getPSC));
                break;
            case Listener.GETSPEED:
                String getSpeed = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETSPEED, getSpeed));
                break;
            case Listener.GETLFORCE:
                String getLForce = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETLFORCE, getLForce));
                break;

            case Listener.GETRFORCE:
                String getRForce = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETRFORCE, getRForce));
                break;
            case Listener.GETOFFPX:
                String getPX = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETOFFPX, getPX));
                break;
            case Listener.GETOFFPY:
                String getPY = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETOFFPY, getPY));
                break;
            case Listener.HOMEDIST:
                String getHomeDist = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_HOMEDIST, getHomeDist));
                break;
            case Listener.GETYGAP:
                String getYGap = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETYGAP, getYGap));
                break;
            case Listener.GETRGB:
                String getRgb = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETRGB, getRgb));
                break;
            case Listener.GETFONT:
                String getFont = String.format("%s", o);
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETFONT, getFont));
                break;
            case Listener.UPDATESUCCESS:
                // The OK; text itself is not forwarded; only the event code is posted.
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_UPDATE_SUCCESS));
                break;
        }
    }

    /**
     * Event keys for notifyUI rather than a callback interface; the values only need to be
     * distinct.
     */
    public interface Listener {
        int CONNECTED = 1;
        int DISCONNECTED = 0;
        int SENDFILE = 2;
        int DEVICEMSG = 5;
        int DISCONNECTEDNOTIFY = 7;
        int UPDATESUCCESS = 8;
        int DEVICEMSGVERSION = 9;

        int GETNUMBER = 11;
        int EHLO = 12;
        int GETTYPE = 13;

        int GETFCOMP = 14;
        int GETPSC = 15;
        int GETSPEED = 16;
        int GETLFORCE = 17;
        int GETRFORCE = 18;
        int GETOFFPX = 19;
        int GETOFFPY = 20;
        int HOMEDIST = 21;
        int GETYGAP = 22;
        int GETRGB = 23;
        int GETFONT = 24;
    }


    private void createNotificationChannel() {

        // Builds the ongoing notification and calls startForeground with id 1; onDestroy's
        // stopForeground(true) removes it. From Android 8 a notification must belong to a channel,
        // which NotificationUtils supplies. Older versions build it directly, with a tap action
        // that opens BluetoothDeviceActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(this);
            Notification.Builder builder = mNotificationUtils.
                    getAndroidChannelNotification(getResources().getString(R.string.app_name), getResources().getString(R.string.blue_runing));
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Intent notificationIntent = new Intent(this, BluetoothDeviceActivity.class);
            // Request code 0 and flags 0 are accepted on these pre-Android 8 versions, where no
            // mutability flag is required.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(getResources().getString(R.string.app_name))//设置通知的标题
                    .setSmallIcon(R.mipmap.logo)//设置通知的图标
                    .setContentText(getResources().getString(R.string.blue_runing))//设置通知的内容
                    .setWhen(System.currentTimeMillis());//通知产生的时间，会在通知信息里显示
            notification = builder.build();
        }
        notification.defaults = Notification.DEFAULT_SOUND;//设置为默认的声音
        startForeground(1, notification);

    }

    /**
     * 初始化蓝牙广播接收。
     */
    public void initBlueToothReceiver() {
        // Creates the receiver that reports discovery results and starts a scan. The listener then
        // fills mList and relays each find as a FOUND broadcast.
        bluetoothReceiver = new BluetoothReceiver(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        /**
         * 开始搜索蓝牙
         */
        adapter.startDiscovery();
        bluetoothReceiver.setListener(new BluetoothReceiver.Listener() {
            @Override
            public void foundDev(BluetoothDevice bluetoothDevice) {
                // Every find is broadcast, including unnamed or repeated devices; only the list is
                // filtered.
                updateStatue(Statues.FOUND, bluetoothDevice);
                // Duplicates are judged by BluetoothDevice.equals, and devices with an empty or
                // null name are kept out of the list.
                if (!mList.contains(bluetoothDevice) && !TextUtils.isEmpty(bluetoothDevice.getName())) {
                    Log.e(TAG, "name: " + bluetoothDevice.getName());
                    mList.add(bluetoothDevice);
                }
            }

            @Override
            public void foundDevDiscovery() {
                updateStatue(Statues.FOUNDDISCOVERY, "搜索结束");

            }

            @Override
            public void stateOff() {
                // When the adapter turns off, the service leaves the foreground state and forgets
                // the found devices, but keeps running.
                stopForeground(true);
                mList.clear();
                //蓝牙关闭回调
            }
        });
    }

    /**
     * 发送广播方式改变页面
     *
     * @param statues 状态
     */
    public void updateStatue(Statues statues, String msg) {
        // The status goes out as a serializable enum under "cmd" and the text under "msg" on the
        // app's bluetooth action. The device overload puts a device under "bluetoothDevice"
        // instead of "msg".
        Intent intent = new Intent();
        intent.setAction("android.intent.action.bluetooth");
        intent.putExtra("cmd", statues);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    /**
     * 发送广播方式改变页面
     *
     * @param statues 状态
     */
    public void updateStatue(Statues statues, BluetoothDevice bluetoothDevice) {
        // Used for FOUND, so receivers get the device itself as a Parcelable extra.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.bluetooth");
        intent.putExtra("cmd", statues);
        intent.putExtra("bluetoothDevice", bluetoothDevice);
        sendBroadcast(intent);
    }

    /**
     * 连接蓝牙方法
     *
     * @param bluetoothDevice 蓝牙对象
     */
    public void connectBlueTooth(BluetoothDevice bluetoothDevice) {
        // CommandReceiver calls this name; it adds nothing to connect().
        connect(bluetoothDevice);
    }


    /**
     * 取消广播
     */

    private void unBlueToothReceiver() {
        // Guarded so a service that never entered Bluetooth mode skips unregistering; close() then
        // ends any open link.
        if (bluetoothReceiver != null) {
            this.unregisterReceiver(bluetoothReceiver);
            close();
        }
    }


    /**
     * 重新搜索周围蓝牙
     */
    public void reScanBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // startDiscovery is skipped while a scan is running, so repeated starts do not restart the
        // current scan.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
    }


    /**
     * 蓝牙连接状态
     */

    public enum Statues {
        /**
         * Sent as the "cmd" extra of the app's bluetooth broadcast by both updateStatue overloads.
         */
        FOUND, FOUNDDISCOVERY, CONNECTED, DISCONNECTED, SENDFILE, MSGCONNECTEDING, MSGCONNECTEDINGHAVE, BLUETOOTHCUTCUCCESS,
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Leaves the foreground, drops the Bluetooth receiver and link, and stops any scan before
        // the adapter is switched off and on again.
        stopForeground(true);
        unBlueToothReceiver();
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        //重启蓝牙
        BluetoothAdapter.getDefaultAdapter().disable();
        BluetoothAdapter.getDefaultAdapter().enable();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one of them returns this same service instance.
        return new MyBinder();
    }

    public void destorySerialPort() {
        // Closes the port through the application object; only the serial port field is cleared
        // here.
        mApplication.closeSerialPort();
        mSerialPort = null;
    }

    /**
     * Local binder: clients in the same process cast to it and call getService() to use the public
     * methods directly.
     */
    public class MyBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * broadcast
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on the main thread, so the Handler() instances below bind to its looper and the
            // delayed sends also run there.
            if (intent.getAction().equals("android.intent.action.cmd")) {
                Control control = (Control) intent.getSerializableExtra("cmd");
                // The connector preference decides the transport for each command. Wi-Fi commands
                // go to MyThread on the TCP socket; the others go through sendMessage.
                int type = PreferencesUtils.getInt(MyApp.getInstance(), SpParam.CONNECTOR, Consts.CONNETCT_BLUE);
                if(type == Consts.CONNETCT_WIFI){
                    // In Wi-Fi mode the socket is reopened whenever it is missing, closed or has
                    // its output shut down. The reopen runs on its own thread, and the switch
                    // below does not wait for it.
                    if (socket == null || socket.isClosed() || socket.isOutputShutdown()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    IP = PreferencesUtils.getString(MyApp.getInstance(), PreferencesUtils.MODEL_IP, "192.168.2.1");
                                    PORT = PreferencesUtils.getString(MyApp.getInstance(), PreferencesUtils.MODEL_PORT, "9100");
                                    socketAddress = new InetSocketAddress(IP, Integer.parseInt(PORT));
                                    socket = new Socket();
                                    socket.connect(socketAddress, 2000);
                                    Log.e(TAG, "wifi: wifi连接成功");
                                } catch (IOException e) {
                                    Log.e(TAG, "wifi: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }

                switch (control) {
                    case CONTENTCLICK:
                        //开启新的线程，连接蓝牙
                        bluetoothDeviceContent = intent.getParcelableExtra("bluetoothDevice");
                        // An existing link counts as connected here, whichever device was chosen.
                        // Otherwise the old link is closed, which broadcasts DISCONNECTED, then
                        // MSGCONNECTEDING is broadcast and the new connect starts.
                        if (isConnected()) {
                            Log.e(TAG, "connect: 已经连接");
                            String connectedMsg = getResources().getString(R.string.device_connected);
                            ToastUtil.showToast(MyApp.getInstance(), connectedMsg);
                            updateStatue(Statues.MSGCONNECTEDINGHAVE, connectedMsg);
                        } else {
                            close();
                            Log.e(TAG, "connect: 正在连接");
                            String connectingMsg = getResources().getString(R.string.device_connecting);
                            updateStatue(Statues.MSGCONNECTEDING, connectingMsg);
                            connectBlueTooth(bluetoothDeviceContent);// 建立数据连接
                        }
                        break;
                    case MSG:
                        String stringMsg = intent.getStringExtra("msg");

                        // Over Wi-Fi only the listed command strings are sent, each one mapped to
                        // a MyThread code. Any other text is dropped in that mode.
                        if(type == Consts.CONNETCT_WIFI){
                            switch (stringMsg){
                                case "KZMH2;":
                                    new MyThread(socket,31).start();
                                    break;
                                case "KZMH3;":
                                    new MyThread(socket,34).start();
                                    break;
                                case "KZMH4;":
                                    new MyThread(socket,33).start();
                                    break;
                                case "KZMH1;":
                                    new MyThread(socket,32).start();
                                    break;
                                case "@":
                                    new MyThread(socket,36).start();
                                    break;
                                case "KZMT;":
                                    new MyThread(socket,30).start();
                                    break;
                            }
                        }else {
                            sendMessage(new MessageItem(stringMsg), false);
                        }
                        break;
                    case MSGCUT:
                        String cutFile = intent.getStringExtra("file");
                        if(type == Consts.CONNETCT_WIFI){
                            MyThreadListener myThreadListener = new MyThreadListener() {
                                @Override
                               public void sendFileSuccess() {
                                    EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_SEND_SUCCESS));
                                }

                                @Override
                                public void sendFileFail() {
                                    EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_SEND_FAIL));
                                }
                            };
                            new MyThread(socket,13, cutFile,myThreadListener).start();
                        }
                        else {
                            // Cut files are sent as the KZD; header followed directly by the file
                            // bytes, and the writer waits for the device's reply.
                            sendMessage(new MessageItem("KZD;", FileThreadUtil.File2Bytes(new File(cutFile)), true), true);
                        }
                        break;
                    case UPDATE:
                        String updateFile = intent.getStringExtra("file");
                        if(type == Consts.CONNETCT_WIFI){
                            new MyThread(socket,15, updateFile,null).start();
                        }
                        else {
                            // The update header carries the file size: for a 2048-byte file it
                            // reads THUD2048;, and the file bytes follow it directly.
                            String updateStr = "THUD" + String.valueOf(FileUtil.getFileAllSize(updateFile)) + ";";
                            sendMessage(new MessageItem(updateStr, FileThreadUtil.File2Bytes(new File(updateFile))), true);
                        }

                        break;
                    case STATUES:
                        // 发送广播更新页面状态
                        if (isConnected()) {
                            String msg = String.format(getResources().getString(R.string.device_connect_successfully), bluetoothDeviceContent.getName());
                            updateStatue(Statues.CONNECTED, msg);
                        } else {
                            String disconnectMsg = getResources().getString(R.string.device_connect_disconnection);
                            updateStatue(Statues.DISCONNECTED, disconnectMsg);
                        }
                        break;
                    case CLOSESEARCH:
                        // 关闭搜索
                        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                        }
                        break;
                    case MSGDEVICEVERSION:
                        if(type == Consts.CONNETCT_WIFI){
                            new MyThread(socket,42).start();
                        }
                        else {
                            sendMessage(new MessageItem("GETVER;"), true);
                        }

                        break;
                    case MSGMACHINEID:
                        String msgMachineID = intent.getStringExtra("msg");
                        // No Wi-Fi branch here, so this always uses sendMessage. The new ID goes
                        // out without a reply: "A1" gives "SID:A1;". 500 ms later DEVID; is queued
                        // with a reply expected.
                        String readCuttingIdString = String.format("SID:%s;", msgMachineID);
                        sendMessage(new MessageItem(readCuttingIdString), false);
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                sendMessage(new MessageItem("DEVID;"), true);
                            }
                        }, 500);
                        break;
                    case MSGMACHINEIDREAD:
                        // No break ends this case. After the ID read is scheduled at 200 ms,
                        // control falls into MSGGETTYPE, which schedules the type read at 500 ms,
                        // so the two requests go out about 300 ms apart.
                        if(type == Consts.CONNETCT_WIFI){
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    new MyThread(socket,40).start();
                                }
                            }, 200);
                        }
                        else {
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    sendMessage(new MessageItem("DEVID;"), true);
                                }
                            }, 200);
                        }
                        // 读取ID后继续读取刀类型
                    case MSGGETTYPE:
                        // The delay is measured from the moment the command arrives, on the main
                        // looper.
                        if(type == Consts.CONNETCT_WIFI){
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    new MyThread(socket,45).start();
                                }
                            }, 500);
                        }
                        else {
                            // 延时后再发送信息
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    sendMessage(new MessageItem("GETTYPE;"), true);
                                }
                            }, 500);
                        }
                        break;
                    case MSGGETNUMBER:
                        if(type == Consts.CONNETCT_WIFI){
                            new MyThread(socket,43).start();
                        }
                        else {
                            sendMessage(new MessageItem("GETCOUNT;"), true);
                        }
                        break;
                    case MSGGETFONT:
                        // From here on most commands have no Wi-Fi branch and always go through
                        // sendMessage. GET commands expect a reply; SET and motion commands do
                        // not.
                        sendMessage(new MessageItem("GETFONT;"), true);
                        break;
                    case MSGGEEHLO:
                        sendMessage(new MessageItem("EHLO;"), true);
                        break;
                    case MSGFORCEREAD://读取压力
                        if(type == Consts.CONNETCT_WIFI){
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    new MyThread(socket,50).start();
                                }
                            }, 500);
                        }
                        else {
                            // 延时后再发送信息
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    sendMessage(new MessageItem("GETFCOMP;"), true);
                                }
                            }, 500);
                        }
                        break;
                    case MSGFORCESET://修改压力
                        String msgForceSet = intent.getStringExtra("msg");
                        // Sent without waiting for a reply: "5" gives "SETFCOMP:5;".
                        String forceSetString = String.format("SETFCOMP:%s;", msgForceSet);
                        sendMessage(new MessageItem(forceSetString), false);
                        break;
                    case MSGGETPSC:
                        sendMessage(new MessageItem("GETPSC;"), true);
                        break;
                    case MSGGETSPEED:
                        sendMessage(new MessageItem("GETSPEED;"), true);
                        break;
                    case MSGGETLFORCE:
                        sendMessage(new MessageItem("GETLFORCE;"), true);
                        break;
                    case MSGGETRFORCE:
                        sendMessage(new MessageItem("GETRFORCE;"), true);
                        break;
                    case MSGSETPSC:
                        String param1 = intent.getStringExtra("param1");
                        String param2 = intent.getStringExtra("param2");
                        // For example, param1 "1" and param2 "2" give "SETPSC:1,2;". A missing
                        // extra is formatted as the text null.
                        String setPSC = String.format("SETPSC:%s,%s;", param1,param2);
                        sendMessage(new MessageItem(setPSC), false);
                        break;
                    case MSGSETSPEED:
                        String speedSet = intent.getStringExtra("msg");
                        String speedIdString = String.format("SETSPEED:%s;", speedSet);
                        sendMessage(new MessageItem(speedIdString), false);
                        break;
                    case MSGSETLFORCE:
                        String lForceSet = intent.getStringExtra("msg");
                        String lForceSetString = String.format("SETLFORCE:%s;", lForceSet);
                        sendMessage(new MessageItem(lForceSetString), false);
                        break;
                    case MSGSETRFORCE:
                        String rForceSet = intent.getStringExtra("msg");
                        String rForceSetString = String.format("SETRFORCE:%s;", rForceSet);
                        sendMessage(new MessageItem(rForceSetString), false);
                        break;
                    case MSGKZMLT:
                        sendMessage(new MessageItem("KZMLT;"), false);
                        break;
                    case MSGKZMRT:
                        sendMessage(new MessageItem("KZMRT;"), false);
                        break;
                    case MSGGGETOFFPX:
                        sendMessage(new MessageItem("GETOFFPX;"), true);
                        break;
                    case MSGGGETOFFPY:
                        sendMessage(new MessageItem("GETOFFPY;"), true);
                        break;
                    case MSGGETHOMEDIST:
                        sendMessage(new MessageItem("GETHOMEDIST;"), true);
                        break;
                    case MSGGETYGAP:
                        sendMessage(new MessageItem("GETYGAP;"), true);
                        break;
                    case MSGGGETRGB:
                        sendMessage(new MessageItem("GETRGB;"), true);
                        break;
                    case MSGSETOFFPX:
                         String pxStr = intent.getStringExtra("msg");
                        String pxSetString = String.format("SETOFFPX:%s;", pxStr);
                        sendMessage(new MessageItem(pxSetString), false);
                        break;
                    case MSGSETOFFPY:
                        String pyStr = intent.getStringExtra("msg");
                        String pySetString = String.format("SETOFFPY:%s;", pyStr);
                        sendMessage(new MessageItem(pySetString), false);
                        break;
                    case MSGHOMEDIST:
                        String homeDistStr = intent.getStringExtra("msg");
                        // The set command uses the same HOMEDIST tag that the device's replies
                        // carry.
                        String homeDistSetString = String.format("HOMEDIST:%s;", homeDistStr);
                        sendMessage(new MessageItem(homeDistSetString), false);
                        break;
                    case MSGSETYGAP:
                        String yGapStr = intent.getStringExtra("msg");
                        String yGapStrSetString = String.format("SETYGAP:%s;", yGapStr);
                        sendMessage(new MessageItem(yGapStrSetString), false);
                        break;
                    case MSGETRGB:
                         // Reuses the param1/param2 locals declared in the MSGSETPSC case, because
                         // all cases of a switch share one scope.
                         param1 = intent.getStringExtra("param1");
                         param2 = intent.getStringExtra("param2");
                        String param3 = intent.getStringExtra("param3");
                        // For example, "255", "0", "0" give "SETRGB:255,0,0;".
                        String setRGB = String.format("SETRGB:%s,%s,%s;", param1,param2,param3);
                        sendMessage(new MessageItem(setRGB), false);
                        break;

                }
            }
        }
    }
    /**
     * socket
     */
    private Socket socket;
    /**
     * TCP address and endpoint for Wi-Fi mode. They are rebuilt from the stored IP and port each
     * time a connection is opened, so the initial values are replaced before any use.
     */
    private SocketAddress socketAddress;
    private String IP = "192.168.2.1";
    private String PORT = "9100";


    /**
     * Commands carried as the "cmd" extra of the app's cmd broadcast. Each constant selects one
     * case in CommandReceiver, and the extras that case reads ("msg", "file", "param1" to
     * "param3", "bluetoothDevice") differ per constant.
     */
    public enum Control {
        CONTENTCLICK,
        MSG,
        MSGCUT,
        STATUES,
        CLOSESEARCH,
        UPDATE,
        MSGDEVICEVERSION,//获取刀的版本
        MSGMACHINEID,//修改刀的ID
        MSGMACHINEIDREAD,//读取刀的ID


        MSGGETNUMBER,//获取使用次数
        MSGGETFONT,//获取FONT
        MSGGEEHLO,//EHLO
        MSGGETTYPE,//获取刀类型
        MSGFORCEREAD,//读取压力
        MSGFORCESET,//修改压力
        MSGGETPSC,//获取转速，压力，速度模式
        MSGGETSPEED,//旋转速度
        MSGGETLFORCE,//左压力
        MSGGETRFORCE,//右压力
        MSGGGETOFFPX,//X轴摄像头位置
        MSGGGETOFFPY,//Y轴摄像头位置
        MSGGETHOMEDIST,//距离
        MSGGETYGAP,//刀移动间距
        MSGGGETRGB,//RGB
        MSGSETPSC,//设置转速，压力，速度模式
        MSGSETSPEED,//修改速度
        MSGSETLFORCE,//修改左压力
        MSGSETRFORCE,//修改右压力
        MSGKZMLT,//KZMLT;
        MSGKZMRT,//KZMRT;
        MSGSETOFFPX,
        MSGSETOFFPY,
        MSGHOMEDIST,
        MSGSETYGAP,
        MSGETRGB,//设置RGB



    }

}

/*
 * Sends one command or file to a device over an already connected socket, on its own thread, with
 * the branch chosen by the flag given at construction. The file flags write a short header and
 * then the bytes of the file at path, and report the outcome through the optional listener. The
 * command flags write a fixed ASCII text, and several of them then call readMsg. readMsg starts a
 * second thread that waits for the reply and turns it into Consts fields or EventBus events. IO
 * errors are passed to a Handler, which shows a network toast and posts EVENT_WIFI_CONTENT.
 */
package com.selnolin.lensuncustomizpro.qiemo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.FileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class MyThread extends Thread {
    private static final String TAG = "MyThread";
    
    /**
     * Shared by the writing thread and the reader thread that readMsg starts; nothing in this
     * class closes it.
     */
    private Socket socket;
    private OutputStream outputStream;
    /**
     * Selects the branch in run; an unlisted value only fetches the output stream and does nothing
     * else.
     */
    private int flag;
    
    /**
     * Read only by flags 13 and 15, which open it with FileInputStream.
     */
    private String path;
    /**
     * May be null, so every callback is guarded by a null check.
     */
    private MyThreadListener myThreadListener;
    
    /**
     * Leaves path and listener null, so it suits only the command flags; a file flag built this
     * way opens a null path.
     */
    public MyThread(Socket socket, int flag) {
        this.flag = flag;
        this.socket = socket;
    }
    
    
    public MyThread(Socket socket, int flag, String path, MyThreadListener listener) {
        this.socket = socket;
        this.flag = flag;
        this.path = path;
        this.myThreadListener = listener;
    }
    
    
    @Override
    public void run() {
        try {
            // Fetched on the worker thread; if it throws, the outer catch sends message 9 to the
            // handler.
            outputStream = socket.getOutputStream();
            switch (flag) {
                case 13:
                    try {
                        if (outputStream != null) {
                            // 发送文件是把整个文件分成一段段来发送
                            String msg = "KZD;";
                            // Flag 13 sends no length before the data, unlike flag 15.
                            outputStream.write(msg.getBytes());
                            FileInputStream fileInputStream = new FileInputStream(path);
                            // The file goes out in 256-byte chunks: a 600-byte file is written as
                            // 256 + 256 + 88.
                            byte[] buff = new byte[256];
                            int i;
                            while ((i = fileInputStream.read(buff)) > 0) {
                                outputStream.write(buff, 0, i);
                            }
                            fileInputStream.close();
                            outputStream.flush();
                            // Success is reported after the flush and before any reply is read.
                            if (myThreadListener != null) {
                                myThreadListener.sendFileSuccess();
                            }
                            readMsg();
                        } else {
                            if (myThreadListener != null) {
                                myThreadListener.sendFileFail();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Only a missing file is reported to the listener; any other IOException
                        // goes to the outer catch and the network toast.
                        if (myThreadListener != null) {
                            myThreadListener.sendFileFail();
                        }
                        e.printStackTrace();
                    }
                    break;
                case 15:// 先发送文件大小，再分段发送文件
                    try {
                        if (outputStream != null) {
                            // Flag 15 reports success before writing anything, so an IOException
                            // in the later writes comes after this callback.
                            if (myThreadListener != null) {
                                myThreadListener.sendFileSuccess();
                            }
                            // Carries the value from FileUtil.getFileAllSize in decimal text, so a
                            // value of 2048 gives "THUD2048;".
                            String msg = "THUD" + String.valueOf(FileUtil.getFileAllSize(path)) + ";";
                            outputStream.write(msg.getBytes());
                            FileInputStream fileInputStream = new FileInputStream(path);
                            byte[] buff = new byte[1024];
                            int i;
                            while ((i = fileInputStream.read(buff)) > 0) {
                                outputStream.write(buff, 0, i);
                            }
                            fileInputStream.close();
                            outputStream.flush();
                            // Flag 15 signals completion through EventBus and reads no reply.
                            EventBus.getDefault().post(new Event<>(EventCode.EVENT_UPDATE_SUCCESS));
                        } else {
                            if (myThreadListener != null) {
                                myThreadListener.sendFileFail();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        if (myThreadListener != null) {
                            myThreadListener.sendFileFail();
                        }
                        e.printStackTrace();
                    }
                    break;
                case 30:
                    // Flags 30 to 34 only write a command and read no reply; a null stream posts
                    // EVENT_WIFI_CONTENT instead.
                    if (outputStream != null) {
                        String msg = "KZMT;";
                        outputStream.write(msg.getBytes());
                        outputStream.flush();
                        Log.e("测试", "测试" + msg);
                    } else {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_CONTENT));
                    }
                    break;
                case 31:
                    if (outputStream != null) {
                        String msg = "KZMH2;";
                        outputStream.write(msg.getBytes());
                        Log.e("X+", "X+" + msg);
                        outputStream.flush();
                    } else {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_CONTENT));
                    }
                    break;
                case 32:
                    if (outputStream != null) {
                        String msg = "KZMH1;";
                        outputStream.write(msg.getBytes());
                        Log.e("X-", "X-" + msg);
                        outputStream.flush();
                    } else {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_CONTENT));
                    }
                    break;
                case 33:
                    if (outputStream != null) {
                        String msg = "KZMH4;";
                        outputStream.write(msg.getBytes());
                        Log.e("Y+", "Y+" + msg);
                        outputStream.flush();
                    } else {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_CONTENT));
                    }
                    break;
                case 34:
                    if (outputStream != null) {
                        String msg = "KZMH3;";
                        outputStream.write(msg.getBytes());
                        Log.e("Y-", "Y-" + msg);
                        outputStream.flush();
                    } else {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_CONTENT));
                    }
                    break;
                case 36:
                    if (outputStream != null) {
                        try {
                            // Flag 36 waits 50 ms and then writes a single '@' with no ';'. It
                            // reads no reply and does nothing when the stream is null.
                            sleep(50L);
                            String msg = "@";
                            outputStream.write(msg.getBytes());
                            outputStream.flush();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 45:
                    // Flags 45, 50, 42, 43 and 40 share one pattern: write a query, flush, then
                    // hand the reply to readMsg.
                    if (outputStream != null) {
                        String msg = "GETTYPE;";
                        outputStream.write(msg.getBytes());
                        outputStream.flush();
                        readMsg();
                    }
                    break;
                case 50:
                    if (outputStream != null) {
                        String msg = "GETFCOMP;";
                        outputStream.write(msg.getBytes());
                        outputStream.flush();
                        readMsg();
                    }
                    break;
                case 42: // 获取版本号
                    if (outputStream != null) {
                        String msg = "GETVER;";
                        outputStream.write(msg.getBytes());
                        outputStream.flush();
                        readMsg();
                    }
                    break;
                case 40: // 获取设备编号，500ms 内不重复发送
                    // The last send time is shared by all instances and starts at 0, so the first
                    // DEVID is always sent. A repeat within 500 ms returns without sending or reading.
                    long currentTime = System.currentTimeMillis();
                    // With time at 1000 ms, a call at 1400 ms returns, because 400 < 500. A call
                    // at 1600 ms sends and stores 1600. The time is stored before the stream is
                    // checked.
                    if (currentTime - time < 500L) {
                        return;
                    } else {
                        time = currentTime;
                    }
                    
                    if (outputStream != null) {
                        String msg = "DEVID;";
                        outputStream.write(msg.getBytes());
                        outputStream.flush();
                        readMsg();
                    }
                    break;
                case 43:
                    if (outputStream != null) {
                        String msg = "EHLO;";
                        outputStream.write(msg.getBytes());
                        outputStream.flush();
                        readMsg();
                    }
                    break;
                default:
                    break;
            }
        } catch (UnknownHostException e) {
            // Sent from the worker thread so that the toast is shown on the handler's thread.
            handler.sendEmptyMessage(9);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(9);
            e.printStackTrace();
        }
    }
    
    
    /**
     * Static, so it is shared by every instance; only flag 40 reads or writes it.
     */
    private static long time = 0L;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * instances must be created on a thread that has a Looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 9 is handled; run sends it for both kinds of IOException it catches.
            if (msg.what == 9) {
                ToastUtil.showToast(MyApp.getInstance(), MyApp.getInstance().getString(R.string.check_network));
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_WIFI_CONTENT));
            }
        }
    };
    
    /**
     * Returns at once; the reply is parsed on a new thread. The caller learns the result only
     * through Consts and EventBus events.
     */
    void readMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads from the same socket, so the reply to the query just written arrives
                    // here.
                    InputStream inputStream = socket.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    byte[] buff = new byte[1024];
                    int i;
                    // Waits 500 ms first, so the reply has time to arrive before available() is
                    // polled.
                    Thread.sleep(500L);
                    // 等待设备返回数据
                    while (inputStream.available() == 0) {
                    }
                    // Reads until available() reports 0, so the result holds one burst of bytes.
                    // Bytes that arrive after that gap are not included. The bytes are decoded
                    // with the platform default charset.
                    do {
                        i = inputStream.read(buff);
                        sb = sb.append(new String(buff, 0, i));
                    } while (inputStream.available() != 0);
                    // Trimmed, so surrounding whitespace or line endings do not change the length
                    // check for VER.
                    String result = sb.toString().trim();
                    Log.e(TAG, "接收短消息：" + result);
                    
                    // Only the first matching check applies, and replies that match none are
                    // dropped. For "ID:12345;" the 3-character prefix and everything from the
                    // first ';' are removed, giving "12345" even when a later reply came with it.
                    if (result.contains("ID:")) {
                        Consts.DEVICE_LOCAL_NUMBER = result.substring(3, result.indexOf(";"));
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_NUMBER));
                    } else if (result.contains("VER:") && result.length() == 9) {
                        String version = result.substring(4, result.length() - 1);
                        Log.e(TAG, "version:" + version);
                        Consts.DEVICE_VERSION = version;
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_VERSION));
                    } else if (result.contains("COUNT:")) {
                        // COUNT, ONLINE, TYPE and FCOMP replies are posted raw, and the
                        // subscribers parse them.
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_GET_NUMBER, result));
                    } else if (result.contains("ONLINE;")) {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_CUT, result));
                    } else if (result.contains("TYPE:")) {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETTYPE, result));
                    } else if (result.contains("FCOMP:")) {
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_GETFCOMP, result));
                    }
                } catch (IOException e) {
                    // Read errors are only logged: no event is posted, and the listener is not
                    // called.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
}

/*
 * Gives the app's services a life under Robolectric. The constructor creates FileDownloader's
 * download service, registers its binder, and resets the downloader's shared message flow and
 * connection. run() drains the queue of recorded starts: download starts go to that service, and
 * the first start meant for BluetoothService builds one instance, which is then listed as running
 * and bindable. Later starts reach that same instance; on the Wi-Fi connector, run waits in linked
 * for the new socket each start opens. bluetooth() hands out that instance, and closeWifiLink
 * closes whatever socket it holds.
 */
package com.selnolin.lensuncustomizpro;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.google.common.util.concurrent.Uninterruptibles;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's services. Android creates a service the app starts or binds, hands
 * it every start and lists it among the running services; Robolectric only records the calls, so this
 * does it: BluetoothService (which DeviceUtils.isServiceRunning looks for) and FileDownloader's
 * download service (bound by FileDownloader, which then downloads in this process).
 */
public final class Services {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Service downloads;
    private volatile BluetoothService bluetooth;
    /**
     * Start ids shared by both services and raised before each onStartCommand, so the first is 1
     * and none repeats within one Services.
     */
    private int starts;

    public Services() {
        downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Any bindService with an intent for this component is answered with this binder, so
        // FileDownloader reaches the service created just above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.onBind(bind));
        // One JVM holds both "processes" here: the new service took the app's end of the message flow they
        // share, so it goes back to the app; and the service FileDownloader bound in an earlier test is gone.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // The proxy's own connection callback; when the proxy still counts as connected, the old
        // binding is reported lost through it, the way Android reports a vanished service.
        ServiceConnection bound = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
        if (FileDownloadServiceProxy.getImpl().isConnected()) bound.onServiceDisconnected(null);
    }

    /** Runs what the app has started since the last call; returns the Bluetooth service once it exists. */
    public BluetoothService run() {
        Intent intent;
        // Starts come out in the order the app made them, each only once; null means the queue is
        // empty and run returns.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (downloads.getClass().getName().equals(intent.getComponent().getClassName())) {
                downloads.onStartCommand(intent, 0, ++starts);
                continue;
            }
            if (!BluetoothService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // CONNECTOR counts as 2 when unset, so only a saved 1 takes the Wi-Fi path; this check
            // runs before the service is created or gets the start.
            if (PreferencesUtils.getInt(app, SpParam.CONNECTOR, 2) == 1 && PreferencesUtils.getString(app, PreferencesUtils.MODEL_IP) == null) {
                throw new IllegalStateException("no cutter address saved: the Wi-Fi link would go to the code's fixed address");
            }
            // Only the first start creates the service, as on a device; later starts reach the
            // same instance through onStartCommand alone.
            if (bluetooth == null) {
                bluetooth = Robolectric.buildService(BluetoothService.class, intent).create().get();
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, BluetoothService.class);
                // setServices replaces the whole list, so this service is the only one a
                // running-services query reports.
                shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
                Intent bind = new Intent(app, BluetoothService.class);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, info.service, bluetooth.onBind(bind));
            }
            // Kept so linked can tell the socket this start opens from the one already there.
            Socket before = ReflectionHelpers.getField(bluetooth, "socket");
            bluetooth.onStartCommand(intent, 0, ++starts);
            if (PreferencesUtils.getInt(app, SpParam.CONNECTOR, 2) == 1) linked(before);
        }
        return bluetooth;
    }

    /**
     * On a device the Wi-Fi starts (choosing the mode, saving the address) come seconds apart, so each
     * start's connect (2 s at most) has ended before the next start replaces the service's socket.
     */
    private void linked(Socket before) {
        // Three seconds leave room for the 2 s connect; when they run out, linked just returns and
        // run goes on with the next start.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Socket socket = ReflectionHelpers.getField(bluetooth, "socket");
            // Compared by identity, so the old socket keeps the loop waiting even while it is
            // connected.
            if (socket != before && socket.isConnected()) return;
            // Polls every 10 ms; an interrupt does not cut the sleep short and is restored once
            // the sleep ends.
            Uninterruptibles.sleepUninterruptibly(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Null until run() has handled a start for BluetoothService.
     */
    public BluetoothService bluetooth() {
        return bluetooth;
    }

    /** The phone's Wi-Fi link goes, as with the app's process, so the app's reader threads still waiting on it end. */
    public void closeWifiLink() {
        // Closed when the empty block ends; a null socket is skipped and a failing close is
        // ignored.
        try (Socket link = ReflectionHelpers.getField(bluetooth, "socket")) {
        } catch (IOException ignored) {
        }
    }
}

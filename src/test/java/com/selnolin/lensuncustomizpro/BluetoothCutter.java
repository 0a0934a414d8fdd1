/*
 * Plays a bonded Bluetooth cutter inside Robolectric: the constructor grants permissions, switches
 * on BLE and location, registers the device as bonded and starts a daemon link thread. inRange
 * answers a running discovery with found and finished broadcasts. The link thread polls the app's
 * BluetoothService for its connected socket, feeds the bytes the app wrote to cutter.take, and
 * writes every answer back into the socket's input side. off stops that thread, which then sends a
 * final newline.
 */
package com.selnolin.lensuncustomizpro;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;

import cutter.Cutter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only peer: a Bluetooth cutter over Robolectric's Bluetooth shadows. The phone has an adapter
 * that is on, BLE and location; the cutter is a bonded device that a running discovery finds. Once
 * the app's BluetoothService has connected its RFCOMM socket, the cutter protocol (cutter.Cutter) is
 * served over that socket's shadow pipes (the service's own socket field is where the peer finds it).
 */
public final class BluetoothCutter {

    /**
     * The protocol state the link thread feeds with the app's bytes.
     */
    public final Cutter cutter = new Cutter();
    public final BluetoothDevice device;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Services services;
    /**
     * volatile because off() sets it from the test thread while the link thread reads it on every
     * pass.
     */
    private volatile boolean running = true;

    public BluetoothCutter(Services services, String name, String address) {
        this.services = services;
        // Granted up front so the app's location and Bluetooth permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Registered as bonded on the default adapter, so the app can find it among paired devices
        // as well as through discovery.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        Thread link = new Thread(this::link, "bluetooth-cutter");
        // As a daemon, the thread does not keep the JVM alive when off() is never called.
        link.setDaemon(true);
        link.start();
    }

    /** The radio's part: while the adapter discovers, it reports the cutter, then the end of discovery. */
    public void inRange() {
        // Without an active discovery nothing is sent, so the app only hears of the cutter after
        // starting a scan.
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) return;
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The finished broadcast follows at once, so the app's discovery ends after this one
        // device.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** Switches the cutter off: the link thread ends, and a reader still waiting gets an empty line. */
    public void off() {
        running = false;
    }

    /** Serves the cutter over the socket the service connected, and over the next one after a reconnect. */
    private void link() {
        BluetoothSocket socket = null;
        InputStream fromApp = null;
        OutputStream toApp = null;
        byte[] buf = new byte[4096];
        long last = System.currentTimeMillis();
        while (running) {
            BluetoothService service = services.bluetooth();
            // The service's private socket field is read by reflection on every pass, so a
            // reconnect is noticed within one loop.
            BluetoothSocket now = service == null ? null : ReflectionHelpers.getField(service, "mSocket");
            // A new socket is taken only once it reports connected; until then the earlier streams
            // stay in use, or none after an IOException.
            if (now != null && now != socket && now.isConnected()) {
                socket = now;
                // The sink collects what the app writes and the feeder supplies what the app
                // reads, so they are swapped relative to the app's view.
                fromApp = shadowOf(socket).getOutputStreamSink();
                toApp = shadowOf(socket).getInputStreamFeeder();
            }
            try {
                // available() keeps the loop from blocking, so it goes on checking running and
                // socket changes.
                int n = fromApp == null ? 0 : fromApp.available();
                byte[] answer;
                if (n > 0) {
                    // Reads no more than is available, capped at the 4096-byte buffer, hands that
                    // slice to the cutter and restarts the silence timer.
                    answer = cutter.take(buf, 0, fromApp.read(buf, 0, Math.min(n, buf.length)));
                    last = System.currentTimeMillis();
                } else {
                    // After more than 200 ms without input, quiet() gives the answer on every
                    // pass, e.g. input at t=0 lets quiet() run from t=201 ms on; earlier, nothing
                    // is sent. The 5 ms sleep keeps the loop from spinning.
                    answer = System.currentTimeMillis() - last > 200 ? cutter.quiet() : new byte[0];
                    Thread.sleep(5);
                }
                if (answer.length > 0) {
                    toApp.write(answer);
                    toApp.flush();
                }
            } catch (IOException e) {
                fromApp = null; // the service closed this socket; wait for its next one
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, without the final newline.
                return;
            }
        }
        try {
            // The newline goes only to the latest socket, and nothing is written when none was
            // ever connected.
            if (toApp != null) toApp.write('\n');
        } catch (IOException ignored) {
        }
    }
}

/*
 * Turns three Bluetooth broadcasts into Listener calls: a device found, the end of a discovery
 * scan, and the adapter switching off. Registration happens in the constructor, so creating the
 * receiver starts delivery right away.
 */
package com.selnolin.lensuncustomizpro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself on the given context when it is made, and passes the discovery and adapter
 * broadcasts on to its listener. The owner unregisters it.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    private Listener listener;

    public BluetoothReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the context passed in, so unregistering must use that same context.
        context.registerReceiver(this, filter);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is set after registration, so broadcasts before that are dropped.
        if (listener == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case BluetoothDevice.ACTION_FOUND:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The device extra can be missing, so a null device is dropped instead of reaching
                // the listener.
                if (device != null) {
                    listener.foundDev(device);
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                listener.foundDevDiscovery();
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // ERROR is the default for a missing extra, and it never equals STATE_OFF, so such
                // intents are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only the fully off state is forwarded; the turning-on, on and turning-off states
                // are not reported.
                if (state == BluetoothAdapter.STATE_OFF) {
                    listener.stateOff();
                }
                break;
        }
    }

    public interface Listener {
        void foundDev(BluetoothDevice bluetoothDevice);

        void foundDevDiscovery();

        void stateOff();
    }
}

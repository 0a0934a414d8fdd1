package com.selnolin.lensuncustomizpro.service;

import android.app.Service;

/**
 * Common parent of the app's services. BluetoothService extends it and supplies onBind itself.
 */
public abstract class BaseService extends Service {
}

/* Plain stand-in for the serial-port device's application base (package serialport.api), with no JNI:
   it opens a serialport.SerialPort on the device path and baud rate kept in the default
   SharedPreferences. Only the members this app calls. */
package serialport.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

import serialport.SerialPort;

/**
 * Application that owns the one serial port of the device, opened on first use.
 */
public class Application extends android.app.Application {

    private SerialPort mSerialPort = null;

    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String path = sp.getString("serial_device", "/dev/ttyS1");
            int baudrate = sp.getInt("serial_baudrate", 115200);
            if (path == null || path.length() == 0 || baudrate <= 0)
                throw new InvalidParameterException();
            mSerialPort = new SerialPort(new File(path), baudrate, 0);
        }
        return mSerialPort;
    }

    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }
}

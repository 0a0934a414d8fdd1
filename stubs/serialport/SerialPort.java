/* Plain stand-in for the serial-port device (package serialport), not a port of any library and with no
   JNI: the device path is opened read/write as an ordinary file or pipe, so the baud rate and flags are
   not applied to any hardware. Only the members this app calls. */
package serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A serial port opened on a device path. One read/write descriptor backs both streams, as on a tty.
 */
public class SerialPort {

    private RandomAccessFile mFile;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // This stub throws at once, unlike android-serialport-api, whose SerialPort first tries to
        // chmod the device through su and throws only if access is still missing.
        if (!device.canRead() || !device.canWrite())
            throw new SecurityException("No read/write access to " + device.getAbsolutePath());
        mFile = new RandomAccessFile(device, "rw");
        mFileInputStream = new FileInputStream(mFile.getFD());
        mFileOutputStream = new FileOutputStream(mFile.getFD());
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException ignored) {
        }
    }
}

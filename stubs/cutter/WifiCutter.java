/*
 * Plain stand-in for a Wi-Fi cutter: a TCP listener on 127.0.0.1 that serves the cutter protocol
 * (Cutter) to every connection the app opens (BluetoothService in Wi-Fi mode, qiemo/MyThread). The
 * app reaches it through its MODEL_IP/MODEL_PORT settings, entered on NetWorkActivity.
 */
package cutter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class WifiCutter implements Closeable {

    /** A line quiet this long ends a cut file. */
    private static final int QUIET_MS = 200;

    public final Cutter cutter;
    private final ServerSocket server;
    private final AtomicInteger links = new AtomicInteger();

    private WifiCutter(Cutter cutter, int port) throws IOException {
        this.cutter = cutter;
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "wifi-cutter");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts listening on 127.0.0.1; port 0 picks any free port. */
    public static WifiCutter start(Cutter cutter, int port) {
        try {
            return new WifiCutter(cutter, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** How many connections the app has opened so far. */
    public int links() {
        return links.get();
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                links.incrementAndGet();
                Thread t = new Thread(() -> serve(socket), "wifi-cutter-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(QUIET_MS);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[4096];
            while (!server.isClosed()) {
                byte[] answer;
                try {
                    int n = in.read(buf);
                    if (n < 0) return;
                    answer = cutter.take(buf, 0, n);
                } catch (SocketTimeoutException quiet) {
                    answer = cutter.quiet();
                }
                if (answer.length > 0) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // the app closed or dropped the link
        }
    }

    public static void main(String[] args) throws InterruptedException {
        WifiCutter cutter = start(new Cutter(), args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("Wi-Fi cutter on 127.0.0.1:" + cutter.port());
        Thread.currentThread().join();
    }
}

/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp.rest): only the members this
   app calls, doing their work on the Android framework. */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added request on a worker thread over HttpURLConnection and reports back to its
 * listener on the main thread. A cancelled request gets no further callbacks.
 */
public class RequestQueue {

    private static final int TIMEOUT = 10 * 1000;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> requests = new ArrayList<>();

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (executor.isShutdown())
            return;
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(what, request, listener);
            }
        });
    }

    public void cancelBySign(Object sign) {
        // A request is matched by the sign it was given; the app gives its requests none, so none matches.
    }

    public void cancelAll() {
        synchronized (requests) {
            for (Request<?> request : requests) {
                request.cancel();
            }
        }
    }

    /**
     * Cancels what is queued and stops the workers; requests added afterwards are not sent.
     */
    public void stop() {
        cancelAll();
        executor.shutdownNow();
    }

    private <T> void execute(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled())
                    listener.onStart(what);
            }
        });

        long startTime = SystemClock.elapsedRealtime();
        int responseCode = -1;
        T result = null;
        Exception exception = null;
        try {
            HttpURLConnection connection = connect(request);
            try {
                responseCode = connection.getResponseCode();
                InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] body = in == null ? new byte[0] : readAll(in);
                if (responseCode < 200 || responseCode >= 300)
                    throw new IOException("HTTP " + responseCode + ": " + request.url);
                result = request.parseResponse(body, charsetOf(connection.getContentType()));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.d(e, "Request failed: " + request.url);
            exception = e;
        }
        final long networkMillis = SystemClock.elapsedRealtime() - startTime;
        final int code = responseCode;
        final T data = result;
        final Exception error = exception;
        finish(request);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled())
                    return;
                if (error == null)
                    listener.onSucceed(what, new Response<T>(data));
                else
                    listener.onFailed(what, request.url, null, error, code, networkMillis);
                if (!request.isCanceled())
                    listener.onFinish(what);
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (requests) {
            requests.remove(request);
        }
    }

    private static HttpURLConnection connect(Request<?> request) throws IOException {
        String url = request.url;
        boolean hasBody = request.method != RequestMethod.GET;
        if (!hasBody && !request.params.isEmpty())
            url += (url.contains("?") ? "&" : "?") + urlEncoded(request.params);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(request.method.name());
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // Cookies set by the server are not kept or sent back here, while NoHttp by default stores
        // them and adds them to later requests.
        connection.setUseCaches(false);
        for (String[] header : request.headers) {
            connection.addRequestProperty(header[0], header[1]);
        }
        if (!hasBody)
            return connection;

        connection.setDoOutput(true);
        if (request.jsonBody != null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            writeBody(connection, request.jsonBody.getBytes("UTF-8"));
        } else if (request.hasBinary()) {
            String boundary = "--NoHttp" + System.currentTimeMillis();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setChunkedStreamingMode(0);
            OutputStream out = connection.getOutputStream();
            try {
                writeMultipart(out, request.params, boundary);
            } finally {
                out.close();
            }
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            writeBody(connection, urlEncoded(request.params).getBytes("UTF-8"));
        }
        return connection;
    }

    private static void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static String urlEncoded(List<Object[]> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Object[] param : params) {
            if (param[1] instanceof FileBinary)
                continue;
            if (builder.length() > 0)
                builder.append('&');
            builder.append(URLEncoder.encode((String) param[0], "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param[1]), "UTF-8"));
        }
        return builder.toString();
    }

    private static void writeMultipart(OutputStream out, List<Object[]> params, String boundary) throws IOException {
        for (Object[] param : params) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof FileBinary) {
                File file = ((FileBinary) param[1]).getFile();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                copy(new FileInputStream(file), out);
            } else {
                head.append("\r\n");
                head.append("Content-Type: text/plain; charset=utf-8\r\n\r\n");
                head.append(String.valueOf(param[1]));
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** Copies the stream to out and closes it. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8))
                    return part.substring(8).replace("\"", "").trim();
            }
        }
        return "UTF-8";
    }
}

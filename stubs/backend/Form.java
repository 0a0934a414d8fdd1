/*
 * Part of the stand-in for the app's backend and the print cloud (for runs and tests on this
 * machine): one request's parameters, read from the query string and from an
 * application/x-www-form-urlencoded, multipart/form-data or JSON body.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {

    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    final Map<String, String> fields = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();
    JsonObject json = new JsonObject();

    static Form read(HttpExchange ex) throws IOException {
        Form f = new Form();
        f.urlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.toLowerCase().startsWith("multipart/")) {
            f.multipart(body, attr(type, "boundary"));
        } else if (type.toLowerCase().contains("json") || text.trim().startsWith("{")) {
            f.json = new JsonParser().parse(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : f.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) f.fields.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            f.urlEncoded(text);
        }
        return f;
    }

    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    int num(String name, int fallback) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void urlEncoded(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Bytes are mapped 1:1 to chars (ISO-8859-1) so file parts come back unchanged. */
    private void multipart(byte[] body, String boundary) {
        if (boundary == null) return;
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            int next = s.indexOf(delim, start);
            if (s.startsWith("--", start) || next < 0) break;
            String part = s.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split);
                int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
                byte[] content = part.substring(split + 4, Math.max(split + 4, end)).getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (name != null && filename != null) {
                    files.put(name, new Part(filename, content));
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(" " + header);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

/*
 * Part of the stand-in for the app's backend and the print cloud (for runs and tests on this
 * machine): the print cloud API under /print/ (access token by signature, printer status, print
 * orders and print jobs), answering in the result_code/result_message shape of the Print*Bean
 * classes. result_code 0 means success.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class PrintCloud {

    private static final int EXPIRES_IN = 7200;

    private final Seed.PrintApp app;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final List<Map<String, Object>> jobs = new ArrayList<>();
    private int seq = 1;

    PrintCloud(Seed.PrintApp app) {
        this.app = app;
    }

    Map<String, Object> handle(String endpoint, Form f, String headerToken) {
        if (endpoint.equals("open_app/access_token")) return accessToken(f);
        String token = f.get("access_token").isEmpty() ? headerToken : f.get("access_token");
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) return result(40002, "invalid access_token");
        switch (endpoint) {
            case "device/terminal/get_printer_status":
                return printerStatus(f);
            case "business/print_order/create_print_order":
                return createOrder(f);
            case "business/print_order/send_print_job":
                return sendJob(f);
            default:
                return null;
        }
    }

    private Map<String, Object> accessToken(Form f) {
        if (!f.get("app_id").equals(app.app_id)) return result(40001, "unknown app_id");
        String signed = "app_id=" + app.app_id + "&app_secret=" + app.app_secret
                + "&nonce_str=" + f.get("nonce_str") + "&timestamp=" + f.get("timestamp");
        if (f.get("nonce_str").isEmpty() || !md5(signed).equalsIgnoreCase(f.get("sign"))) {
            return result(40003, "sign error");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        Map<String, Object> r = result(0, "success");
        r.put("access_token", token);
        r.put("expires_in", EXPIRES_IN);
        return r;
    }

    private Map<String, Object> printerStatus(Form f) {
        Seed.Terminal t = terminal(f.get("terminal_code"));
        if (t == null) return result(40004, "unknown terminal_code");
        Map<String, Object> r = result(0, "success");
        r.put("terminal_code", t.terminal_code);
        r.put("terminal_status_id", t.terminal_status_id);
        if (t.terminal_status_id == 0) r.put("printer_status_id", t.printer_status_id);
        return r;
    }

    private Map<String, Object> createOrder(Form f) {
        Seed.Terminal t = terminal(f.get("terminal_code"));
        if (t == null) return result(40004, "unknown terminal_code");
        if (t.terminal_status_id != 1) return result(40005, "printer not ready: " + t.printer_status_id);
        JsonElement list = f.json.get("print_order_detail_list");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return result(40006, "print_order_detail_list is empty");
        }
        List<Map<String, Object>> details = new ArrayList<>();
        for (JsonElement e : (JsonArray) list) {
            JsonObject d = e.getAsJsonObject();
            if (!d.has("print_file_url") || d.get("print_file_url").getAsString().isEmpty()) {
                return result(40007, "print_file_url is empty");
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> p : d.entrySet()) detail.put(p.getKey(), p.getValue().getAsString());
            details.add(detail);
        }
        String id = "PO" + System.currentTimeMillis() + (seq++);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("print_order_id", id);
        order.put("terminal_code", t.terminal_code);
        order.put("print_channel_id", f.get("print_channel_id"));
        order.put("is_send_print_job", f.get("is_send_print_job"));
        order.put("print_order_detail_list", details);
        orders.put(id, order);
        Map<String, Object> r = result(0, "success");
        r.put("print_order_id", id);
        return r;
    }

    private Map<String, Object> sendJob(Form f) {
        String id = f.get("print_order_id");
        Map<String, Object> order = orders.get(id);
        if (order == null) return result(40008, "unknown print_order_id");
        for (Map<String, Object> job : jobs) {
            if (id.equals(job.get("print_order_id"))) return result(40009, "print job already sent");
        }
        Map<String, Object> job = new LinkedHashMap<>(order);
        job.put("sent_at", System.currentTimeMillis());
        jobs.add(job);
        return result(0, "success");
    }

    private Seed.Terminal terminal(String code) {
        return BackendServer.first(app.terminals, t -> t.terminal_code.equals(code));
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result_code", code);
        r.put("result_message", message);
        return r;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

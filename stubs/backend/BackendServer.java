/*
 * Stand-in for the app's backend (HttpIP.IP, ".../api/mobile/") and the print cloud
 * (HttpPrintIP.PRINTIP, ".../print"), for runs and tests on this machine. It listens on
 * 127.0.0.1 only, starts from seed.json (system property "backend.seed", default
 * "stubs/backend/seed.json"), serves the files next to it under /files/ and keeps all state in
 * memory while it runs. Replies are {"msgcode":1,"msg":"...","data":...}; 401 answers a "token"
 * header that matches no logged-in account; 5 is a plain refusal (unknown user, id or missing
 * field) that no caller branches on. Cut and print credits are a purchase check: every account
 * starts with none, and only addCuts/addPrints or a code registered by a test adds any.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class BackendServer {

    private static final String API = "/api/mobile/";
    private static final int PAGE = 10;
    private static final int REFUSED = 5;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Seed data;
    private final File files;
    private final PrintCloud print;
    private final Random random = new SecureRandom();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Map<String, Integer> cutCodes = new HashMap<>();
    private final Map<String, Integer> printCodes = new HashMap<>();
    private final List<Seed.CutRecord> cutRecords = new ArrayList<>();
    private final List<Seed.CodeRecord> codeRecords = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Long> lastPost = new HashMap<>();
    private final Map<String, UserCall> userApi = userApi();
    private int seq = 10000;
    private String refused; // the endpoint whose next call is refused, or null

    private BackendServer(int port) throws IOException {
        File seedFile = new File(System.getProperty("backend.seed", "stubs/backend/seed.json")).getAbsoluteFile();
        data = Seed.load(seedFile);
        files = new File(seedFile.getParentFile(), "files");
        print = new PrintCloud(data.print);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String apiBase() {
        return base + API;
    }

    public String printBase() {
        return base + "/print";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("api base:   " + server.apiBase());
        System.out.println("print base: " + server.printBase());
        Thread.currentThread().join();
    }

    // ---- public methods for runs and tests ----

    /** The last code e-mailed to this address, or null. */
    public synchronized String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            String[] line = outbox.get(i).split(" ");
            if (line[0].equalsIgnoreCase("to=" + email)) return line[1].substring("code=".length());
        }
        return null;
    }

    /** Every "to=<email> code=<code>" line sent since start. */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized void addCuts(String userName, int n) {
        known(userName).cuts += n;
    }

    /** Gives print credits, as a redeemed print code does. */
    public synchronized void addPrints(String userName, int n) {
        grantPrints(known(userName), n);
    }

    /** Makes code_id redeemable once through index/update_cut_num. */
    public synchronized void registerConsumableCode(String codeId, int cuts) {
        cutCodes.put(codeId, cuts);
    }

    /** Makes code_id redeemable once through index/update_print_num. */
    public synchronized void registerPrintCode(String codeId, int prints) {
        printCodes.put(codeId, prints);
    }

    /** Refuses the next call of this endpoint (e.g. "index/cut_num"), as a failing server would; later calls are served. */
    public synchronized void refuseNext(String endpoint) {
        refused = endpoint;
    }

    /** What index/version_second reports; a number above the app's versionCode forces an update. */
    public synchronized void setAppVersion(String versionNumber, String versionName) {
        data.version.version_number = versionNumber;
        data.version.version_name = versionName;
    }

    /** The account as the app sees it plus token, password, credits and store, or null. */
    public synchronized Map<String, Object> account(String userName) {
        Seed.Account a = accountByName(userName);
        if (a == null) return null;
        Map<String, Object> m = userView(a);
        m.put("token", a.token);
        m.put("password", a.password);
        m.put("cuts", a.cuts);
        m.put("cuts_used", a.cutsUsed);
        m.put("prints", a.prints);
        m.put("printed", a.printed);
        m.put("order_cuts", a.orderCuts);
        m.put("order_cuts_used", a.orderCutsUsed);
        m.put("store", a.store == null ? null : storeView(a));
        return m;
    }

    public synchronized List<Map<String, Object>> cutRecords(String userName) {
        Seed.Account a = known(userName);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Seed.CutRecord r : cutRecords) {
            if (r.uid != a.id) continue;
            out.add(map("id", r.id, "uid", r.uid, "number", r.number, "cid", r.cid, "fid", r.fid, "sid", r.sid,
                    "film_name", r.film_name, "order_no", r.order_no, "lng", r.lng, "lat", r.lat, "city", r.city,
                    "address", r.address, "create_time", r.create_time));
        }
        return out;
    }

    /** Feedback threads, newest first, as user/feedback_list shows them. */
    public synchronized List<Object> feedback(String userName) {
        List<Object> out = new ArrayList<>();
        for (Seed.Feedback fb : feedbackOf(known(userName).id)) out.add(feedbackView(fb));
        return out;
    }

    /** All customer messages of this store in the order sent, each with its customer_uid. */
    public synchronized List<Map<String, Object>> messages(String userName) {
        Seed.Account a = known(userName);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Seed.Message m : data.messages) {
            if (m.store_uid != a.id) continue;
            Map<String, Object> v = messageView(a, m);
            v.put("customer_uid", m.customer_uid);
            out.add(v);
        }
        return out;
    }

    public synchronized Map<String, Object> order(String orderNo) {
        Seed.Order o = orderByNo(orderNo);
        return o == null ? null : orderView(o);
    }

    /** Print jobs sent to the print cloud, in order. */
    public synchronized List<Map<String, Object>> printJobs() {
        return new ArrayList<>(print.jobs);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] body = file(path.substring("/files/".length()));
                send(ex, body == null ? 404 : 200, contentType(path), body == null ? new byte[0] : body);
                return;
            }
            Form f = Form.read(ex);
            Map<String, Object> reply = null;
            synchronized (this) {
                if (path.startsWith(API)) {
                    reply = api(path.substring(API.length()), f, ex.getRequestHeaders().getFirst("token"));
                } else if (path.startsWith("/print/")) {
                    reply = print.handle(path.substring("/print/".length()), f, ex.getRequestHeaders().getFirst("access_token"));
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private byte[] file(String rel) throws IOException {
        if (rel.contains("..")) return null;
        synchronized (this) {
            if (uploads.containsKey(rel)) return uploads.get(rel);
        }
        File f = new File(files, rel);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".plt") || p.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- endpoints ----

    private Map<String, Object> api(String endpoint, Form f, String token) {
        if (endpoint.equals(refused)) {
            refused = null;
            return reply(REFUSED, "refused", null);
        }
        Seed.Account me = token != null ? first(data.accounts, a -> token.equals(a.token)) : accountById(f.get("uid"));
        if (token != null && me == null) return reply(401, "token invalid", null);
        switch (endpoint) {
            case "public/login": return login(f);
            case "public/register": return register(f);
            case "index/get_email_code": return emailCode(f);
            case "user/forget_pass": return forgetPass(f);
            case "user/reply_list": return replyList(f);
            case "user/notice_detail": return article(data.notices, f);
            case "index/detail": return article(data.news, f);
            case "index/video_course": return videoCourse(f);
            case "index/video_list": return videoList(f);
            case "index/serach_video": return searchVideo(f);
            case "index/document": return document(f);
            case "index/banner_list": return bannerList(f);
            case "index/notice": return notice(f);
            case "index/version_second": return ok(map("version_name", data.version.version_name,
                    "version_number", data.version.version_number, "version_url", url(data.version.version_url),
                    "user_type", data.version.user_type));
            case "index/cut_category": return cutCategory(me, f);
            case "index/catgory": return categories();
            case "index/child_catgory": return childCategories(f);
            case "index/search_list": return searchList(f);
            case "index/category_info": return categoryInfo(f);
            case "index/board": return board();
            case "index/upload_file": return uploadFile(f);
            default: break;
        }
        UserCall call = userApi.get(endpoint);
        if (call == null) return null;
        return me == null ? reply(REFUSED, "unknown user", null) : call.apply(me, f);
    }

    /** An endpoint that acts for the logged-in account (by token, or by uid when no token is sent). */
    private interface UserCall {
        Map<String, Object> apply(Seed.Account me, Form f);
    }

    private Map<String, UserCall> userApi() {
        Map<String, UserCall> api = new HashMap<>();
        api.put("user/reset_pass", this::resetPass);
        api.put("user/edit_user_info", this::editUserInfo);
        api.put("user/get_userInfo_second", (me, f) -> ok(userView(me)));
        api.put("user/reply_count", (me, f) -> ok(map("count", unreadThreads(me))));
        api.put("user/feedback_list", (me, f) -> ok(map("list", page(feedbackOf(me.id), f, this::feedbackView))));
        api.put("user/feedback", this::feedback);
        api.put("index/get_store_info", (me, f) -> ok(storeView(me)));
        api.put("index/update_store_info", this::updateStoreInfo);
        api.put("index/cut_num", (me, f) -> ok(map("num", me.cuts)));
        api.put("index/print_num", (me, f) -> ok(printNumView(me)));
        api.put("index/cut_record", this::cutRecord);
        api.put("index/bind_machine", this::bindMachine);
        api.put("index/update_cut_num", (me, f) -> redeem(me, f.get("code_id"), false));
        api.put("index/update_print_num", (me, f) -> redeem(me, f.get("code_id"), true));
        api.put("index/setting_info", (me, f) -> ok(map("used_num", me.cutsUsed, "unused_num", me.cuts)));
        api.put("index/scan_code_record", (me, f) -> ok(codeRecords(me, false)));
        api.put("index/print_code_record", (me, f) -> ok(codeRecords(me, true)));
        api.put("index/data_analysis", this::dataAnalysis);
        api.put("index/business_order_list", this::orderList);
        api.put("index/business_order_info", this::orderInfo);
        api.put("index/business_order_cancle", this::orderFinish);
        api.put("index/print_img", this::printImg);
        api.put("index/leave_message_list", (me, f) -> ok(map("list", page(threadsOf(me), f, t -> threadView(me, t)))));
        api.put("index/message_list", this::messageList);
        api.put("index/reply_message", this::replyMessage);
        return api;
    }

    private Map<String, Object> login(Form f) {
        Seed.Account a = accountByName(f.get("user_name"));
        if (a == null) return reply(2, "user does not exist", null);
        if (!a.password.equals(f.get("user_pass"))) return reply(3, "wrong password", null);
        a.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> d = userView(a);
        d.put("token", a.token);
        return ok(d);
    }

    private Map<String, Object> register(Form f) {
        String email = f.get("user_name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || accountByName(email) != null) {
            return reply(4, "email error", null);
        }
        Seed.Agent agent = first(data.agents, a -> a.agent_no.equalsIgnoreCase(f.get("agent")));
        if (agent == null || first(agent.emails, email::equalsIgnoreCase) == null) {
            return reply(2, "email is not a sub-account of this agent", null);
        }
        String machine = f.get("machine_number");
        if (!agent.machines.contains(machine) || accountByMachine(machine) != null) return reply(0, "wrong machine code", null);
        if (!codeMatches(email, f.get("verify_code"))) return reply(3, "wrong code", null);
        if (f.get("password").isEmpty() || !f.get("password").equals(f.get("confirm_password"))) {
            return reply(REFUSED, "passwords missing or different", null);
        }
        emailCodes.remove(email.toLowerCase());
        Seed.Account a = new Seed.Account();
        for (Seed.Account other : data.accounts) a.id = Math.max(a.id, other.id + 1);
        a.user_number = String.format("LS%06d", a.id);
        a.user_name = email;
        a.email = email;
        a.password = f.get("password");
        a.machine_number = machine;
        a.agent_no = agent.agent_no;
        data.accounts.add(a);
        return ok(userView(a));
    }

    private Map<String, Object> emailCode(Form f) {
        String email = f.get("email");
        if (email.isEmpty()) return reply(REFUSED, "email is empty", null);
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(email.toLowerCase(), code);
        String line = "to=" + email + " code=" + code;
        outbox.add(line);
        File out = new File(System.getProperty("backend.outbox", "target/outbox.txt")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(out, true), StandardCharsets.UTF_8)) {
            w.write(line + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ok(map("email", email));
    }

    private boolean codeMatches(String email, String code) {
        return !code.isEmpty() && code.equals(emailCodes.get(email.toLowerCase()));
    }

    private Map<String, Object> forgetPass(Form f) {
        Seed.Account a = accountByName(f.get("user_name"));
        if (a == null) return reply(4, "email is not registered", null);
        if (!codeMatches(f.get("user_name"), f.get("verify_code"))) return reply(3, "wrong code", null);
        if (f.get("new_password").isEmpty()) return reply(REFUSED, "new password is empty", null);
        emailCodes.remove(f.get("user_name").toLowerCase());
        a.password = f.get("new_password");
        a.token = null;
        return ok(null);
    }

    private Map<String, Object> resetPass(Seed.Account me, Form f) {
        if (!me.password.equals(f.get("old_password"))) return reply(0, "old password is wrong", null);
        if (f.get("new_password").isEmpty()) return reply(REFUSED, "new password is empty", null);
        me.password = f.get("new_password");
        me.token = null;
        return ok(null);
    }

    private Map<String, Object> editUserInfo(Seed.Account me, Form f) {
        if (f.fields.containsKey("nick_name")) me.nick_name = f.get("nick_name");
        if (f.fields.containsKey("country")) me.country = f.get("country");
        if (f.fields.containsKey("city")) me.city = f.get("city");
        if (f.fields.containsKey("address")) me.address = f.get("address");
        if (f.fields.containsKey("email")) me.email = f.get("email");
        if (f.fields.containsKey("phone")) me.phone = f.get("phone");
        return ok(userView(me));
    }

    private Map<String, Object> feedback(Seed.Account me, Form f) {
        if (limited("feedback", me)) return reply(0, "time_limit", null);
        List<String> pics = pictures(f);
        if (f.get("content").isEmpty() && pics.isEmpty()) return reply(REFUSED, "content is empty", null);
        if (!f.get("fid").isEmpty()) {
            Seed.Feedback fb = feedbackById(f.get("fid"));
            if (fb == null || fb.uid != me.id) return reply(REFUSED, "unknown feedback", null);
            lastPost.put("feedback" + me.id, System.currentTimeMillis());
            Seed.Reply r = new Seed.Reply();
            r.user_name = me.user_name;
            r.content = f.get("content");
            r.create_time = now();
            r.reply_pic = pics;
            fb.replies.add(r);
            return ok(replyView(fb, r));
        }
        lastPost.put("feedback" + me.id, System.currentTimeMillis());
        Seed.Feedback fb = new Seed.Feedback();
        fb.id = ++seq;
        fb.uid = me.id;
        fb.content = f.get("content");
        fb.create_time = now();
        fb.feed_pic = pics;
        data.feedback.add(fb);
        return ok(feedbackView(fb));
    }

    private Map<String, Object> replyList(Form f) {
        Seed.Feedback fb = feedbackById(f.get("id"));
        if (fb == null) return reply(REFUSED, "unknown feedback", null);
        fb.status = 0;
        List<Seed.Reply> newest = new ArrayList<>(fb.replies);
        Collections.reverse(newest);
        return ok(map("list", page(newest, f, r -> replyView(fb, r))));
    }

    private Map<String, Object> article(List<Seed.Notice> list, Form f) {
        Seed.Notice n = first(list, x -> String.valueOf(x.id).equals(f.get("id")));
        if (n == null) return reply(REFUSED, "not found", null);
        return ok(map("id", n.id, "title", n.title, "content", n.content, "create_time", n.create_time));
    }

    private Map<String, Object> videoCourse(Form f) {
        Seed.Course c = first(data.courses, x -> x.type == f.num("type", 1));
        return c == null ? reply(REFUSED, "no course video", null) : ok(map("video", url(c.video)));
    }

    private Map<String, Object> videoList(Form f) {
        List<Object> list = new ArrayList<>();
        for (Seed.VideoGroup g : data.video_groups) {
            if (g.video_type != f.num("video_type", 2) || g.lang_type != f.num("lang_type", 2)) continue;
            List<Object> videos = new ArrayList<>();
            for (Seed.Video v : g.videos) videos.add(map("title", v.title, "video", url(v.video)));
            list.add(map("name", g.name, "video_list", videos));
        }
        return ok(map("list", list));
    }

    private Map<String, Object> searchVideo(Form f) {
        int type = f.num("video_type", 0);
        List<Seed.Video> hits = new ArrayList<>();
        for (Seed.VideoGroup g : data.video_groups) {
            if ((type == 1 || type == 2) && g.video_type != type || g.lang_type != f.num("lang_type", 2)) continue;
            for (Seed.Video v : g.videos) {
                if (v.title.toLowerCase().contains(f.get("search").toLowerCase())) hits.add(v);
            }
        }
        return ok(page(hits, f, v -> map("title", v.title, "video", url(v.video))));
    }

    private Map<String, Object> document(Form f) {
        Seed.Doc d = first(data.documents, x -> x.type == f.num("type", 0) && x.lang_type == f.num("lang_type", 2));
        return d == null ? reply(REFUSED, "no such document", null) : ok(map("title", d.title, "content", d.content));
    }

    private Map<String, Object> bannerList(Form f) {
        List<Object> list = new ArrayList<>();
        for (Seed.Banner b : data.banners) {
            if (b.type == f.num("type", 1)) list.add(map("id", b.id, "img", url(b.img), "url", url(b.url)));
        }
        return ok(list);
    }

    private Map<String, Object> notice(Form f) {
        Seed.Notice latest = null;
        for (Seed.Notice n : data.notices) {
            if (n.lang_type == f.num("lang_type", 2) && (latest == null || n.id > latest.id)) latest = n;
        }
        if (latest == null) return reply(REFUSED, "no notice", null);
        return ok(map("id", latest.id, "title", latest.title, "content", latest.content, "status", latest.status,
                "create_time", latest.create_time));
    }

    private Map<String, Object> updateStoreInfo(Seed.Account me, Form f) {
        Seed.Store s = me.store == null ? new Seed.Store() : me.store;
        Form.Part img = f.files.get("img");
        if (f.get("store_name").isEmpty() || img == null && s.img.isEmpty()) {
            return reply(REFUSED, "store name and logo are required", null);
        }
        if (img != null) s.img = saveUpload(img);
        s.store_name = f.get("store_name");
        s.address = f.get("address");
        s.phone = f.get("phone");
        s.business_time = f.get("business_time");
        s.week_time = f.get("week_time");
        s.lng = f.get("lng");
        s.lat = f.get("lat");
        s.country = f.get("country");
        s.city = f.get("city");
        if (s.create_time.isEmpty()) s.create_time = now();
        me.store = s;
        me.is_update = 1;
        if (me.nick_name.isEmpty()) me.nick_name = s.store_name;
        return ok(null);
    }

    /** type 1: the models this account has cut, with its count; type 2: the hot models, with all cuts. */
    private Map<String, Object> cutCategory(Seed.Account me, Form f) {
        List<Object> list = new ArrayList<>();
        if (f.num("type", 2) == 1) {
            final Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (Seed.CutRecord r : cutRecords) {
                if (me != null && r.uid == me.id) counts.merge(r.cid, 1, Integer::sum);
            }
            List<Integer> ids = new ArrayList<>(counts.keySet());
            ids.sort((a, b) -> counts.get(b) - counts.get(a));
            for (int id : ids) {
                Seed.Model m = model(id);
                if (m != null) list.add(map("id", m.id, "name", m.name, "num", String.valueOf(counts.get(id))));
            }
        } else {
            for (int id : data.hot_models) {
                Seed.Model m = model(id);
                int n = 0;
                for (Seed.CutRecord r : cutRecords) n += r.cid == id ? 1 : 0;
                if (m != null) list.add(map("id", m.id, "name", m.name, "num", String.valueOf(n)));
            }
        }
        return ok(map("list", list));
    }

    private Map<String, Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Seed.Category c : data.categories) list.add(map("id", c.id, "name", c.name));
        return ok(map("list", list));
    }

    private Map<String, Object> childCategories(Form f) {
        Seed.Category c = first(data.categories, x -> String.valueOf(x.id).equals(f.get("id")));
        if (c == null) return reply(REFUSED, "unknown category", null);
        List<Object> list = new ArrayList<>();
        for (Seed.Model m : c.models) list.add(map("id", m.id, "name", m.name, "brand", m.brand));
        return ok(map("list", list));
    }

    private Map<String, Object> searchList(Form f) {
        String key = f.get("keyword").toLowerCase();
        List<Seed.Model> hits = new ArrayList<>();
        for (Seed.Category c : data.categories) {
            for (Seed.Model m : c.models) {
                if (m.name.toLowerCase().contains(key) || m.brand.toLowerCase().contains(key)) hits.add(m);
            }
        }
        return ok(map("list", page(hits, f, m -> map("id", m.id, "name", m.name, "brand", m.brand))));
    }

    private Map<String, Object> categoryInfo(Form f) {
        Seed.Model m = model(f.num("id", -1));
        if (m == null) return reply(REFUSED, "unknown model", null);
        List<Object> info = new ArrayList<>();
        for (Seed.Design d : m.designs) info.add(designView(d));
        return ok(map("phone_img", url(m.phone_img), "info", info));
    }

    private Map<String, Object> board() {
        List<Object> list = new ArrayList<>();
        for (Seed.Board b : data.boards) {
            list.add(map("id", b.id, "type", b.type, "version_name", b.version_name, "version_url", url(b.version_url)));
        }
        return ok(list);
    }

    private Map<String, Object> uploadFile(Form f) {
        Form.Part pic = f.files.get("pic");
        if (pic == null) return reply(REFUSED, "no file", null);
        return ok(map("pic", url(saveUpload(pic))));
    }

    /** A cut spends a cut credit, or for an order (order_no) one of the order cuts. */
    private Map<String, Object> cutRecord(Seed.Account me, Form f) {
        Seed.Order order = null;
        if (!f.get("order_no").isEmpty()) {
            order = myOrder(me, f);
            if (order == null) return reply(REFUSED, "unknown order", null);
        }
        Seed.Design d = design(f.num("fid", -1));
        if (d == null) return reply(REFUSED, "unknown design", null);
        if ((order == null ? me.cuts : me.orderCuts) <= 0) return reply(0, "no cuts left", null);
        if (order == null) {
            me.cuts--;
            me.cutsUsed++;
        } else {
            me.orderCuts--;
            me.orderCutsUsed++;
        }
        Seed.CutRecord r = new Seed.CutRecord();
        r.id = ++seq;
        r.uid = me.id;
        r.number = f.get("number");
        r.cid = f.num("cid", order == null ? 0 : order.cid);
        r.fid = d.fid;
        r.sid = f.num("sid", d.sid);
        r.film_name = d.film_name;
        r.order_no = f.get("order_no");
        r.lng = f.get("lng");
        r.lat = f.get("lat");
        r.city = f.get("city");
        r.address = f.get("address");
        r.create_time = now();
        cutRecords.add(r);
        return ok(map("num", order == null ? me.cuts : me.orderCuts));
    }

    private Map<String, Object> bindMachine(Seed.Account me, Form f) {
        String machine = f.get("machine_number");
        if (first(data.agents, a -> a.machines.contains(machine)) == null) {
            return reply(REFUSED, "unknown machine number", null);
        }
        Seed.Account owner = accountByMachine(machine);
        if (owner != null && owner != me) return reply(0, "machine is bound to another account", null);
        me.machine_number = machine;
        return ok(userView(me));
    }

    private Map<String, Object> redeem(Seed.Account me, String code, boolean prints) {
        Integer n = (prints ? printCodes : cutCodes).remove(code);
        if (n == null) return reply(0, "invalid or used code", null);
        if (prints) {
            grantPrints(me, n);
        } else {
            me.cuts += n;
        }
        Seed.CodeRecord r = new Seed.CodeRecord();
        r.uid = me.id;
        r.code_id = code;
        r.times = n;
        r.print = prints;
        r.create_time = now();
        codeRecords.add(r);
        return ok(prints ? printNumView(me) : map("num", me.cuts));
    }

    /** A print credit covers one order sticker: one print and the cut of that order. */
    private static void grantPrints(Seed.Account a, int n) {
        a.prints += n;
        a.orderCuts += n;
    }

    private List<Object> codeRecords(Seed.Account me, boolean prints) {
        List<Object> list = new ArrayList<>();
        for (Seed.CodeRecord r : codeRecords) {
            if (r.uid == me.id && r.print == prints) {
                list.add(0, map("code_id", r.code_id, "create_time", r.create_time, "times", String.valueOf(r.times)));
            }
        }
        return list;
    }

    /** One row per day from end_time back to start_time with that day's cuts. */
    private Map<String, Object> dataAnalysis(Seed.Account me, Form f) {
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(f.get("start_time"));
            end = LocalDate.parse(f.get("end_time"));
        } catch (DateTimeParseException e) {
            return reply(REFUSED, "dates must be yyyy-MM-dd", null);
        }
        if (end.isBefore(start)) return reply(REFUSED, "end_time is before start_time", null);
        Map<String, Integer> perDay = new HashMap<>();
        for (Seed.CutRecord r : cutRecords) {
            if (r.uid == me.id) perDay.merge(r.create_time.substring(0, 10), 1, Integer::sum);
        }
        List<Object> list = new ArrayList<>();
        for (LocalDate d = end; !d.isBefore(start); d = d.minusDays(1)) {
            list.add(map("date", d.toString(), "num", perDay.getOrDefault(d.toString(), 0)));
        }
        return ok(map("list", list));
    }

    private Map<String, Object> orderList(Seed.Account me, Form f) {
        List<Seed.Order> mine = ordersOf(me);
        List<Seed.Order> shown = new ArrayList<>();
        for (Seed.Order o : mine) {
            if ((f.num("status", 0) == 0 || o.order_business_status == f.num("status", 0))
                    && (f.get("order_no").isEmpty() || o.order_no.equals(f.get("order_no")))) {
                shown.add(o);
            }
        }
        return ok(map("status_num", statusNum(mine), "list", page(shown, f, this::orderView)));
    }

    private Map<String, Object> orderInfo(Seed.Account me, Form f) {
        Seed.Order o = myOrder(me, f);
        if (o == null) return reply(REFUSED, "unknown order", null);
        o.status = 1;
        return ok(map("status_num", statusNum(ordersOf(me)), "list", Collections.singletonList(orderView(o))));
    }

    private Map<String, Object> orderFinish(Seed.Account me, Form f) {
        Seed.Order o = myOrder(me, f);
        if (o == null) return reply(REFUSED, "unknown order", null);
        if (o.order_business_status == 3) return reply(0, "order is already finished", null);
        o.order_business_status = 3;
        o.business_complete_time = now();
        return ok(null);
    }

    private Map<String, Object> printImg(Seed.Account me, Form f) {
        Seed.Order o = myOrder(me, f);
        if (o == null) return reply(REFUSED, "unknown order", null);
        if (me.prints <= 0) return reply(0, "no prints left", null);
        me.prints--;
        me.printed++;
        return ok(printNumView(me));
    }

    private Map<String, Object> messageList(Seed.Account me, Form f) {
        Seed.Customer c = customer(f.get("cid").isEmpty() ? f.get("id") : f.get("cid"));
        if (c == null) return reply(REFUSED, "unknown customer", null);
        List<Seed.Message> newest = new ArrayList<>();
        for (Seed.Message m : data.messages) {
            if (m.store_uid != me.id || m.customer_uid != c.uid) continue;
            if (m.type == 2) m.status = 2;
            newest.add(0, m);
        }
        return ok(map("list", page(newest, f, m -> messageView(me, m))));
    }

    private Map<String, Object> replyMessage(Seed.Account me, Form f) {
        if (limited("message", me)) return reply(0, "time_limit", null);
        Seed.Customer c = customer(f.get("to_uid"));
        if (c == null) return reply(REFUSED, "unknown customer", null);
        List<String> pics = pictures(f);
        if (f.get("content").isEmpty() && pics.isEmpty()) return reply(REFUSED, "content is empty", null);
        lastPost.put("message" + me.id, System.currentTimeMillis());
        Seed.Message m = new Seed.Message();
        m.id = ++seq;
        m.store_uid = me.id;
        m.customer_uid = c.uid;
        m.type = 1;
        m.status = 1;
        m.content = f.get("content");
        m.pic = pics;
        m.create_time = now();
        data.messages.add(m);
        return ok(messageView(me, m));
    }

    // ---- views: the JSON shapes the app's beans read ----

    private Map<String, Object> userView(Seed.Account a) {
        long unreadFeedback = feedbackOf(a.id).stream().filter(fb -> fb.status == 1).count();
        long newOrders = ordersOf(a).stream().filter(o -> o.status == 0).count();
        return map("id", a.id, "user_number", a.user_number, "user_name", a.user_name, "nick_name", a.nick_name,
                "machine_number", a.machine_number, "user_type", a.user_type, "is_update", a.is_update,
                "is_read", unreadFeedback, "is_new_order", newOrders, "count", unreadThreads(a),
                "email", a.email, "phone", a.phone, "country", a.country, "city", a.city, "address", a.address);
    }

    private Map<String, Object> storeView(Seed.Account a) {
        Seed.Store s = a.store == null ? new Seed.Store() : a.store;
        return map("id", a.id, "uid", a.id, "store_name", s.store_name, "address", s.address, "phone", s.phone,
                "country", s.country, "city", s.city, "lng", s.lng, "lat", s.lat, "img", url(s.img),
                "business_time", s.business_time, "week_time", s.week_time, "create_time", s.create_time);
    }

    private static Map<String, Object> printNumView(Seed.Account a) {
        return map("used_cut_num", a.orderCutsUsed, "unused_cut_num", a.orderCuts, "print_num", a.printed,
                "unprint_num", a.prints);
    }

    private Map<String, Object> designView(Seed.Design d) {
        return map("fid", d.fid, "sid", d.sid, "film_name", d.film_name, "img", url(d.img),
                "file_path", url(d.file_path), "size", d.size, "bind_size", d.bind_size, "cut_remark", d.cut_remark);
    }

    private Map<String, Object> feedbackView(Seed.Feedback fb) {
        List<Object> replies = new ArrayList<>();
        for (Seed.Reply r : fb.replies) replies.add(0, replyView(fb, r));
        Seed.Account owner = accountById(String.valueOf(fb.uid));
        return map("id", fb.id, "uid", fb.uid, "user_name", owner == null ? "" : owner.user_name,
                "create_time", fb.create_time, "content", fb.content, "feed_pic", urls(fb.feed_pic),
                "status", fb.status, "count", fb.replies.size(), "reply_info", replies);
    }

    /** group_positon: the thread's row in its owner's feedback list (newest first). */
    private Map<String, Object> replyView(Seed.Feedback fb, Seed.Reply r) {
        return map("user_name", r.user_name, "create_time", r.create_time, "content", r.content,
                "reply_pic", urls(r.reply_pic), "group_positon", feedbackOf(fb.uid).indexOf(fb));
    }

    private Map<String, Object> orderView(Seed.Order o) {
        Seed.Model m = model(o.cid);
        Seed.Design d = design(o.fid);
        Seed.Customer c = customer(String.valueOf(o.customer_uid));
        int categoryId = 0;
        for (Seed.Category cat : data.categories) categoryId = cat.models.contains(m) ? cat.id : categoryId;
        List<Object> info = new ArrayList<>();
        if (d != null) info.add(designView(d));
        return map("order_no", o.order_no, "order_code", url(o.order_code), "uid", String.valueOf(o.customer_uid),
                "gid", o.gid, "fname", d == null ? "" : d.film_name, "order_time", o.order_time, "address", o.address,
                "status", o.status, "order_business_status", o.order_business_status,
                "nick_name", c == null ? "" : c.nick_name, "phone", c == null ? "" : c.phone,
                "cname", m == null ? "" : m.name, "business_complete_time", o.business_complete_time,
                "product_img", url(o.product_img), "width", o.width, "height", o.height,
                "category_id", String.valueOf(categoryId), "plt_width", o.plt_width, "plt_height", o.plt_height,
                "category_info", map("phone_img", m == null ? "" : url(m.phone_img), "info", info),
                "gname", o.gname, "cid", String.valueOf(o.cid), "create_time", o.create_time);
    }

    private static Map<String, Object> statusNum(List<Seed.Order> orders) {
        int[] n = new int[4];
        for (Seed.Order o : orders) {
            if (o.order_business_status >= 1 && o.order_business_status <= 3) n[o.order_business_status]++;
        }
        return map("num", orders.size(), "num_1", n[1], "num_2", n[2], "num_3", n[3]);
    }

    private Map<String, Object> threadView(Seed.Account me, List<Seed.Message> thread) {
        Seed.Message last = thread.get(thread.size() - 1);
        Seed.Customer c = customer(String.valueOf(last.customer_uid));
        return map("id", String.valueOf(c.uid), "nick_name", c.nick_name,
                "content", last.content.isEmpty() ? "[图片]" : last.content, "create_time", last.create_time,
                "status", unread(thread) ? 1 : 2, "from_uid", String.valueOf(c.uid), "phone", c.phone,
                "user_name", c.user_name, "logo", url(c.logo));
    }

    private Map<String, Object> messageView(Seed.Account me, Seed.Message m) {
        Seed.Customer c = customer(String.valueOf(m.customer_uid));
        List<Object> pics = new ArrayList<>();
        for (String p : m.pic) pics.add(map("url", url(p)));
        String logo = m.type == 1 ? (me.store == null ? "" : me.store.img) : (c == null ? "" : c.logo);
        return map("id", m.id, "content", m.content, "user_logo", url(logo), "status", m.status, "type", m.type,
                "pic", pics, "create_time", m.create_time);
    }

    // ---- state look-ups ----

    private Seed.Account known(String userName) {
        Seed.Account a = accountByName(userName);
        if (a == null) throw new IllegalArgumentException("no account " + userName);
        return a;
    }

    private Seed.Account accountByName(String name) {
        return first(data.accounts, a -> a.user_name.equalsIgnoreCase(name));
    }

    private Seed.Account accountById(String id) {
        return first(data.accounts, a -> String.valueOf(a.id).equals(id));
    }

    private Seed.Account accountByMachine(String machine) {
        return first(data.accounts, a -> machine.equals(a.machine_number));
    }

    private Seed.Model model(int id) {
        for (Seed.Category c : data.categories) {
            for (Seed.Model m : c.models) {
                if (m.id == id) return m;
            }
        }
        return null;
    }

    private Seed.Design design(int fid) {
        for (Seed.Category c : data.categories) {
            for (Seed.Model m : c.models) {
                for (Seed.Design d : m.designs) {
                    if (d.fid == fid) return d;
                }
            }
        }
        return null;
    }

    private Seed.Customer customer(String uid) {
        return first(data.customers, c -> String.valueOf(c.uid).equals(uid));
    }

    private Seed.Order orderByNo(String orderNo) {
        return first(data.orders, o -> o.order_no.equals(orderNo));
    }

    /** The store's own order named by order_no, or null. */
    private Seed.Order myOrder(Seed.Account me, Form f) {
        return first(data.orders, o -> o.order_no.equals(f.get("order_no")) && o.store_uid == me.id);
    }

    private List<Seed.Order> ordersOf(Seed.Account a) {
        return data.orders.stream().filter(o -> o.store_uid == a.id)
                .sorted((x, y) -> y.create_time.compareTo(x.create_time)).collect(Collectors.toList());
    }

    private Seed.Feedback feedbackById(String id) {
        return first(data.feedback, fb -> String.valueOf(fb.id).equals(id));
    }

    static <T> T first(List<T> items, Predicate<T> test) {
        for (T t : items) {
            if (test.test(t)) return t;
        }
        return null;
    }

    private List<Seed.Feedback> feedbackOf(int uid) {
        return data.feedback.stream().filter(fb -> fb.uid == uid).sorted((x, y) -> y.id - x.id).collect(Collectors.toList());
    }

    /** Conversations with customers, each in the order sent, the latest conversation first. */
    private List<List<Seed.Message>> threadsOf(Seed.Account me) {
        Map<Integer, List<Seed.Message>> byCustomer = new LinkedHashMap<>();
        for (Seed.Message m : data.messages) {
            if (m.store_uid != me.id) continue;
            if (!byCustomer.containsKey(m.customer_uid)) byCustomer.put(m.customer_uid, new ArrayList<>());
            byCustomer.get(m.customer_uid).add(m);
        }
        List<List<Seed.Message>> threads = new ArrayList<>(byCustomer.values());
        threads.sort((x, y) -> y.get(y.size() - 1).id - x.get(x.size() - 1).id);
        return threads;
    }

    private static boolean unread(List<Seed.Message> thread) {
        return first(thread, m -> m.type == 2 && m.status == 1) != null;
    }

    private long unreadThreads(Seed.Account me) {
        return threadsOf(me).stream().filter(BackendServer::unread).count();
    }

    private boolean limited(String kind, Seed.Account me) {
        long interval = Long.parseLong(System.getProperty("backend.feedbackInterval", "10")) * 1000L;
        Long last = lastPost.get(kind + me.id);
        return last != null && System.currentTimeMillis() - last < interval;
    }

    /** Multipart files pic_1, pic_2, ... saved as uploads; returns their relative paths. */
    private List<String> pictures(Form f) {
        List<String> out = new ArrayList<>();
        for (int i = 1; f.files.containsKey("pic_" + i); i++) out.add(saveUpload(f.files.get("pic_" + i)));
        return out;
    }

    private String saveUpload(Form.Part part) {
        int dot = part.filename.lastIndexOf('.');
        String ext = dot < 0 ? ".bin" : part.filename.substring(dot).toLowerCase();
        String name = "upload/" + (++seq) + ext;
        uploads.put(name, part.bytes);
        return "files/" + name;
    }

    private String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return base + "/" + path;
    }

    private List<String> urls(List<String> paths) {
        List<String> out = new ArrayList<>();
        for (String p : paths) out.add(url(p));
        return out;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static <T> List<Object> page(List<T> items, Form f, Function<T, Object> view) {
        int page = Math.max(1, f.num("page", 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < items.size() && i < page * PAGE; i++) out.add(view.apply(items.get(i)));
        return out;
    }

    private static Map<String, Object> ok(Object data) {
        return reply(1, "success", data == null ? new LinkedHashMap<String, Object>() : data);
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        return map("msgcode", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}

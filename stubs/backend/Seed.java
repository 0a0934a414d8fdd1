/*
 * Part of the stand-in for the app's backend and the print cloud (for runs and tests on this
 * machine): the shape of seed.json, which is also the state BackendServer keeps while it runs.
 * Credit counters are transient, so nothing in the seed file can grant cuts or prints.
 */
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Seed {

    List<Agent> agents = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();
    List<Doc> documents = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Notice> news = new ArrayList<>();
    AppVersion version = new AppVersion();
    List<Banner> banners = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<VideoGroup> video_groups = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Integer> hot_models = new ArrayList<>();
    List<Board> boards = new ArrayList<>();
    List<Customer> customers = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    PrintApp print = new PrintApp();

    static Seed load(File file) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Seed.class);
        }
    }

    static final class Agent {
        String agent_no, name;
        List<String> emails = new ArrayList<>();
        List<String> machines = new ArrayList<>();
    }

    static final class Account {
        int id, user_type, is_update;
        String user_name, password, user_number, nick_name = "", machine_number = "", agent_no;
        String email = "", phone = "", country = "", city = "", address = "";
        Store store;
        transient String token;
        // remaining and used: cuts (cut_num), prints (unprint_num/print_num), order cuts (unused/used_cut_num)
        transient int cuts, cutsUsed, prints, printed, orderCuts, orderCutsUsed;
    }

    static final class Store {
        String store_name = "", address = "", phone = "", country = "", city = "", lng = "", lat = "";
        String img = "", business_time = "", week_time = "", create_time = "";
    }

    static final class Doc {
        int type, lang_type;
        String title, content;
    }

    static final class Notice {
        int id, lang_type, status;
        String title, content, create_time;
    }

    static final class AppVersion {
        String version_name = "", version_number = "1", version_url = "";
        int user_type;
    }

    static final class Banner {
        int id, type;
        String img, url = "";
    }

    static final class Course {
        int type;
        String video;
    }

    static final class VideoGroup {
        int video_type, lang_type;
        String name;
        List<Video> videos = new ArrayList<>();
    }

    static final class Video {
        String title, video;
    }

    static final class Category {
        int id;
        String name;
        List<Model> models = new ArrayList<>();
    }

    static final class Model {
        int id;
        String name, brand, phone_img;
        List<Design> designs = new ArrayList<>();
    }

    static final class Design {
        int fid, sid, cut_remark;
        String film_name, img, file_path, size;
        List<String> bind_size = new ArrayList<>();
    }

    static final class Board {
        int id, type;
        String version_name, version_url;
    }

    static final class Customer {
        int uid;
        String nick_name, user_name, phone, logo;
    }

    static final class Order {
        String order_no, order_code, gid = "", gname = "", product_img, order_time, address = "";
        String width, height, plt_width, plt_height, create_time, business_complete_time = "";
        int store_uid, customer_uid, cid, fid, status, order_business_status;
    }

    static final class Message {
        int id, store_uid, customer_uid, type, status; // type 1 from the store, 2 from the customer; status 1 unread, 2 read
        String content = "", create_time;
        List<String> pic = new ArrayList<>();
    }

    static final class Feedback {
        int id, uid, status; // status 1: a reply not yet read
        String content, create_time;
        List<String> feed_pic = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        String user_name, content, create_time;
        List<String> reply_pic = new ArrayList<>();
    }

    static final class PrintApp {
        String app_id, app_secret;
        List<Terminal> terminals = new ArrayList<>();
    }

    static final class Terminal {
        String terminal_code;
        int terminal_status_id, printer_status_id;
    }

    /** Not in the seed: what the server records while it runs. */
    static final class CutRecord {
        int id, uid, cid, fid, sid;
        String number, order_no, film_name, lng, lat, city, address, create_time;
    }

    static final class CodeRecord {
        int uid, times;
        boolean print;
        String code_id, create_time;
    }
}

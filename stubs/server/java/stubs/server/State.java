// Stand-in for the app's backend server, which can't be had here: the in-memory data and the seed loader.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stub server knows. Tests read (and may change) the public fields; the server
 * synchronizes on this object for every request.
 */
public class State {

    public static class User {
        public String id, phone = "", pwd = "", nikename = "", image = "", userdes = "";
        public String isauthor = "registered_readers";
        public int sex;
        /** Third-party login: platform is the login type (3 WeChat, 4 QQ, 5 Weibo), openid the account there. */
        public int platform;
        public String openid = "";

        public boolean isWriter() {
            return !"visitor".equals(isauthor) && !"registered_readers".equals(isauthor);
        }

        /** MyFans "level": 0 for readers, 1.. for the writer grades. */
        public int level() {
            String[] grades = {"grassroots_writers", "gold_writer", "sign_writers", "super_writers"};
            for (int i = 0; i < grades.length; i++) {
                if (grades[i].equals(isauthor)) return i + 1;
            }
            return 0;
        }
    }

    public static class Channel {
        public String id, name = "", image = "", color = "#888888", des = "";
    }

    public static class Article {
        public String id, channelid = "", authorid = "", title = "", des = "", image = "", content = "", time = "";
        public int praisecount, skimcount, storecount;
    }

    public static class Special {
        public String id, name = "", image = "", des = "";
        public List<String> articles = new ArrayList<String>();
    }

    public static class Banner {
        public String id, title = "", image = "", descript = "", targetid = "", url = "";
        public int type;
    }

    /** A comment (parentid "0") or a reply (parentid = the comment's id). */
    public static class Comment {
        public String id, articleid = "", parentid = "0", uid = "", content = "", time = "";
        public int praisecount;
    }

    /** A follow (type 1 person, 2 channel), a favourite or a praise: who, what, when. */
    public static class Mark {
        public String uid = "", targetid = "", time = "";
        public int type;
    }

    public static class Draft {
        public String id, uid = "", title = "", content = "", time = "";
        public List<String> images = new ArrayList<String>();
    }

    public static class Message {
        public String id, title = "", content = "", time = "", url = "";
    }

    public static class Feedback {
        public String uid = "", content = "", time = "";
    }

    public static class UploadedFile {
        public String name = "", uid = "", imageType = "", path = "";
        public byte[] bytes;
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Set<String> touristIds = new HashSet<String>();
    /** Ids of the users who are logged in (login/register/reset add, logout removes). */
    public final Set<String> sessions = new HashSet<String>();
    public final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
    public final Map<String, Article> articles = new LinkedHashMap<String, Article>();
    public final Map<String, Special> specials = new LinkedHashMap<String, Special>();
    public final List<Banner> banners = new ArrayList<Banner>();
    public final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    public final List<Mark> follows = new ArrayList<Mark>();
    public final List<Mark> favourites = new ArrayList<Mark>();
    public final List<Mark> praises = new ArrayList<Mark>();
    public final Map<String, Draft> drafts = new LinkedHashMap<String, Draft>();
    public final Map<String, Message> messages = new LinkedHashMap<String, Message>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    /** The bookstore ad under an article, by article id, as get_essay_info's "ad" item: {image, title, store: [{name, image, url}]}. */
    public final Map<String, JSONObject> ads = new LinkedHashMap<String, JSONObject>();
    /** Uploaded files by their path on this server (e.g. "/files/3/a.jpg"). */
    public final Map<String, UploadedFile> files = new LinkedHashMap<String, UploadedFile>();
    /** The last verify code made for each phone number. */
    public final Map<String, String> verifyCodes = new HashMap<String, String>();

    // settings
    public String version = "1.0.0";
    public int forced;
    public String updateurl = "/page/download";
    public String copyrightTitle = "";
    public String copyrightContent = "";

    private long nextId = 100000;

    /** A fresh id, distinct from every seeded one (they are all below 100000). */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- queries used by the handlers ----

    public Mark find(List<Mark> list, String uid, String targetid, int type) {
        for (Mark m : list) {
            if (m.uid.equals(uid) && m.targetid.equals(targetid) && m.type == type) return m;
        }
        return null;
    }

    public boolean has(List<Mark> list, String uid, String targetid, int type) {
        return find(list, uid, targetid, type) != null;
    }

    public List<Article> articlesBy(String authorid) {
        List<Article> re = new ArrayList<Article>();
        for (Article a : articles.values()) {
            if (a.authorid.equals(authorid)) re.add(a);
        }
        return re;
    }

    public List<Article> articlesIn(String channelid) {
        List<Article> re = new ArrayList<Article>();
        for (Article a : articles.values()) {
            if (a.channelid.equals(channelid)) re.add(a);
        }
        return re;
    }

    public List<Comment> commentsOf(String articleid, String parentid) {
        List<Comment> re = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.articleid.equals(articleid) && c.parentid.equals(parentid)) re.add(c);
        }
        return re;
    }

    public List<Comment> repliesTo(String commentid) {
        List<Comment> re = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.parentid.equals(commentid)) re.add(c);
        }
        return re;
    }

    public int commentCount(String articleid) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.articleid.equals(articleid)) n++;
        }
        return n;
    }

    public int fansCount(String uid) {
        int n = 0;
        for (Mark m : follows) {
            if (m.type == 1 && m.targetid.equals(uid)) n++;
        }
        return n;
    }

    public int followCount(String uid) {
        int n = 0;
        for (Mark m : follows) {
            if (m.uid.equals(uid)) n++;
        }
        return n;
    }

    public User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    // ---- seed ----

    /** Loads the classpath resource "/seed.json". */
    public static State seeded() {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            State s = new State();
            s.load(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
            return s;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    private void load(JSONObject seed) throws JSONException {
        JSONObject set = seed.getJSONObject("settings");
        version = set.optString("version", version);
        forced = set.optInt("forced", forced);
        updateurl = set.optString("updateurl", updateurl);
        copyrightTitle = set.optString("copyrighttitle", "");
        copyrightContent = set.optString("copyrightcontent", "");

        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id");
            u.phone = o.optString("phone", "");
            u.pwd = o.optString("pwd", "");
            u.nikename = o.optString("nikename", "");
            u.image = o.optString("image", "");
            u.userdes = o.optString("userdes", "");
            u.isauthor = o.optString("isauthor", u.isauthor);
            u.sex = o.optInt("sex", 0);
            users.put(u.id, u);
        }
        a = seed.getJSONArray("channels");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Channel c = new Channel();
            c.id = o.getString("id");
            c.name = o.optString("name", "");
            c.image = o.optString("image", "");
            c.color = o.optString("color", c.color);
            c.des = o.optString("des", "");
            channels.put(c.id, c);
        }
        a = seed.getJSONArray("articles");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Article r = new Article();
            r.id = o.getString("id");
            r.channelid = o.getString("channelid");
            r.authorid = o.getString("authorid");
            r.title = o.optString("title", "");
            r.des = o.optString("des", "");
            r.image = o.optString("image", "");
            r.content = o.optString("content", "");
            r.time = o.optString("time", "");
            r.praisecount = o.optInt("praisecount", 0);
            r.skimcount = o.optInt("skimcount", 0);
            r.storecount = o.optInt("storecount", 0);
            articles.put(r.id, r);
        }
        a = seed.getJSONArray("specials");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Special p = new Special();
            p.id = o.getString("id");
            p.name = o.optString("name", "");
            p.image = o.optString("image", "");
            p.des = o.optString("des", "");
            JSONArray ids = o.getJSONArray("articles");
            for (int j = 0; j < ids.length(); j++) p.articles.add(ids.getString(j));
            specials.put(p.id, p);
        }
        a = seed.getJSONArray("banners");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Banner b = new Banner();
            b.id = o.getString("id");
            b.type = o.getInt("type");
            b.title = o.optString("title", "");
            b.image = o.optString("image", "");
            b.descript = o.optString("descript", "");
            b.targetid = o.optString("targetid", "");
            b.url = o.optString("url", "");
            banners.add(b);
        }
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getString("id");
            c.articleid = o.getString("articleid");
            c.parentid = o.optString("parentid", "0");
            c.uid = o.getString("uid");
            c.content = o.optString("content", "");
            c.time = o.optString("time", "");
            c.praisecount = o.optInt("praisecount", 0);
            comments.put(c.id, c);
        }
        loadMarks(seed.getJSONArray("follows"), follows);
        loadMarks(seed.getJSONArray("favourites"), favourites);
        loadMarks(seed.getJSONArray("praises"), praises);
        a = seed.getJSONArray("drafts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Draft d = new Draft();
            d.id = o.getString("id");
            d.uid = o.getString("uid");
            d.title = o.optString("title", "");
            d.content = o.optString("content", "");
            d.time = o.optString("time", "");
            JSONArray imgs = o.optJSONArray("images");
            for (int j = 0; imgs != null && j < imgs.length(); j++) d.images.add(imgs.getString(j));
            drafts.put(d.id, d);
        }
        a = seed.optJSONArray("ads");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            ads.put(o.getString("articleid"), o);
        }
        a = seed.getJSONArray("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Message m = new Message();
            m.id = o.getString("id");
            m.title = o.optString("title", "");
            m.content = o.optString("content", "");
            m.time = o.optString("time", "");
            m.url = o.optString("url", "");
            messages.put(m.id, m);
        }
    }

    private static void loadMarks(JSONArray a, List<Mark> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Mark m = new Mark();
            m.uid = o.getString("uid");
            m.targetid = o.getString("targetid");
            m.type = o.optInt("type", 0);
            m.time = o.optString("time", "");
            into.add(m);
        }
    }
}

// Stand-in for the app's backend server, which can't be had here: the in-memory data and the seed loader.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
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
    /** The last verify code made for each phone number: the SMS stand-in (the answer does not carry it). */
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

        for (JSONObject o : items(seed, "users")) {
            User u = fill(new User(), o);
            users.put(u.id, u);
        }
        for (JSONObject o : items(seed, "channels")) {
            Channel c = fill(new Channel(), o);
            channels.put(c.id, c);
        }
        for (JSONObject o : items(seed, "articles")) {
            Article r = fill(new Article(), o);
            articles.put(r.id, r);
        }
        for (JSONObject o : items(seed, "specials")) {
            Special p = fill(new Special(), o);
            specials.put(p.id, p);
        }
        for (JSONObject o : items(seed, "banners")) banners.add(fill(new Banner(), o));
        for (JSONObject o : items(seed, "comments")) {
            Comment c = fill(new Comment(), o);
            comments.put(c.id, c);
        }
        for (JSONObject o : items(seed, "follows")) follows.add(fill(new Mark(), o));
        for (JSONObject o : items(seed, "favourites")) favourites.add(fill(new Mark(), o));
        for (JSONObject o : items(seed, "praises")) praises.add(fill(new Mark(), o));
        for (JSONObject o : items(seed, "drafts")) {
            Draft d = fill(new Draft(), o);
            drafts.put(d.id, d);
        }
        for (JSONObject o : items(seed, "ads")) ads.put(o.getString("articleid"), o);
        for (JSONObject o : items(seed, "messages")) {
            Message m = fill(new Message(), o);
            messages.put(m.id, m);
        }
    }

    /** The objects of the seed's array under key; none when it is absent. */
    private static List<JSONObject> items(JSONObject seed, String key) throws JSONException {
        List<JSONObject> re = new ArrayList<JSONObject>();
        JSONArray a = seed.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) re.add(a.getJSONObject(i));
        return re;
    }

    /** Sets each public String, int or List<String> field of target from the key of the same name; absent keys keep the default. */
    @SuppressWarnings("unchecked")
    private static <T> T fill(T target, JSONObject o) throws JSONException {
        for (Field f : target.getClass().getFields()) {
            if (!o.has(f.getName())) continue;
            try {
                if (f.getType() == String.class) {
                    f.set(target, o.getString(f.getName()));
                } else if (f.getType() == int.class) {
                    f.setInt(target, o.getInt(f.getName()));
                } else if (f.getType() == List.class) {
                    JSONArray a = o.getJSONArray(f.getName());
                    for (int i = 0; i < a.length(); i++) ((List<String>) f.get(target)).add(a.getString(i));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return target;
    }
}

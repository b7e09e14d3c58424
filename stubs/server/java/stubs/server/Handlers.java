// Stand-in for the app's backend server, which can't be had here: one method per API path.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubs.server.State.Article;
import stubs.server.State.Banner;
import stubs.server.State.Channel;
import stubs.server.State.Comment;
import stubs.server.State.Draft;
import stubs.server.State.Feedback;
import stubs.server.State.Mark;
import stubs.server.State.Message;
import stubs.server.State.Special;
import stubs.server.State.UploadedFile;
import stubs.server.State.User;

/**
 * The API paths (server-api.md), each computed from the request and the {@link State}. Callers
 * hold the state's lock.
 */
class Handlers {

    static final String OK = "1-001", FAIL = "1-002", USER_EXISTS = "1-005", NO_USER = "1-006";

    /** One request: the envelope's header and body, the caller's id, and the Host it came to. */
    static class Req {
        State s;
        JSONObject header = new JSONObject(), body = new JSONObject();
        String uid = "", host = "";
        byte[] raw = new byte[0];
        Map<String, String> headers = new HashMap<String, String>();
    }

    interface Handler {
        JSONObject run(Req r) throws JSONException;
    }

    /** Normalised path → handler. */
    static final Map<String, Handler> ROUTES = new LinkedHashMap<String, Handler>();

    static {
        ROUTES.put("/version/v1/get_version", Handlers::version);
        ROUTES.put("/user/v1/get_verifycode", Handlers::verifyCode);
        ROUTES.put("/user/v1/user_register", Handlers::register);
        ROUTES.put("/user/v1/user_login", Handlers::login);
        ROUTES.put("/user/v1/get_reset_pwd", Handlers::resetPwd);
        ROUTES.put("/user/v1/user_login_out", Handlers::logout);
        ROUTES.put("/user/v1/user_info", Handlers::userInfo);
        ROUTES.put("/user/v1/update_user_info", Handlers::updateUserInfo);
        ROUTES.put("/user/v1/user_opinion", Handlers::opinion);
        ROUTES.put("/user/v1/user_publish_essay", Handlers::publishedEssays);
        ROUTES.put("/user/v1/get_system_info", Handlers::systemInfo);
        ROUTES.put("/user/v1/user_collect", Handlers::collect);
        ROUTES.put("/user/v1/user_draft_essay", Handlers::drafts);
        ROUTES.put("/user/v1/get_author_info", Handlers::authorInfo);
        ROUTES.put("/user/v1/get_user_essay_comment", Handlers::essayComments);
        ROUTES.put("/essay/v1/get_essay_info", Handlers::essayInfo);
        ROUTES.put("/essay/v1/essay_doings", Handlers::essayDoings);
        ROUTES.put("/essay/v1/essay_discuss_doing", Handlers::discussDoing);
        ROUTES.put("/essay/v1/add_essay_info", Handlers::addEssay);
        ROUTES.put("/discuss/v1/get_discuss_info", Handlers::discussInfo);
        ROUTES.put("/attention/v1/attention_doings", Handlers::attentionDoings);
        ROUTES.put("/attention/v1/get_user_attention", Handlers::userAttention);
        ROUTES.put("/fans/v1/get_fans", Handlers::fans);
        ROUTES.put("/find/v1/find_info", Handlers::findInfo);
        ROUTES.put("/index/v1/index_operations", Handlers::indexOperations);
    }

    private static final Random RANDOM = new Random();

    // ---------------------------------------------------------------- helpers

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", OK);
    }

    static JSONObject fail(String code) throws JSONException {
        return new JSONObject().put("status", code);
    }

    static String str(String v) {
        return v == null ? "" : v;
    }

    /** Paths on this server ("/img/a.jpg") become absolute urls on the host the request came to. */
    static String abs(Req r, String path) {
        if (path == null || path.isEmpty()) return "";
        return path.startsWith("/") ? "http://" + r.host + path : path;
    }

    private static int count(Req r, int def) {
        int n = r.body.optInt("count", def);
        return n > 0 ? n : def;
    }

    /** The items after the one whose id is the cursor (all from the start when there is none), at most count. */
    private static <T> List<T> page(List<T> sorted, String cursor, int count, java.util.function.Function<T, String> id) {
        int from = 0;
        if (cursor != null && !cursor.isEmpty()) {
            from = sorted.size();
            for (int i = 0; i < sorted.size(); i++) {
                if (cursor.equals(id.apply(sorted.get(i)))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<T>(sorted.subList(from, Math.min(sorted.size(), from + count)));
    }

    private static final Comparator<Article> NEWEST = (a, b) -> {
        int c = b.time.compareTo(a.time);
        return c != 0 ? c : b.id.compareTo(a.id);
    };

    private static final Comparator<Article> HOTTEST = (a, b) -> {
        if (a.praisecount != b.praisecount) return b.praisecount - a.praisecount;
        if (a.skimcount != b.skimcount) return b.skimcount - a.skimcount;
        return b.id.compareTo(a.id);
    };

    private static final Comparator<Comment> COMMENT_NEWEST = (a, b) -> {
        int c = b.time.compareTo(a.time);
        return c != 0 ? c : b.id.compareTo(a.id);
    };

    private static List<Article> sorted(java.util.Collection<Article> list, Comparator<Article> order) {
        List<Article> re = new ArrayList<Article>(list);
        Collections.sort(re, order);
        return re;
    }

    private static User userOr(State s, String id) {
        User u = s.users.get(id);
        return u != null ? u : new User();
    }

    /** Every article key any list reads; each client class takes the subset it knows. */
    static JSONObject articleJson(Req r, Article a) throws JSONException {
        State s = r.s;
        Channel c = s.channels.get(a.channelid);
        User u = userOr(s, a.authorid);
        return new JSONObject()
                .put("channelid", a.channelid)
                .put("channelname", c == null ? "" : c.name)
                .put("channelcolor", c == null ? "" : c.color)
                .put("authorid", a.authorid)
                .put("authorname", str(u.nikename))
                .put("authorimage", abs(r, u.image))
                .put("articleid", a.id)
                .put("articleimage", abs(r, a.image))
                .put("articletitle", a.title)
                .put("articledes", a.des)
                .put("articlepublishtime", a.time)
                .put("articlepraisecount", a.praisecount)
                .put("articleskimcount", a.skimcount)
                .put("articlestorecount", a.storecount)
                .put("articlecommentcount", s.commentCount(a.id));
    }

    private static JSONArray articlesJson(Req r, List<Article> list) throws JSONException {
        JSONArray re = new JSONArray();
        for (Article a : list) re.put(articleJson(r, a));
        return re;
    }

    /** A reply as get_essay_info, get_user_essay_comment and get_discuss_info read it. */
    private static JSONObject replyJson(Req r, Comment c) throws JSONException {
        User u = userOr(r.s, c.uid);
        return new JSONObject()
                .put("authorimage", abs(r, u.image))
                .put("authorname", str(u.nikename))
                .put("authorid", c.uid)
                .put("commentid", c.id)
                .put("authorcommenttime", c.time)
                .put("authorcomment", c.content)
                .put("commentpraisecount", c.praisecount);
    }

    private static JSONObject commentJson(Req r, Comment c, int maxReplies) throws JSONException {
        User u = userOr(r.s, c.uid);
        List<Comment> replies = r.s.repliesTo(c.id);
        JSONArray cb = new JSONArray();
        for (int i = 0; i < replies.size() && i < maxReplies; i++) cb.put(replyJson(r, replies.get(i)));
        return new JSONObject()
                .put("authorimage", abs(r, u.image))
                .put("authorname", str(u.nikename))
                .put("authorid", c.uid)
                .put("commonid", c.id)
                .put("authorcommenttime", c.time)
                .put("authorcomment", c.content)
                .put("articlepraisecount", c.praisecount)
                .put("articlecallbackcount", replies.size())
                .put("callback", cb);
    }

    /** Who praised a target, as {authorimage, authorid}. */
    private static JSONArray praisers(Req r, String targetid) throws JSONException {
        JSONArray re = new JSONArray();
        for (Mark m : r.s.praises) {
            if (m.targetid.equals(targetid)) {
                re.put(new JSONObject().put("authorimage", abs(r, userOr(r.s, m.uid).image)).put("authorid", m.uid));
            }
        }
        return re;
    }

    /** The login/register/reset answer: the account's fields at the top level. */
    private static JSONObject account(Req r, User u) throws JSONException {
        r.s.sessions.add(u.id);
        return ok().put("uid", u.id)
                .put("nikename", str(u.nikename))
                .put("image", abs(r, u.image))
                .put("sex", u.sex)
                .put("userdes", str(u.userdes))
                .put("isauthor", str(u.isauthor));
    }

    private static boolean codeMatches(Req r, String phone) {
        String sent = r.body.optString("verifycode", "");
        String made = r.s.verifyCodes.get(phone);
        return made != null && made.equals(sent);
    }

    // ---------------------------------------------------------------- version, accounts

    static JSONObject version(Req r) throws JSONException {
        State s = r.s;
        String tid = s.newId();
        s.touristIds.add(tid);
        return ok().put("result", new JSONObject()
                .put("touristid", tid)
                .put("version", str(s.version))
                .put("forced", s.forced)
                .put("updateurl", abs(r, s.updateurl)));
    }

    static JSONObject verifyCode(Req r) throws JSONException {
        String phone = r.body.optString("acount", "").trim();
        if (phone.isEmpty()) return fail(FAIL);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // the code goes by SMS only (printed here, and kept in the state, where tests read it), never in the answer
        r.s.verifyCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    static JSONObject register(Req r) throws JSONException {
        State s = r.s;
        String phone = r.body.optString("acount", "").trim();
        String pwd = r.body.optString("pwd", "");
        if (phone.isEmpty() || pwd.isEmpty()) return fail(FAIL);
        if (s.userByPhone(phone) != null) return fail(USER_EXISTS);
        if (!codeMatches(r, phone)) return fail(FAIL);
        User u = new User();
        u.id = s.newId();
        u.phone = phone;
        u.pwd = pwd;
        u.nikename = "读者" + phone.substring(Math.max(0, phone.length() - 4));
        s.users.put(u.id, u);
        return account(r, u);
    }

    static JSONObject login(Req r) throws JSONException {
        State s = r.s;
        int type = r.body.optInt("type", 2);
        String acount = r.body.optString("acount", "").trim();
        if (acount.isEmpty()) return fail(FAIL);
        if (type == 2) {
            User u = s.userByPhone(acount);
            if (u == null) return fail(NO_USER);
            if (!u.pwd.equals(r.body.optString("pwd", ""))) return fail(FAIL);
            return account(r, u);
        }
        if (type < 3 || type > 5) return fail(FAIL);
        for (User u : s.users.values()) {
            if (u.platform == type && acount.equals(u.openid)) return account(r, u);
        }
        User u = new User();
        u.id = s.newId();
        u.platform = type;
        u.openid = acount;
        u.nikename = r.body.optString("nikename", "");
        u.image = r.body.optString("image", "");
        u.sex = r.body.optInt("sex", 0);
        s.users.put(u.id, u);
        return account(r, u);
    }

    static JSONObject resetPwd(Req r) throws JSONException {
        State s = r.s;
        String phone = r.body.optString("acount", "").trim();
        User u = s.userByPhone(phone);
        if (u == null) return fail(NO_USER);
        String pwd = r.body.optString("pwd", "");
        if (pwd.isEmpty() || !codeMatches(r, phone)) return fail(FAIL);
        u.pwd = pwd;
        return account(r, u);
    }

    static JSONObject logout(Req r) throws JSONException {
        State s = r.s;
        s.sessions.remove(r.body.optString("touristid", r.uid));
        s.sessions.remove(r.uid);
        String tid = s.newId();
        s.touristIds.add(tid);
        return ok().put("result", tid);
    }

    // ---------------------------------------------------------------- me

    static JSONObject userInfo(Req r) throws JSONException {
        State s = r.s;
        User u = s.users.get(r.uid);
        int skim = 0, praise = 0;
        List<Article> mine = s.articlesBy(r.uid);
        for (Article a : mine) {
            skim += a.skimcount;
            praise += a.praisecount;
        }
        int stores = 0;
        for (Mark m : s.favourites) if (m.uid.equals(r.uid)) stores++;
        int drafts = 0;
        for (Draft d : s.drafts.values()) if (d.uid.equals(r.uid)) drafts++;
        int received = 0;
        for (Comment c : s.comments.values()) {
            if (c.uid.equals(r.uid)) continue;
            if ("0".equals(c.parentid)) {
                Article a = s.articles.get(c.articleid);
                if (a != null && a.authorid.equals(r.uid)) received++;
            } else {
                Comment p = s.comments.get(c.parentid);
                if (p != null && p.uid.equals(r.uid)) received++;
            }
        }
        return ok().put("result", new JSONObject()
                .put("authorname", u == null ? "" : str(u.nikename))
                .put("authorimage", u == null ? "" : abs(r, u.image))
                .put("skimcount", skim)
                .put("praisecount", praise)
                .put("attentioncount", s.followCount(r.uid))
                .put("fanscount", s.fansCount(r.uid))
                .put("storecount", stores)
                .put("pubulisharticlecount", mine.size())
                .put("receivecommentcount", received)
                .put("draftscount", drafts)
                .put("userDes", u == null ? "" : str(u.userdes))
                .put("isauthor", u == null ? "visitor" : str(u.isauthor)));
    }

    static JSONObject updateUserInfo(Req r) throws JSONException {
        User u = r.s.users.get(r.uid);
        if (u == null) return fail(NO_USER);
        u.sex = r.body.optInt("sex", u.sex);
        String image = r.body.optString("image", "");
        if (!image.isEmpty()) u.image = image;
        String name = r.body.optString("nikename", "");
        if (!name.isEmpty()) u.nikename = name;
        if (r.body.has("autograph")) u.userdes = r.body.optString("autograph", "");
        return ok();
    }

    static JSONObject opinion(Req r) throws JSONException {
        String content = r.body.optString("content", "");
        if (content.trim().isEmpty()) return fail(FAIL);
        Feedback f = new Feedback();
        f.uid = r.uid;
        f.content = content;
        f.time = State.now();
        r.s.feedback.add(f);
        return ok();
    }

    static JSONObject publishedEssays(Req r) throws JSONException {
        List<Article> list = sorted(r.s.articlesBy(r.uid), NEWEST);
        list = page(list, r.body.optString("targetid", ""), count(r, 1000), a -> a.id);
        return ok().put("result", articlesJson(r, list));
    }

    /** System messages newer than targetid (all when absent), oldest first. */
    static JSONObject systemInfo(Req r) throws JSONException {
        String after = r.body.optString("targetid", "");
        List<Message> list = new ArrayList<Message>(r.s.messages.values());
        Collections.sort(list, (a, b) -> compareIds(a.id, b.id));
        JSONArray re = new JSONArray();
        for (Message m : list) {
            if (!after.isEmpty() && compareIds(m.id, after) <= 0) continue;
            re.put(new JSONObject().put("id", m.id).put("title", m.title).put("content", m.content)
                    .put("time", m.time).put("url", abs(r, m.url)));
        }
        return ok().put("result", re);
    }

    private static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    static JSONObject collect(Req r) throws JSONException {
        State s = r.s;
        List<Article> list = new ArrayList<Article>();
        for (int i = s.favourites.size() - 1; i >= 0; i--) {
            Mark m = s.favourites.get(i);
            Article a = s.articles.get(m.targetid);
            if (m.uid.equals(r.uid) && a != null) list.add(a);
        }
        int total = list.size();
        list = page(list, "", count(r, 1000), a -> a.id);
        return ok().put("messagecount", total).put("result", articlesJson(r, list));
    }

    static JSONObject drafts(Req r) throws JSONException {
        List<Draft> list = new ArrayList<Draft>();
        for (Draft d : r.s.drafts.values()) if (d.uid.equals(r.uid)) list.add(0, d);
        JSONArray re = new JSONArray();
        for (int i = 0; i < list.size() && i < count(r, 100); i++) {
            Draft d = list.get(i);
            re.put(new JSONObject().put("articlepublishtime", d.time).put("articleid", d.id)
                    .put("articletitle", d.title).put("articledes", d.content).put("url", "/page/draft/" + d.id));
        }
        return ok().put("result", re);
    }

    static JSONObject authorInfo(Req r) throws JSONException {
        State s = r.s;
        String id = r.body.optString("targetid", "");
        User u = s.users.get(id);
        if (u == null) return fail(NO_USER);
        List<Article> list = sorted(s.articlesBy(id), NEWEST);
        return ok().put("result", new JSONObject()
                .put("authorimage", abs(r, u.image))
                .put("authorname", str(u.nikename))
                .put("authorsex", u.sex)
                .put("authorid", u.id)
                .put("authorarticlecount", list.size())
                .put("authorcomment", str(u.userdes))
                .put("authorfanscount", s.fansCount(u.id))
                .put("authorattentioncount", s.followCount(u.id))
                .put("authorisattention", s.has(s.follows, r.uid, u.id, 1) ? 1 : 0)
                .put("articles", articlesJson(r, list)));
    }

    // ---------------------------------------------------------------- articles and comments

    static JSONObject essayComments(Req r) throws JSONException {
        State s = r.s;
        String id = r.body.optString("targetid", "");
        if (!s.articles.containsKey(id)) return fail(FAIL);
        List<Comment> list = s.commentsOf(id, "0");
        Collections.sort(list, COMMENT_NEWEST);
        list = page(list, "", count(r, 10), c -> c.id);
        JSONArray re = new JSONArray();
        for (Comment c : list) re.put(commentJson(r, c, Integer.MAX_VALUE));
        return ok().put("result", re);
    }

    static JSONObject essayInfo(Req r) throws JSONException {
        State s = r.s;
        Article a = s.articles.get(r.body.optString("targetid", ""));
        if (a == null) return fail(FAIL);
        a.skimcount++;
        User author = userOr(s, a.authorid);
        JSONObject article = articleJson(r, a)
                .put("iscollection", s.has(s.favourites, r.uid, a.id, 0) ? 1 : 0)
                .put("ispraise", s.has(s.praises, r.uid, a.id, 0) ? 1 : 0)
                .put("shareurl", "/page/article/" + a.id)
                .put("articlecontent", a.content);
        List<Comment> list = s.commentsOf(a.id, "0");
        Collections.sort(list, COMMENT_NEWEST);
        JSONArray comments = new JSONArray();
        for (Comment c : list) comments.put(commentJson(r, c, Integer.MAX_VALUE));
        List<Article> related = new ArrayList<Article>();
        for (Article o : sorted(s.articlesIn(a.channelid), NEWEST)) {
            if (!o.id.equals(a.id) && related.size() < 3) related.add(o);
        }
        JSONArray ad = new JSONArray();
        JSONObject seeded = s.ads.get(a.id);
        if (seeded != null) {
            JSONArray stores = new JSONArray();
            JSONArray st = seeded.optJSONArray("store");
            for (int i = 0; st != null && i < st.length(); i++) {
                JSONObject o = st.getJSONObject(i);
                stores.put(new JSONObject().put("image", abs(r, o.optString("image"))).put("url", abs(r, o.optString("url"))));
            }
            ad.put(new JSONObject().put("image", abs(r, seeded.optString("image"))).put("title", seeded.optString("title"))
                    .put("store", stores));
        }
        return ok().put("result", new JSONObject()
                .put("ad", ad)
                .put("author", new JSONObject()
                        .put("authorimage", abs(r, author.image))
                        .put("authorname", str(author.nikename))
                        .put("authorid", a.authorid)
                        .put("authorisattention", s.has(s.follows, r.uid, a.authorid, 1) ? 1 : 0))
                .put("article", article)
                .put("versionright", new JSONObject().put("title", str(s.copyrightTitle)).put("content", str(s.copyrightContent)))
                .put("comment", comments)
                .put("praise", praisers(r, a.id))
                .put("recommend", articlesJson(r, related)));
    }

    /** type 1 praise (an article, a comment or a reply, told apart by the id), type 0 favourite; direction 1 do, 0 undo. */
    static JSONObject essayDoings(Req r) throws JSONException {
        State s = r.s;
        String id = r.body.optString("targetid", "");
        boolean on = r.body.optInt("direction", 1) == 1;
        int type = r.body.optInt("type", 1);
        Article a = s.articles.get(id);
        if (type == 0) {
            if (a == null) return fail(FAIL);
            int d = toggle(s, s.favourites, r.uid, id, on);
            a.storecount = Math.max(0, a.storecount + d);
            return ok();
        }
        if (type != 1) return fail(FAIL);
        if (a != null) {
            a.praisecount = Math.max(0, a.praisecount + toggle(s, s.praises, r.uid, id, on));
            return ok();
        }
        Comment c = s.comments.get(id);
        if (c == null) return fail(FAIL);
        c.praisecount = Math.max(0, c.praisecount + toggle(s, s.praises, r.uid, id, on));
        return ok();
    }

    /** Adds or removes the caller's mark; answers the change in count (+1, -1 or 0). */
    private static int toggle(State s, List<Mark> list, String uid, String targetid, boolean on) {
        Mark m = s.find(list, uid, targetid, 0);
        if (on && m == null) {
            m = new Mark();
            m.uid = uid;
            m.targetid = targetid;
            m.time = State.now();
            list.add(m);
            return 1;
        }
        if (!on && m != null) {
            list.remove(m);
            return -1;
        }
        return 0;
    }

    /** A comment (parentid "0") or a reply (parentid = the comment's id) on the article targetid. */
    static JSONObject discussDoing(Req r) throws JSONException {
        State s = r.s;
        if (!s.users.containsKey(r.uid)) return fail(NO_USER);
        String articleid = r.body.optString("targetid", "");
        String content = r.body.optString("content", "");
        String parentid = r.body.optString("parentid", "0");
        if (!s.articles.containsKey(articleid) || content.trim().isEmpty()) return fail(FAIL);
        if (parentid.isEmpty()) parentid = "0";
        if (!"0".equals(parentid)) {
            Comment p = s.comments.get(parentid);
            if (p == null || !p.articleid.equals(articleid)) return fail(FAIL);
            if (!"0".equals(p.parentid)) parentid = p.parentid; // a reply to a reply joins the same comment
        }
        Comment c = new Comment();
        c.id = s.newId();
        c.articleid = articleid;
        c.parentid = parentid;
        c.uid = r.uid;
        c.content = content;
        c.time = State.now();
        s.comments.put(c.id, c);
        return ok().put("result", c.id);
    }

    /** Stores a draft and answers its page. */
    static JSONObject addEssay(Req r) throws JSONException {
        State s = r.s;
        if (!s.users.containsKey(r.uid)) return fail(NO_USER);
        Draft d = new Draft();
        d.id = s.newId();
        d.uid = r.uid;
        d.title = r.body.optString("title", "");
        d.content = r.body.optString("content", "");
        d.time = State.now();
        for (String img : r.body.optString("image", "").split(",")) {
            img = img.trim();
            if (img.startsWith("http") || img.startsWith("/")) d.images.add(img); // drops the client's "youyang" placeholder
        }
        s.drafts.put(d.id, d);
        return ok().put("url", "/page/draft/" + d.id);
    }

    static JSONObject discussInfo(Req r) throws JSONException {
        State s = r.s;
        Comment c = s.comments.get(r.body.optString("targetid", ""));
        if (c == null) return fail(FAIL);
        Article a = s.articles.get(c.articleid);
        JSONObject o = commentJson(r, c, count(r, 10))
                .put("articleid", c.articleid)
                .put("articlename", a == null ? "" : a.title)
                .put("praise", praisers(r, c.id));
        return ok().put("result", new JSONArray().put(o));
    }

    // ---------------------------------------------------------------- follows

    /** type 1 people, 2 channels; direction 1 follow, 2 unfollow; targetid may be "a,b,c". */
    static JSONObject attentionDoings(Req r) throws JSONException {
        State s = r.s;
        int type = r.body.optInt("type", 1);
        boolean on = r.body.optInt("direction", 1) == 1;
        if (type != 1 && type != 2) return fail(FAIL);
        int done = 0;
        for (String id : r.body.optString("targetid", "").split(",")) {
            id = id.trim();
            boolean exists = type == 1 ? s.users.containsKey(id) && !id.equals(r.uid) : s.channels.containsKey(id);
            if (!exists) continue;
            done++;
            Mark m = s.find(s.follows, r.uid, id, type);
            if (on && m == null) {
                m = new Mark();
                m.uid = r.uid;
                m.targetid = id;
                m.type = type;
                m.time = State.now();
                s.follows.add(m);
            } else if (!on && m != null) {
                s.follows.remove(m);
            }
        }
        return done == 0 ? fail(FAIL) : ok();
    }

    static JSONObject userAttention(Req r) throws JSONException {
        State s = r.s;
        JSONArray authors = new JSONArray(), channels = new JSONArray();
        for (int i = s.follows.size() - 1; i >= 0; i--) {
            Mark m = s.follows.get(i);
            if (!m.uid.equals(r.uid)) continue;
            if (m.type == 1 && s.users.containsKey(m.targetid)) {
                User u = s.users.get(m.targetid);
                authors.put(new JSONObject().put("authorimage", abs(r, u.image)).put("authorname", str(u.nikename))
                        .put("authorid", u.id).put("authorattentiontime", m.time)
                        .put("authorarticlecount", s.articlesBy(u.id).size()).put("authorfanscount", s.fansCount(u.id)));
            } else if (m.type == 2 && s.channels.containsKey(m.targetid)) {
                Channel c = s.channels.get(m.targetid);
                channels.put(new JSONObject().put("channelimage", abs(r, c.image)).put("channelname", c.name)
                        .put("channelid", c.id).put("channelattentiontime", m.time));
            }
        }
        return ok().put("result", new JSONObject().put("authorcount", authors.length())
                .put("channelcount", channels.length()).put("author", authors).put("channel", channels));
    }

    static JSONObject fans(Req r) throws JSONException {
        State s = r.s;
        JSONArray re = new JSONArray();
        for (int i = s.follows.size() - 1; i >= 0; i--) {
            Mark m = s.follows.get(i);
            User u = s.users.get(m.uid);
            if (m.type != 1 || !m.targetid.equals(r.uid) || u == null) continue;
            re.put(new JSONObject().put("authorimage", abs(r, u.image)).put("authorname", str(u.nikename))
                    .put("authorid", u.id).put("authorattentiontime", m.time)
                    .put("authorarticlecount", s.articlesBy(u.id).size()).put("authorfanscount", s.fansCount(u.id))
                    .put("authorisattention", s.has(s.follows, r.uid, u.id, 1) ? 1 : 0).put("level", u.level()));
        }
        return ok().put("result", re);
    }

    // ---------------------------------------------------------------- find_info

    /** type 1 discovery, 2 special, 3 channel; no type at all: the caller's comments. */
    static JSONObject findInfo(Req r) throws JSONException {
        if (!r.body.has("type")) return myComments(r);
        switch (r.body.optInt("type", 0)) {
            case 1: return discovery(r);
            case 2: return special(r);
            case 3: return channel(r);
            default: return fail(FAIL);
        }
    }

    private static JSONObject discovery(Req r) throws JSONException {
        State s = r.s;
        JSONArray banda = new JSONArray();
        for (Banner b : s.banners) {
            banda.put(new JSONObject().put("title", b.title).put("image", abs(r, b.image)).put("descript", b.descript)
                    .put("type", b.type).put("targetid", b.targetid).put("url", abs(r, b.url)));
        }
        List<Channel> list = page(new ArrayList<Channel>(s.channels.values()), r.body.optString("targetid", ""),
                count(r, 10), c -> c.id);
        JSONArray channels = new JSONArray();
        for (Channel c : list) {
            List<Article> top = sorted(s.articlesIn(c.id), NEWEST);
            channels.put(channelJson(r, c).put("articles", articlesJson(r, top.subList(0, Math.min(2, top.size())))));
        }
        return ok().put("banda", banda).put("recommendChannel", channels);
    }

    private static JSONObject channelJson(Req r, Channel c) throws JSONException {
        return new JSONObject().put("channelid", c.id).put("channelimage", abs(r, c.image)).put("channelname", c.name)
                .put("channelcolor", c.color).put("channeldes", c.des);
    }

    private static JSONObject special(Req r) throws JSONException {
        State s = r.s;
        Special p = s.specials.get(r.body.optString("targetid", ""));
        if (p == null) return fail(FAIL);
        List<Article> list = new ArrayList<Article>();
        for (String id : p.articles) if (s.articles.containsKey(id)) list.add(s.articles.get(id));
        return ok().put("result", new JSONObject().put("topicImg", abs(r, p.image)).put("topicName", p.name)
                .put("topicdes", p.des).put("articles", articlesJson(r, list)));
    }

    private static JSONObject channel(Req r) throws JSONException {
        State s = r.s;
        Channel c = s.channels.get(r.body.optString("channelid", ""));
        if (c == null) return fail(FAIL);
        List<Article> list = page(sorted(s.articlesIn(c.id), NEWEST), r.body.optString("targetid", ""),
                count(r, 10), a -> a.id);
        return ok().put("channel", channelJson(r, c)
                .put("channelisattention", s.has(s.follows, r.uid, c.id, 2) ? 1 : 0)
                .put("articles", articlesJson(r, list)));
    }

    /** Per article: the caller's own comments and replies, and the replies others made to them. */
    private static JSONObject myComments(Req r) throws JSONException {
        State s = r.s;
        Map<String, List<Comment>> mine = new LinkedHashMap<String, List<Comment>>();
        Map<String, List<Comment>> answers = new HashMap<String, List<Comment>>();
        List<Comment> all = new ArrayList<Comment>(s.comments.values());
        Collections.sort(all, COMMENT_NEWEST);
        for (Comment c : all) {
            if (!s.articles.containsKey(c.articleid)) continue;
            Comment p = s.comments.get(c.parentid);
            if (c.uid.equals(r.uid)) {
                add(mine, c.articleid, c);
            } else if (p != null && p.uid.equals(r.uid)) {
                add(mine, c.articleid, null);
                add(answers, c.articleid, c);
            }
        }
        JSONArray re = new JSONArray();
        int n = 0;
        for (Map.Entry<String, List<Comment>> e : mine.entrySet()) {
            if (n++ >= count(r, 10)) break;
            JSONObject o = articleJson(r, s.articles.get(e.getKey()));
            JSONArray comments = new JSONArray(), callbacks = new JSONArray();
            for (Comment c : e.getValue()) comments.put(shortComment(r, c));
            List<Comment> ans = answers.get(e.getKey());
            for (int i = 0; ans != null && i < ans.size(); i++) callbacks.put(shortComment(r, ans.get(i)));
            re.put(o.put("commentcount", comments.length()).put("callbackcount", callbacks.length())
                    .put("comments", comments).put("callbacks", callbacks));
        }
        return ok().put("result", re);
    }

    private static void add(Map<String, List<Comment>> map, String key, Comment c) {
        List<Comment> l = map.get(key);
        if (l == null) map.put(key, l = new ArrayList<Comment>());
        if (c != null) l.add(c);
    }

    private static JSONObject shortComment(Req r, Comment c) throws JSONException {
        User u = userOr(r.s, c.uid);
        return new JSONObject().put("authorimage", abs(r, u.image)).put("authorname", str(u.nikename))
                .put("authorid", c.uid).put("authorcomment", c.content);
    }

    // ---------------------------------------------------------------- index_operations

    /** type 1 hottest, 2 newest, 3 dynamic (followed people and channels); paged by the last id sent. */
    static JSONObject indexOperations(Req r) throws JSONException {
        State s = r.s;
        int type = r.body.optInt("type", 1);
        String cursor = r.body.optString("targetid", "");
        int n = count(r, 10);
        if (type == 1 || type == 2) {
            List<Article> list = sorted(s.articles.values(), type == 1 ? HOTTEST : NEWEST);
            return ok().put("result", articlesJson(r, page(list, cursor, n, a -> a.id)));
        }
        if (type != 3) return fail(FAIL);

        List<JSONObject> items = new ArrayList<JSONObject>();
        final Map<JSONObject, String> latest = new HashMap<JSONObject, String>();
        for (Mark m : s.follows) {
            if (!m.uid.equals(r.uid)) continue;
            List<Article> arts;
            JSONObject o;
            if (m.type == 1 && s.users.containsKey(m.targetid)) {
                User u = s.users.get(m.targetid);
                arts = s.articlesBy(u.id);
                o = new JSONObject().put("attentiontype", 0).put("image", abs(r, u.image)).put("name", str(u.nikename)).put("id", u.id);
            } else if (m.type == 2 && s.channels.containsKey(m.targetid)) {
                Channel c = s.channels.get(m.targetid);
                arts = s.articlesIn(c.id);
                o = new JSONObject().put("attentiontype", 1).put("image", abs(r, c.image)).put("name", c.name).put("id", c.id);
            } else {
                continue;
            }
            arts = sorted(arts, NEWEST);
            o.put("article", articlesJson(r, arts.subList(0, Math.min(2, arts.size()))));
            latest.put(o, arts.isEmpty() ? "" : arts.get(0).time);
            items.add(o);
        }
        if (items.isEmpty()) {
            // follows nothing: recommend writers and channels to pick from
            JSONArray authors = new JSONArray(), channels = new JSONArray();
            for (User u : s.users.values()) {
                if (u.isWriter() && !u.id.equals(r.uid) && authors.length() < 8) {
                    authors.put(new JSONObject().put("authorimage", abs(r, u.image)).put("authorname", str(u.nikename)).put("authorid", u.id));
                }
            }
            for (Channel c : s.channels.values()) {
                channels.put(new JSONObject().put("channelimage", abs(r, c.image)).put("channelname", c.name).put("channelid", c.id));
            }
            return ok().put("ishavedata", 0).put("result", new JSONObject().put("authors", authors).put("channels", channels));
        }
        Collections.sort(items, (a, b) -> {
            int c = latest.get(b).compareTo(latest.get(a));
            return c != 0 ? c : b.optString("id").compareTo(a.optString("id"));
        });
        JSONArray re = new JSONArray();
        for (JSONObject o : page(items, cursor, n, o -> o.optString("id"))) re.put(o);
        return ok().put("ishavedata", 1).put("result", re);
    }

    // ---------------------------------------------------------------- file host

    /** The raw body is the file; answers {"responseCode":1,"data":[{"burl":..}]} (0 and no data when empty). */
    static JSONObject upload(Req r) throws JSONException {
        if (r.raw.length == 0) return new JSONObject().put("responseCode", 0).put("data", new JSONArray());
        State s = r.s;
        String name = "file";
        String cd = str(r.headers.get("content-disposition"));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"?([^\";]*)").matcher(cd);
        if (m.find() && !m.group(1).trim().isEmpty()) name = m.group(1).trim().replaceAll("[^A-Za-z0-9._-]", "_");
        UploadedFile f = new UploadedFile();
        f.name = name;
        f.uid = str(r.headers.get("uid"));
        f.imageType = str(r.headers.get("image_type"));
        f.bytes = r.raw;
        f.path = "/files/" + s.newId() + "/" + name;
        s.files.put(f.path, f);
        return new JSONObject().put("responseCode", 1)
                .put("data", new JSONArray().put(new JSONObject().put("burl", abs(r, f.path))));
    }

    // ---------------------------------------------------------------- pages (GET)

    /** The HTML of a page this server serves, or null. */
    static String pageHtml(State s, String path) {
        String[] p = path.split("/");
        if (p.length == 4 && "page".equals(p[1])) {
            if ("article".equals(p[2]) && s.articles.containsKey(p[3])) {
                Article a = s.articles.get(p[3]);
                return html(a.title, "<p>" + esc(userOr(s, a.authorid).nikename) + " · " + esc(a.time) + "</p>" + a.content);
            }
            if ("draft".equals(p[2]) && s.drafts.containsKey(p[3])) {
                Draft d = s.drafts.get(p[3]);
                StringBuilder b = new StringBuilder("<p>" + esc(d.content).replace("\n", "<br>") + "</p>");
                for (String img : d.images) b.append("<img src=\"").append(esc(img)).append("\" style=\"max-width:100%\">");
                return html(d.title, b.toString());
            }
            if ("message".equals(p[2]) && s.messages.containsKey(p[3])) {
                Message m = s.messages.get(p[3]);
                return html(m.title, "<p>" + esc(m.time) + "</p><p>" + esc(m.content) + "</p>");
            }
        }
        for (JSONObject ad : s.ads.values()) {
            JSONArray st = ad.optJSONArray("store");
            for (int i = 0; st != null && i < st.length(); i++) {
                JSONObject o = st.optJSONObject(i);
                if (o != null && path.equals(o.optString("url"))) {
                    return html(o.optString("name"), "<p>" + esc(ad.optString("title")) + "</p>");
                }
            }
        }
        if ("/page/download".equals(path)) {
            return html("下载", "<p>最新版本 " + esc(s.version) + "</p>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String v) {
        return str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

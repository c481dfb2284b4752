package hzyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/** All server state, in memory: the seed catalogue plus users, sessions, carts, follows... */
public class Store {

    /** seed.json, then kept up to date: new users, orders... join its arrays */
    public final JsonObject db;
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> last SMS code */
    public final Map<String, String> codes = new HashMap<>();
    /** cart rows {id, userId, goodsId, skuId, num, type, logo, example, sample, describ} */
    public final List<JsonObject> carts = new ArrayList<>();
    /** "follower>followed" user ids */
    public final Set<String> follows = new HashSet<>();
    /** "kind:id>userId" likes, e.g. "hesaid:3>1001" */
    public final Set<String> praises = new HashSet<>();
    /** vouchers granted to users: {id, userId, voucherId, state} */
    public final List<JsonObject> userVouchers = new ArrayList<>();
    /** e-cards bound to users {id, userId, sn, type, balance, descs, start_date, end_date, goods[], state}; their exchanges; points records; withdrawals (CouponApi) */
    public final List<JsonObject> userEcards = new ArrayList<>(), ecardRecords = new ArrayList<>(), pointRecords = new ArrayList<>(), withdrawals = new ArrayList<>();
    /** orders (OrderApi), in the shape Order_Detail_Bean reads, plus userId, deleted */
    public final List<JsonObject> orders = new ArrayList<>();
    /** delivery addresses (OrderApi): MyAddressBean fields plus userId; the seed accounts' from seed.json */
    public final List<JsonObject> addresses = new ArrayList<>();
    /** notifications {id, userId, message_title, message_body, message_time} */
    public final List<JsonObject> messages = new ArrayList<>();
    /** feedback {id, userId, type, content, telephone, feedbackfrom, time} */
    public final List<JsonObject> feedbacks = new ArrayList<>();
    /** comments on works / posts / lectures: {id, kind ("works"/"hesaid"/"lecture"), targetId, userId, comment_content, create_date} */
    public final List<JsonObject> comments = new ArrayList<>();
    /** reports of posts: {id, hesaid_id, userId, report_content, classId, attach} */
    public final List<JsonObject> reports = new ArrayList<>();
    private int ids = 10000;

    public Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("hzyserver: seed.json not on the class path", e);
        }
        for (JsonObject g : list("goods")) {
            double min = Double.MAX_VALUE;
            for (JsonObject sku : objects(g.getAsJsonArray("skus"))) min = Math.min(min, sku.get("price").getAsDouble());
            g.addProperty("goodsPrice", min);
            g.addProperty("goodsPromisePrice", min);
            g.addProperty("goodsPoints", (int) min);
            g.addProperty("goodsState", "0");
            g.addProperty("goodsImage", "upload/goods/" + g.get("id").getAsInt() + ".jpg");
        }
        for (JsonObject u : list("users")) {
            u.addProperty("avatar", "upload/avatar/" + u.get("id").getAsInt() + ".jpg");
            if (!u.has("authStatus")) u.addProperty("authStatus", 2);
        }
        addresses.addAll(list("addresses"));
    }

    public synchronized int nextId() {
        return ++ids;
    }

    // ---- generic seed access ----

    public List<JsonObject> list(String key) {
        return objects(db.getAsJsonArray(key));
    }

    static List<JsonObject> objects(Iterable<JsonElement> a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    public List<JsonObject> where(String key, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(key)) if (p.test(o)) out.add(o);
        return out;
    }

    public JsonObject byId(String key, Object id) {
        for (JsonObject o : list(key)) if (o.get("id").getAsString().equals(String.valueOf(id))) return o;
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    // ---- users ----

    public JsonObject user(Object id) {
        return byId("users", id);
    }

    public JsonObject userByAccount(String account) {
        for (JsonObject u : list("users")) if (s(u, "account").equals(account)) return u;
        return null;
    }

    /** A new personal user, as REGISTER makes it; password as the app sends it (already encrypted). */
    public JsonObject addUser(String account, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId());
        u.addProperty("account", account);
        u.addProperty("password", password);
        u.addProperty("name", "");
        u.addProperty("role", "0");
        u.addProperty("rank", "1");
        u.addProperty("sex", "0");
        u.addProperty("authStatus", 0);
        u.addProperty("firstLogin", "1");
        u.addProperty("avatar", "");
        synchronized (this) {
            db.getAsJsonArray("users").add(u);
        }
        return u;
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : user(tokens.get(token));
    }

    public String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(u, "id"));
        return t;
    }

    public static String rolename(String role) {
        return role.startsWith("1") ? "设计师" : role.startsWith("2") ? "企业用户" : role.startsWith("4") ? "大客户" : "普通用户";
    }

    public String className(JsonObject u) {
        return s(byId("designClasses", s(u, "classId")), "class_name");
    }

    public int fans(Object userId) {
        int n = 0;
        for (String f : follows) if (f.endsWith(">" + userId)) n++;
        return n;
    }

    public int following(Object userId) {
        int n = 0;
        for (String f : follows) if (f.startsWith(userId + ">")) n++;
        return n;
    }

    public boolean isFollowing(JsonObject me, Object userId) {
        return me != null && follows.contains(s(me, "id") + ">" + userId);
    }

    /** The user as the app's UserBean / "userInfo" reads it. */
    public JsonObject userInfo(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        String role = s(u, "role");
        o.addProperty("id", s(u, "id"));
        if (token != null) o.addProperty("userToken", token);
        o.addProperty("role", role);
        o.addProperty("rolename", rolename(role));
        o.addProperty("authStatus", i(u, "authStatus"));
        o.addProperty("firstLogin", s(u, "firstLogin").isEmpty() ? "0" : s(u, "firstLogin"));
        for (String k : new String[]{"name", "avatar", "signature", "qq", "idCard", "idCardImg", "licenseImg"}) {
            o.addProperty(k, s(u, k));
        }
        // "account" 在认证信息里是收款账号 (支付宝账号/银行卡号)
        o.addProperty("account", s(u, "payAccount"));
        o.addProperty("phone", s(u, "account"));
        o.addProperty("contactUser", s(u, "contactUser").isEmpty() ? s(u, "name") : s(u, "contactUser"));
        o.addProperty("contactPhone", s(u, "contactPhone").isEmpty() ? s(u, "account") : s(u, "contactPhone"));
        o.addProperty("className", className(u));
        o.addProperty("rank", s(u, "rank").isEmpty() ? "1" : s(u, "rank"));
        o.addProperty("points", i(u, "points"));
        o.addProperty("pointRank", String.valueOf(i(u, "points")));
        o.addProperty("user_point", String.valueOf(i(u, "contribut")));
        o.addProperty("rank_point", String.valueOf(1000 * Math.max(1, i(u, "rank"))));
        o.addProperty("followNum", String.valueOf(following(s(u, "id"))));
        o.addProperty("vermicelliNum", String.valueOf(fans(s(u, "id"))));
        return o;
    }

    // ---- goods ----

    /** Goods of a class or of its sub-classes. */
    public List<JsonObject> goodsOfClass(int classId) {
        return where("goods", g -> i(g, "classId") == classId || i(byId("classes", i(g, "classId")), "gcParentId") == classId);
    }

    public static List<JsonObject> bySales(List<JsonObject> goods) {
        List<JsonObject> l = new ArrayList<>(goods);
        l.sort(Comparator.comparingInt((JsonObject g) -> -i(g, "saleNum")).thenComparingInt(g -> i(g, "id")));
        return l;
    }

    /** A goods card as MallGoodBean / NewGoodsBean read it. */
    public JsonObject card(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "goodsName", "goodsImage", "goodsPrice", "goodsPromisePrice", "goodsPoints", "saleNum", "collectNum", "madeType"}) {
            o.add(k, g.get(k));
        }
        o.addProperty("isfollow", false);
        return o;
    }

    public List<JsonElement> cards(List<JsonObject> goods, int max) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject g : goods) if (out.size() < max) out.add(card(g));
        return out;
    }

    /** Goods and SKU of a SKU id, as {goods, sku}, or null. */
    public JsonObject[] sku(Object skuId) {
        for (JsonObject g : list("goods")) {
            for (JsonObject k : objects(g.getAsJsonArray("skus"))) {
                if (s(k, "id").equals(String.valueOf(skuId))) return new JsonObject[]{g, k};
            }
        }
        return null;
    }

    /** Spec text of a SKU, e.g. "颜色:红色 规格:标准版". */
    public String specText(JsonObject sku) {
        StringBuilder b = new StringBuilder();
        for (String pair : s(sku, "properties").split(";")) {
            String[] p = pair.split(":");
            for (JsonObject spec : list("specs")) {
                if (!s(spec, "id").equals(p[0])) continue;
                for (JsonObject v : objects(spec.getAsJsonArray("data"))) {
                    if (s(v, "id").equals(p[1])) b.append(b.length() > 0 ? " " : "").append(s(spec, "name")).append(':').append(s(v, "name"));
                }
            }
        }
        return b.toString();
    }

    /** A notification to the user (MESSAGE_LIST). */
    public void message(JsonObject u, String title, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId());
        m.add("userId", u.get("id"));
        m.addProperty("message_title", title);
        m.addProperty("message_body", body);
        m.addProperty("message_time", System.currentTimeMillis());
        messages.add(m);
    }

    public List<JsonObject> cartOf(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : carts) if (s(c, "userId").equals(s(u, "id"))) out.add(c);
        return out;
    }
}

package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static hzyserver.MallApi.array;
import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 礼品中心首页、定制（案例、他说、讲堂）、发现（招标） */
class HomeApi {

    static void register(HzyServer srv) {
        final Store st = srv.store;

        srv.on("HOME_SHOPPING_MALL", r -> {
            JsonObject o = new JsonObject();
            JsonObject u = r.userOf("userId");
            o.add("lbt", adverts(st, 1));
            o.addProperty("cartNum", u == null ? 0 : st.cartOf(u).size());
            JsonArray stars = new JsonArray();
            for (JsonObject g : st.where("goods", g -> g.has("star"))) {
                JsonObject star = new JsonObject();
                star.add("id", g.get("star"));
                star.add("goodsId", g.get("id"));
                star.add("rank", g.get("star"));
                star.add("goodsImage", g.get("goodsImage"));
                stars.add(star);
            }
            o.add("mxlw", stars);
            JsonArray cpls = new JsonArray();
            List<JsonObject> parents = st.where("classes", c -> i(c, "gcParentId") == 0);
            parents.sort(Comparator.comparingInt(c -> i(c, "gcSort")));
            for (JsonObject c : parents) {
                List<JsonObject> goods = st.goodsOfClass(i(c, "id"));
                if (goods.isEmpty()) continue;
                JsonObject b = c.deepCopy();
                b.addProperty("gcIcon", "upload/class/" + s(c, "id") + ".jpg");
                b.addProperty("isRed", false);
                b.add("cplwPage", array(st.cards(Store.bySales(goods), 4)));
                cpls.add(b);
            }
            o.add("cpls", cpls);
            o.add("cnxhGoods", array(st.cards(Store.bySales(st.list("goods")), 6)));
            return o;
        });

        srv.on("DESIGN_CLASS", r -> st.db.get("designClasses"));

        srv.on("getDiscoverIndex", r -> {
            List<JsonObject> designers = st.where("users", u -> s(u, "role").startsWith("1"));
            designers.sort(Comparator.comparingInt(u -> -i(u, "contribut")));
            JsonArray tj = new JsonArray();
            for (JsonObject u : designers) {
                JsonObject d = new JsonObject();
                d.addProperty("userId", s(u, "id"));
                d.add("image", u.get("avatar"));
                d.add("name", u.get("name"));
                d.addProperty("class_name", st.className(u));
                d.addProperty("rank", s(u, "rank"));
                d.addProperty("contribut", i(u, "contribut"));
                d.addProperty("follow_num", st.fans(s(u, "id")));
                List<JsonObject> works = st.where("works", w -> s(w, "userId").equals(s(u, "id")));
                d.addProperty("des_num", works.size());
                d.addProperty("praise", works.stream().mapToInt(w -> i(w, "praise")).sum());
                tj.add(d);
            }
            JsonObject o = new JsonObject();
            o.add("tjsjs", tj);
            o.add("lbt", adverts(st, 2));
            return o;
        });

        // 他说：type "gz" 只看已关注的人
        srv.on("getDesignhesaidList", r -> {
            JsonObject me = "gz".equals(r.str("type")) ? r.user() : r.optUser();
            String status = r.str("status");
            List<JsonObject> l = st.where("hesaid", h -> (status.isEmpty() || status.equals(s(h, "status")))
                    && (!"gz".equals(r.str("type")) || st.isFollowing(me, s(h, "userId"))));
            return HzyServer.page(posts(st, l, me, "hesaid"), r, 10, "list");
        });

        srv.on("getDesignLectureList", r -> {
            List<JsonElement> l = posts(st, st.list("lectures"), r.optUser(), "lecture");
            for (JsonElement e : l) {
                JsonObject v = e.getAsJsonObject();
                v.add("truename", v.get("name"));
            }
            return HzyServer.page(l, r, 10, "list");
        });

        // 招标列表：type "0" 设计招标，"1" 采购招标；未付保证金（status "1"）的不公开
        srv.on("ShopCustomOrderList", r -> {
            String type = r.str("type");
            List<JsonObject> l = st.where("customOrders", o -> !"1".equals(s(o, "status")) && (type.isEmpty() || type.equals(s(o, "type"))));
            l.sort(Comparator.comparingInt(o -> -i(o, "id")));
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject o : l) out.add(customOrder(st, o));
            return HzyServer.page(out, r, 10, "results");
        });
    }

    static JsonArray adverts(Store st, int apId) {
        List<JsonObject> l = st.where("adverts", a -> i(a, "apId") == apId);
        l.sort(Comparator.comparingInt(a -> i(a, "slideSort")));
        l.replaceAll(StartApi::advert);
        return array(l);
    }

    /** Posts (他说 / 讲堂), newest first, with their author and the caller's like / follow. */
    static List<JsonElement> posts(Store st, List<JsonObject> l, JsonObject me, String kind) {
        List<JsonObject> sorted = new ArrayList<>(l);
        sorted.sort(Comparator.comparing((JsonObject p) -> s(p, "create_date")).reversed());
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject p : sorted) {
            JsonObject o = p.deepCopy();
            JsonObject a = st.user(s(p, "userId"));
            o.addProperty("userId", s(p, "userId"));
            o.add("createDate", p.get("create_date"));
            o.add("name", a.get("name"));
            o.add("avatar", a.get("avatar"));
            o.add("role", a.get("role"));
            o.addProperty("rolename", Store.rolename(s(a, "role")));
            o.add("rank", a.get("rank"));
            o.add("account", a.get("account"));
            o.addProperty("isFollow", st.isFollowing(me, s(a, "id")));
            o.addProperty("isPrise", me != null && st.praises.contains(kind + ":" + s(p, "id") + ">" + s(me, "id")));
            out.add(o);
        }
        return out;
    }

    /** A demand as Shop_Custom_Order_Bean reads it, with its publisher. */
    static JsonObject customOrder(Store st, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject u = st.user(s(c, "userId"));
        o.add("avatar", u.get("avatar"));
        o.add("role", u.get("role"));
        o.add("rank", u.get("rank"));
        o.add("userName", u.get("name"));
        o.add("phone", u.get("account"));
        o.addProperty("num", st.where("bids", b -> s(b, "orderId").equals(s(c, "id"))).size());
        return o;
    }
}

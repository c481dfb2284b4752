package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static hzyserver.MallApi.array;
import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 商品：分类、搜索、热词、详情（规格 / SKU / 阶梯价）、猜你喜欢、收藏、积分商城、明星 / 最新礼物、大客户、足迹、立即购买 */
class GoodsApi {

    /** goods.json：评价、参数 */
    private final JsonObject extra;
    /** 收藏 {id, userId, goodsId, time} */
    private final List<JsonObject> favs = new ArrayList<>();
    /** 足迹 {id, userId, goodsId, time}，同一商品只留最近一次 */
    private final List<JsonObject> foots = new ArrayList<>();
    /** 搜索词 -> 次数（有结果的才算） */
    private final Map<String, Integer> searches = new LinkedHashMap<>();

    private GoodsApi() {
        try (Reader r = new InputStreamReader(GoodsApi.class.getResourceAsStream("goods.json"), StandardCharsets.UTF_8)) {
            extra = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("hzyserver: goods.json not on the class path", e);
        }
    }

    static void register(HzyServer srv) {
        final Store st = srv.store;
        final GoodsApi g = new GoodsApi();

        // 二级分类（及该一级分类下的商品）
        srv.on("CLASSIFY_TWO_SEARCH_GOODS_LIST", r -> {
            int parent = r.num("parentId", 0);
            JsonObject o = HzyServer.page(st.cards(Store.bySales(st.goodsOfClass(parent)), 999), r, MallApi.PAGE, "goodsList");
            o.add("classList", array(st.where("classes", c -> i(c, "gcParentId") == parent && parent != 0)));
            return o;
        });

        srv.on("CLASSIFY_ONE_GOOD_LIST", r -> {
            int parent = r.num("parentId", 0);
            List<JsonObject> goods = Store.bySales(st.goodsOfClass(parent));
            JsonObject o = new JsonObject();
            o.add("btjPage", HzyServer.page(st.cards(goods, 999), r, MallApi.PAGE, "results"));
            if (r.num("page", 1) <= 1) {
                o.add("tjPage", HzyServer.page(st.cards(goods, 3), 1, 3, "results"));
                for (int n = 1; n <= 2; n++) {
                    JsonArray ads = new JsonArray();
                    if (goods.size() >= n) {
                        JsonObject ad = new JsonObject();
                        ad.addProperty("id", parent * 10 + n);
                        ad.addProperty("advContent", "upload/ad/class" + parent + "_" + n + ".jpg");
                        ad.addProperty("advType", "goods");
                        ad.addProperty("advSrc", s(goods.get(n - 1), "id"));
                        ads.add(ad);
                    }
                    o.add("adList" + n, ads);
                }
            }
            return o;
        });

        srv.on("SEARCH_GOODS_LIST1", r -> {
            List<JsonObject> goods = !r.str("classId").isEmpty()
                    ? st.where("goods", x -> s(x, "classId").equals(r.str("classId")))
                    : st.goodsOfClass(r.num("parentId", 0));
            return HzyServer.page(st.cards(Store.bySales(goods), 999), r, MallApi.PAGE, "results");
        });

        srv.on("SEARCH_GOODS_LIST", r -> {
            String key = r.str("goodsName").trim();
            List<JsonObject> found = st.where("goods", x -> s(x, "goodsName").contains(key) || s(x, "goodsMsg").contains(key)
                    || s(st.byId("classes", s(x, "classId")), "gcName").contains(key));
            if (!key.isEmpty() && !found.isEmpty() && r.num("page", 1) <= 1) g.searches.merge(key, 1, Integer::sum);
            return HzyServer.page(st.cards(Store.bySales(found), 999), r, MallApi.PAGE, "results");
        });

        // 热词：搜得最多的词，不足时补一级分类名
        srv.on("HOT_WORD", r -> {
            List<String> words = new ArrayList<>(g.searches.keySet());
            words.sort(Comparator.comparingInt(w -> -g.searches.get(w)));
            List<JsonObject> parents = st.where("classes", c -> i(c, "gcParentId") == 0);
            parents.sort(Comparator.comparingInt(c -> i(c, "gcSort")));
            for (JsonObject c : parents) if (!words.contains(s(c, "gcName"))) words.add(s(c, "gcName"));
            JsonArray a = new JsonArray();
            for (String w : words.subList(0, Math.min(8, words.size()))) {
                JsonObject t = new JsonObject();
                t.addProperty("name", w);
                a.add(t);
            }
            return a;
        });

        srv.on("GOOD_DETAIL", r -> {
            JsonObject goods = st.byId("goods", r.str("goodsId"));
            if (goods == null) throw new HzyServer.Fail("商品不存在");
            JsonObject u = r.userOf("userId");
            if (u != null) g.foot(st, u, goods);
            JsonObject o = new JsonObject();
            JsonArray evals = g.evaluations(goods);
            o.addProperty("goodsEvaluateCount", evals.size());
            o.add("goodsDetail", g.detail(st, goods, u));
            o.add("goodsEvaluate", evals);
            JsonArray speci = new JsonArray();
            JsonObject skus = new JsonObject();
            int sort = 0;
            for (JsonObject k : Store.objects(goods.getAsJsonArray("skus"))) {
                skus.add(s(k, "properties"), g.sku(st, goods, k, sort++));
            }
            for (JsonObject spec : st.list("specs")) {
                JsonArray used = new JsonArray();
                for (JsonObject v : Store.objects(spec.getAsJsonArray("data"))) {
                    String pair = s(spec, "id") + ":" + s(v, "id");
                    for (String key : skus.keySet()) if ((";" + key + ";").contains(";" + pair + ";") && !used.contains(v)) used.add(v);
                }
                if (used.size() > 0) {
                    JsonObject sp = new JsonObject();
                    sp.add("id", spec.get("id"));
                    sp.add("name", spec.get("name"));
                    sp.add("data", used);
                    speci.add(sp);
                }
            }
            o.add("goodsSpeci", speci.size() == 0 ? JsonNull.INSTANCE : speci);
            o.add("goodsSku", skus);
            return o;
        });

        // 猜你喜欢：同一一级分类的商品在前，其余按销量
        srv.on("GUESS_YOUR_FAVOURITE", r -> {
            JsonObject c = st.byId("classes", r.str("classId"));
            int parent = c == null ? 0 : i(c, "gcParentId") == 0 ? i(c, "id") : i(c, "gcParentId");
            List<JsonObject> list = new ArrayList<>(Store.bySales(st.goodsOfClass(parent)));
            for (JsonObject x : Store.bySales(st.list("goods"))) if (!list.contains(x)) list.add(x);
            return array(st.cards(list, 6));
        });

        srv.on("COLLECT", r -> {
            JsonObject u = r.user();
            JsonObject goods = st.byId("goods", r.str("goodsId"));
            if (goods == null) throw new HzyServer.Fail("商品不存在");
            if (g.fav(u, s(goods, "id")) != null) throw new HzyServer.Fail("已收藏过该商品");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId());
            f.add("userId", u.get("id"));
            f.add("goodsId", goods.get("id"));
            f.addProperty("time", System.currentTimeMillis());
            g.favs.add(f);
            return new HzyServer.Reply(1, "收藏成功", null);
        });

        // goodsId（详情页）或 favIds = "3,7"（我的收藏）
        srv.on("COLLECT_CANCLE", r -> {
            JsonObject u = r.user();
            List<JsonObject> gone = new ArrayList<>();
            if (!r.str("favIds").isEmpty()) {
                for (String id : r.str("favIds").split(",")) {
                    for (JsonObject f : g.favs) if (s(f, "id").equals(id.trim()) && s(f, "userId").equals(s(u, "id"))) gone.add(f);
                }
            } else if (g.fav(u, r.str("goodsId")) != null) {
                gone.add(g.fav(u, r.str("goodsId")));
            }
            if (gone.isEmpty()) throw new HzyServer.Fail("没有该收藏");
            g.favs.removeAll(gone);
            return new HzyServer.Reply(1, "已取消收藏", null);
        });

        srv.on("MY_COLLECT_LIST", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (int n = g.favs.size() - 1; n >= 0; n--) {
                JsonObject f = g.favs.get(n);
                if (!s(f, "userId").equals(s(u, "id"))) continue;
                JsonObject goods = st.byId("goods", s(f, "goodsId"));
                JsonObject c = new JsonObject();
                c.add("id", f.get("id"));
                c.add("goods_id", goods.get("id"));
                c.add("fav_time", f.get("time"));
                c.add("goods_name", goods.get("goodsName"));
                c.add("goods_image", goods.get("goodsImage"));
                c.add("goodsPrice", goods.get("goodsPrice"));
                c.add("goodsPromisePrice", goods.get("goodsPromisePrice"));
                rows.add(c);
            }
            return HzyServer.page(rows, r, 10, "results");
        });

        // 明星礼物 mxlw（按 star 排名）/ 最新礼物 zxlw（新上架在前）
        srv.on("START_NEW_GIFT_LIST", r -> {
            List<JsonObject> goods;
            if ("mxlw".equals(r.str("goodsType"))) {
                goods = st.where("goods", x -> x.has("star"));
                goods.sort(Comparator.comparingInt(x -> i(x, "star")));
            } else {
                goods = st.list("goods");
                goods.sort(Comparator.comparingInt(x -> -i(x, "id")));
            }
            JsonObject u = r.optUser();
            JsonObject o = new JsonObject();
            o.addProperty("cartNum", u == null ? 0 : st.cartOf(u).size());
            o.add("shopData", HzyServer.page(st.cards(goods, 999), r, MallApi.PAGE, "results"));
            return o;
        });

        // 积分商城：classId（一级或二级）、价格区间 foot ~ ceil；rank 2/3 销量升 / 降，4/5 价格升 / 降
        srv.on("getMoreGoodsList", r -> {
            List<JsonObject> goods = filtered(st, r);
            Comparator<JsonObject> by;
            switch (r.str("rank")) {
                case "2": by = Comparator.comparingInt(x -> i(x, "saleNum")); break;
                case "3": by = Comparator.comparingInt(x -> -i(x, "saleNum")); break;
                case "4": by = Comparator.comparingDouble(x -> x.get("goodsPrice").getAsDouble()); break;
                case "5": by = Comparator.comparingDouble(x -> -x.get("goodsPrice").getAsDouble()); break;
                default: by = Comparator.comparingInt(x -> i(x, "id"));
            }
            goods.sort(by);
            JsonObject o = new JsonObject();
            o.add("mxlwMore", HzyServer.page(st.cards(goods, 999), r, MallApi.PAGE, "results"));
            return o;
        });


        // 大客户：全部商品按销量（显示大客户价）；中间两张横幅指向销量前两件
        srv.on("BIG_CUSTOM", r -> {
            JsonObject u = vipOf(r);
            List<JsonObject> vip = Store.bySales(st.list("goods"));
            JsonObject logo = new JsonObject();
            logo.addProperty("id", 1);
            logo.add("userId", u.get("id"));
            String[] keys = {"log_img_one", "log_img_two", "log_img_three", "log_img_four"};
            for (int n = 0; n < keys.length; n++) logo.addProperty(keys[n], "upload/vip/" + (n + 1) + ".jpg");
            logo.add("log_img_two_goodsid", vip.get(0).get("id"));
            logo.add("log_img_three_goodsid", vip.get(1).get("id"));
            JsonArray list = new JsonArray();
            for (JsonObject x : vip) list.add(g.vipCard(x));
            JsonObject o = new JsonObject();
            o.addProperty("logoImg", logo.toString());
            o.addProperty("vipGoodsList", list.toString());
            return o;
        });

        // 大客户更多：search 之外，筛选弹窗的 classId、foot、ceil 与积分商城的相同
        srv.on("BIG_CUSTOM_MORE", r -> {
            vipOf(r);
            String key = r.str("search");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : Store.bySales(filtered(st, r))) {
                if (s(x, "goodsName").contains(key)) rows.add(g.vipCard(x));
            }
            JsonObject o = new JsonObject();
            o.addProperty("vipGoodsList", HzyServer.page(rows, r, MallApi.PAGE, "results").toString());
            return o;
        });

        srv.on("getUserFrontPrint", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (int n = g.foots.size() - 1; n >= 0; n--) {
                JsonObject f = g.foots.get(n);
                if (!s(f, "userId").equals(s(u, "id"))) continue;
                JsonObject goods = st.byId("goods", s(f, "goodsId"));
                JsonObject o = new JsonObject();
                o.add("id", f.get("id"));
                o.add("user_id", u.get("id"));
                o.add("goods_id", goods.get("id"));
                o.add("foot_time", f.get("time"));
                o.add("goods_image", goods.get("goodsImage"));
                o.add("goods_name", goods.get("goodsName"));
                o.addProperty("goodsPrice", s(goods, "goodsPrice"));
                o.addProperty("sale_num", s(goods, "saleNum"));
                o.addProperty("madeType", s(goods, "madeType"));
                rows.add(o);
            }
            return HzyServer.page(rows, r, 10, "results");
        });

        // 立即购买（skuId、num）：结算页所需的商品、金额、积分
    }

    /** 只有认证通过的大客户（role 4）能看大客户专区 */
    private static JsonObject vipOf(HzyServer.Req r) {
        JsonObject u = r.user();
        if (!s(u, "role").startsWith("4") || i(u, "authStatus") != 2) throw new HzyServer.Fail("仅限认证大客户");
        return u;
    }

    /** 筛选弹窗的条件：classId（一级或二级分类）、foot ~ ceil（价格区间）；空的条件不筛 */
    private static List<JsonObject> filtered(Store st, HzyServer.Req r) {
        List<JsonObject> goods = r.str("classId").isEmpty() ? st.list("goods") : st.goodsOfClass(r.num("classId", 0));
        double foot = num(r.str("foot"), 0), ceil = num(r.str("ceil"), Double.MAX_VALUE);
        goods.removeIf(x -> x.get("goodsPrice").getAsDouble() < foot || x.get("goodsPrice").getAsDouble() > ceil);
        return goods;
    }

    private static double num(String v, double def) {
        try {
            return v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JsonObject fav(JsonObject u, String goodsId) {
        for (JsonObject f : favs) if (s(f, "userId").equals(s(u, "id")) && s(f, "goodsId").equals(goodsId)) return f;
        return null;
    }

    private void foot(Store st, JsonObject u, JsonObject goods) {
        foots.removeIf(f -> s(f, "userId").equals(s(u, "id")) && s(f, "goodsId").equals(s(goods, "id")));
        JsonObject f = new JsonObject();
        f.addProperty("id", st.nextId());
        f.add("userId", u.get("id"));
        f.add("goodsId", goods.get("id"));
        f.addProperty("time", System.currentTimeMillis());
        foots.add(f);
    }

    private JsonArray evaluations(JsonObject goods) {
        JsonArray out = new JsonArray();
        JsonElement all = extra.getAsJsonObject("evaluations").get(s(goods, "id"));
        if (all != null) out.addAll(all.getAsJsonArray());
        return out;
    }

    /** GoodBean 全字段：图片列表、HTML 正文、参数、运费、是否已收藏 */
    private JsonObject detail(Store st, JsonObject goods, JsonObject u) {
        JsonObject d = st.card(goods);
        String id = s(goods, "id");
        d.add("classId", goods.get("classId"));
        d.addProperty("parentClassId", i(st.byId("classes", s(goods, "classId")), "gcParentId"));
        d.add("goodsMsg", goods.get("goodsMsg"));
        d.addProperty("goodsImage", "upload/goods/" + id + ".jpg,upload/goods/" + id + "_2.jpg,upload/goods/" + id + "_3.jpg");
        d.addProperty("goodsShowImage", "upload/goods/" + id + "_show.png");
        d.addProperty("goodsBody", "<p>" + s(goods, "goodsName") + "：" + s(goods, "goodsMsg") + "</p><img src=\"upload/goods/" + id + "_body.jpg\"/>");
        JsonObject param = new JsonObject();
        param.addProperty("品名", s(goods, "goodsName"));
        param.addProperty("分类", s(st.byId("classes", s(goods, "classId")), "gcName"));
        JsonElement more = extra.getAsJsonObject("params").get(id);
        if (more != null) for (Map.Entry<String, JsonElement> e : more.getAsJsonObject().entrySet()) param.add(e.getKey(), e.getValue());
        d.addProperty("goodsParam", param.toString());
        d.addProperty("goodsState", s(goods, "goodsState"));
        d.addProperty("expType", "1");
        d.addProperty("expFee", 10);
        d.addProperty("expLimit", 99);
        d.addProperty("isCollection", u != null && fav(u, id) != null ? 1 : 0);
        return d;
    }

    /** GoodSkuBean：stepPrice 为种子里该 SKU 的数量阶梯价 JSON 文本（下单按同一张表收费，见 CustomApi.stepPrice） */
    private JsonObject sku(Store st, JsonObject goods, JsonObject k, int sort) {
        double price = k.get("price").getAsDouble();
        JsonObject o = new JsonObject();
        o.add("id", k.get("id"));
        o.addProperty("price", price);
        o.addProperty("promisePrice", price);
        o.addProperty("points", (int) price);
        o.add("properties", k.get("properties"));
        o.add("storage", k.get("storage"));
        o.addProperty("sku_name", st.specText(k));
        o.addProperty("goodsImage", "upload/goods/" + s(goods, "id") + "_" + s(k, "id") + ".jpg");
        o.addProperty("sort", sort);
        o.add("stepPrice", k.get("stepPrice"));
        return o;
    }

    private JsonObject vipCard(JsonObject x) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "goodsName", "goodsImage", "goodsPrice", "goodsPromisePrice", "goodsPoints", "collectNum", "madeType"}) {
            o.add(k, x.get(k));
        }
        o.add("goods_id", x.get("id"));
        o.add("sale_num", x.get("saleNum"));
        return o;
    }
}

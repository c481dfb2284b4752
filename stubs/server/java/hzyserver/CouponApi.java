package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 优惠券、电子卡（绑定、兑换网页、兑换记录）、积分、设计师收益与提现 */
public class CouponApi {

    /** coupon.json: e-cards on sale (sn, pwd), the seed accounts' points records, earlier withdrawals */
    private static JsonObject seed() {
        // The e-cards, points records and withdrawals are read from coupon.json on the class path
        // each time register runs, and a missing resource makes registration fail with
        // IllegalStateException.
        try (Reader r = new InputStreamReader(CouponApi.class.getResourceAsStream("coupon.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("hzyserver: coupon.json not on the class path", e);
        }
    }

    static void register(HzyServer srv) {
        final Store st = srv.store;
        final JsonObject seed = seed();
        final List<JsonObject> cards = Store.objects(seed.getAsJsonArray("ecards"));
        for (JsonObject p : Store.objects(seed.getAsJsonArray("points"))) {
            addPoints(st, st.user(s(p, "userId")), i(p, "points"), s(p, "pl_desc"), s(p, "goodsImage"), s(p, "stage"));
            st.pointRecords.get(st.pointRecords.size() - 1).add("add_time", p.get("add_time"));
        }
        for (JsonObject w : Store.objects(seed.getAsJsonArray("withdrawals"))) {
            w.addProperty("id", st.nextId());
            w.addProperty("user_name", s(w, "bank"));
            st.withdrawals.add(w);
        }

        // 优惠券：领到的红包等，state 1 未使用 2 已使用
        srv.on("Mine_Coupon", r -> {
            JsonObject u = r.user();
            List<JsonObject> all = new ArrayList<>();
            int unused = 0, used = 0;
            for (JsonObject uv : st.userVouchers) {
                if (!s(uv, "userId").equals(s(u, "id"))) continue;
                JsonObject v = st.byId("vouchers", s(uv, "voucherId"));
                JsonObject o = new JsonObject();
                o.add("id", uv.get("id"));
                o.addProperty("voucher_state", i(uv, "state"));
                o.addProperty("overdue", overdue(v) ? 1 : 0);
                o.add("voucher_price", v.get("price"));
                o.add("voucher_limit", v.get("limits"));
                o.add("voucher_title", v.get("descs"));
                o.addProperty("voucher_desc", "全场通用");
                o.addProperty("start_date", Long.parseLong(s(v, "start_date")));
                o.addProperty("end_date", Long.parseLong(s(v, "end_date")));
                if (i(uv, "state") == 1 && !overdue(v)) unused++;
                if (i(uv, "state") == 2) used++;
                if (r.str("state").isEmpty() || r.str("state").equals(s(uv, "state"))) all.add(o);
            }
            all.sort(Comparator.comparingInt((JsonObject o) -> i(o, "voucher_state") * 2 + i(o, "overdue")).thenComparingInt(o -> -i(o, "id")));
            JsonObject counts = new JsonObject();
            counts.addProperty("unused", unused);
            counts.addProperty("used", used);
            return lists(all, r, counts);
        });

        // 电子卡 type 1（礼包），现金券 type 0；state 0 未使用 1 已使用
        srv.on("Mine_Electronic_Coupon", r -> {
            JsonObject u = r.userOf("userId");
            if (u == null) throw new HzyServer.Fail(HzyServer.RET_LOGIN_EXPIRED, "登录已失效，请重新登录");
            String type = r.str("type").isEmpty() ? "1" : r.str("type");
            List<JsonObject> all = new ArrayList<>();
            JsonObject counts = new JsonObject();
            counts.addProperty("cash", 0);
            counts.addProperty("goods", 0);
            for (JsonObject c : st.userEcards) {
                if (!s(c, "userId").equals(s(u, "id"))) continue;
                String key = "1".equals(s(c, "type")) ? "goods" : "cash";
                if (i(c, "state") == 0 && !overdue(c)) counts.addProperty(key, counts.get(key).getAsInt() + 1);
                if (!s(c, "type").equals(type)) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "type", "state", "balance", "descs"}) o.add(k, c.get(k));
                o.addProperty("overdue", overdue(c) ? 1 : 0);
                o.addProperty("start_date", Long.parseLong(s(c, "start_date")));
                o.addProperty("end_date", Long.parseLong(s(c, "end_date")));
                o.addProperty("url", "webapp/ecard/card/" + s(c, "id") + ".cs");
                all.add(o);
            }
            all.sort(Comparator.comparingInt((JsonObject o) -> i(o, "state") * 2 + i(o, "overdue")).thenComparingInt(o -> -i(o, "id")));
            return lists(all, r, counts);
        });

        // 绑定电子卡：序列号与密码须成对，且卡未被绑定
        srv.on("Mine_Electronic_Coupon_Add", r -> {
            JsonObject u = r.userOf("userId");
            if (u == null) throw new HzyServer.Fail("用户不存在");
            JsonObject card = null;
            for (JsonObject c : cards) {
                if (s(c, "sn").equals(r.str("sn").trim()) && s(c, "pwd").equals(r.str("pwd").trim())) card = c;
            }
            if (card == null) throw new HzyServer.Fail("序列号或密码错误");
            for (JsonObject c : st.userEcards) {
                if (s(c, "sn").equals(s(card, "sn"))) throw new HzyServer.Fail("该卡已被绑定");
            }
            JsonObject c = card.deepCopy();
            c.remove("pwd");
            c.addProperty("id", st.nextId());
            c.add("userId", u.get("id"));
            c.addProperty("state", 0);
            st.userEcards.add(c);
            return new HzyServer.Reply(1, "添加成功", null);
        });

        // 电子卡网页：卡内可选礼品，点选后到礼品详情页 RECHANGE_ECARD_DETAIL + skuId + ".cs"
        srv.onPage("webapp/ecard/card/", (rest, q) -> {
            JsonObject c = null;
            for (JsonObject e : st.userEcards) if (rest.equals(s(e, "id") + ".cs")) c = e;
            if (c == null) return html("电子卡", "<p>电子卡不存在</p>");
            StringBuilder b = new StringBuilder("<h3>" + s(c, "descs") + "（面值￥" + s(c, "balance") + "）</h3><p>请选择一件礼品</p><ul>");
            for (JsonElement g : c.getAsJsonArray("goods")) {
                JsonObject goods = st.byId("goods", g.getAsInt());
                for (JsonObject sku : Store.objects(goods.getAsJsonArray("skus"))) {
                    if (i(sku, "storage") <= 0) continue;
                    b.append("<li><a href=\"xylw://active?type=goods&goodsId=").append(s(goods, "id")).append("&skuId=").append(s(sku, "id"))
                            .append("\"><img src=\"/").append(s(goods, "goodsImage")).append("\" width=\"64\"/>").append(s(goods, "goodsName"))
                            .append(' ').append(st.specText(sku)).append("</a></li>");
                }
            }
            return html(s(c, "descs"), b + "</ul><p><a href=\"xylw://active?type=bill\">兑换明细</a> <a href=\"xylw://active?type=back\">返回</a></p>");
        });

        srv.onPage("webapp/ecard/goods/", (rest, q) -> {
            JsonObject[] gs = st.sku(rest.replace(".cs", ""));
            if (gs == null) return html("礼品详情", "<p>礼品不存在</p>");
            return html(s(gs[0], "goodsName"), "<img src=\"/" + s(gs[0], "goodsImage") + "\" width=\"100%\"/><h3>" + s(gs[0], "goodsName")
                    + "</h3><p>" + st.specText(gs[1]) + "</p><p>" + s(gs[0], "goodsMsg") + "</p><p>库存 " + s(gs[1], "storage") + "</p>");
        });

        // 去充值：核对卡与礼品，返回确认兑换页的数据（礼品、默认地址）
        srv.on("RECHANGE_GIFT_SURE", r -> {
            JsonObject u = r.user();
            JsonObject[] gs = exchangeable(st, u, r);
            JsonObject o = new JsonObject();
            JsonArray goods = new JsonArray();
            goods.add(cartRow(st, gs));
            o.add("goodsList", goods);
            o.add("defaultAddr", defaultAddress(st, u, ""));
            o.add("amount", gs[1].get("price"));
            o.addProperty("points", 0);
            o.addProperty("userPoints", i(u, "points"));
            o.add("ecard", new JsonArray());
            o.add("voucher", new JsonArray());
            return o;
        });

        // 确认兑换：卡用掉，礼品库存减一，记入兑换记录
        srv.on("RECHANGE_GIFT", r -> {
            JsonObject u = r.user();
            JsonObject[] gs = exchangeable(st, u, r);
            JsonObject addr = defaultAddress(st, u, r.str("addressId"));
            if (addr == null) throw new HzyServer.Fail("请选择收货地址");
            JsonObject card = card(st, u, r.str("cardId"));
            // The exchange only marks the card used, lowers stock and adds a record; no order or
            // delivery is created, and the address id is just copied onto the record.
            card.addProperty("state", 1);
            gs[1].addProperty("storage", i(gs[1], "storage") - 1);
            JsonObject rec = new JsonObject();
            rec.addProperty("id", st.nextId());
            rec.add("userId", u.get("id"));
            rec.add("cardId", card.get("id"));
            rec.add("skuId", gs[1].get("id"));
            rec.add("addressId", addr.get("address_id"));
            rec.add("goodsImage", gs[0].get("goodsImage"));
            rec.addProperty("description", s(card, "descs") + "兑换" + s(gs[0], "goodsName") + " " + st.specText(gs[1]));
            rec.addProperty("goods_price", s(gs[1], "price"));
            rec.addProperty("add_time", String.valueOf(System.currentTimeMillis()));
            rec.add("username", u.get("name"));
            st.ecardRecords.add(rec);
            return new HzyServer.Reply(1, "兑换成功", null);
        });

        srv.on("RECHANGE_ECARD_RECODE", r -> {
            JsonObject u = r.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject rec : st.ecardRecords) if (s(rec, "userId").equals(s(u, "id"))) mine.add(0, rec);
            return HzyServer.page(mine, r, 10, "results");
        });

        srv.on("MY_POINTS", r -> i(r.user(), "points"));

        // 积分记录：stage "order" 为兑换（花掉的积分，删掉的不再列出），不带 stage 为全部明细
        srv.on("RECORD", r -> {
            JsonObject u = r.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject rec : st.pointRecords) {
                if (s(rec, "userId").equals(s(u, "id")) && (r.str("stage").isEmpty() || r.str("stage").equals(s(rec, "stage")) && !rec.has("deleted"))) mine.add(0, rec);
            }
            return HzyServer.page(mine, r, 10, "results");
        });

        // id 为 "4,9," 形式；只从兑换记录里删去，积分明细仍记着每一笔
        srv.on("deleteRecordList", r -> {
            JsonObject u = r.user();
            List<String> ids = new ArrayList<>();
            for (String id : r.str("id").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
            if (ids.isEmpty()) throw new HzyServer.Fail("请选择要删除的记录");
            for (JsonObject rec : st.pointRecords) if (s(rec, "userId").equals(s(u, "id")) && ids.contains(s(rec, "id"))) rec.addProperty("deleted", true);
            return new HzyServer.Reply(1, "删除成功", null);
        });

        // 收益：已完成项目的悬赏金减去提现（含提现中）；asum 进行中、bsum 中标、csum 已完成，与 ShopCustomOrderByUserId 的列表同出投标
        srv.on("RevenueManagementIndex", r -> {
            JsonObject u = r.user();
            int[] sums = new int[4];
            for (JsonObject[] p : projects(st, u)) sums[Integer.parseInt(CustomApi.bidState(p[0], p[1]))]++;
            JsonObject o = new JsonObject();
            o.addProperty("balance", String.format("%.2f", balance(st, u)));
            o.addProperty("asum", sums[2]);
            o.addProperty("bsum", sums[1]);
            o.addProperty("csum", sums[3]);
            return o;
        });

        srv.on("SaveUserDesignerRecord", r -> {
            JsonObject u = r.user();
            if (!s(u, "role").startsWith("1")) throw new HzyServer.Fail("只有设计师可以提现");
            for (String k : new String[]{"bank", "bankAccount", "bankName", "amount"}) {
                if (r.str(k).trim().isEmpty()) throw new HzyServer.Fail("请填写完整");
            }
            double amount;
            try {
                amount = Double.parseDouble(r.str("amount").trim());
            } catch (NumberFormatException e) {
                throw new HzyServer.Fail("提现金额格式错误");
            }
            if (amount <= 0) throw new HzyServer.Fail("提现金额须大于0");
            if (amount > balance(st, u)) throw new HzyServer.Fail("提现金额不能大于余额");
            String code = st.codes.get(s(u, "account"));
            if (code == null || !code.equals(r.str("checkCode").trim())) throw new HzyServer.Fail("验证码错误");
            st.codes.remove(s(u, "account"));
            JsonObject w = new JsonObject();
            w.addProperty("id", st.nextId());
            w.add("userId", u.get("id"));
            w.add("designer_id", u.get("id"));
            w.addProperty("amount", r.str("amount").trim());
            w.addProperty("bank", r.str("bank").trim());
            w.addProperty("bank_account", r.str("bankAccount").trim());
            w.addProperty("bank_name", r.str("bankName").trim());
            w.addProperty("user_name", r.str("bank").trim());
            w.addProperty("create_time", String.valueOf(System.currentTimeMillis()));
            w.addProperty("status", "1");
            // The withdrawal is only recorded with status "1"; no transfer is made, and the amount
            // counts against balance at once.
            st.withdrawals.add(w);
            return new HzyServer.Reply(1, "提交申请成功", null);
        });

        srv.on("UserDesignerRecordList", r -> {
            JsonObject u = r.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : st.withdrawals) if (s(w, "userId").equals(s(u, "id"))) mine.add(0, w);
            return HzyServer.page(mine, r, 10, "results");
        });
    }

    /** Adds points to a user (negative: spent) with a record; stage "order" marks a redemption. */
    public static void addPoints(Store st, JsonObject u, int points, String desc, String goodsImage, String stage) {
        u.addProperty("points", i(u, "points") + points);
        JsonObject rec = new JsonObject();
        rec.addProperty("id", st.nextId());
        rec.add("userId", u.get("id"));
        rec.addProperty("points", points);
        rec.addProperty("pl_desc", desc);
        rec.addProperty("description", desc);
        rec.addProperty("goodsImage", goodsImage);
        rec.addProperty("stage", stage);
        rec.addProperty("add_time", String.valueOf(System.currentTimeMillis()));
        st.pointRecords.add(rec);
    }

    /** {pager{pageTotal, results}} for the paged lists, {list} for the unpaged ones, and counts. */
    private static JsonObject lists(List<JsonObject> all, HzyServer.Req r, JsonObject counts) {
        JsonObject o = new JsonObject();
        o.add("pager", HzyServer.page(all, r, 10, "results"));
        JsonArray list = new JsonArray();
        for (JsonObject e : all) list.add(e);
        o.add("list", list);
        o.add("counts", counts);
        return o;
    }

    private static boolean overdue(JsonObject o) {
        return Long.parseLong(s(o, "end_date")) < System.currentTimeMillis();
    }

    private static JsonObject card(Store st, JsonObject u, String id) {
        for (JsonObject c : st.userEcards) if (s(c, "id").equals(id) && s(c, "userId").equals(s(u, "id"))) return c;
        return null;
    }

    /** The card (usable, the user's) and the chosen goods SKU (one of the card's, in stock). */
    private static JsonObject[] exchangeable(Store st, JsonObject u, HzyServer.Req r) {
        JsonObject c = card(st, u, r.str("cardId"));
        if (c == null || !"1".equals(s(c, "type"))) throw new HzyServer.Fail("电子卡不存在");
        if (i(c, "state") != 0) throw new HzyServer.Fail("该卡已使用");
        if (overdue(c)) throw new HzyServer.Fail("该卡已过期");
        JsonObject[] gs = st.sku(r.str("skuId"));
        if (gs == null || !c.getAsJsonArray("goods").contains(gs[0].get("id"))) throw new HzyServer.Fail("该礼品不在卡内");
        if (i(gs[1], "storage") <= 0) throw new HzyServer.Fail("库存不足");
        return gs;
    }

    /** The goods row as ShoppingCarBean reads it. */
    private static JsonObject cartRow(Store st, JsonObject[] gs) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.add("goods_id", gs[0].get("id"));
        o.add("sku_id", gs[1].get("id"));
        o.add("goods_image", gs[0].get("goodsImage"));
        o.addProperty("sku_name", st.specText(gs[1]));
        o.add("goods_msg", gs[0].get("goodsName"));
        o.add("price", gs[1].get("price"));
        o.addProperty("num", "1");
        o.add("storage", gs[1].get("storage"));
        o.addProperty("goods_state", "0");
        o.addProperty("type", "1");
        o.addProperty("points", 0);
        return o;
    }

    /**
     * The user's address of that id; without an id, the default one, else the first; null if none.
     */
    static JsonObject defaultAddress(Store st, JsonObject u, String id) {
        List<JsonObject> mine = OrderApi.addresses(st, u);
        for (JsonObject a : mine) if (id.isEmpty() ? "1".equals(s(a, "is_default")) : s(a, "address_id").equals(id)) return a;
        return mine.isEmpty() || !id.isEmpty() ? null : mine.get(0);
    }

    /** The designer's projects {demand, bid}: his bids whose state is one of ShopCustomOrderByUserId's lists */
    private static List<JsonObject[]> projects(Store st, JsonObject u) {
        List<JsonObject[]> l = new ArrayList<>();
        for (JsonObject b : st.where("bids", b -> s(b, "userId").equals(s(u, "id")))) {
            JsonObject o = st.byId("customOrders", s(b, "orderId"));
            if (o != null && !CustomApi.bidState(o, b).isEmpty()) l.add(new JsonObject[]{o, b});
        }
        return l;
    }

    private static double balance(Store st, JsonObject u) {
        double b = 0;
        for (JsonObject[] p : projects(st, u)) if ("3".equals(CustomApi.bidState(p[0], p[1]))) b += CustomApi.num(s(p[0], "bond"));
        for (JsonObject w : st.withdrawals) if (s(w, "userId").equals(s(u, "id"))) b -= Double.parseDouble(s(w, "amount"));
        return b;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }
}

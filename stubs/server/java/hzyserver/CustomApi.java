package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static hzyserver.Store.i;
import static hzyserver.Store.s;

/**
 * 定制需求（招标）：发布、修改、详情、投标、中标、确认付款；我的发布 / 我的投标；微定制与定制成品下单。
 * 需求状态：1 待付悬赏金（不公开；付清后 2），2 投标中，5 已中标待付款，3 已完成；平台审核中标作品（review，后台操作）后
 * 6 定制成品（发布者可购买成品）或 7 审核失败。
 * 投标（设计作品）存于 db "bids"：{id, orderId, userId, worksName, introduce, styleName, classId, designDraft, image, winBidding, addTime}
 */
public class CustomApi {

    /** 提醒付款：{fromUserId, userId} */
    static final List<JsonObject> NOTICES = new ArrayList<>();

    static void register(HzyServer srv) {
        final Store st = srv.store;
        // Each array is added only when missing, so running register again does not wipe bids or
        // orders already stored.
        if (!st.db.has("bids")) st.db.add("bids", new JsonArray());
        // 微定制 / 定制成品订单
        if (!st.db.has("madeOrders")) st.db.add("madeOrders", new JsonArray());

        // The new demand is built in full before it is stored, so any check that fails below
        // leaves customOrders unchanged.
        srv.on("SaveShopCustomOrder", r -> {
            JsonObject u = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("id", st.nextId());
            o.addProperty("userId", i(u, "id"));
            o.add("attach", new JsonArray());
            fill(st, o, r);
            // Any type other than exactly "0" is stored as "1"; for example, type "2" gives a
            // non-reward demand whose bond is forced to "0".
            String type = "0".equals(r.str("type")) ? "0" : "1";
            o.addProperty("type", type);
            o.addProperty("bond", "0".equals(type) ? r.str("bond") : "0");
            // This check runs after fill, so a rejected reward demand has already drawn attachment
            // ids from nextId, but o is never added to customOrders. A bond of "abc" also fails
            // here, because num reads it as 0.
            if ("0".equals(type) && num(r.str("bond")) <= 0) throw new HzyServer.Fail("悬赏金必须大于0");
            // 悬赏需求付清悬赏金后才公开投标
            o.addProperty("status", "0".equals(type) ? "1" : "2");
            // The pay order number is "DZ" plus the demand id, so id 42 gives "DZ42"; it is
            // returned as the reply's data.
            o.addProperty("payOrderSn", "DZ" + s(o, "id"));
            o.addProperty("addTime", System.currentTimeMillis());
            st.db.getAsJsonArray("customOrders").add(o);
            return new HzyServer.Reply(1, "发布成功", s(o, "payOrderSn"));
        });

        // Only the publisher may edit, and only in status 1, 2 or 4. fill appends any new
        // attachments to the existing ones and does not replace them.
        srv.on("UpdateShopCustomOrder", r -> {
            JsonObject o = mine(st, r, r.str("id"));
            if (!Arrays.asList("1", "2", "4").contains(s(o, "status"))) throw new HzyServer.Fail("该需求已不能修改");
            fill(st, o, r);
            return new HzyServer.Reply(1, "修改成功", null);
        });

        // Scans every demand's attachments for the id. Ownership is checked only after a match is
        // found, so an unknown id gives 附件不存在 whoever asks.
        srv.on("DeleteCustomAttach", r -> {
            JsonObject u = r.user();
            for (JsonObject o : st.list("customOrders")) {
                JsonArray a = o.getAsJsonArray("attach");
                for (int k = 0; a != null && k < a.size(); k++) {
                    if (s(a.get(k).getAsJsonObject(), "attachId").equals(r.str("attachId"))) {
                        if (!s(o, "userId").equals(s(u, "id"))) throw new HzyServer.Fail("只能删除自己需求的附件");
                        // The handler returns right after the removal, so the shifted indices
                        // never affect the loop.
                        a.remove(k);
                        return new HzyServer.Reply(1, "删除成功", null);
                    }
                }
            }
            throw new HzyServer.Fail("附件不存在");
        });

        // Any caller may read a demand. Sorting by negated winBidding puts the winning bid first,
        // and because List.sort is stable the other bids keep bidsOf's newest-first order.
        srv.on("ShopCustomOrderDetail", r -> {
            JsonObject o = order(st, r.str("id"));
            JsonObject bean = HomeApi.customOrder(st, o);
            if (!bean.has("attach")) bean.add("attach", new JsonArray());
            List<JsonObject> bids = bidsOf(st, o);
            bids.sort(Comparator.comparingInt(b -> -i(b, "winBidding")));
            JsonArray dz = new JsonArray();
            for (JsonObject b : bids) dz.add(bid(st, b));
            JsonObject d = new JsonObject();
            d.add("bean", bean);
            d.add("dzList", dz);
            return d;
        });

        // One handler serves both request names. An empty userId lists every bid on the demand;
        // otherwise only that user's bids are listed. The list is passed to HzyServer.page with 10
        // and "results".
        HzyServer.Handler bidPage = r -> {
            JsonObject o = order(st, r.str("id"));
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject b : bidsOf(st, o)) {
                if (r.str("userId").isEmpty() || r.str("userId").equals(s(b, "userId"))) l.add(bid(st, b));
            }
            return HzyServer.page(l, r, 10, "results");
        };
        srv.on("ShopCustomOrderPage", bidPage);
        srv.on("getShopCustomOrderPage", bidPage);

        // 手机投标：上传设计稿
        srv.on("saveDesignWorks", r -> {
            // Checks run in this order: a role text starting with "1", a demand in status 2, a
            // bidder who is not the publisher, no earlier bid from the same user, and then a works
            // name. The first check that fails decides the message.
            JsonObject u = r.user();
            JsonObject o = order(st, r.str("dzId"));
            if (!s(u, "role").startsWith("1")) throw new HzyServer.Fail("您不是设计师,无法投标");
            if (!"2".equals(s(o, "status"))) throw new HzyServer.Fail("该需求当前不能投标");
            if (s(o, "userId").equals(s(u, "id"))) throw new HzyServer.Fail("不能投标自己发布的需求");
            for (JsonObject b : bidsOf(st, o)) {
                if (s(b, "userId").equals(s(u, "id"))) throw new HzyServer.Fail("您已投过该需求");
            }
            if (r.str("worksName").isEmpty()) throw new HzyServer.Fail("请输入作品名称");
            JsonObject b = new JsonObject();
            b.addProperty("id", st.nextId());
            b.addProperty("orderId", i(o, "id"));
            b.addProperty("userId", i(u, "id"));
            for (String k : new String[]{"worksName", "introduce", "styleName"}) b.addProperty(k, r.str(k));
            b.addProperty("classId", r.str("class_id"));
            // Every uploaded designDraft path is kept, joined with commas. The first one serves as
            // the cover image, and the cover is "" when no file was sent.
            List<String> drafts = new ArrayList<>();
            for (HzyServer.Upload f : r.files.getOrDefault("designDraft", new ArrayList<>())) drafts.add(f.path);
            b.addProperty("designDraft", String.join(",", drafts));
            b.addProperty("image", drafts.isEmpty() ? "" : drafts.get(0));
            b.addProperty("winBidding", "0");
            b.addProperty("addTime", System.currentTimeMillis());
            st.db.getAsJsonArray("bids").add(b);
            return new HzyServer.Reply(1, "投标成功", null);
        });

        // 中标：id 为投标（作品）id，dzId 为需求 id
        srv.on("ConfirmShopCustomOrder", r -> {
            // A bid that belongs to another demand is refused as though it did not exist.
            JsonObject o = order(st, r.str("dzId"));
            JsonObject b = st.byId("bids", r.str("id"));
            if (b == null || !s(b, "orderId").equals(s(o, "id"))) throw new HzyServer.Fail("投标不存在");
            JsonObject me = r.optUser();
            if (me != null && !s(me, "id").equals(s(o, "userId"))) throw new HzyServer.Fail("只有发布者可以选择中标");
            // Once a winner is chosen the status is 5, so a second confirm fails here.
            if (!"2".equals(s(o, "status"))) throw new HzyServer.Fail("该需求已选定中标");
            b.addProperty("winBidding", "1");
            o.addProperty("status", "5");
            o.addProperty("winId", i(b, "id"));
            return new HzyServer.Reply(1, "已同意该投标", null);
        });

        // 发布者确认付款，项目完成
        srv.on("Affirm_Pay", r -> {
            // Only the publisher can confirm, and only from status 5. The resulting status 3 is
            // the only state that review acts on.
            JsonObject o = mine(st, r, r.str("dzId"));
            if (!"5".equals(s(o, "status"))) throw new HzyServer.Fail("该项目还未中标");
            o.addProperty("status", "3");
            return new HzyServer.Reply(1, "确认付款成功", null);
        });

        // Reminders go into the static NOTICES list, which is shared by every request the server
        // handles. fromUserId is "" when there is no session.
        srv.on("NOTICE_PAY", r -> {
            JsonObject to = st.user(r.str("userId"));
            if (to == null) throw new HzyServer.Fail("用户不存在");
            JsonObject n = new JsonObject();
            JsonObject me = r.optUser();
            n.addProperty("fromUserId", me == null ? "" : s(me, "id"));
            n.addProperty("userId", s(to, "id"));
            NOTICES.add(n);
            return new HzyServer.Reply(1, "已提醒对方付款", null);
        });

        // 我发布的：status "2" 进行中（1、2、5），"3" 已完成
        srv.on("GetMyShopCustomOrderList", r -> {
            JsonObject u = r.user();
            // done is true only when the status is "3". A demand counts as ongoing in status 1, 2
            // or 5 and as done in every other status, so statuses 3, 4, 6 and 7 all appear in the
            // finished list.
            boolean done = "3".equals(r.str("status"));
            List<JsonObject> l = st.where("customOrders", o -> s(o, "userId").equals(s(u, "id"))
                    && done == !Arrays.asList("1", "2", "5").contains(s(o, "status")));
            JsonObject d = new JsonObject();
            d.add("pageData", HzyServer.page(orders(st, l), r, 10, "results"));
            return d;
        });

        // 我的投标：status "2" 进行中，"1" 已中标（待付款），"3" 已完成
        srv.on("MyShopCustomBidList", r -> {
            // The reply lists demands, not bids: each demand the user bid on whose bidState equals
            // the requested status. Bids whose demand is gone are skipped, and a lost bid (state
            // "") matches only an empty status.
            JsonObject u = r.user();
            String want = r.str("status");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject b : st.where("bids", b -> s(b, "userId").equals(s(u, "id")))) {
                JsonObject o = st.byId("customOrders", s(b, "orderId"));
                if (o != null && want.equals(bidState(o, b))) l.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("pageData", HzyServer.page(orders(st, l), r, 10, "results"));
            return d;
        });

        // 我的项目（设计师）：status "1" 进行中，"2" 中标，"3" 已完成
        srv.on("ShopCustomOrderByUserId", r -> {
            // The designer is taken from the userId parameter, not from the session. An unknown id
            // is answered as an expired login.
            JsonObject u = r.userOf("userId");
            if (u == null) throw new HzyServer.Fail(HzyServer.RET_LOGIN_EXPIRED, "登录已失效，请重新登录");
            // The request's codes are mapped to bidState codes: 1 becomes "2" (ongoing), 2 becomes
            // "1" (won), and any other value becomes "3" (done).
            String want = "1".equals(r.str("status")) ? "2" : "2".equals(r.str("status")) ? "1" : "3";
            // sums is indexed by bidState (1 to 3; slot 0 is unused) and counts all of the user's
            // bids whatever status was requested. For example, one ongoing bid and two won bids
            // give zbsum 2, jxzsum 1 and ywcsum 0.
            int[] sums = new int[4];
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject b : st.where("bids", b -> s(b, "userId").equals(s(u, "id")))) {
                JsonObject o = st.byId("customOrders", s(b, "orderId"));
                String state = o == null ? "" : bidState(o, b);
                if (state.isEmpty()) continue;
                sums[Integer.parseInt(state)]++;
                if (want.equals(state)) l.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("pageData", HzyServer.page(orders(st, l), r, 10, "results"));
            d.addProperty("zbsum", sums[1]);
            d.addProperty("jxzsum", sums[2]);
            d.addProperty("ywcsum", sums[3]);
            return d;
        });

        // 投标作品详情（也查种子作品）
        srv.on("DesignWorksDetail", r -> {
            // Looks in bids first and then in the seeded works. When no demand is found for the
            // record, remark and dzId are "", and a record without designDraft falls back to its
            // image.
            JsonObject b = st.byId("bids", r.str("id"));
            if (b == null) b = st.byId("works", r.str("id"));
            if (b == null) throw new HzyServer.Fail("作品不存在");
            JsonObject w = bid(st, b);
            JsonObject o = st.byId("customOrders", s(b, "orderId"));
            JsonObject a = st.user(s(b, "userId"));
            w.addProperty("introduce", s(b, "introduce"));
            w.addProperty("remark", o == null ? "" : s(o, "remark"));
            w.addProperty("designDraft", b.has("designDraft") ? s(b, "designDraft") : s(b, "image"));
            w.addProperty("phone", s(a, "account"));
            w.addProperty("role", s(a, "role"));
            w.addProperty("rolename", Store.rolename(s(a, "role")));
            w.addProperty("rank", s(a, "rank"));
            w.addProperty("dzId", o == null ? "" : s(o, "id"));
            // expFee is a fixed 10, the same amount that CreateDzOrder adds to a made-to-order
            // total.
            w.addProperty("expFee", 10);
            return w;
        });

        // 猜你喜欢：按销量分页
        srv.on("NEXT", r -> HzyServer.page(st.cards(Store.bySales(st.list("goods")), Integer.MAX_VALUE), r, 10, "results"));

        // 一个分类（One：含子分类）的商品，按销量分页
        srv.on("ShopGoodsOneList", r -> HzyServer.page(st.cards(Store.bySales(st.goodsOfClass(r.num("classId", -1))), Integer.MAX_VALUE), r, 10, "results"));
        // Unlike ShopGoodsOneList, this lists only goods whose own classId equals the parameter,
        // so a parent class with no goods of its own gives an empty page.
        srv.on("ShopGoodsTwoList", r -> HzyServer.page(st.cards(Store.bySales(st.where("goods", g -> i(g, "classId") == r.num("classId", -1))), Integer.MAX_VALUE), r, 10, "results"));

        // 定制贴图：保存标志与效果图
        srv.on("uploadMakd", r -> {
            // Both files are required. Only the first upload of each is used and its stored path
            // returned, and nothing is written to the db.
            List<HzyServer.Upload> logo = r.files.get("logo"), example = r.files.get("example");
            if (logo == null || example == null) throw new HzyServer.Fail("请上传Logo和效果图");
            JsonObject d = new JsonObject();
            d.addProperty("logo", logo.get(0).path);
            d.addProperty("example", example.get(0).path);
            return new HzyServer.Reply(1, "上传成功", d);
        });

        // 定制成品下单：作品价 × 数量 + 运费，未付款
        srv.on("CreateDzOrder", r -> {
            JsonObject u = r.user();
            JsonObject w = st.byId("bids", r.str("worksId"));
            if (w == null) throw new HzyServer.Fail("作品不存在");
            if (r.num("num", 0) < 1) throw new HzyServer.Fail("请选择数量");
            if (r.str("addressId").isEmpty()) throw new HzyServer.Fail("请选择收货地址");
            // The unit price is the budget ("price") of the demand the bid belongs to, not a price
            // stored on the bid. For example, price 200 and num 3 give a total of 200 × 3 + 10 =
            // 610.
            double price = num(s(st.byId("customOrders", s(w, "orderId")), "price"));
            // newOrder has already stored o in madeOrders, so worksId and total, added afterwards,
            // land on the stored object.
            JsonObject o = newOrder(st, u, r, "DZ");
            o.addProperty("worksId", i(w, "id"));
            o.addProperty("total", price * r.num("num", 0) + 10);
            return new HzyServer.Reply(1, "下单成功", s(o, "orderSn"));
        });

        // 微定制下单：SKU，数量（按阶梯价），交期，标志，打样，发票，地址，未付款
        srv.on("CreateWdzOrder", r -> {
            JsonObject u = r.user();
            JsonObject[] gk = st.sku(r.str("skuId"));
            if (gk == null) throw new HzyServer.Fail("请选择规格");
            int n = r.num("num", 0);
            if (n < 1) throw new HzyServer.Fail("请选择数量");
            if (r.str("addressId").isEmpty()) throw new HzyServer.Fail("请选择收货地址");
            JsonObject o = newOrder(st, u, r, "WDZ");
            o.addProperty("skuId", r.str("skuId"));
            o.addProperty("deliveryDate", r.str("deliveryDate"));
            o.addProperty("remark", r.str("remark"));
            // The unit price is the stepPrice tier for n, falling back to the record's own price,
            // and no shipping is added. With tier "1-9" at "59.00", n 2 gives 118.
            o.addProperty("total", stepPrice(gk[1], n, num(s(gk[1], "price"))) * n);
            // Each logoImg upload overwrites logo, so the last file sent wins.
            for (HzyServer.Upload f : r.files.getOrDefault("logoImg", new ArrayList<>())) o.addProperty("logo", f.path);
            return new HzyServer.Reply(1, "下单成功", s(o, "orderSn"));
        });

        // Returns only two levels: top classes (gcParentId 0), each with its direct children in
        // subData. Deeper classes are left out.
        srv.on("ShopClassList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.where("classes", c -> i(c, "gcParentId") == 0)) {
                JsonObject p = shopClass(c);
                JsonArray sub = new JsonArray();
                for (JsonObject k : st.where("classes", k -> i(k, "gcParentId") == i(c, "id"))) sub.add(shopClass(k));
                p.add("subData", sub);
                out.add(p);
            }
            return out;
        });

        // Returns the same two levels, plus a flat classList of every second-level class. Top
        // classes appear only in parentClassList.
        srv.on("getClassList", r -> {
            JsonArray parents = new JsonArray();
            JsonArray all = new JsonArray();
            for (JsonObject c : st.where("classes", c -> i(c, "gcParentId") == 0)) {
                JsonObject p = classBean(c);
                JsonArray sub = new JsonArray();
                for (JsonObject k : st.where("classes", k -> i(k, "gcParentId") == i(c, "id"))) {
                    sub.add(classBean(k));
                    all.add(classBean(k));
                }
                p.add("classList", sub);
                parents.add(p);
            }
            JsonObject d = new JsonObject();
            d.add("parentClassList", parents);
            d.add("classList", all);
            return d;
        });
    }

    /** 平台审核中标作品（后台操作，app 里没有）：已完成（3）的需求通过为定制成品（6），不通过为审核失败（7） */
    public static void review(Store st, Object demandId, boolean passed) {
        // Does nothing for an unknown id or for a demand not in status 3, so a second call on the
        // same demand changes nothing.
        JsonObject o = st.byId("customOrders", demandId);
        if (o != null && "3".equals(s(o, "status"))) o.addProperty("status", passed ? "6" : "7");
    }

    /**
     * Unparsable text and null both count as 0, since the NullPointerException from trim is also a
     * RuntimeException. The callers' "> 0" checks then reject it.
     */
    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 需求字段与附件（"attach" 文件按 fileNames 命名，"logo" 文件为标志） */
    static void fill(Store st, JsonObject o, HzyServer.Req r) {
        // o must already carry an attach array, because attachments are appended to it.
        // SaveShopCustomOrder adds one, and order() ensures one.
        if (r.str("name").isEmpty() || r.str("remark").isEmpty()) throw new HzyServer.Fail("请填写需求名称和需求描述");
        // A budget of "0", "-5" or "abc" is rejected, because num turns unreadable text into 0.
        if (num(r.str("price")) <= 0) throw new HzyServer.Fail("产品预算必须大于0");
        o.addProperty("orderName", r.str("name"));
        o.addProperty("remark", r.str("remark"));
        o.addProperty("circle", r.num("cricle", 0));
        o.addProperty("price", r.str("price"));
        o.addProperty("classId", r.num("classId", 0));
        if (r.body.has("bond") && "0".equals(s(o, "type"))) o.addProperty("bond", r.str("bond"));
        // Names pair with uploads by position. An empty or missing name falls back to the upload's
        // own fileName. For example, "a.pdf,,c.doc" with three files names the second file by its
        // upload name, and split drops trailing empty names.
        String[] names = r.str("fileNames").split(",");
        List<HzyServer.Upload> files = r.files.getOrDefault("attach", new ArrayList<>());
        for (int k = 0; k < files.size(); k++) {
            JsonObject a = new JsonObject();
            a.addProperty("attachId", st.nextId());
            a.addProperty("file_path", files.get(k).path);
            a.addProperty("file_name", k < names.length && !names[k].isEmpty() ? names[k] : files.get(k).fileName);
            o.getAsJsonArray("attach").add(a);
        }
        // As with logoImg, each logo upload overwrites the last, so only the final file is kept.
        for (HzyServer.Upload f : r.files.getOrDefault("logo", new ArrayList<>())) o.addProperty("logo", f.path);
    }

    /**
     * Builds an unpaid order numbered as the prefix plus its id (for example "WDZ57"), with
     * receiver text taken from the chosen address. It stores the order in madeOrders before
     * returning it, so callers add their own fields to the stored object.
     */
    static JsonObject newOrder(Store st, JsonObject u, HzyServer.Req r, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty("id", st.nextId());
        o.addProperty("orderSn", prefix + s(o, "id"));
        o.addProperty("userId", i(u, "id"));
        o.addProperty("num", r.num("num", 0));
        o.addProperty("addressId", r.str("addressId"));
        // sample is normalised: only "1" stays "1", and any other value becomes "0".
        o.addProperty("sample", "1".equals(r.str("sample")) ? "1" : "0");
        o.addProperty("invoice", r.str("invoice"));
        o.addProperty("order_state", "10"); // 待付款，如商城订单：付清 20，取消 0
        o.addProperty("add_time", String.valueOf(System.currentTimeMillis()));
        o.addProperty("reciver_info", OrderApi.reciver(OrderApi.address(st, u, r.str("addressId"))));
        o.addProperty("deleted", false);
        st.db.getAsJsonArray("madeOrders").add(o);
        return o;
    }

    /**
     * SKU 阶梯价（种子里每个 SKU 的 "stepPrice" 文本，商品详情原样下发：{"1-9":"59.00","10-49":"56.05","50-":"53.10"}，
     * "a-b" 为 a 到 b 件，"a-" 或 "a" 为 a 件及以上，与规格弹窗的读法相同）中 n 件的单价，无匹配时为 def。
     * 购物车、结算、商城下单与微定制下单都按它收费。
     */
    static double stepPrice(JsonObject sku, int n, double def) {
        // Tiers are tried in the order they appear in the text, and the first match wins. "50-"
        // splits into one part, so it has no upper bound. For n 12, "1-9" fails and "10-49"
        // returns 56.05. A key that is not a number makes parseInt throw.
        if (s(sku, "stepPrice").isEmpty()) return def;
        for (java.util.Map.Entry<String, JsonElement> e : new com.google.gson.JsonParser().parse(s(sku, "stepPrice")).getAsJsonObject().entrySet()) {
            String[] c = e.getKey().split("-");
            if (n >= Integer.parseInt(c[0]) && (c.length == 1 || n <= Integer.parseInt(c[1]))) return e.getValue().getAsDouble();
        }
        return def;
    }

    /**
     * Fails with 需求不存在 when no demand has this id. Otherwise it gives the demand an empty attach
     * array if it has none, so fill and the detail reply can rely on the array being there.
     */
    static JsonObject order(Store st, String id) {
        JsonObject o = st.byId("customOrders", id);
        if (o == null) throw new HzyServer.Fail("需求不存在");
        if (!o.has("attach")) o.add("attach", new JsonArray());
        return o;
    }

    /** 当前用户自己发布的需求 */
    static JsonObject mine(Store st, HzyServer.Req r, String id) {
        // Adds the publisher check to order. The demand must exist first, so an unknown id is
        // reported as missing rather than as someone else's.
        JsonObject u = r.user();
        JsonObject o = order(st, id);
        if (!s(o, "userId").equals(s(u, "id"))) throw new HzyServer.Fail("这不是您发布的需求");
        return o;
    }

    static List<JsonObject> bidsOf(Store st, JsonObject o) {
        // Sorts newest bid first by negated addTime. Every bid must carry a numeric addTime, or
        // Long.parseLong throws.
        List<JsonObject> l = st.where("bids", b -> s(b, "orderId").equals(s(o, "id")));
        l.sort(Comparator.comparingLong(b -> -Long.parseLong(s(b, "addTime"))));
        return l;
    }

    /** 投标对我（投标人）的状态："2" 进行中，"1" 已中标，"3" 已完成，"" 未中标且已结束 */
    static String bidState(JsonObject o, JsonObject b) {
        // While bidding is open (status 2), every bid counts as ongoing. After that, only the
        // winning bid has a state: "1" while the demand waits for payment (status 5), and "3" in
        // any other status, such as 3, 6 or 7.
        String st = s(o, "status");
        if ("2".equals(st)) return "2";
        if (!"1".equals(s(b, "winBidding"))) return "";
        return "5".equals(st) ? "1" : "3";
    }

    /** 投标如 BidBean / Shop_Custom_Order_Detail_Dzlist 所读 */
    static JsonObject bid(Store st, JsonObject b) {
        // userId and designerId both hold the bidder. The bidder's name falls back to the account
        // when empty, and dzPrice is the demand's budget as parsed by num.
        JsonObject a = st.user(s(b, "userId"));
        JsonObject o = new JsonObject();
        o.add("id", b.get("id"));
        o.addProperty("userId", i(b, "userId"));
        o.addProperty("designerId", i(b, "userId"));
        o.addProperty("dzId", i(b, "orderId"));
        o.addProperty("worksName", s(b, "worksName"));
        o.addProperty("image", s(b, "image"));
        o.addProperty("winBidding", b.has("winBidding") ? s(b, "winBidding") : "0");
        o.addProperty("userName", s(a, "name").isEmpty() ? s(a, "account") : s(a, "name"));
        o.addProperty("avatar", s(a, "avatar"));
        o.addProperty("phone", s(a, "account"));
        o.addProperty("addTime", b.has("addTime") ? Long.parseLong(s(b, "addTime")) : 0L);
        o.addProperty("dzPrice", num(s(st.byId("customOrders", s(b, "orderId")), "price")));
        return o;
    }

    static List<JsonElement> orders(Store st, List<JsonObject> l) {
        // Copies the list before sorting, so the caller's list keeps its order. Demands are
        // ordered highest id first, and each is shaped by HomeApi.customOrder.
        List<JsonObject> sorted = new ArrayList<>(l);
        sorted.sort(Comparator.comparingInt(o -> -i(o, "id")));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject o : sorted) out.add(HomeApi.customOrder(st, o));
        return out;
    }

    static JsonObject shopClass(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "gcName", "gcParentId", "gcSort"}) o.add(k, c.get(k));
        // The icon path is built from the id, so id 7 gives upload/class/7.jpg. gcShow is always
        // "1" and isRed always "0".
        o.addProperty("gcIcon", "upload/class/" + s(c, "id") + ".jpg");
        o.addProperty("gcShow", "1");
        o.addProperty("isRed", "0");
        return o;
    }

    static JsonObject classBean(JsonObject c) {
        JsonObject o = new JsonObject();
        // Same fields as shopClass minus gcSort, the icon and the flags.
        for (String k : new String[]{"id", "gcName", "gcParentId"}) o.add(k, c.get(k));
        return o;
    }
}

package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 购物车结算、订单、支付、物流、收货地址 */
public class OrderApi {

    /** 运费：订单金额（减优惠券后）不足 SHIP_LIMIT 时收 SHIP_FEE2 */
    static final int SHIP_FEE = 0, SHIP_FEE2 = 10, SHIP_LIMIT = 99;
    /** 积分支付时，运费每元折 100 积分（与 ShoppingCarSubmitActivity 的显示相同） */
    static final int POINTS_PER_YUAN = 100;
    /** 我的订单五个标签页（全部、待付款、待发货、已发货、待评价）对应的订单状态 */
    static final String[] TAB_STATES = {"", "10", "20", "30", "40"};

    static void register(HzyServer srv) {
        final Store st = srv.store;

        // ---- 购物车 ----
        srv.on("SHOPPING_CAR_DEL", r -> {
            List<String> ids = java.util.Arrays.asList(r.str("cartIds").split(","));
            List<JsonObject> mine = st.cartOf(r.user());
            int before = st.carts.size();
            st.carts.removeIf(c -> mine.contains(c) && ids.contains(s(c, "id")));
            if (st.carts.size() == before) throw new HzyServer.Fail("商品不存在");
            return new HzyServer.Reply(1, "已删除", null);
        });

        srv.on("SHOPPING_CAR_UPDATE", r -> {
            JsonObject row = null;
            for (JsonObject c : st.cartOf(r.user())) if (s(c, "id").equals(r.str("cartId"))) row = c;
            if (row == null) throw new HzyServer.Fail("商品不存在");
            int num = r.num("num", 0);
            if (num < 1) throw new HzyServer.Fail("数量错误");
            if (num > i(st.sku(s(row, "skuId"))[1], "storage")) throw new HzyServer.Fail("库存不足");
            row.addProperty("num", num);
            return null;
        });

        // ---- 结算：购物车（cartIds）或立即购买（skuId, num） ----
        srv.on("SUBMIT_BUY", r -> {
            JsonObject u = r.user();
            List<JsonObject> items = new ArrayList<>();
            if (!r.str("cartIds").isEmpty()) {
                List<String> ids = java.util.Arrays.asList(r.str("cartIds").split(","));
                for (JsonObject c : st.cartOf(u)) if (ids.contains(s(c, "id"))) items.add(c);
                if (items.size() != ids.size()) throw new HzyServer.Fail("购物车商品已变化，请刷新");
            } else {
                JsonObject it = new JsonObject();
                it.addProperty("skuId", r.str("skuId"));
                it.addProperty("num", r.num("num", 0));
                it.addProperty("type", "2".equals(r.str("madeType")) ? "2" : "1");
                for (String k : new String[]{"logo", "example", "sample"}) it.addProperty(k, r.str(k));
                it.addProperty("describ", r.str("describe"));
                items.add(it);
            }
            return checkout(st, u, items);
        });

        // ---- 下单 ----
        srv.on("CREATE_ORDER", r -> {
            JsonObject u = r.user();
            JsonObject addr = address(st, u, r.str("addressId"));
            if (addr == null) throw new HzyServer.Fail("请选择收货地址");
            JsonArray buy;
            try {
                buy = new JsonParser().parse(r.str("buyGoods")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new HzyServer.Fail("商品信息错误");
            }
            if (buy.size() == 0) throw new HzyServer.Fail("请选择商品");
            boolean byPoints = r.num("buyType", 0) == 1;
            JsonObject order = new JsonObject();
            int id = st.nextId();
            order.addProperty("id", id);
            order.addProperty("order_id", String.valueOf(id));
            order.addProperty("order_sn", "HZY" + System.currentTimeMillis() % 100000000 + id);
            order.add("userId", u.get("id"));
            JsonArray goods = new JsonArray();
            double amount = 0;
            int points = 0;
            for (JsonElement e : buy) {
                JsonObject b = e.getAsJsonObject();
                JsonObject[] gs = st.sku(s(b, "id"));
                int num = i(b, "num");
                if (gs == null || num < 1) throw new HzyServer.Fail("商品不存在");
                if (num > i(gs[1], "storage")) throw new HzyServer.Fail(s(gs[0], "goodsName") + " 库存不足");
                JsonObject g = orderGood(st, gs, num);
                for (String k : new String[]{"type", "logo", "example", "sample"}) g.addProperty(k, s(b, k));
                g.addProperty("describ", s(b, "describe"));
                goods.add(g);
                amount += g.get("price").getAsDouble() * num;
                points += i(gs[1], "price") * num;
            }
            JsonObject voucher = null, ecard = null;
            double voucherPrice = 0, rcb = 0;
            if (!byPoints && !r.str("voucherId").isEmpty()) {
                voucher = userVoucher(st, u, r.str("voucherId"));
                if (voucher == null) throw new HzyServer.Fail("优惠券不可用");
                JsonObject v = st.byId("vouchers", s(voucher, "voucherId"));
                if (amount < Double.parseDouble(s(v, "limits"))) throw new HzyServer.Fail("未满足优惠券使用条件");
                voucherPrice = Double.parseDouble(s(v, "price"));
            }
            double ship = SHIP_FEE + (amount - voucherPrice >= SHIP_LIMIT ? 0 : SHIP_FEE2);
            double total = amount + ship - voucherPrice;
            if (!byPoints && !r.str("eCard").isEmpty()) {
                for (JsonObject c : st.userEcards) if (s(c, "id").equals(r.str("eCard")) && s(c, "userId").equals(s(u, "id"))) ecard = c;
                if (ecard == null || !cash(ecard)) throw new HzyServer.Fail("电子券不可用");
                rcb = Math.min(ecard.get("balance").getAsDouble(), total);
            }
            int pointsCost = points + (int) Math.round(ship * POINTS_PER_YUAN);
            if (byPoints && i(u, "points") < pointsCost) throw new HzyServer.Fail("积分不足，无法支付");
            // 扣库存、积分、优惠券、电子券，清购物车
            for (JsonElement e : goods) {
                JsonObject g = e.getAsJsonObject();
                JsonObject[] gs = st.sku(s(g, "sku_id"));
                gs[1].addProperty("storage", i(gs[1], "storage") - i(g, "num"));
                gs[0].addProperty("saleNum", i(gs[0], "saleNum") + i(g, "num"));
            }
            if (voucher != null) voucher.addProperty("state", "2");
            if (ecard != null) ecard.addProperty("balance", round(ecard.get("balance").getAsDouble() - rcb));
            if (ecard != null && ecard.get("balance").getAsDouble() <= 0) ecard.addProperty("state", 1); // 用完即已使用
            if (!r.str("cartIds").isEmpty()) {
                List<String> ids = java.util.Arrays.asList(r.str("cartIds").split(","));
                List<JsonObject> mine = st.cartOf(u);
                st.carts.removeIf(c -> mine.contains(c) && ids.contains(s(c, "id")));
            }
            order.addProperty("reciver_info", reciver(addr));
            order.addProperty("order_type", r.str("orderType"));
            order.addProperty("payment_type", byPoints ? "1" : "0");
            order.addProperty("evaluation_state", "0");
            order.addProperty("add_time", String.valueOf(System.currentTimeMillis()));
            for (String k : new String[]{"payment_time", "shipping_time", "finished_time", "delivery_date", "shipping_code",
                    "express_code", "express_name", "express_phone", "deliver_explain", "logo"}) {
                order.addProperty(k, "");
            }
            order.addProperty("is_sample", "0");
            order.addProperty("goods_amount", round(amount));
            order.addProperty("shipping_fee", round(ship));
            order.addProperty("voucher_price", fmt(voucherPrice));
            order.addProperty("rcb_amount", fmt(rcb));
            order.addProperty("order_amonnt", round(total));
            order.addProperty("points", byPoints ? pointsCost : 0);
            order.addProperty("invoice_info", r.str("invoice"));
            order.addProperty("order_message", r.str("remark"));
            order.add("goods", goods);
            order.addProperty("deleted", false);
            st.orders.add(order);
            if (byPoints) {
                JsonObject g0 = goods.get(0).getAsJsonObject();
                CouponApi.addPoints(st, u, -pointsCost, "积分兑换 " + s(g0, "sku_name") + (goods.size() > 1 ? " 等" + goods.size() + "件" : ""), s(g0, "goods_image"), "order");
                paid(order, "points");
                return new HzyServer.Reply(1, "兑换成功", s(order, "order_sn")).with("userPoints", i(u, "points"));
            }
            if (total - rcb <= 0) paid(order, "ecard");
            else order.addProperty("order_state", "10");
            return new HzyServer.Reply(1, "生成订单成功", s(order, "order_sn"));
        });

        // ---- 支付：返回各支付 SDK 的支付串；付款结果由支付方通知（支付宝 notify_url） ----
        srv.on("PAY", r -> {
            String sn = r.str("orderSn");
            JsonObject o = payable(st, r.user(), sn);
            if (o == null) throw new HzyServer.Fail("订单不存在");
            if (!unpaid(o)) throw new HzyServer.Fail("订单不是待付款状态");
            String due = due(o);
            switch (r.str("paymentCode")) {
                case "alipay":
                    // The pay string here is plain key=value text with out_trade_no and
                    // total_amount as top-level fields and no sign. Alipay's app payment string
                    // carries those fields inside biz_content and must be signed by the merchant,
                    // with sign and sign_type, before Alipay accepts it.
                    return "app_id=hzy&method=alipay.trade.app.pay&out_trade_no=" + sn + "&total_amount=" + due
                            + "&notify_url=" + URLEncoder.encode(srv.url() + "/alipay/notify", "UTF-8");
                case "wxpay":
                    JsonObject w = new JsonObject();
                    // The prepayid is built from the order number. WeChat Pay issues a prepayid
                    // from its unified order call, and its app payment request also takes appid
                    // and partnerid, which are not sent here.
                    w.addProperty("prepayid", "wx" + sn);
                    w.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                    w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    w.addProperty("package", "Sign=WXPay");
                    // The sign is a Java hash of the order number and amount. WeChat Pay expects a
                    // sign computed over the payment parameters with the merchant key.
                    w.addProperty("sign", Integer.toHexString((sn + due).hashCode()));
                    return w.toString();
                case "union":
                    // The tn is made from the order number. UnionPay's mobile payment takes a tn
                    // that UnionPay's server issues for the order.
                    return "tn" + sn;
                default:
                    throw new HzyServer.Fail("不支持的支付方式");
            }
        });

        // 支付宝异步通知（由支付方调用，不是 app）
        srv.onPath("/alipay/notify", "ALIPAY_NOTIFY", r -> {
            // The notification's fields are taken as they arrive, with no check of the sign that
            // Alipay attaches to each asynchronous notification.
            JsonObject o = payable(st, null, r.str("out_trade_no"));
            if (o != null && unpaid(o) && "TRADE_SUCCESS".equals(r.str("trade_status")) && due(o).equals(r.str("total_amount"))) {
                settle(o, "alipay");
                // The word success goes back inside the data field of the JSON reply. Alipay's
                // notify expects the response body to be just the plain text success.
                return "success";
            }
            throw new HzyServer.Fail("fail");
        });

        // ---- 订单列表、详情、操作 ----
        srv.on("OrderList", r -> {
            int tab = r.num("orderState", 0);
            String state = tab > 0 && tab < TAB_STATES.length ? TAB_STATES[tab] : "";
            List<JsonObject> out = new ArrayList<>(), all = mine(st, r.user());
            all.sort((a, b) -> i(a, "id") - i(b, "id"));
            for (JsonObject o : all) {
                if (!state.isEmpty() && !state.equals(s(o, "order_state"))) continue;
                if (tab == 4 && !"0".equals(s(o, "evaluation_state"))) continue;
                out.add(0, view(made(st, o)));
            }
            return HzyServer.page(out, r, 10, "results");
        });

        srv.on("OrderDetail", r -> view(made(st, order(st, r))));

        srv.on("CancleOrder", r -> {
            JsonObject o = order(st, r);
            if (!"10".equals(s(o, "order_state")) && !"20".equals(s(o, "order_state"))) throw new HzyServer.Fail("订单不能取消");
            o.addProperty("order_state", "0");
            return null;
        });

        srv.on("DeleteOrder", r -> {
            JsonObject o = order(st, r);
            if (!"0".equals(s(o, "order_state")) && !"40".equals(s(o, "order_state"))) throw new HzyServer.Fail("订单不能删除");
            o.addProperty("deleted", true);
            return null;
        });

        srv.on("ReceiveOrder", r -> {
            JsonObject o = order(st, r);
            if (!"30".equals(s(o, "order_state"))) throw new HzyServer.Fail("订单未发货");
            o.addProperty("order_state", "40");
            o.addProperty("finished_time", String.valueOf(System.currentTimeMillis()));
            return null;
        });

        // 再次购买：按原订单的商品重新结算（与 SUBMIT_BUY 的回复相同）
        srv.on("BUY_AGAIN", r -> {
            JsonObject u = r.user();
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : order(st, r).getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject(), it = new JsonObject();
                it.add("skuId", g.get("sku_id"));
                it.add("num", g.get("num"));
                for (String k : new String[]{"type", "logo", "example", "sample", "describ"}) it.add(k, g.get(k));
                items.add(it);
            }
            return checkout(st, u, items);
        });

        srv.on("OrderEvals", r -> {
            JsonObject o = order(st, r);
            if (!"40".equals(s(o, "order_state")) || !"0".equals(s(o, "evaluation_state"))) throw new HzyServer.Fail("订单不能评价");
            JsonArray evals;
            try {
                evals = new JsonParser().parse(r.str("evalMap")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new HzyServer.Fail("评价内容错误");
            }
            List<HzyServer.Upload> files = r.files.getOrDefault("gevalImgs", new ArrayList<>());
            int f = 0;
            for (JsonElement e : evals) {
                JsonObject ev = e.getAsJsonObject();
                JsonObject g = null;
                for (JsonElement x : o.getAsJsonArray("goods")) if (s(x.getAsJsonObject(), "id").equals(s(ev, "recId"))) g = x.getAsJsonObject();
                if (g == null) throw new HzyServer.Fail("商品不存在");
                JsonArray imgs = new JsonArray();
                for (int k = 0; k < i(ev, "fileCnt") && f < files.size(); k++) imgs.add(files.get(f++).path);
                ev.add("images", imgs);
                g.add("evaluation", ev);
            }
            o.addProperty("evaluation_state", "1");
            return new HzyServer.Reply(1, "评价成功", null);
        });

        // 物流：GET ?type=快递公司编码&postid=运单号；回复另带 state、message（快递100 的格式）
        srv.on("QUERY_LOGISTIC", r -> {
            JsonObject o = null;
            for (JsonObject x : st.orders) {
                if (!s(x, "shipping_code").isEmpty() && s(x, "shipping_code").equals(r.str("postid")) && s(x, "express_code").equals(r.str("type"))) o = x;
            }
            if (o == null) throw new HzyServer.Fail("暂无物流信息");
            JsonArray steps = new JsonArray();
            boolean signed = "40".equals(s(o, "order_state"));
            if (signed) steps.add(step("已签收，签收人：" + new JsonParser().parse(s(o, "reciver_info")).getAsJsonObject().get("name").getAsString(), s(o, "finished_time")));
            steps.add(step("快件已由" + s(o, "express_name") + "揽收，运单号 " + s(o, "shipping_code"), s(o, "shipping_time")));
            return new HzyServer.Reply(1, "ok", steps).with("state", signed ? "3" : "0").with("message", "ok");
        });

        // ---- 收货地址 ----
        srv.on("MY_ADDRESS", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject x : addresses(st, r.user())) if ("1".equals(s(x, "is_default"))) a.add(x);
            for (JsonObject x : addresses(st, r.user())) if (!"1".equals(s(x, "is_default"))) a.add(x);
            return a;
        });

        srv.on("GET_DEFAULT_ADDRESS", r -> defaultAddress(st, r.user()));

        srv.on("ADD_ADDRESS", r -> {
            JsonObject u = r.user();
            JsonObject a = new JsonObject();
            a.addProperty("address_id", st.nextId());
            a.add("userId", u.get("id"));
            fillAddress(r, a);
            boolean first = addresses(st, u).isEmpty();
            st.addresses.add(a);
            setDefault(st, u, a, first || r.num("isDefault", 0) == 1);
            return null;
        });

        srv.on("UPDATE_ADDRESS", r -> {
            JsonObject u = r.user();
            JsonObject a = address(st, u, r.str("addressId"));
            if (a == null) throw new HzyServer.Fail("地址不存在");
            fillAddress(r, a);
            if (r.num("isDefault", 0) == 1) setDefault(st, u, a, true);
            else a.addProperty("is_default", "0");
            return null;
        });

        srv.on("DEL_ADDRESS", r -> {
            JsonObject u = r.user();
            JsonObject a = address(st, u, r.str("addressId"));
            if (a == null) throw new HzyServer.Fail("地址不存在");
            st.addresses.remove(a);
            List<JsonObject> rest = addresses(st, u);
            if ("1".equals(s(a, "is_default")) && !rest.isEmpty()) setDefault(st, u, rest.get(0), true);
            return null;
        });

        srv.on("SET_DEFAULT_ADDRESS", r -> {
            JsonObject u = r.user();
            JsonObject a = address(st, u, r.str("addressId"));
            if (a == null) throw new HzyServer.Fail("地址不存在");
            setDefault(st, u, a, true);
            return null;
        });
    }

    /** 卖家发货（后台操作，app 里没有）：订单进入已发货 */
    public static void ship(Store st, String orderSn, String expressCode, String expressName, String shippingCode) {
        for (JsonObject o : st.orders) {
            if (!s(o, "order_sn").equals(orderSn) || !"20".equals(s(o, "order_state"))) continue;
            o.addProperty("order_state", "30");
            o.addProperty("express_code", expressCode);
            o.addProperty("express_name", expressName);
            o.addProperty("express_phone", "95338");
            o.addProperty("shipping_code", shippingCode);
            o.addProperty("shipping_time", String.valueOf(System.currentTimeMillis()));
            o.addProperty("delivery_date", s(o, "shipping_time"));
        }
    }

    /** 结算页数据，按 ShopingCarSubmitBean；items: {skuId, num, type, logo, example, sample, describ} */
    static JsonObject checkout(Store st, JsonObject u, List<JsonObject> items) {
        if (items.isEmpty()) throw new HzyServer.Fail("请选择商品");
        JsonArray list = new JsonArray();
        double amount = 0;
        int points = 0;
        for (JsonObject it : items) {
            JsonObject[] gs = st.sku(s(it, "skuId"));
            int num = i(it, "num");
            if (gs == null || !"0".equals(s(gs[0], "goodsState"))) throw new HzyServer.Fail("该商品暂无法购买");
            if (num < 1) throw new HzyServer.Fail("数量错误");
            if (num > i(gs[1], "storage")) throw new HzyServer.Fail(s(gs[0], "goodsName") + " 库存不足");
            JsonObject row = MallApi.cartRow(st, withDefaults(it));
            row.addProperty("num", String.valueOf(num));
            list.add(row);
            amount += row.get("price").getAsDouble() * num;
            points += i(gs[1], "price") * num;
        }
        JsonObject o = new JsonObject();
        o.addProperty("amount", round(amount));
        o.addProperty("points", points);
        o.addProperty("userPoints", i(u, "points"));
        o.add("goodsList", list);
        o.add("defaultAddr", defaultAddress(st, u));
        JsonArray ecard = new JsonArray(), voucher = new JsonArray();
        for (JsonObject c : st.userEcards) {
            if (!s(c, "userId").equals(s(u, "id")) || !cash(c)) continue;
            JsonObject e = new JsonObject();
            for (String k : new String[]{"id", "balance", "descs", "start_date", "end_date"}) e.add(k, c.get(k));
            e.addProperty("state", 0); // 未使用（与 CouponApi 相同）
            ecard.add(e);
        }
        for (JsonObject uv : st.userVouchers) {
            if (!s(uv, "userId").equals(s(u, "id")) || !"1".equals(s(uv, "state"))) continue;
            JsonObject v = st.byId("vouchers", s(uv, "voucherId"));
            if (v == null || amount < Double.parseDouble(s(v, "limits"))) continue;
            JsonObject e = new JsonObject();
            e.add("id", uv.get("id"));
            e.addProperty("voucher_price", Double.parseDouble(s(v, "price")));
            e.addProperty("voucher_limit", s(v, "limits"));
            e.addProperty("voucher_desc", s(v, "descs"));
            e.addProperty("descs", s(v, "descs"));
            // 选券页把优惠券的起止日原样显示：下发 yyyyMMdd 的日期数
            for (String k : new String[]{"start_date", "end_date"}) e.addProperty(k, Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(s(v, k))))));
            e.addProperty("state", 1);
            voucher.add(e);
        }
        o.add("ecard", ecard);
        o.add("voucher", voucher);
        o.addProperty("shipFee", SHIP_FEE);
        o.addProperty("shipFee2", SHIP_FEE2);
        o.addProperty("shipLimit", SHIP_LIMIT);
        o.addProperty("orderAmountLimit", round(amount));
        return o;
    }

    /** 结算可抵现金的电子卡：未用过、有余额的现金券（type 0）；礼包卡（type 1）只在它的网页上兑换一次礼品 */
    private static boolean cash(JsonObject card) {
        return "0".equals(s(card, "type")) && i(card, "state") == 0 && card.get("balance").getAsDouble() > 0;
    }

    private static JsonObject withDefaults(JsonObject it) {
        JsonObject c = it.deepCopy();
        c.addProperty("id", 0);
        if (!c.has("type") || c.get("type").isJsonNull()) c.addProperty("type", "1");
        return c;
    }

    /** 订单里的一件商品：Order_Detail_Good_Bean 与 ShoppingCarBean 都能读 */
    static JsonObject orderGood(Store st, JsonObject[] gs, int num) {
        JsonObject g = new JsonObject();
        g.addProperty("id", st.nextId());
        g.add("goods_id", gs[0].get("id"));
        g.add("sku_id", gs[1].get("id"));
        g.add("goods_image", gs[0].get("goodsImage"));
        g.addProperty("sku_name", s(gs[0], "goodsName"));
        g.add("goods_msg", gs[0].get("goodsMsg"));
        String spec = st.specText(gs[1]);
        StringBuilder prop = new StringBuilder(), pvalue = new StringBuilder();
        for (String p : spec.isEmpty() ? new String[0] : spec.split(" ")) {
            String[] kv = p.split(":");
            prop.append(prop.length() > 0 ? "," : "").append(kv[0]);
            pvalue.append(pvalue.length() > 0 ? "," : "").append(kv[1]);
        }
        g.addProperty("prop", prop.toString());
        g.addProperty("pvalue", pvalue.toString());
        g.addProperty("price", CustomApi.stepPrice(gs[1], num, gs[1].get("price").getAsDouble())); // 按件数的阶梯价
        g.addProperty("num", num);
        g.addProperty("point", i(gs[1], "price"));
        g.addProperty("points", i(gs[1], "price"));
        return g;
    }

    static JsonObject userVoucher(Store st, JsonObject u, String id) {
        for (JsonObject uv : st.userVouchers) {
            if (s(uv, "id").equals(id) && s(uv, "userId").equals(s(u, "id")) && "1".equals(s(uv, "state"))) return uv;
        }
        return null;
    }

    public static void paid(JsonObject o, String code) {
        o.addProperty("order_state", "20");
        o.addProperty("payment_code", code);
        o.addProperty("payment_time", String.valueOf(System.currentTimeMillis()));
    }

    /** 订单号所指的付款对象（u 为 null 时不限用户）：商城订单（order_sn）、微定制与定制成品订单（madeOrders 的 orderSn）、悬赏需求的悬赏金（customOrders 的 payOrderSn） */
    static JsonObject payable(Store st, JsonObject u, String sn) {
        List<JsonObject> all = new ArrayList<>(st.orders);
        all.addAll(st.list("madeOrders"));
        all.addAll(st.list("customOrders"));
        for (JsonObject o : all) {
            boolean deleted = o.has("deleted") && o.get("deleted").getAsBoolean();
            if (!sn.isEmpty() && sn.equals(s(o, "order_sn") + s(o, "orderSn") + s(o, "payOrderSn")) && !deleted
                    && (u == null || s(o, "userId").equals(s(u, "id")))) return o;
        }
        return null;
    }

    /** 待付款：悬赏需求 status 1，订单（商城、微定制、定制成品）order_state 10 */
    static boolean unpaid(JsonObject o) {
        return o.has("payOrderSn") ? "1".equals(s(o, "status")) : "10".equals(s(o, "order_state"));
    }

    /** 应付金额：悬赏金；定制订单的 total；商城订单减去电子券抵扣 */
    static String due(JsonObject o) {
        if (o.has("payOrderSn")) return fmt(CustomApi.num(s(o, "bond")));
        if (o.has("orderSn")) return fmt(o.get("total").getAsDouble());
        return fmt(o.get("order_amonnt").getAsDouble() - Double.parseDouble(s(o, "rcb_amount")));
    }

    /** 付清：悬赏需求公开投标（status 2），订单待发货 */
    static void settle(JsonObject o, String code) {
        if (o.has("payOrderSn")) o.addProperty("status", "2");
        else paid(o, code);
    }

    /** 微定制（WDZ…，order_type 3）或定制成品（DZ…，4）订单，如订单列表与详情的 Order_Detail_Bean 所读；商城订单原样 */
    static JsonObject made(Store st, JsonObject m) {
        if (!m.has("orderSn")) return m;
        boolean wdz = s(m, "orderSn").startsWith("WDZ");
        JsonObject[] gs = st.sku(s(m, "skuId"));
        JsonObject w = st.byId("bids", s(m, "worksId"));
        int num = i(m, "num");
        double total = m.get("total").getAsDouble();
        double price = wdz ? total / num : CustomApi.num(s(st.byId("customOrders", s(w, "orderId")), "price"));
        JsonObject g = wdz ? orderGood(st, gs, num) : new JsonObject();
        if (!wdz) {
            g.addProperty("sku_name", s(w, "worksName"));
            g.addProperty("goods_image", s(w, "image"));
            g.addProperty("num", num);
        }
        g.addProperty("price", round(price));
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.add("order_sn", m.get("orderSn"));
        o.addProperty("order_type", wdz ? "3" : "4");
        // 存储的字段 → Order_Detail_Bean 的字段
        String[][] keys = {{"order_state", "order_state"}, {"add_time", "add_time"}, {"payment_time", "payment_time"}, {"reciver_info", "reciver_info"},
                {"remark", "order_message"}, {"deliveryDate", "delivery_date"}, {"logo", "logo"}, {"sample", "is_sample"}, {"invoice", "invoice_info"}};
        for (String[] k : keys) if (m.has(k[0])) o.add(k[1], m.get(k[0]));
        o.addProperty("evaluation_state", "0");
        o.addProperty("payment_type", "0");
        o.addProperty("rcb_amount", "0");
        o.addProperty("order_amonnt", total);
        o.addProperty("shipping_fee", round(total - price * num));
        o.add("goods", new JsonArray());
        o.getAsJsonArray("goods").add(g);
        return o;
    }

    /** 本人未删除的订单：商城订单与 madeOrders 的定制订单 */
    static List<JsonObject> mine(Store st, JsonObject u) {
        List<JsonObject> out = new ArrayList<>(), all = new ArrayList<>(st.orders);
        all.addAll(st.list("madeOrders"));
        for (JsonObject o : all) if (s(o, "userId").equals(s(u, "id")) && !o.get("deleted").getAsBoolean()) out.add(o);
        return out;
    }

    /** 请求中 orderId 所指的本人订单 */
    static JsonObject order(Store st, HzyServer.Req r) {
        for (JsonObject o : mine(st, r.user())) if (s(o, "id").equals(r.str("orderId"))) return o;
        throw new HzyServer.Fail("订单不存在");
    }

    /** 给 app 的订单（去掉服务器自用字段） */
    static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("userId");
        v.remove("deleted");
        for (String k : new String[]{"payment_time", "shipping_time", "finished_time"}) if (s(v, k).isEmpty()) v.remove(k);
        return v;
    }

    /** 订单的收货人信息（reciver_info，Order_Detail_Addr_Bean 所读） */
    static String reciver(JsonObject addr) {
        JsonObject info = new JsonObject();
        info.addProperty("name", s(addr, "name"));
        info.addProperty("phone", s(addr, "mob_phone"));
        info.addProperty("area", s(addr, "area_info"));
        info.addProperty("address", s(addr, "address"));
        return info.toString();
    }

    static JsonObject step(String context, String millis) {
        JsonObject o = new JsonObject();
        o.addProperty("context", context);
        o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis))));
        return o;
    }

    static List<JsonObject> addresses(Store st, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.addresses) if (s(a, "userId").equals(s(u, "id"))) out.add(a);
        return out;
    }

    static JsonObject address(Store st, JsonObject u, String id) {
        for (JsonObject a : addresses(st, u)) if (s(a, "address_id").equals(id)) return a;
        return null;
    }

    static JsonObject defaultAddress(Store st, JsonObject u) {
        for (JsonObject a : addresses(st, u)) if ("1".equals(s(a, "is_default"))) return view(a);
        return null;
    }

    static void setDefault(Store st, JsonObject u, JsonObject a, boolean isDefault) {
        if (isDefault) for (JsonObject x : addresses(st, u)) x.addProperty("is_default", "0");
        a.addProperty("is_default", isDefault ? "1" : "0");
    }

    private static void fillAddress(HzyServer.Req r, JsonObject a) {
        if (r.str("name").trim().isEmpty()) throw new HzyServer.Fail("请填写收货人姓名");
        if (!r.str("mobPhone").trim().matches("1\\d{10}")) throw new HzyServer.Fail("手机号格式不正确");
        if (r.str("areaInfo").trim().isEmpty() || r.str("address").trim().isEmpty()) throw new HzyServer.Fail("请填写详细地址");
        a.addProperty("name", r.str("name"));
        a.addProperty("mob_phone", r.str("mobPhone"));
        a.addProperty("area_info", r.str("areaInfo"));
        a.addProperty("address", r.str("address"));
        a.addProperty("area_id", r.str("areaId"));
        a.addProperty("city_id", r.str("cityId"));
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** 金额文字，如 "0"、"10.5"（app 以 "0" 判断未使用） */
    static String fmt(double d) {
        d = round(d);
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}

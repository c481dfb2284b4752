package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 商城首页、购物车 */
class MallApi {

    static final int PAGE = 6;
    /** ShoppingMallFragment 的六个分类栏目：键 -> 一级分类 id */
    private static final Object[][] SECTIONS = {
            {"ycdzPage", 1}, {"cydzPage", 6}, {"hwlyPage", 14}, {"znbgPage", 24}, {"sbcjPage", 27}, {"znjjPage", 19}};

    static void register(HzyServer srv) {
        final Store st = srv.store;

        srv.on("SHOPPING_MALL", r -> {
            JsonObject o = new JsonObject();
            JsonObject u = r.userOf("userId");
            o.addProperty("cartNum", u == null ? 0 : st.cartOf(u).size());
            o.add("jrtj", array(st.cards(st.where("goods", g -> g.has("jrtj")), 10)));
            o.add("byjx", HzyServer.page(st.cards(Store.bySales(st.list("goods")), 999), 1, PAGE, "results").get("results"));
            for (Object[] sec : SECTIONS) {
                o.add((String) sec[0], array(st.cards(Store.bySales(st.goodsOfClass((Integer) sec[1])), PAGE)));
            }
            return o;
        });

        srv.on("SHOPPING_MALL_MORE", r -> HzyServer.page(st.cards(Store.bySales(st.list("goods")), 999), r, PAGE, "results"));

        srv.on("SHOPPING_CAR_COUNT", r -> st.cartOf(r.user()).size());

        srv.on("SHOPPING_CAR_LIST", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : st.cartOf(r.user())) a.add(cartRow(st, c));
            return a;
        });

        // type "2" 为定制商品（带 logo / example / sample / describe），每次单独一行
        srv.on("SHOPPING_CAR_ADD", r -> {
            JsonObject u = r.user();
            JsonObject[] gs = st.sku(r.str("skuId"));
            int num = r.num("num", 1);
            if (gs == null || (!r.str("goodsId").isEmpty() && !s(gs[0], "id").equals(r.str("goodsId")))) {
                throw new HzyServer.Fail("商品不存在");
            }
            if (num < 1) throw new HzyServer.Fail("数量错误");
            String type = r.str("type").isEmpty() ? "1" : r.str("type");
            JsonObject row = null;
            for (JsonObject c : st.cartOf(u)) {
                if (s(c, "skuId").equals(s(gs[1], "id")) && "1".equals(type) && "1".equals(s(c, "type"))) row = c;
            }
            int have = row == null ? 0 : i(row, "num");
            if (have + num > i(gs[1], "storage")) throw new HzyServer.Fail("库存不足");
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", st.nextId());
                row.add("userId", u.get("id"));
                row.add("goodsId", gs[0].get("id"));
                row.add("skuId", gs[1].get("id"));
                row.addProperty("type", type);
                for (String k : new String[]{"logo", "example", "sample"}) row.addProperty(k, r.str(k));
                row.addProperty("describ", r.str("describe"));
                st.carts.add(row);
            }
            row.addProperty("num", have + num);
            return new HzyServer.Reply(1, "已加入购物车", null);
        });
    }

    /** 购物车一行，按 ShoppingCarBean；sku_name 为 "商品名 规格"（以空格分开） */
    static JsonObject cartRow(Store st, JsonObject c) {
        JsonObject[] gs = st.sku(s(c, "skuId"));
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("goods_id", gs[0].get("id"));
        o.add("sku_id", gs[1].get("id"));
        o.add("goods_image", gs[0].get("goodsImage"));
        o.addProperty("sku_name", s(gs[0], "goodsName") + " " + st.specText(gs[1]));
        o.add("goods_msg", gs[0].get("goodsMsg"));
        o.addProperty("price", CustomApi.stepPrice(gs[1], i(c, "num"), gs[1].get("price").getAsDouble())); // 按件数的阶梯价
        o.addProperty("points", i(gs[1], "price"));
        o.addProperty("num", s(c, "num"));
        o.add("storage", gs[1].get("storage"));
        o.add("goods_state", gs[0].get("goodsState"));
        for (String k : new String[]{"type", "logo", "example", "sample", "describ"}) o.add(k, c.get(k));
        return o;
    }

    static JsonArray array(List<? extends com.google.gson.JsonElement> l) {
        JsonArray a = new JsonArray();
        for (com.google.gson.JsonElement e : l) a.add(e);
        return a;
    }
}

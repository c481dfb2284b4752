package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 启动、版本、账号、红包 */
class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(HzyServer srv) {
        final Store st = srv.store;

        srv.on("BootAd", r -> {
            if (!st.db.has("bootAd")) throw new HzyServer.Fail("暂无广告");
            return StartApi.advert(st.db.getAsJsonObject("bootAd"));
        });

        // the app's version comes in the "versionCode" header (Ahttp); without it the app is taken as current
        srv.on("GetVersion", r -> {
            JsonObject v = st.db.getAsJsonObject("version");
            int mine;
            try {
                mine = Integer.parseInt(r.headers.getFirst("versionCode").trim());
            } catch (RuntimeException e) {
                mine = Integer.MAX_VALUE;
            }
            if (mine >= i(v, "code")) throw new HzyServer.Fail("已是最新版本");
            JsonObject o = new JsonObject();
            o.add("remark", v.get("remark"));
            o.addProperty("url", srv.url() + "/" + s(v, "url"));
            o.add("compel", v.get("compel"));
            return o;
        });

        // type 1: 注册; type 2: 已有账号 (找回密码、提现验证)
        srv.on("GET_CODE", r -> {
            String phone = r.str("phone").trim();
            if (!phone.matches("1\\d{10}")) throw new HzyServer.Fail("手机号格式错误");
            boolean known = st.userByAccount(phone) != null;
            if ("1".equals(r.str("type")) && known) throw new HzyServer.Fail("该手机号已注册");
            if (!"1".equals(r.str("type")) && !known) throw new HzyServer.Fail("该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(phone, code);
            return new HzyServer.Reply(1, "验证码已发送", code);
        });

        srv.on("REGISTER", r -> {
            String account = r.str("account").trim();
            if (account.isEmpty() || r.str("password").isEmpty()) throw new HzyServer.Fail("账号或密码不能为空");
            if (st.userByAccount(account) != null) throw new HzyServer.Fail("该手机号已注册");
            String code = st.codes.get(account);
            if (code == null || !code.equals(r.str("checkCode").trim())) throw new HzyServer.Fail("验证码错误");
            st.codes.remove(account);
            JsonObject u = st.addUser(account, r.str("password"));
            u.addProperty("clientId", r.str("clientId"));
            return new HzyServer.Reply(1, "注册成功", st.userInfo(u, st.newToken(u)));
        });

        srv.on("LOGIN", r -> {
            JsonObject u = st.userByAccount(r.str("account").trim());
            if (u == null || !u.has("password") || !s(u, "password").equals(r.str("password"))) {
                throw new HzyServer.Fail("账号或密码错误");
            }
            u.addProperty("clientId", r.str("clientId"));
            // 一个账号只保留一处登录：之前的会话失效（ret -1，"在别处登录"）
            st.tokens.values().removeIf(id -> id.equals(s(u, "id")));
            return new HzyServer.Reply(1, "登录成功", st.userInfo(u, st.newToken(u)));
        });

        srv.on("AUTH_INFO", r -> st.userInfo(r.user(), null));

        // 新人红包：每个用户只发一次
        srv.on("issue", r -> {
            JsonObject u = r.userOf("userId");
            if (u == null) throw new HzyServer.Fail("用户不存在");
            JsonArray given = new JsonArray();
            for (JsonObject v : ungranted(st, u)) {
                JsonObject uv = new JsonObject();
                uv.addProperty("id", st.nextId());
                uv.add("userId", u.get("id"));
                uv.add("voucherId", v.get("id"));
                uv.addProperty("state", "1");
                st.userVouchers.add(uv);
                JsonObject o = v.deepCopy();
                o.remove("redPacket");
                given.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("vouchers", given);
            return o;
        });

        srv.on("issueNum", r -> {
            JsonObject u = r.userOf("userId");
            if (u == null) throw new HzyServer.Fail("用户不存在");
            JsonObject o = new JsonObject();
            o.addProperty("number", ungranted(st, u).size());
            return o;
        });
    }

    private static java.util.List<JsonObject> ungranted(Store st, JsonObject u) {
        return st.where("vouchers", v -> v.has("redPacket") && v.get("redPacket").getAsBoolean()
                && st.userVouchers.stream().noneMatch(uv -> s(uv, "userId").equals(s(u, "id")) && s(uv, "voucherId").equals(s(v, "id"))));
    }
}

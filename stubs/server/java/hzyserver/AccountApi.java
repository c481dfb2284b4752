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
            // The six-digit code is only stored in st.codes and no text message goes out, though
            // the reply says one was sent; REGISTER, FORGET_PSW and SaveUserDesignerRecord read
            // the code back from there.
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(phone, code);
            return new HzyServer.Reply(1, "验证码已发送", null);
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
            st.message(u, "欢迎加入心意礼物", "注册成功，请选择身份并完成认证。");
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

        srv.on("FORGET_PSW", r -> {
            String account = r.str("account").trim();
            JsonObject u = st.userByAccount(account);
            if (u == null) throw new HzyServer.Fail("该手机号未注册");
            String code = st.codes.get(account);
            if (code == null || !code.equals(r.str("checkCode").trim())) throw new HzyServer.Fail("验证码错误");
            if (r.str("password").isEmpty()) throw new HzyServer.Fail("密码不能为空");
            st.codes.remove(account);
            u.addProperty("password", r.str("password"));
            st.tokens.values().removeIf(id -> id.equals(s(u, "id")));
            st.message(u, "密码已重置", "您的登录密码已通过短信验证码重置。");
            return new HzyServer.Reply(1, "密码设置成功", null);
        });

        // 第三方登录：type 1 微信, 2 QQ；同一 openid 再次登录即同一用户
        srv.on("PassportAuth", r -> {
            String type = r.str("type"), openid = r.str("openid").trim();
            // Any non-empty accessToken passes and is never checked with WeChat or QQ, so the
            // openid alone decides which user logs in.
            if (!("1".equals(type) || "2".equals(type)) || openid.isEmpty() || r.str("accessToken").isEmpty()) {
                throw new HzyServer.Fail("授权信息无效");
            }
            String key = ("1".equals(type) ? "wx:" : "qq:") + openid;
            JsonObject u = st.where("users", x -> key.equals(s(x, "openid"))).stream().findFirst().orElse(null);
            if (u == null) {
                u = st.addUser(key, null);
                u.remove("password");
                u.addProperty("openid", key);
            } else {
                u.addProperty("firstLogin", "0");
            }
            u.addProperty("clientId", r.str("clientId"));
            return new HzyServer.Reply(1, "登录成功", st.userInfo(u, st.newToken(u)));
        });

        // 角色：0 普通用户, 10 设计师, 2 企业用户
        srv.on("SET_ROLE", r -> {
            JsonObject u = r.user();
            String role = r.str("role").trim();
            if (!(role.equals("0") || role.equals("10") || role.equals("2"))) throw new HzyServer.Fail("角色无效");
            u.addProperty("role", role);
            u.addProperty("firstLogin", "0");
            return new HzyServer.Reply(1, "设置成功", null);
        });

        // 身份认证：提交后审核中 (authStatus 1)；审核中或已通过的不能再提交
        srv.on("AuthUser", r -> {
            JsonObject u = r.user();
            int status = i(u, "authStatus");
            if (status == 1 || status == 2) throw new HzyServer.Fail(status == 1 ? "认证审核中，请勿重复提交" : "已认证");
            String role = r.str("role").trim();
            if (!(role.equals("1") || role.equals("2") || role.equals("3"))) throw new HzyServer.Fail("请选择认证类型");
            for (String k : new String[]{"name", "phone", "idCard"}) {
                if (r.str(k).trim().isEmpty()) throw new HzyServer.Fail("姓名、电话、身份证为必填项");
            }
            if (role.equals("1") && st.byId("designClasses", r.str("classId")) == null) throw new HzyServer.Fail("请选择设计分类");
            if (!r.files.containsKey("file")) throw new HzyServer.Fail("请上传身份证合影");
            u.addProperty("role", role);
            u.addProperty("contactUser", r.str("name").trim());
            u.addProperty("contactPhone", r.str("phone").trim());
            u.addProperty("qq", r.str("qq").trim());
            u.addProperty("idCard", r.str("idCard").trim());
            u.addProperty("payAccount", r.str("account").trim());
            if (role.equals("1")) u.addProperty("classId", r.num("classId", 0));
            u.addProperty(role.equals("2") ? "licenseImg" : "idCardImg", r.files.get("file").get(0).path);
            u.addProperty("authStatus", 1);
            st.message(u, "认证已提交", "您的" + Store.rolename(role) + "认证资料已提交，请等待审核。");
            return new HzyServer.Reply(1, "提交成功", st.userInfo(u, null));
        });

        // 修改资料：name / phone / signature 中传了哪个改哪个
        srv.on("EditUserInfo", r -> {
            JsonObject u = r.user();
            if (!(r.body.has("name") || r.body.has("phone") || r.body.has("signature"))) throw new HzyServer.Fail("请输入要修改的内容");
            if (r.body.has("phone")) {
                String phone = r.str("phone").trim();
                if (!phone.matches("1\\d{10}")) throw new HzyServer.Fail("手机号格式错误");
                JsonObject other = st.userByAccount(phone);
                if (other != null && other != u) throw new HzyServer.Fail("该手机号已注册");
                u.addProperty("account", phone);
            }
            if (r.body.has("name")) u.addProperty("name", r.str("name").trim());
            if (r.body.has("signature")) {
                if (r.str("signature").length() > 100) throw new HzyServer.Fail("签名100字以内");
                u.addProperty("signature", r.str("signature"));
            }
            return new HzyServer.Reply(1, "修改成功", st.userInfo(u, r.token));
        });

        srv.on("Upload_Avatar", r -> {
            JsonObject u = r.user();
            if (!r.files.containsKey("avatarImg")) throw new HzyServer.Fail("请选择头像");
            u.addProperty("avatar", r.files.get("avatarImg").get(0).path);
            return s(u, "avatar");
        });

        srv.on("feedback", r -> {
            JsonObject u = r.user();
            if (r.str("type").trim().isEmpty()) throw new HzyServer.Fail("请选择问题类别");
            if (r.str("content").trim().isEmpty()) throw new HzyServer.Fail("请输入反馈问题");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId());
            f.add("userId", u.get("id"));
            for (String k : new String[]{"type", "content", "telephone", "feedbackfrom"}) f.addProperty(k, r.str(k).trim());
            f.addProperty("time", System.currentTimeMillis());
            st.feedbacks.add(f);
            st.message(u, "反馈已收到", "感谢您的反馈（" + r.str("type") + "），我们会尽快处理。");
            return new HzyServer.Reply(1, "提交成功，感谢您的反馈", null);
        });

        // 消息：新的在前，pageNo 分页
        srv.on("MESSAGE_LIST", r -> {
            JsonObject u = r.user();
            java.util.List<JsonObject> mine = new java.util.ArrayList<>();
            for (JsonObject m : st.messages) if (s(m, "userId").equals(s(u, "id"))) mine.add(0, m);
            return HzyServer.page(mine, r, 10, "results");
        });

        srv.on("DEL_MESSAGE", r -> {
            JsonObject u = r.user();
            if (!st.messages.removeIf(m -> s(m, "id").equals(r.str("id").trim()) && s(m, "userId").equals(s(u, "id")))) {
                throw new HzyServer.Fail("消息不存在");
            }
            return new HzyServer.Reply(1, "已删除", null);
        });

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

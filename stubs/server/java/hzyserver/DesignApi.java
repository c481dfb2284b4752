package hzyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static hzyserver.MallApi.array;
import static hzyserver.Store.i;
import static hzyserver.Store.s;

/** 设计师、作品、他说、讲堂：列表、详情、关注、点赞、评论、发布、举报 */
class DesignApi {

    static void register(HzyServer srv) {
        final Store st = srv.store;

        // ---- 设计师 ----
        srv.on("DesignerList", r -> {
            int classId = r.num("classId", -1);
            String q = r.str("searchContent").trim();
            List<JsonObject> l = st.where("users", u -> s(u, "role").startsWith("1")
                    && (classId < 0 || i(u, "classId") == classId) && (q.isEmpty() || s(u, "name").contains(q)));
            l.sort(Comparator.comparingInt(u -> -i(u, "contribut")));
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject u : l) rows.add(designer(st, u, r.optUser()));
            JsonObject o = new JsonObject();
            o.add("designerClass", st.db.get("designClasses").deepCopy());
            o.add("desinger", HzyServer.page(rows, r, 10, "results"));
            return o;
        });

        srv.on("DesignerDetail", r -> {
            JsonObject u = st.user(r.str("id"));
            if (u == null) throw new HzyServer.Fail("用户不存在");
            JsonObject b = designer(st, u, r.optUser());
            b.addProperty("user_id", i(u, "id"));
            b.add("phone", u.get("account"));
            b.addProperty("signature", s(u, "signature"));
            b.addProperty("class_id", i(u, "classId"));
            JsonObject o = new JsonObject();
            o.add("bean", b);
            return o;
        });

        srv.on("MyDesignerList", r -> HzyServer.page(works(st, s(st.user(r.str("id")), "id")), r, 10, "results"));

        srv.on("MyWorksList", r -> HzyServer.page(works(st, s(r.user(), "id")), r, 10, "results"));

        srv.on("DesignWorksList", r -> {
            int classId = r.num("classId", -1);
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : works(st, null)) if (classId < 0 || i(e.getAsJsonObject(), "classId") == classId) l.add(e);
            JsonArray classes = new JsonArray();
            for (JsonObject c : st.list("designClasses")) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("id"));
                o.add("gcName", c.get("class_name"));
                classes.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("works", HzyServer.page(l, r, 10, "results"));
            o.add("designClass", classes);
            return o;
        });

        // 关注 / 取消关注：同一接口切换
        srv.on("design_follow", r -> {
            JsonObject me = r.user();
            JsonObject u = st.user(r.str("follow_userId"));
            if (u == null) throw new HzyServer.Fail("用户不存在");
            if (s(u, "id").equals(s(me, "id"))) throw new HzyServer.Fail("不能关注自己");
            String key = s(me, "id") + ">" + s(u, "id");
            if (st.follows.remove(key)) return new HzyServer.Reply(1, "已取消关注", null);
            st.follows.add(key);
            return new HzyServer.Reply(1, "关注成功", null);
        });

        srv.on("getDesignFans", r -> fans(st, r, true));
        srv.on("getDesignFollowed", r -> fans(st, r, false));

        // ---- 作品 ----
        srv.on("getDesignWorksDetail", r -> {
            JsonObject w = find(st, "works", r.str("id"));
            w.addProperty("browse_num", i(w, "browse_num") + 1);
            JsonObject me = r.optUser();
            JsonObject o = work(st, w);
            JsonObject a = st.user(s(w, "userId"));
            o.add("avatar", a.get("avatar"));
            o.add("role", a.get("role"));
            o.addProperty("rolename", Store.rolename(s(a, "role")));
            o.add("rank", a.get("rank"));
            o.add("phone", a.get("account"));
            o.addProperty("isFollow", st.isFollowing(me, s(a, "id")));
            o.addProperty("isPaise", liked(st, me, "works", w) ? 1 : 0);
            return o;
        });

        srv.on("worksPaise", r -> praise(st, r.user(), "works", find(st, "works", r.str("worksId")), "praise"));
        srv.on("getDesignWorksPraiseList", r -> likers(st, r, "works", find(st, "works", r.str("works_id"))));
        srv.on("getDesignWorksCommentList", r -> comments(st, r, "works", find(st, "works", r.str("works_id"))));
        srv.on("publish_work_comment", r -> comment(st, r, "works", find(st, "works", r.str("works_id"))));

        srv.on("saveWorks", r -> {
            JsonObject me = r.user();
            JsonObject w = newWork(st, r, me, r.str("works_name"), r.num("classId", 0));
            st.db.getAsJsonArray("works").add(w);
            return new HzyServer.Reply(1, "上传成功", null);
        });


        srv.on("DelMyWork", r -> {
            JsonObject me = r.user();
            List<String> ids = Arrays.asList(r.str("works_id").split(","));
            JsonArray all = st.db.getAsJsonArray("works");
            int n = 0;
            for (int k = all.size() - 1; k >= 0; k--) {
                JsonObject w = all.get(k).getAsJsonObject();
                if (ids.contains(s(w, "id")) && s(w, "userId").equals(s(me, "id"))) {
                    all.remove(k);
                    n++;
                }
            }
            if (n == 0) throw new HzyServer.Fail("作品不存在");
            return new HzyServer.Reply(1, "已删除" + n + "个作品", null);
        });

        // ---- 他说 ----
        srv.on("getDesignhesaidListByUserID", r -> {
            String status = r.str("status");
            List<JsonObject> l = st.where("hesaid", h -> s(h, "userId").equals(r.str("userId"))
                    && (status.isEmpty() || status.equals(s(h, "status"))));
            return HzyServer.page(HomeApi.posts(st, l, r.optUser(), "hesaid"), r, 10, "list");
        });

        srv.on("getDesignHesaid", r -> {
            JsonObject h = find(st, "hesaid", r.str("id"));
            h.addProperty("browse_num", i(h, "browse_num") + 1);
            JsonObject o = new JsonObject();
            o.add("user", st.userInfo(st.user(s(h, "userId")), null));
            o.add("designHesaid", HomeApi.posts(st, List.of(h), r.optUser(), "hesaid").get(0));
            return o;
        });

        srv.on("hesaid_prise", r -> praise(st, r.user(), "hesaid", find(st, "hesaid", r.str("hesaid_id")), "prise_num"));
        srv.on("getDesignHesaidPraiseList", r -> likers(st, r, "hesaid", find(st, "hesaid", r.str("hesaid_id"))));
        srv.on("getDesignHesaidCommentList", r -> comments(st, r, "hesaid", find(st, "hesaid", r.str("hesaid_id"))));
        srv.on("publish_comment", r -> comment(st, r, "hesaid", find(st, "hesaid", r.str("hesaid_id"))));

        // 我发布的：status "1" 已发布，"3" 其余（待审、未通过）；pageTotal 给条数（客户端按条数除以 pageSize）
        srv.on("getSsList", r -> {
            JsonObject me = r.user();
            boolean published = "1".equals(r.str("status"));
            List<JsonObject> l = st.where("hesaid", h -> s(h, "userId").equals(s(me, "id")) && published == "1".equals(s(h, "status")));
            JsonObject o = HzyServer.page(HomeApi.posts(st, l, me, "hesaid"), r, 10, "list");
            o.add("pageTotal", o.get("total"));
            return o;
        });

        srv.on("publishSay", r -> {
            JsonObject me = r.user();
            if (r.str("title").trim().isEmpty()) throw new HzyServer.Fail("请填写发布标题");
            if (r.str("content").trim().isEmpty()) throw new HzyServer.Fail("请填写发布内容");
            JsonObject h = new JsonObject();
            h.addProperty("id", st.nextId());
            h.add("userId", me.get("id"));
            h.addProperty("title", r.str("title"));
            h.addProperty("content", r.str("content"));
            h.addProperty("classId", r.num("classId", 0));
            h.addProperty("imgs", paths(r, "attach"));
            h.addProperty("prise_num", 0);
            h.addProperty("comment_num", 0);
            h.addProperty("browse_num", 0);
            h.addProperty("create_date", String.valueOf(System.currentTimeMillis()));
            h.addProperty("status", "1");
            st.db.getAsJsonArray("hesaid").add(h);
            return new HzyServer.Reply(1, "发布成功", null);
        });

        srv.on("deleteShuoShuo", r -> {
            JsonObject me = r.user();
            JsonObject h = find(st, "hesaid", r.str("hesaid_id"));
            if (!s(h, "userId").equals(s(me, "id"))) throw new HzyServer.Fail("只能删除自己发布的内容");
            st.db.getAsJsonArray("hesaid").remove(h);
            return new HzyServer.Reply(1, "删除成功", null);
        });

        srv.on("publish_report", r -> {
            JsonObject me = r.user();
            JsonObject h = find(st, "hesaid", r.str("hesaid_id"));
            if (r.str("report_content").trim().isEmpty()) throw new HzyServer.Fail("请输入举报内容");
            JsonObject o = new JsonObject();
            o.addProperty("id", st.nextId());
            o.add("hesaid_id", h.get("id"));
            o.add("userId", me.get("id"));
            o.addProperty("report_content", r.str("report_content"));
            o.addProperty("classId", r.num("classId", 0));
            o.addProperty("attach", paths(r, "attach"));
            st.reports.add(o);
            return new HzyServer.Reply(1, "举报成功", null);
        });

        // ---- 讲堂 ----
        srv.on("getDesignLecture", r -> {
            JsonObject v = find(st, "lectures", r.str("id"));
            v.addProperty("browse_num", i(v, "browse_num") + 1);
            JsonObject o = HomeApi.posts(st, List.of(v), r.optUser(), "lecture").get(0).getAsJsonObject();
            o.add("truename", o.get("name"));
            // 详情页直接播放 videopath：给完整地址
            if (!s(v, "videopath").startsWith("http")) o.addProperty("videopath", srv.url() + "/" + s(v, "videopath"));
            return o;
        });

        srv.on("lecture_prise", r -> praise(st, r.user(), "lecture", find(st, "lectures", r.str("lecture_id")), "prise_num"));
        srv.on("getDesignLecturePraiseList", r -> likers(st, r, "lecture", find(st, "lectures", r.str("lecture_id"))));
        srv.on("getDesignLectureCommentList", r -> comments(st, r, "lecture", find(st, "lectures", r.str("lecture_id"))));
        srv.on("publishComment", r -> comment(st, r, "lecture", find(st, "lectures", r.str("lecture_id"))));

    }

    static JsonObject find(Store st, String key, String id) {
        JsonObject o = st.byId(key, id);
        if (o == null) throw new HzyServer.Fail("内容不存在或已删除");
        return o;
    }

    /** A designer row as Designer_Index_Bean_Sjs / UserDetail.User read it. */
    static JsonObject designer(Store st, JsonObject u, JsonObject me) {
        JsonObject d = new JsonObject();
        String id = s(u, "id");
        d.addProperty("userId", i(u, "id"));
        d.add("image", u.get("avatar"));
        d.add("name", u.get("name"));
        d.addProperty("contribut", i(u, "contribut"));
        d.addProperty("rank", s(u, "rank").isEmpty() ? "1" : s(u, "rank"));
        d.add("role", u.get("role"));
        d.addProperty("rolename", Store.rolename(s(u, "role")));
        d.addProperty("class_name", st.className(u));
        d.addProperty("sex", s(u, "sex"));
        d.addProperty("vermicelliNum", st.fans(id));
        d.addProperty("followNum", st.following(id));
        d.addProperty("des_num", works(st, id).size());
        d.addProperty("isfollow", st.isFollowing(me, id));
        return d;
    }

    /** Portfolio works (not bids) of a user, or of everyone when userId is null; newest first. */
    static List<JsonElement> works(Store st, String userId) {
        List<JsonObject> l = st.where("works", w -> s(w, "dzId").isEmpty() && (userId == null || s(w, "userId").equals(userId)));
        l.sort(Comparator.comparing((JsonObject w) -> Long.parseLong(s(w, "addTime"))).reversed());
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject w : l) out.add(work(st, w));
        return out;
    }

    static JsonObject work(Store st, JsonObject w) {
        JsonObject o = w.deepCopy();
        JsonObject a = st.user(s(w, "userId"));
        o.addProperty("userId", s(w, "userId"));
        o.add("userName", a.get("name"));
        o.addProperty("class_name", s(st.byId("designClasses", s(w, "classId")), "class_name"));
        o.addProperty("check_state", s(w, "check_state").isEmpty() ? "1" : s(w, "check_state"));
        o.addProperty("comment_num", i(w, "comment_num"));
        if (!w.has("designDraft")) o.add("designDraft", w.get("image"));
        return o;
    }

    static JsonObject newWork(Store st, HzyServer.Req r, JsonObject me, String name, int classId) {
        if (name.trim().isEmpty()) throw new HzyServer.Fail("请输入作品名称");
        if (r.str("introduce").trim().isEmpty()) throw new HzyServer.Fail("请输入作品简介");
        if (st.byId("designClasses", classId) == null) throw new HzyServer.Fail("请选择作品类别");
        String imgs = paths(r, "designDraft");
        if (imgs.isEmpty()) throw new HzyServer.Fail("请上传作品图片");
        JsonObject w = new JsonObject();
        w.addProperty("id", st.nextId());
        w.add("userId", me.get("id"));
        w.addProperty("classId", classId);
        w.addProperty("worksName", name);
        w.addProperty("introduce", r.str("introduce"));
        w.addProperty("image", imgs);
        w.addProperty("designDraft", imgs);
        w.addProperty("praise", 0);
        w.addProperty("comment_num", 0);
        w.addProperty("browse_num", 0);
        w.addProperty("check_state", "1");
        w.addProperty("addTime", String.valueOf(System.currentTimeMillis()));
        return w;
    }

    /** Upload paths of a multipart field, comma separated. */
    static String paths(HzyServer.Req r, String field) {
        List<String> l = new ArrayList<>();
        for (HzyServer.Upload u : r.files.getOrDefault(field, List.of())) l.add(u.path);
        return String.join(",", l);
    }

    static boolean liked(Store st, JsonObject me, String kind, JsonObject o) {
        return me != null && st.praises.contains(kind + ":" + s(o, "id") + ">" + s(me, "id"));
    }

    /** 点赞 / 取消点赞：同一接口切换，count 为对象上的计数字段 */
    static HzyServer.Reply praise(Store st, JsonObject me, String kind, JsonObject o, String count) {
        String key = kind + ":" + s(o, "id") + ">" + s(me, "id");
        boolean add = st.praises.add(key);
        if (!add) st.praises.remove(key);
        o.addProperty(count, Math.max(0, i(o, count) + (add ? 1 : -1)));
        return new HzyServer.Reply(1, add ? "点赞成功" : "已取消点赞", null);
    }

    static JsonObject likers(Store st, HzyServer.Req r, String kind, JsonObject o) {
        String prefix = kind + ":" + s(o, "id") + ">";
        List<JsonElement> l = new ArrayList<>();
        for (String p : st.praises) {
            if (!p.startsWith(prefix)) continue;
            JsonObject u = st.user(p.substring(prefix.length()));
            JsonObject z = new JsonObject();
            z.add("userId", u.get("id"));
            z.add("name", u.get("name"));
            z.add("avatar", u.get("avatar"));
            l.add(z);
        }
        return HzyServer.page(l, r, 12, "list");
    }

    static JsonObject comments(Store st, HzyServer.Req r, String kind, JsonObject o) {
        List<JsonElement> l = new ArrayList<>();
        for (int k = st.comments.size() - 1; k >= 0; k--) {
            JsonObject c = st.comments.get(k);
            if (!s(c, "kind").equals(kind) || !s(c, "targetId").equals(s(o, "id"))) continue;
            JsonObject b = c.deepCopy();
            JsonObject u = st.user(s(c, "userId"));
            b.add("name", u.get("name"));
            b.add("avatar", u.get("avatar"));
            b.add("phone", u.get("account"));
            b.add("account", u.get("account"));
            b.add("role", u.get("role"));
            b.add(kind.equals("works") ? "works_id" : kind + "_id", o.get("id"));
            l.add(b);
        }
        return HzyServer.page(l, r, 10, "list");
    }

    static HzyServer.Reply comment(Store st, HzyServer.Req r, String kind, JsonObject o) {
        JsonObject me = r.user();
        String text = r.str("comment_content").trim();
        if (text.isEmpty()) throw new HzyServer.Fail("请输入评论内容");
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(st.nextId()));
        c.addProperty("kind", kind);
        c.add("targetId", o.get("id"));
        c.add("userId", me.get("id"));
        c.addProperty("comment_content", text);
        c.addProperty("create_date", String.valueOf(System.currentTimeMillis()));
        st.comments.add(c);
        o.addProperty("comment_num", i(o, "comment_num") + 1);
        return new HzyServer.Reply(1, "评论成功", null);
    }

    /** 粉丝（fans true）或关注的人；pageTotal 给条数（客户端按条数除以 pageSize） */
    static JsonObject fans(Store st, HzyServer.Req r, boolean fans) {
        JsonObject me = r.optUser();
        JsonObject who = r.userOf("userId");
        if (who == null) throw new HzyServer.Fail(HzyServer.RET_LOGIN_EXPIRED, "登录已失效，请重新登录");
        String id = s(who, "id");
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject u : st.list("users")) {
            String other = s(u, "id");
            if (!st.follows.contains(fans ? other + ">" + id : id + ">" + other)) continue;
            JsonObject d = designer(st, u, me);
            d.remove("isfollow");
            d.addProperty("isFollow", st.isFollowing(me, other));
            d.add("phone", u.get("account"));
            l.add(d);
        }
        JsonObject o = HzyServer.page(l, r, 10, "list");
        o.add("pageTotal", o.get("total"));
        return o;
    }
}

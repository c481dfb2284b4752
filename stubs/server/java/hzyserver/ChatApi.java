package hzyserver;

import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;

import static hzyserver.Store.s;

/** 融云聊天：为登录用户发放聊天 token（每个用户一个，之后再取仍是同一个） */
public class ChatApi {

    /** userId -> chat token */
    private static final Map<String, String> CHAT_TOKENS = new ConcurrentHashMap<>();

    static void register(HzyServer srv) {
        srv.on("getToken", r -> {
            JsonObject u = r.user();
            // 只发给自己：userId 要与登录用户一致
            if (!s(u, "id").equals(r.str("userId"))) throw new HzyServer.Fail("用户不匹配");
            JsonObject o = new JsonObject();
            // Made up here as random hex; real RongCloud tokens come from RongCloud's server API.
            o.addProperty("token", CHAT_TOKENS.computeIfAbsent(s(u, "id"),
                    id -> UUID.randomUUID().toString().replace("-", "")));
            return o;
        });
    }

    /** 发给该用户的聊天 token，未发过为 null */
    public static String tokenOf(String userId) {
        return CHAT_TOKENS.get(userId);
    }
}

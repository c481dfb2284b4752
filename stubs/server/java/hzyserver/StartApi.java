package hzyserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static hzyserver.Store.s;

/** 启动与首页外壳：网页（关于我们），广告链接的完整地址 */
class StartApi {

    static void register(HzyServer srv) {
        try (Reader r = new InputStreamReader(StartApi.class.getResourceAsStream("start.json"), StandardCharsets.UTF_8)) {
            JsonObject pages = new JsonParser().parse(r).getAsJsonObject().getAsJsonObject("pages");
            for (Map.Entry<String, com.google.gson.JsonElement> e : pages.entrySet()) {
                String html = e.getValue().getAsString();
                srv.onPage(e.getKey(), (rest, query) -> html);
            }
        } catch (Exception e) {
            throw new IllegalStateException("hzyserver: start.json not on the class path", e);
        }
    }

    /** An advert as the app reads it: a "link" advert whose advSrc is a path of this server gets the full address. */
    static JsonObject advert(JsonObject a) {
        if (!"link".equals(s(a, "advType")) || s(a, "advSrc").matches("^[a-z]+://.*")) return a;
        JsonObject o = a.deepCopy();
        o.addProperty("advSrc", System.getProperty("hzy.host") + "/" + s(a, "advSrc"));
        return o;
    }
}

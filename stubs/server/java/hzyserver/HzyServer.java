package hzyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server: JDK http server on 127.0.0.1, state in {@link Store}.
 * Handlers are registered under the names of the app's URL constants (Contants / ConInterface);
 * their paths are read from those classes by reflection at start.
 */
public class HzyServer {

    /** ret of the failure the app's ArequestCallBack reads as "login expired". */
    public static final int RET_LOGIN_EXPIRED = -1;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An HTML page the app opens in a WebView: (path after the prefix, query fields) -> HTML. */
    public interface PageHandler {
        String page(String rest, JsonObject query) throws Exception;
    }

    /** A failure reply: {ret:0 (or the given ret), msg, data:null}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ret;

        public Fail(String msg) {
            this(0, msg);
        }

        public Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** A whole reply, for handlers that set msg or extra top-level members. */
    public static class Reply {
        final JsonObject o = new JsonObject();

        public Reply(int ret, String msg, Object data) {
            o.addProperty("ret", ret);
            o.addProperty("msg", msg);
            o.add("data", GSON.toJsonTree(data));
        }

        public Reply with(String key, Object value) {
            o.add(key, GSON.toJsonTree(value));
            return this;
        }
    }

    /** An uploaded file, kept in memory and served back under its path. */
    public static class Upload {
        public String field, fileName, path;
        public byte[] bytes;
    }

    /** One request: JSON body (plus query / form fields), token header, uploads. */
    public static class Req {
        public final String name;
        public final JsonObject body;
        public final String token;
        public final Map<String, List<Upload>> files = new LinkedHashMap<>();
        public final Store store;
        /** the request's headers (e.g. "versionCode", which the app's Ahttp sends) */
        public com.sun.net.httpserver.Headers headers = new com.sun.net.httpserver.Headers();

        Req(String name, JsonObject body, String token, Store store) {
            this.name = name;
            this.body = body;
            this.token = token;
            this.store = store;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the "token" header; without a valid one, fails with ret {@link #RET_LOGIN_EXPIRED}. */
        public JsonObject user() {
            JsonObject u = optUser();
            if (u == null) throw new Fail(RET_LOGIN_EXPIRED, "登录已失效，请重新登录");
            return u;
        }

        public JsonObject optUser() {
            return store.userByToken(token);
        }

        /** User named by the body key (e.g. "userId"), else the token's user, else null. */
        public JsonObject userOf(String key) {
            JsonObject u = store.user(str(key));
            return u != null ? u : optUser();
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> routes = new HashMap<>();
    private final Map<String, PageHandler> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;
    private static HzyServer shared;

    /** The one server of this JVM (tests and the start), started on first use. */
    public static synchronized HzyServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    /** Starts on the port of the "hzy.host" property when that is a free local port, else on a free port, and sets the property. */
    public static HzyServer start() throws IOException {
        HzyServer s = new HzyServer();
        AccountApi.register(s);
        MallApi.register(s);
        HomeApi.register(s);
        CouponApi.register(s);
        OrderApi.register(s);
        DesignApi.register(s);
        ChatApi.register(s);
        StartApi.register(s);
        GoodsApi.register(s);
        CustomApi.register(s);
        s.http = bind(s.previousPort());
        System.setProperty("hzy.host", s.url());
        s.mapRoutes();
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String name, Handler h) {
        handlers.put(name, h);
    }

    /** Serves HTML pages under a path prefix (e.g. "webapp/ecard/goods/"), as the app's web pages. */
    public void onPage(String prefix, PageHandler h) {
        pages.put("/" + prefix, h);
    }

    /** A handler on a path of its own, for callers that are not the app (e.g. a payment notify). */
    public void onPath(String path, String name, Handler h) {
        routes.put(path, name);
        handlers.put(name, h);
    }

    private int previousPort() {
        String h = System.getProperty("hzy.host", "");
        try {
            URI u = URI.create(h);
            return "127.0.0.1".equals(u.getHost()) ? u.getPort() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static HttpServer bind(int port) throws IOException {
        if (port > 0) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                // taken: fall back to a free port
            }
        }
        return HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    /** URL path -> constant name, from every static String of Contants / ConInterface that starts with HOST. */
    private void mapRoutes() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> contants = load("com.lorrenia.hzy.utils.Contants", cl);
            String host = (String) contants.getField("HOST").get(null);
            if (!host.startsWith(url())) {
                System.err.println("hzyserver: Contants.HOST is " + host + " but the server is at " + url());
            }
            for (Class<?> c : new Class<?>[]{contants, load("com.lorrenia.hzy.utils.ConInterface", cl)}) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
                    f.setAccessible(true);
                    String v = (String) f.get(null);
                    if (v == null || !v.startsWith(host) || v.length() == host.length()) continue;
                    String path = URI.create(v).getPath();
                    routes.put(path.startsWith("/") ? path : "/" + path, f.getName());
                }
            }
        } catch (ReflectiveOperationException e) {
            System.err.println("hzyserver: no app URL constants: " + e);
        }
        for (String name : handlers.keySet()) {
            if (!routes.containsValue(name)) System.err.println("hzyserver: no URL constant " + name);
        }
    }

    private static Class<?> load(String name, ClassLoader cl) throws ClassNotFoundException {
        try {
            return Class.forName(name, true, cl);
        } catch (ClassNotFoundException | RuntimeException e) {
            return Class.forName(name, true, HzyServer.class.getClassLoader());
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = routes.get(path);
            if (name == null && "GET".equals(ex.getRequestMethod())
                    && (path.startsWith("/upload/") || path.matches(".*\\.(jpe?g|png|gif|webp|bmp)"))) {
                sendFile(ex, path.substring(1));
                return;
            }
            for (Map.Entry<String, PageHandler> p : pages.entrySet()) {
                if (name == null && path.startsWith(p.getKey())) {
                    sendPage(ex, p.getValue(), path.substring(p.getKey().length()));
                    return;
                }
            }
            Handler h = name == null ? null : handlers.get(name);
            Reply out;
            if (h == null) {
                System.err.println("hzyserver: unknown " + ex.getRequestMethod() + " " + path + (name == null ? "" : " (" + name + ")"));
                out = new Reply(0, "unknown", null);
            } else {
                Req r = null;
                try {
                    r = parse(ex, name);
                } catch (RuntimeException e) {
                    System.err.println("hzyserver: bad request to " + name + ": " + e);
                }
                out = r == null ? new Reply(0, "请求格式错误", null) : call(h, r);
            }
            byte[] b = GSON.toJson(out.o).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void sendPage(HttpExchange ex, PageHandler h, String rest) throws IOException {
        JsonObject query = new JsonObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, query);
        String html;
        try {
            synchronized (store) {
                html = h.page(rest, query);
            }
        } catch (Exception e) {
            html = "<html><body><p>" + e.getMessage() + "</p></body></html>";
        }
        byte[] b = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private Reply call(Handler h, Req r) {
        try {
            Object data;
            synchronized (store) {
                data = h.handle(r);
            }
            return data instanceof Reply ? (Reply) data : new Reply(1, "操作成功", data);
        } catch (Fail f) {
            return new Reply(f.ret, f.getMessage(), JsonNull.INSTANCE);
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(0, "服务器错误: " + e, JsonNull.INSTANCE);
        }
    }

    // ---- request parsing ----

    private Req parse(HttpExchange ex, String name) throws IOException {
        JsonObject body = new JsonObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, body);
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Req r = new Req(name, body, ex.getRequestHeaders().getFirst("token"), store);
        r.headers = ex.getRequestHeaders();
        if (type.startsWith("multipart/")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
        } else {
            String s = new String(raw, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) json(s, body);
            else if (!s.isEmpty()) form(s, body);
        }
        return r;
    }

    private static void json(String s, JsonObject into) {
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(s).getAsJsonObject().entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    private static void form(String s, JsonObject into) throws IOException {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.addProperty(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: field "data" holds the JSON body, other text fields join the body, files are kept. */
    private void multipart(byte[] raw, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int next = indexOf(raw, sep, start);
            if (next < 0) break;
            int head = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(raw, start, head - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, head + 4, next - 2);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.field = name;
                u.fileName = fileName;
                u.bytes = content;
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                u.path = "upload/" + store.nextId() + ext;
                images.put(u.path, content);
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(u);
            } else {
                String v = new String(content, StandardCharsets.UTF_8);
                if ("data".equals(name) && v.trim().startsWith("{")) json(v, r.body);
                else r.body.addProperty(name, v);
            }
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- files: uploads, and a generated picture for any other path ----

    private void sendFile(HttpExchange ex, String path) throws IOException {
        byte[] b = images.get(path);
        if (b == null) {
            b = picture(path);
            images.put(path, b);
        }
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** A small PNG whose colour comes from the path. */
    static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int c = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.95f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c : c & 0xe0e0e0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- paging ----

    /** {page, pageSize, pageTotal, total, <listKey>[]} of one page (page counts from 1; pageTotal at least 1). */
    public static JsonObject page(List<? extends JsonElement> all, int page, int size, String listKey) {
        if (page < 1) page = 1;
        if (size < 1) size = 10;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pageSize", size);
        o.addProperty("pageTotal", Math.max(1, (all.size() + size - 1) / size));
        o.addProperty("total", all.size());
        o.add(listKey, items);
        return o;
    }

    public static JsonObject page(List<? extends JsonElement> all, Req r, int size, String listKey) {
        return page(all, r.num("page", r.num("pageNo", 1)), r.num("pageSize", size), listKey);
    }
}

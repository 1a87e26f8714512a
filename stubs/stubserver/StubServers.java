package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-ins for two outside servers on 127.0.0.1, started by the tests and the start command,
 * which point the settings m4399ad.server and realname.server at them.
 * <p>
 * The ad server (/ad/) answers a material request (POST of the units) with the materials of
 * stubs/stubserver/inventory.json, its files and tracking urls pointing at itself, or code 103
 * when it has none; GET prototypes?unitId= lists the prototypes registered for a unit; files/
 * serves the files (HEAD, Range) and go/ redirects to them; track/ counts what it receives.
 * <p>
 * The real-name server (/realname/online_time) adds up each uid's reported seconds for the day
 * and answers type "record_online_time" with the server time and the day's online time, or code 1
 * for a report without uid.
 */
public class StubServers {
    private static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/stubserver"));
    private static HttpServer server;
    private static String base;
    /** Tracking requests by path (GET or POST), and the last body posted to each. */
    public static final Map<String, Integer> tracked = new ConcurrentHashMap<>();
    public static final Map<String, String> trackedBodies = new ConcurrentHashMap<>();
    /** Requests by path, and material requests by their units (/ad/units/a,b), to tell what reached the server. */
    public static final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private static final Map<String, Long> onlineSeconds = new ConcurrentHashMap<>();

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServers::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("m4399ad.server", base + "/ad/");
        System.setProperty("realname.server", base + "/realname/online_time");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.merge(path, 1, Integer::sum);
        try {
            if (path.equals("/ad/")) {
                answer(ex, materials(new JSONObject(body)));
            } else if (path.equals("/ad/prototypes")) {
                String unitId = URLDecoder.decode(ex.getRequestURI().getRawQuery().replaceFirst("^unitId=", ""), "UTF-8");
                JSONArray prototypes = inventory().getJSONObject("prototypes").optJSONArray(unitId);
                answer(ex, new JSONObject().put("code", 200).put("data", prototypes != null ? prototypes : new JSONArray()));
            } else if (path.startsWith("/ad/go/")) {
                ex.getResponseHeaders().set("Location", base + "/ad/files/" + path.substring(7));
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/ad/files/")) {
                file(ex, new File(DIR, path.substring(10)));
            } else if (path.startsWith("/ad/track/")) {
                tracked.merge(path, 1, Integer::sum);
                trackedBodies.put(path, body);
                answer(ex, new JSONObject().put("code", 200).put("message", "ok"));
            } else if (path.equals("/realname/online_time")) {
                answer(ex, onlineTime(new JSONObject(body)));
            } else {
                fail(ex, 404);
            }
        } catch (Exception e) {
            fail(ex, 500);
        } finally {
            ex.close();
        }
    }

    private static JSONObject inventory() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DIR, "inventory.json").toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject materials(JSONObject request) throws Exception {
        JSONObject units = inventory().getJSONObject("units");
        JSONArray data = new JSONArray();
        JSONArray requested = request.getJSONArray("units");
        StringBuilder batch = new StringBuilder("/ad/units/");
        for (int i = 0; i < requested.length(); i++) {
            String unitId = requested.getJSONObject(i).getString("unitId");
            batch.append(i > 0 ? "," : "").append(unitId);
            JSONObject material = units.optJSONObject(unitId);
            if (material == null) {
                continue;
            }
            material.put("adpKey", unitId);
            JSONObject video = material.getJSONObject("video");
            video.put("url", base + "/ad/files/" + video.remove("file"));
            JSONObject app = material.getJSONObject("app");
            app.put("icon", base + "/ad/files/" + app.get("icon"));
            app.put("url", base + "/ad/go/" + app.remove("file"));
            JSONObject tracking = new JSONObject();
            for (String event : new String[]{"show", "click", "complete", "close", "21", "22", "23"}) {
                tracking.put(event, new JSONArray().put(base + "/ad/track/" + unitId + "/" + event));
            }
            data.put(material.put("tracking", tracking));
        }
        requests.merge(batch.toString(), 1, Integer::sum);
        if (data.length() == 0) {
            return new JSONObject().put("code", 103).put("message", "no ad");
        }
        return new JSONObject().put("code", 200).put("message", "ok").put("data", data);
    }

    private static void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            fail(ex, 404);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        ex.getResponseHeaders().set("Content-Length", String.valueOf(length - from));
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            byte[] bytes = new byte[(int) (length - from)];
            in.seek(from);
            in.readFully(bytes);
            out.write(bytes);
        }
    }

    private static JSONObject onlineTime(JSONObject report) throws Exception {
        String uid = report.optString("uid");
        if (uid.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "uid 为空");
        }
        long total = onlineSeconds.merge(uid + "/" + LocalDate.now(), report.optLong("seconds"), Long::sum);
        String data = new JSONObject().put("time", System.currentTimeMillis()).put("onlineTime", total).toString();
        return new JSONObject().put("code", 0).put("msg", "ok").put("type", "record_online_time").put("data", data);
    }

    private static void fail(HttpExchange ex, int status) throws IOException {
        ex.sendResponseHeaders(status, 2);
        ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, JSONObject json) throws Exception {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}

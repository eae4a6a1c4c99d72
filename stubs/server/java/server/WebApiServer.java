// Stands in for the app's web API server: the endpoints under /api/ that app.intent.WebApi calls,
// plus the images, pages and skin zips its answers point to. Loopback only, JDK HTTP server.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()}: binds 127.0.0.1 on a free port and sets the system property
 * {@code webapi.base} to {@code http://127.0.0.1:PORT/api/}. {@link #stop()} closes the port but
 * leaves {@code webapi.base} pointing at it, so later requests fail as with an unreachable server.
 * Each start begins from the data folder (system property {@code server.data}, else
 * {@code stubs/server/data}); what the requests change is kept in memory only.
 */
public class WebApiServer {
    static final ObjectMapper JSON = new ObjectMapper();

    final File dataDir;
    final Accounts accounts;
    final Shop shop;
    final Places places;
    final Directions directions;
    /** data/config.json with {files} and {api} expanded. */
    final JsonNode config;

    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    private String filesUrl;
    private String downloadUrl;

    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private final Map<String, Deque<Object[]>> failures = new HashMap<>();

    public static WebApiServer start() {
        String data = System.getProperty("server.data", "stubs/server/data");
        WebApiServer server = new WebApiServer(new File(data));
        System.setProperty("webapi.base", server.baseUrl());
        return server;
    }

    WebApiServer(File dataDir) {
        this.dataDir = dataDir.getAbsoluteFile();
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the loopback port", e);
        }
        String root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        baseUrl = root + "api/";
        filesUrl = root + "files/";
        downloadUrl = root + "dl/";
        config = readData("config.json");
        accounts = new Accounts(this);
        shop = new Shop(this);
        places = new Places(this);
        directions = new Directions(this);
        http.createContext("/api/", this::handleApi);
        http.createContext("/files/", exchange -> serveFile(exchange, "/files/"));
        http.createContext("/dl/", shop::serveZip);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "WebApiServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:PORT/api/ */
    public String baseUrl() {
        return baseUrl;
    }

    /** http://127.0.0.1:PORT/files/ : data/files, where images and pages live. */
    public String filesUrl() {
        return filesUrl;
    }

    String downloadUrl() {
        return downloadUrl;
    }

    //---------------------------------------------------------------------
    // Inspection for tests

    /** Parameters of the last request to an endpoint (e.g. "account/user_regist.php"), or null. */
    public synchronized Map<String, String> lastRequest(String endpoint) {
        List<Map<String, String>> list = requests.get(endpoint);
        return (list == null || list.isEmpty()) ? null : list.get(list.size() - 1);
    }

    /** Parameters of every request to an endpoint, oldest first. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        List<Map<String, String>> list = requests.get(endpoint);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** The registered users, by user id. */
    public Map<Integer, Accounts.User> users() {
        return accounts.users();
    }

    public Accounts.User user(int uid) {
        return accounts.find(uid);
    }

    /** Use logs recorded by use_log_register_android.php: uid, pid, contract_pid. */
    public List<Map<String, String>> useLogs() {
        return shop.useLogs();
    }

    /**
     * The next request to the endpoint gets this header result and error_str instead of its answer.
     * place.php and gmapi/direction.php have no header: they answer HTTP 500 instead.
     */
    public synchronized void failNext(String endpoint, int result, String errorStr) {
        failures.computeIfAbsent(endpoint, k -> new ArrayDeque<>()).add(new Object[]{result, errorStr});
    }

    /** Place searches answered before place.php says OVER_QUERY_LIMIT (config place_query_limit). */
    public void setPlaceQueryLimit(int limit) {
        places.setQueryLimit(limit);
    }

    /** The place-search flags user_menu2.php answers (config is_web_placeapi, is_sdk_placeapi_autocomplete_use). */
    public void setPlaceSearchFlags(int webPlaceApi, int sdkAutocompleteUse) {
        ((ObjectNode) config).put("is_web_placeapi", webPlaceApi).put("is_sdk_placeapi_autocomplete_use", sdkAutocompleteUse);
    }

    /** The newest app version user_menu2.php names (config latest_ver_name_android). */
    public void setLatestVersion(String versionName) {
        ((ObjectNode) config).put("latest_ver_name_android", versionName);
    }

    //---------------------------------------------------------------------
    // Dispatch

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            Object[] failure;
            synchronized (this) {
                requests.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(params);
                Deque<Object[]> queue = failures.get(endpoint);
                failure = (queue == null) ? null : queue.poll();
            }
            if (failure != null) {
                if (endpoint.startsWith("place/") || endpoint.startsWith("gmapi/")) {
                    send(exchange, 500, "text/plain", ((String) failure[1]).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, envelope((Integer) failure[0], (String) failure[1]));
                }
                return;
            }
            JsonNode answer;
            switch (endpoint) {
                case "account/user_regist.php": answer = accounts.regist(params); break;
                case "account/user_check.php": answer = accounts.check(params); break;
                case "account/user_reg_push_code.php": answer = accounts.registPushCode(params); break;
                case "account/user_menu2.php": answer = accounts.menu(params); break;
                case "place/place.php": answer = places.search(params); break;
                case "gmapi/direction.php": answer = directions.route(params); break;
                case "shop/catalog_android.php": answer = shop.catalog(params); break;
                case "shop/dlkey_android2.php": answer = shop.downloadKey(params); break;
                case "sbsc/use_log_register_android.php": answer = shop.useLog(params); break;
                case "mileage/mileage_android.php":
                    serveFile(exchange, "mileage/mileage_android.html");
                    return;
                default:
                    send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            sendJson(exchange, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"header":{...},"data":{}}: the common envelope; result 0 answers carry data in their callers. */
    static ObjectNode envelope(int result, String errorStr) {
        ObjectNode root = JSON.createObjectNode();
        ObjectNode header = root.putObject("header");
        header.put("api_id", 0);
        header.put("result", result);
        header.put("update", 0);
        header.put("error_str", errorStr);
        root.putObject("data");
        return root;
    }

    /** A result-0 envelope whose data.data_list is returned for filling. */
    static ObjectNode okWithDataList(ObjectNode root) {
        return ((ObjectNode) root.get("data")).putObject("data_list");
    }

    static Map<String, String> parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return into;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    //---------------------------------------------------------------------
    // Data and files

    /** Reads data/<name> as JSON, with {files}, {api} and {dl} replaced by this server's URLs. */
    JsonNode readData(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
            text = text.replace("{files}", filesUrl).replace("{api}", baseUrl).replace("{dl}", downloadUrl);
            return JSON.readTree(text);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data " + name, e);
        }
    }

    private void serveFile(HttpExchange exchange, String prefixOrName) throws IOException {
        String relative = prefixOrName.startsWith("/")
                ? exchange.getRequestURI().getPath().substring(prefixOrName.length()) : prefixOrName;
        File base = new File(dataDir, "files").getCanonicalFile();
        File file = new File(base, relative).getCanonicalFile();
        synchronized (this) {
            String key = prefixOrName.startsWith("/") ? prefixOrName.substring(1) + relative : relative;
            requests.computeIfAbsent(key, k -> new ArrayList<>()).add(parseForm(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<>()));
        }
        if (!file.toPath().startsWith(base.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        byte[] body = Files.readAllBytes(file.toPath());
        if (name.endsWith(".html")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{files}", filesUrl).replace("{api}", baseUrl)
                    .getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, body);
    }

    static void sendJson(HttpExchange exchange, JsonNode answer) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(answer));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

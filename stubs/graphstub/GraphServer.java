/*
 * Stand-in for Facebook's Graph API server, on the JDK's HTTP server. It serves one user's data
 * from a JSON file: {"objects": {id: object, "me": ...}, "edges": {path: [rows]}}. In that file
 * "${base}" stands for this server's own URL, and <base>/files/<name> serves the file <name>
 * from the data file's folder. GET /oauth/access_token issues a token for the user; every other
 * Graph request must carry an issued access_token. Edges answer a page of rows with cursor paging
 * ("limit", default 25, and "after"); objects and rows keep only the asked "fields" and "id".
 */
package graphstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issued tokens live only in memory until the server stops and never expire, unlike Graph's
 * tokens, which expire; a token from one sign-in is accepted for every path the data file serves.
 */
public class GraphServer {
    private final HttpServer server;
    private final File folder;
    private final JSONObject objects;
    private final JSONObject edges;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final AtomicInteger requests = new AtomicInteger();

    public GraphServer(File dataFile, int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        folder = dataFile.getAbsoluteFile().getParentFile();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(text.replace("${base}", url()));
        objects = data.getJSONObject("objects");
        edges = data.getJSONObject("edges");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException | RuntimeException e) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** How many Graph requests have arrived, sign-ins included and files left out. */
    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("files/")) {
            File file = new File(folder, path.substring("files/".length()));
            if (!file.getParentFile().equals(folder) || !file.isFile()) {
                send(exchange, 404, error("No such file: " + path, 100));
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
            return;
        }
        requests.incrementAndGet();
        // Unlike Graph, which hands out a token only in exchange for app credentials or an
        // authorization code, this issues a fresh token to any caller and reads no parameters.
        if (path.equals("oauth/access_token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, new JSONObject().put("access_token", token)
                    .put("token_type", "bearer").put("user_id", objects.getJSONObject("me").getString("id")));
        } else if (!tokens.contains(query.get("access_token"))) {
            send(exchange, 400, error("Invalid OAuth access token.", 190));
        } else if (edges.has(path)) {
            send(exchange, 200, page(path, edges.getJSONArray(path), query));
        } else if (objects.has(path)) {
            send(exchange, 200, pick(objects.getJSONObject(path), query.get("fields")));
        } else {
            send(exchange, 400, error("Unknown path components: /" + path, 2500));
        }
    }

    private JSONObject page(String path, JSONArray rows, Map<String, String> query) throws JSONException {
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 25;
        // The "after" cursor here is a plain row index, such as "25" after a first page of 25
        // rows, whereas Graph's cursors are opaque strings that a client cannot compute.
        int start = query.containsKey("after") ? Integer.parseInt(query.get("after")) : 0;
        int end = Math.min(start + limit, rows.length());
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            data.put(pick(rows.getJSONObject(i), query.get("fields")));
        }
        JSONObject answer = new JSONObject().put("data", data);
        if (data.length() > 0) {
            query.put("after", String.valueOf(end));
            StringBuilder next = new StringBuilder(url()).append('/').append(path).append('?');
            for (Map.Entry<String, String> entry : query.entrySet()) {
                next.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            answer.put("paging", new JSONObject()
                    .put("cursors", new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end)))
                    .put("next", next.substring(0, next.length() - 1)));
        }
        return answer;
    }

    /** The object with only the asked top-level fields and its id; "picture{url}" asks for picture. */
    private static JSONObject pick(JSONObject object, String fields) throws JSONException {
        if (fields == null) {
            return object;
        }
        JSONObject picked = new JSONObject();
        // Graph would return only the subfields named inside the braces, while here the braces are
        // stripped and the whole top-level value is kept.
        for (String field : (fields.replaceAll("\\{[^}]*\\}", "") + ",id").split(",")) {
            String name = field.trim();
            if (object.has(name)) {
                picked.put(name, object.get(name));
            }
        }
        return picked;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JSONObject error(String message, int code) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message)
                .put("type", "OAuthException").put("code", code));
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

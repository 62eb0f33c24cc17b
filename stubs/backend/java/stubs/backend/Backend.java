// Stands in for the app's backend API server (the host AppBuildConfig.API_BASE_URL pointed at):
// one local HTTP server with in-memory state that answers every path the app calls, wrapped in
// the envelope {"code":0,"message":"ok","data":...}, or {"code":<non-zero>,"message":"..."} on
// failure, always with HTTP 200. Start it with start(port).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    /** A refused request: its code and description go into the error envelope. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as the handlers see it. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        final String token;
        /** "http://host:port/" as the client reached this server; URLs handed out start with it. */
        final String base;

        Request(String method, String path, Map<String, String> query, byte[] body, String token, String base) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
            this.base = base;
        }

        /** The body as a JSON object; an empty body reads as {}. */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            try {
                JsonElement element = JsonParser.parseString(text);
                if (!element.isJsonObject()) {
                    throw new ApiError(400, "request body is not a JSON object");
                }
                return element.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new ApiError(400, "request body is not JSON");
            }
        }
    }

    /** A non-envelope answer, such as a stored file or a page. */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<Backend> RUNNING = new ArrayList<>();

    final Accounts accounts = new Accounts();
    final EquipmentStore equipment = new EquipmentStore();
    final FileStore files = new FileStore();
    final WeatherService weather;
    final LutStore luts;
    final Orders orders;

    private Backend(Path dataDir) {
        weather = new WeatherService(dataDir.resolve("weather.csv"));
        luts = new LutStore(dataDir.resolve("luts.csv"));
        orders = new Orders(luts);
    }

    /**
     * Starts a fresh backend with empty state on 127.0.0.1; port 0 takes any free port (see
     * getAddress().getPort() of the result).
     */
    public static HttpServer start(int port) throws IOException {
        Backend backend = new Backend(dataDir());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        synchronized (RUNNING) {
            RUNNING.add(backend);
        }
        System.out.println("[backend] listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** The rows of a data file, split at commas; blank lines, # comments and the header are left out. */
    static List<String[]> csvRows(Path csv) {
        List<String[]> rows = new ArrayList<>();
        try {
            boolean header = true;
            for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                if (header) {
                    header = false;
                    continue;
                }
                rows.add(line.split(",", -1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /**
     * Test hook: the verification code last sent to this phone by any running backend (newest
     * first), or null. It is the code the SMS gateway would have delivered.
     */
    public static String lastCode(String phone) {
        synchronized (RUNNING) {
            for (int i = RUNNING.size() - 1; i >= 0; i--) {
                String code = RUNNING.get(i).accounts.lastCode(phone);
                if (code != null) {
                    return code;
                }
            }
        }
        return null;
    }

    /**
     * Test hook standing in for the payment channel's confirmation: marks the order paid. Returns
     * false when no running backend knows the order. Nothing reachable over HTTP does this.
     */
    public static boolean markPaid(String orderId) {
        synchronized (RUNNING) {
            for (int i = RUNNING.size() - 1; i >= 0; i--) {
                if (RUNNING.get(i).orders.markPaid(orderId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** stubs/backend/data, in this folder or one above it. */
    private static Path dataDir() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs/backend/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/backend/data not found");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            Request request = new Request(
                    exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath().replaceAll("^/+", ""),
                    parseQuery(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestBody().readAllBytes(),
                    exchange.getRequestHeaders().getFirst("Access-Token"),
                    "http://" + host + "/");
            Object result;
            try {
                Object data = route(request);
                result = data instanceof Raw ? data : ok((JsonElement) data);
            } catch (ApiError e) {
                result = error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                result = error(500, "server error: " + e);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(exchange, raw.status, raw.contentType, raw.bytes);
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson((JsonObject) result).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private Object route(Request r) {
        String route = r.method + " " + r.path;
        switch (route) {
            // accounts
            case "POST v1/user/getCode":
                return accounts.sendCode(r.json());
            case "POST v1/user/signUp":
                return accounts.signUp(r.json());
            case "POST v1/user/signIn":
                return accounts.signIn(r.json());
            case "POST v1/user/resetPassword":
                return accounts.resetPassword(r.json());
            case "GET v1/user/info":
                return accounts.info(accounts.requireUser(r.token));
            case "POST v1/user/update":
                return accounts.update(accounts.requireUser(r.token), r.json());
            case "POST v1/user/bindMail":
                return accounts.bindMail(accounts.requireUser(r.token), r.json());
            // equipment
            case "GET v1/equipment/list":
                return equipment.list(accounts.requireUser(r.token).uid);
            case "POST v1/equipment/add":
                return equipment.add(accounts.requireUser(r.token).uid, r.json());
            case "POST v1/equipment/edit":
                return equipment.edit(accounts.requireUser(r.token).uid, r.json());
            case "POST v1/equipment/delete":
                return equipment.delete(accounts.requireUser(r.token).uid, r.json());
            // files
            case "POST v1/file/upload":
                accounts.requireUser(r.token);
                return files.put(r.query.get("folder"), r.query.get("name"), r.body, r.base);
            // weather
            case "POST v1/weather/home":
                return weather.home(r.json(), r.base);
            // LUTs and payment
            case "POST v1/items/luts/list": {
                Accounts.User user = accounts.userOrNull(r.token);
                return luts.list(r.json(), r.base, user == null ? null : orders.paidSkus(user.uid));
            }
            case "POST v1/items/luts/permission":
                return orders.permission(accounts.requireUser(r.token).uid);
            case "POST v1/payment/createOrder":
                return orders.create(accounts.requireUser(r.token).uid, r.json(), r.base);
            // test hook readable over HTTP, for a backend started in another process
            case "GET test/code": {
                JsonObject data = new JsonObject();
                data.addProperty("code", accounts.lastCode(r.query.getOrDefault("phone", "")));
                return data;
            }
            default:
                break;
        }
        if (r.method.equals("GET") && r.path.startsWith("files/")) {
            return files.get(r.path.substring("files/".length()));
        }
        if (r.method.equals("GET") && r.path.startsWith("static/weather/") && r.path.endsWith(".png")) {
            return weather.icon(r.path.substring("static/weather/".length(), r.path.length() - 4));
        }
        if (r.method.equals("GET") && r.path.startsWith("static/lut/")) {
            return luts.file(r.path.substring("static/lut/".length()));
        }
        if (r.method.equals("GET") && r.path.startsWith("pay/")) {
            return orders.payPage(r.path.substring("pay/".length()));
        }
        return new Raw(404, "application/json; charset=utf-8",
                GSON.toJson(error(404, "no such path: " + r.method + " /" + r.path)).getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("message", "ok");
        envelope.add("data", data);
        return envelope;
    }

    static JsonObject error(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return envelope;
    }

    /** A required non-empty string member of a request body. */
    static String required(JsonObject body, String name) {
        String value = optional(body, name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, name + " is empty");
        }
        return value.trim();
    }

    /** A string member of a request body, or null when absent or null. */
    static String optional(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            throw new ApiError(400, name + " is not a string");
        }
        return value.getAsString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) {
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

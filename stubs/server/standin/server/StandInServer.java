/*
 * STAND-IN SERVER for local runs and tests: a small replacement for the app's web server, the
 * search server and the weather server, written for this project with the JDK's HttpServer. It
 * keeps all state (users, tokens, preferences, weight/meal/photo entries, completed workouts,
 * schedules, interactions, meal settings, rewards, subscriptions) in memory, computes My Day, My
 * Journey, history, search and the routine-group list from that state and from data.json, answers
 * weather from a small table of places, and serves generated placeholder media for any other GET.
 *
 * Paths: /mobile_client/v1/... (API), /search/... (search), /weather/ (weather), anything else =
 * media. The app reaches it when the Java system property galloway.server.url is set to
 * http://127.0.0.1:PORT/ (see UltralitefootAPIService).
 *
 * Start: java -cp <test class path> standin.server.StandInServer [port] [data.json]
 * (port defaults to 8089; data file defaults to the system property standin.server.data or
 * stubs/server/data.json under the working directory).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DATA_PROPERTY = "standin.server.data";
    public static final String API_PREFIX = "/mobile_client/v1/";
    public static final String SEARCH_PREFIX = "/search/";
    public static final String WEATHER_PREFIX = "/weather/";

    private static HttpServer server;
    private static ServerState state;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (args.length > 1) {
            System.setProperty(DATA_PROPERTY, args[1]);
        }
        int bound = start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + bound + "/");
    }

    /**
     * Starts on 127.0.0.1 with fresh state; port 0 picks a free port. Returns the bound port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        state = new ServerState(loadData());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static ServerState getState() {
        return state;
    }

    private static JsonObject loadData() throws IOException {
        String location = System.getProperty(DATA_PROPERTY);
        Path path = Paths.get(location != null ? location : "stubs/server/data.json");
        if (!Files.exists(path)) {
            throw new IOException("Stand-in server data file not found: " + path.toAbsolutePath());
        }
        return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * One incoming call: method, path below its prefix, query and form parameters, body.
     */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        public final String baseUrl;

        Call(String method, String path, byte[] body, String baseUrl) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.baseUrl = baseUrl;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The JSON body, or an empty object when there is none.
         */
        public JsonObject json() {
            String text = bodyText().trim();
            if (text.startsWith("{")) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
            return new JsonObject();
        }
    }

    /**
     * What a route answers: a status, a content type and the bytes.
     */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement json) {
            return json(200, json);
        }

        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
            messages.add(message);
            error.add("error_messages", messages);
            return json(status, error);
        }
    }

    private static void parseParams(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String baseUrl = baseUrlOf(exchange);
            String rawPath = exchange.getRequestURI().getRawPath();
            Call call = new Call(exchange.getRequestMethod(), URLDecoder.decode(rawPath, StandardCharsets.UTF_8), body, baseUrl);
            parseParams(exchange.getRequestURI().getRawQuery(), call.params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(call.bodyText(), call.params);
            }
            synchronized (StandInServer.class) {
                reply = route(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        byte[] bytes = reply.body;
        if (reply.contentType.startsWith("application/json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{server}", baseUrlOf(exchange))
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String baseUrlOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
    }

    private static Reply route(Call call) {
        if (call.path.startsWith(API_PREFIX)) {
            return state.api(call, call.path.substring(API_PREFIX.length()));
        }
        if (call.path.startsWith(SEARCH_PREFIX)) {
            return state.search(call, call.path.substring(SEARCH_PREFIX.length()));
        }
        if (call.path.equals(WEATHER_PREFIX) || call.path.equals("/weather")) {
            return state.weather(call);
        }
        if (call.method.equals("GET")) {
            return state.media(call.path);
        }
        return Reply.error(404, "No such endpoint: " + call.method + " " + call.path);
    }
}

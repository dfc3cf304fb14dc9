package stubservers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stands for the SDK's cloud (com.brirotro.sdk upload2.CloudClient, used by open/manager/SubjectManager
 * and the uploaders) at ServerConfig's base URL: POST auth gives a token for the key and id sent,
 * POST tenants/{projectId}/subjects/{subjectId} registers a subject, POST tenants/{projectId}/events?type=...
 * stores the events per type (a sensorEvent binds its sensor to its registered subject). Bodies may be
 * gzip (Content-Encoding). Answers carry the SDK's code and message in the body; an unknown token gets code 401.
 */
public final class CloudServer {

    private final Gson gson = new Gson();
    private final HttpServer http;
    /** Token to "key/id" of the app that asked for it. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Subjects by "projectId/subjectId"; "sensors" lists the sensors bound to it. */
    private final Map<String, JsonObject> subjects = new LinkedHashMap<>();
    /** Events by "projectId/type", in the order received. */
    private final Map<String, JsonArray> events = new HashMap<>();

    public CloudServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A copy of the events of one type the project received. */
    public synchronized JsonArray events(String projectId, String type) {
        return events.getOrDefault(projectId + "/" + type, new JsonArray()).deepCopy();
    }

    private static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (data != null) body.add("data", data);
        return body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int status = 200;
        try (InputStream raw = exchange.getRequestBody()) {
            InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(raw) : raw;
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String[] p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String query = exchange.getRequestURI().getQuery();
            String type = query != null && query.startsWith("type=") ? query.substring(5) : null;
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), p, type, text.isEmpty() ? null : JsonParser.parseString(text),
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (IOException | RuntimeException e) {
            status = 400;
            reply = reply(400, String.valueOf(e.getMessage()), null);
        }
        if (reply == null) {
            status = 404;
            reply = reply(404, "not found", null);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private JsonObject route(String method, String[] p, String type, JsonElement body, String token) {
        if (!method.equals("POST")) return null;
        if (p.length == 1 && p[0].equals("auth")) {
            JsonObject request = body == null ? new JsonObject() : body.getAsJsonObject();
            if (!request.has("key") || !request.has("id")) return reply(400, "key and id required", null);
            String issued = UUID.randomUUID().toString();
            tokens.put(issued, request.get("key").getAsString() + "/" + request.get("id").getAsString());
            JsonObject answer = reply(200, "Token issued", null);
            answer.addProperty("token", issued);
            return answer;
        }
        if (p.length < 3 || !p[0].equals("tenants")) return null;
        if (token == null || !tokens.containsKey(token)) return reply(401, "token expired", null);
        String projectId = p[1];
        if (p.length == 4 && p[2].equals("subjects")) {
            JsonObject subject = subjects.get(projectId + "/" + p[3]);
            if (subject == null) {
                subject = new JsonObject();
                subject.addProperty("projectId", projectId);
                subject.addProperty("subjectId", p[3]);
                subject.add("sensors", new JsonArray());
                subjects.put(projectId + "/" + p[3], subject);
            }
            return reply(200, "Subject registered", subject.deepCopy());
        }
        if (p.length == 3 && p[2].equals("events") && type != null) {
            JsonArray received = body.getAsJsonArray();
            if (type.equals("sensorEvent")) {
                for (JsonElement e : received) {
                    JsonObject event = e.getAsJsonObject();
                    JsonObject subject = subjects.get(projectId + "/" + (event.has("subjectId") ? event.get("subjectId").getAsString() : ""));
                    if (subject == null) return reply(404, "subject not registered", null);
                    if (event.has("sensorId") && !subject.getAsJsonArray("sensors").contains(event.get("sensorId"))) {
                        subject.getAsJsonArray("sensors").add(event.get("sensorId"));
                    }
                }
            }
            events.computeIfAbsent(projectId + "/" + type, k -> new JsonArray()).addAll(received.deepCopy());
            JsonObject data = new JsonObject();
            data.addProperty("count", received.size());
            return reply(200, "Batch ingestion done", data);
        }
        return null;
    }
}

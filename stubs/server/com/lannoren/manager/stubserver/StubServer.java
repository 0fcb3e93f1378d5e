/*
 * STAND-IN for the product's server, which can't be had here: a small working replacement of the
 * calls that ManagerApi makes, on the JDK's HttpServer with Gson. It starts from seed.json and keeps
 * every change in memory. Tests and the start run it in their own JVM.
 */
package com.lannoren.manager.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StubServer {

    /** The port of the app's api_base_url setting. */
    public static final int PORT = 8642;

    private static final Gson GSON = new Gson();

    /** The server's data: the seed, as the calls have changed it. */
    public final JsonObject data;
    /** Each call that reached the server: "METHOD /path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<String, JsonObject>();
    private final HttpServer server;

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    private StubServer() throws IOException {
        data = GSON.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/avatars/", this::handleAvatar);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A record of a collection ("orders", "end_users", ...) by its id, or null. */
    public JsonObject find(String collection, long id) {
        for (JsonElement item : data.getAsJsonArray(collection)) {
            if (item.getAsJsonObject().get("id").getAsLong() == id) return item.getAsJsonObject();
        }
        return null;
    }

    public JsonObject account(String login) {
        return accountWith("login", login);
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
        int code = 200;
        JsonElement answer;
        try {
            answer = route(exchange, query);
        } catch (ApiError e) {
            code = e.code;
            JsonObject message = new JsonObject();
            message.addProperty("message", e.getMessage());
            answer = new JsonObject();
            answer.getAsJsonObject().add("error", message);
        }
        send(exchange, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(HttpExchange exchange, String rawQuery) throws IOException, ApiError {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        JsonObject body = "GET".equals(method) ? null
                : GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String route = method + " " + path[0] + (path.length > 1 ? "/" + (path[1].matches("\\d+") ? "#" : path[1]) : "")
                + (path.length > 2 ? "/" + path[2] : "");

        if (route.equals("POST sessions")) return signIn(body.getAsJsonObject("auth_data"));
        if (route.equals("POST password/reminder")) {
            if (accountWith("email", body.get("email").getAsString()) == null) throw new ApiError(404, "No account has this e-mail");
            return new JsonObject();
        }

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject account = authorization == null ? null : sessions.get(authorization.replaceFirst("^Token ", ""));
        if (account == null) throw new ApiError(401, "Please sign in");

        long id = path.length > 1 && path[1].matches("\\d+") ? Long.parseLong(path[1]) : 0;
        switch (route) {
            case "GET settings":
                return account.get("settings");
            case "PUT password":
                return changePassword(account, body.getAsJsonObject("password"));
            case "GET apps":
                return wrap("apps", data.get("apps"));
            case "GET orders":
                return wrap("orders", list("orders", parseQuery(rawQuery), true));
            case "GET subscription_orders":
                return wrap("orders", list("subscription_orders", parseQuery(rawQuery), false));
            case "GET orders/#":
                return withUser(existing("orders", id));
            case "GET subscription_orders/#":
                return withUser(existing("subscription_orders", id));
            case "PUT orders/#":
                return setStatus(existing("orders", id), body.getAsJsonObject("order"));
            case "PUT subscription_orders/#":
                return setStatus(existing("subscription_orders", id), body);
            case "GET end_users":
                return wrap("end_users", data.get("end_users"));
            case "GET end_users/#":
                return fullUser(existing("end_users", id));
            case "PUT end_users/#":
                return updateUser(existing("end_users", id), body.getAsJsonObject("end_user"));
            case "POST end_users/#/sms":
                return sendMessage(account, existing("end_users", id), "sms", body);
            case "POST end_users/#/email":
                return sendMessage(account, existing("end_users", id), "email", body);
            default:
                throw new ApiError(404, "Unknown call " + route);
        }
    }

    private JsonElement signIn(JsonObject auth) throws ApiError {
        JsonObject account = accountWith("login", auth.get("login").getAsString());
        if (account == null || !account.get("password").getAsString().equals(auth.get("password").getAsString())) {
            throw new ApiError(401, "Wrong login or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    private JsonElement changePassword(JsonObject account, JsonObject password) throws ApiError {
        if (!account.get("password").getAsString().equals(password.get("current").getAsString())) {
            throw new ApiError(422, "The current password is wrong");
        }
        account.addProperty("password", password.get("new").getAsString());
        return new JsonObject();
    }

    private JsonObject accountWith(String field, String value) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) return account.getAsJsonObject();
        }
        return null;
    }

    private JsonObject existing(String collection, long id) throws ApiError {
        JsonObject item = find(collection, id);
        if (item == null) throw new ApiError(404, "Not found");
        return item;
    }

    private static JsonObject wrap(String name, JsonElement element) {
        JsonObject answer = new JsonObject();
        answer.add(name, element);
        return answer;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The orders that pass the query's filters, the newest first, cut to the asked page. */
    private JsonArray list(String collection, Map<String, String> query, boolean byType) {
        String type = query.getOrDefault("type", "all");
        String status = query.get("search[statuses][]");
        String appId = query.get("search[app_ids][]");
        long from = Long.parseLong(query.getOrDefault("search[time_interval][from]", String.valueOf(Long.MIN_VALUE)));
        long to = Long.parseLong(query.getOrDefault("search[time_interval][to]", String.valueOf(Long.MAX_VALUE)));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : data.getAsJsonArray(collection)) {
            JsonObject order = element.getAsJsonObject();
            long updatedAt = order.get("updated_at").getAsLong();
            if ((!byType || type.equals("all") || type.equals(order.get("type").getAsString()))
                    && (status == null || status.equals(order.get("status").getAsString()))
                    && (appId == null || appId.equals(order.getAsJsonObject("app").get("id").getAsString()))
                    && updatedAt >= from && updatedAt <= to) {
                found.add(order);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject order) -> order.get("updated_at").getAsLong()).reversed());
        int perPage = Integer.parseInt(query.getOrDefault("per_page", String.valueOf(Math.max(1, found.size()))));
        int start = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage;
        JsonArray page = new JsonArray();
        for (JsonObject order : found.subList(Math.min(start, found.size()), Math.min(start + perPage, found.size()))) {
            page.add(withUser(order));
        }
        return page;
    }

    /** A copy of the order with its end user in it. */
    private JsonObject withUser(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.add("end_user", find("end_users", order.get("end_user_id").getAsLong()));
        return copy;
    }

    private JsonElement setStatus(JsonObject order, JsonObject change) throws ApiError {
        if (change == null || !change.has("status")) throw new ApiError(422, "No status given");
        order.addProperty("status", change.get("status").getAsString());
        order.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
        return new JsonObject();
    }

    /** The user with all of the user's orders. */
    private JsonObject fullUser(JsonObject user) {
        JsonObject full = user.deepCopy();
        JsonArray orders = new JsonArray();
        for (String collection : new String[]{"orders", "subscription_orders"}) {
            for (JsonElement order : data.getAsJsonArray(collection)) {
                if (order.getAsJsonObject().get("end_user_id").getAsLong() == user.get("id").getAsLong()) orders.add(order);
            }
        }
        full.add("orders", orders);
        return full;
    }

    private JsonElement updateUser(JsonObject user, JsonObject change) throws ApiError {
        if (change.get("login").getAsString().trim().isEmpty()) throw new ApiError(422, "The login can't be empty");
        for (String field : new String[]{"login", "first_name", "last_name"}) {
            user.add(field, change.get(field));
        }
        return new JsonObject();
    }

    /** Keeps the message under "messages"; an SMS needs a phone number and spends one credit. */
    private JsonElement sendMessage(JsonObject account, JsonObject user, String channel, JsonObject body) throws ApiError {
        String address = channel.equals("sms") ? "phone" : "email";
        if (!user.has(address)) throw new ApiError(422, "The user has no " + address);
        JsonObject settings = account.getAsJsonObject("settings");
        if (channel.equals("sms")) {
            int credits = settings.get("sms_count").getAsInt();
            if (credits <= 0) throw new ApiError(402, "No SMS credits left");
            settings.addProperty("sms_count", credits - 1);
        }
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.add("to", user.get(address));
        message.add("text", body.get("message"));
        if (!data.has("messages")) data.add("messages", new JsonArray());
        data.getAsJsonArray("messages").add(message);
        return new JsonObject();
    }

    /** An avatar: a square in a colour of the user's id. */
    private void handleAvatar(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/avatars/".length()).replace(".png", "");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() % 360) / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

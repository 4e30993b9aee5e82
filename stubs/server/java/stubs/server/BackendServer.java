/*
 * Stand-in for the app's backend: a small working replacement that answers the app's
 * /restapi/className/<Class>/methodName/<method> calls on 127.0.0.1. It keeps its state in memory,
 * seeded from stubs/server/data.json, never checks "auth" or the Basic credentials, and serves the
 * images it names under /images/. Run: java stubs.server.BackendServer <port>.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Each domain class registers lambdas in endpoints under a "Class/method" key. handleCall builds
 * that key from the path, passes the request's bodyData to the lambda under this object's lock,
 * and writes the reply with status 200; an unknown key gets an empty object with 404. All endpoint
 * state lives in the single data tree, which reset rebuilds from the file. Replies come in two
 * shapes: envelope wraps the outcome and messages around a data object, and flat puts success
 * beside the fields.
 */
public class BackendServer {

    /** Answers one call: gets the request's bodyData, returns the whole reply. */
    public interface Endpoint {
        /**
         * The returned object is serialized as it is and becomes the whole response body.
         */
        JsonObject answer(JsonObject body);
    }

    /**
     * Registering a key again replaces the earlier endpoint.
     */
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final Path dataFile;
    /**
     * reset replaces this tree wholesale; endpoints reach it through array, member and Account's
     * "account" object.
     */
    public JsonObject data;

    public BackendServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        // The data is loaded before the socket opens; a missing or unreadable file makes the
        // constructor throw.
        reset();
        // Bound to loopback only. Port 0 lets the system choose, and port() then reports the real
        // number.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/restapi/className/", this::handleCall);
        http.createContext("/images/", this::handleImage);
        // The classes register in this order, so a key registered twice keeps the later class's
        // endpoint.
        Shell.register(this);
        Account.register(this);
        Profile.register(this);
        Payment.register(this);
        Consultation.register(this);
    }

    /** Back to the state of the data file. */
    public synchronized void reset() throws IOException {
        // This takes the same lock as handleCall, so a reset never lands in the middle of a call.
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static BackendServer start(int port) throws IOException {
        // The relative path resolves against the working directory, so the server must be run from
        // the project root.
        BackendServer server = new BackendServer(port, Paths.get("stubs/server/data.json"));
        // The constructor only binds; requests are served after this start.
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the server listens on 8080.
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend replacement on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void on(String classAndMethod, Endpoint endpoint) {
        endpoints.put(classAndMethod, endpoint);
    }

    /** The endpoint registered for this Class/method so far, or null. */
    public Endpoint endpoint(String classAndMethod) {
        return endpoints.get(classAndMethod);
    }

    /** The full envelope: success, process_success, messages and a data object. */
    public static JsonObject envelope(boolean processed, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        // success is always "1"; the outcome is in process_success. The message goes to
        // error_message or success_message: envelope(false, "x", null) gives process_success "0",
        // error_message "x", success_message "" and data {}.
        reply.addProperty("success", "1");
        reply.addProperty("process_success", processed ? "1" : "0");
        reply.addProperty("error_message", processed ? "" : message);
        reply.addProperty("success_message", processed ? message : "");
        reply.add("data", data == null ? new JsonObject() : data);
        return reply;
    }

    /** A flat reply: success "1" or "0" beside the given fields. */
    public static JsonObject flat(boolean success, JsonObject fields) {
        // The copy keeps the caller's object unchanged, and a "success" already among the fields
        // is overwritten.
        JsonObject reply = fields == null ? new JsonObject() : fields.deepCopy();
        reply.addProperty("success", success ? "1" : "0");
        return reply;
    }

    public static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        // A missing key and JSON null both read as "", so callers can check isEmpty. A nested
        // object or array makes getAsString throw.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void handleCall(HttpExchange exchange) throws IOException {
        // "/restapi/className/Member/methodName/getMemberInfo" splits into six parts, giving the
        // key "Member/getMemberInfo". The fifth part is not checked, and a path with extra
        // segments gets 404.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // /restapi/className/<Class>/methodName/<method>
        String key = parts.length == 6 ? parts[3] + "/" + parts[5] : "";
        Endpoint endpoint = endpoints.get(key);
        if (endpoint == null) {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The request body must be a JSON object; the endpoint only sees its bodyData, or an empty
        // object when that is absent.
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject body = request.has("bodyData") ? request.getAsJsonObject("bodyData") : new JsonObject();
        JsonObject reply;
        // One call at a time, so endpoints can change data without their own locking.
        synchronized (this) {
            reply = endpoint.answer(body);
        }
        send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Each image is one solid colour, taken from its name. */
    private void handleImage(HttpExchange exchange) throws IOException {
        // Any name gets an image; there is no lookup and no 404.
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // The hue comes from the low 8 bits of the name's hash, so the same name always gives the
        // same colour out of 256 hues.
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    public String imageUrl(String name) {
        return baseUrl() + "/images/" + name;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        // The length is sent up front because the whole body is already in memory.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public JsonArray array(String key) {
        return data.getAsJsonArray(key);
    }

    /** The member record with this id, or null. */
    public JsonObject member(String id) {
        // A linear scan that returns the first record with this exact id string.
        for (JsonElement member : array("members")) {
            if (text(member.getAsJsonObject(), "id").equals(id))
                return member.getAsJsonObject();
        }
        return null;
    }
}

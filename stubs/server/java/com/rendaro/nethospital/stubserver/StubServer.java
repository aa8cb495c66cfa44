package com.rendaro.nethospital.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (not available): an in-process HTTP server on 127.0.0.1 with
 * the endpoints the app posts to. Every answer is the envelope {result, code, error, sessionId,
 * data}; state lives in memory, catalogue data comes from the files under stubserver/data on the
 * class path. The video-call host's endpoints live under {@link #AVIDEO_PREFIX}.
 */
public class StubServer {
    /** Base path of the video-call host (the app's avideo_server setting). */
    public static final String AVIDEO_PREFIX = "/avideo";
    /** Path of the app's log collector, a host of its own that the HTTP proxy setting sends here. */
    public static final String LOG_COLLECTOR_PATH = "/log/logs.php";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DATA_DIR = "/stubserver/data/";

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Endpoint> avideoEndpoints = new HashMap<>();
    private final Map<String, String> dataTexts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> latestSmsCodes = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> visitors = new HashMap<>();
    private final MedicalRecords medicalRecords;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    private final PayEndpoints payments;
    private final ConsultChatEndpoints consultChats = new ConsultChatEndpoints();
    private final SecureRandom random = new SecureRandom();
    private final DoctorEndpoints doctors;
    /** The consultations the request forms created (see ConsultEndpoints). */
    public final ConsultEndpoints consults;
    private long sessionTimeoutMillis = 7L * 24 * 60 * 60 * 1000;
    private int nextId = 10001;
    private HttpServer http;
    /** Video consultations and call rooms (VideoEndpoints). */
    public final VideoEndpoints video;
    private ExecutorService executor;
    /** Articles and media reports, with what users wrote on them. */
    public final ContentEndpoints content;

    public StubServer() {
        AppEndpoints.register(this);
        AccountEndpoints.register(this);
        PatientEndpoints.register(this);
        medicalRecords = new MedicalRecords(this);
        doctors = DoctorEndpoints.register(this);
        consults = ConsultEndpoints.register(this);
        HealthLogEndpoints.register(this);
        PharmacyEndpoints.register(this);
        payments = PayEndpoints.register(this);
        ServiceEndpoints.register(this);
        MessageEndpoints.register(this);
        content = ContentEndpoints.register(this);
        RnPatchEndpoints.register(this);
        PrescriptionEndpoints.register(this);
        ConsultChatEndpoints.register(this, consultChats);
        video = VideoEndpoints.register(this);
        MallEndpoints.register(this);
    }

    // ---------------------------------------------------------------- start, stop, addresses

    /** Listens on 127.0.0.1:port; 0 takes any free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        log("listening on " + getBaseUrl());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            log("stopped");
        }
    }

    public synchronized int getPort() {
        if (http == null) {
            throw new IllegalStateException("not started");
        }
        return http.getAddress().getPort();
    }

    /** The main host, e.g. http://127.0.0.1:PORT (the app's p_server setting). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The video-call host (the app's avideo_server setting). */
    public String getAvideoBaseUrl() {
        return getBaseUrl() + AVIDEO_PREFIX;
    }

    // ---------------------------------------------------------------- endpoints

    /** Adds an endpoint of the main host, e.g. register("/api/common/getVersion", call -> ...). */
    public synchronized void register(String path, Endpoint endpoint) {
        if (endpoints.put(path, endpoint) != null) {
            throw new IllegalStateException("registered twice: " + path);
        }
    }

    /** Adds an endpoint of the video-call host by its path there, e.g. "/api/avideo/createAvideo". */
    public synchronized void registerAvideo(String path, Endpoint endpoint) {
        if (avideoEndpoints.put(path, endpoint) != null) {
            throw new IllegalStateException("registered twice: " + AVIDEO_PREFIX + path);
        }
    }

    /** The doctor and team catalogue, with follows, reviews and follow-up doctors. */
    public DoctorEndpoints doctors() {
        return doctors;
    }

    // ---------------------------------------------------------------- sessions and users

    /** Opens a session for the user (null: a session without a user) and returns it. */
    public synchronized Session openSession(String userId) {
        if (userId != null && !users.containsKey(userId)) {
            throw new IllegalArgumentException("no user " + userId);
        }
        Session session = new Session(randomHex(16), userId, System.currentTimeMillis());
        sessions.put(session.id, session);
        return session;
    }

    public synchronized void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    /** The session, if it exists and has not expired; null otherwise. */
    public synchronized Session getSession(String sessionId) {
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session != null && System.currentTimeMillis() - session.lastSeen > sessionTimeoutMillis) {
            sessions.remove(sessionId);
            session = null;
        }
        return session;
    }

    /** A session expires after this long without a request. */
    public synchronized void setSessionTimeout(long millis) {
        sessionTimeoutMillis = millis;
    }

    synchronized Session findSession(String sessionId) {
        Session session = getSession(sessionId);
        if (session != null) {
            session.lastSeen = System.currentTimeMillis();
        }
        return session;
    }

    public synchronized Account createUser(String interPhoneCode, String mobile) {
        Account user = new Account(String.valueOf(nextId++), interPhoneCode == null ? "86" : interPhoneCode, mobile);
        users.put(user.userId, user);
        return user;
    }

    public synchronized Account getUser(String userId) {
        return userId == null ? null : users.get(userId);
    }

    /** The user with this mobile (interPhoneCode null means "86"), or null. */
    public synchronized Account findUser(String interPhoneCode, String mobile) {
        String code = interPhoneCode == null ? "86" : interPhoneCode;
        for (Account user : users.values()) {
            if (code.equals(user.interPhoneCode) && mobile != null && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- SMS codes

    /** Makes a new 6-digit code for (purpose, mobile), keeps it and writes it to the log. */
    public synchronized String issueSmsCode(String purpose, String interPhoneCode, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(smsKey(purpose, interPhoneCode, mobile), code);
        latestSmsCodes.put(mobile, code);
        log("SMS code for +" + (interPhoneCode == null ? "86" : interPhoneCode) + " " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** The last code sent to the mobile, or null. */
    public synchronized String getSmsCode(String mobile) {
        return latestSmsCodes.get(mobile);
    }

    /** True when code is the one kept for (purpose, mobile); a matching code is used up. */
    public synchronized boolean checkSmsCode(String purpose, String interPhoneCode, String mobile, String code) {
        String key = smsKey(purpose, interPhoneCode, mobile);
        if (code != null && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    private static String smsKey(String purpose, String interPhoneCode, String mobile) {
        return purpose + "|" + (interPhoneCode == null ? "86" : interPhoneCode) + "|" + mobile;
    }

    // ---------------------------------------------------------------- files, records, carts

    /** Keeps an uploaded file and returns the URL this server serves it at. */
    public synchronized String storeFile(Upload upload) {
        String id = randomHex(8);
        files.put(id, upload);
        String name = upload.filename == null || upload.filename.isEmpty() ? "file" : upload.filename;
        try {
            return getBaseUrl() + "/files/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file kept under a URL from storeFile, or null. */
    public synchronized Upload getFile(String url) {
        String prefix = "/files/";
        int start = url == null ? -1 : url.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        String rest = url.substring(start + prefix.length());
        int slash = rest.indexOf('/');
        return files.get(slash < 0 ? rest : rest.substring(0, slash));
    }

    /** Keeps the call's fields (telemetry and other reports) under its path. */
    public synchronized void record(ApiCall call) {
        List<Map<String, String>> list = records.get(call.path());
        if (list == null) {
            list = new ArrayList<>();
            records.put(call.path(), list);
        }
        list.add(call.params());
    }

    /** The fields of every recorded call to path, oldest first. */
    public synchronized List<Map<String, String>> getRecords(String path) {
        List<Map<String, String>> list = records.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The user's cart: medicineId -> quantity, in the order added (the live map). */
    public synchronized Map<String, Integer> cart(String userId) {
        Map<String, Integer> cart = carts.get(userId);
        if (cart == null) {
            cart = new LinkedHashMap<>();
            carts.put(userId, cart);
        }
        return cart;
    }

    /** How many pieces the user's cart holds. */
    public synchronized int cartCount(String userId) {
        int count = 0;
        for (int quantity : cart(userId).values()) {
            count += Math.max(quantity, 0);
        }
        return count;
    }

    /**
     * The user's family members (patient cards, the app's ClinicCard) by id, in the order added;
     * a deleted one keeps its card with "status" "0" (the live map).
     */
    public synchronized Map<String, JsonObject> visitors(String userId) {
        Map<String, JsonObject> cards = visitors.get(userId);
        if (cards == null) {
            cards = new LinkedHashMap<>();
            visitors.put(userId, cards);
        }
        return cards;
    }

    /** The records doctors wrote for the users' family members (a test adds them here). */
    public MedicalRecords medicalRecords() {
        return medicalRecords;
    }

    /** A new id, unique on this server. */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** The user's shipping addresses (the app's RecentAddress fields), newest last (the live list). */
    public synchronized List<JsonObject> addresses(String userId) {
        List<JsonObject> list = addresses.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            addresses.put(userId, list);
        }
        return list;
    }

    /**
     * Makes an order of the user to pay for (drugs, consultations, notes, products): orderId,
     * userId, bizType, bizId (the order's own id when null), orderName, orderAmount (a decimal
     * string) and payStatus "0" (unpaid); returns the live object, which the area adds to.
     */
    public synchronized JsonObject createOrder(String userId, String bizType, String bizId, String orderName, String orderAmount) {
        String orderId = "D" + (nextId++);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", userId);
        order.addProperty("bizType", bizType);
        order.addProperty("bizId", bizId == null ? orderId : bizId);
        order.addProperty("orderName", orderName);
        order.addProperty("orderAmount", orderAmount);
        order.addProperty("payStatus", "0");
        orders.put(orderId, order);
        return order;
    }

    /** The order (live) by its orderId, or null. */
    public synchronized JsonObject getOrder(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    /** The user's orders (live), oldest first. */
    public synchronized List<JsonObject> orders(String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (userId.equals(order.get("userId").getAsString())) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** Wallets, coupons and withdrawals (a test credits a wallet here). */
    public PayEndpoints payments() {
        return payments;
    }

    /** The consultations' conversations and after-sales state (a test seeds them here). */
    public ConsultChatEndpoints consultChats() {
        return consultChats;
    }

    // ---------------------------------------------------------------- data files

    /**
     * A data file from stubserver/data, parsed fresh, with every "{base}" replaced by this
     * server's base URL.
     */
    public JsonElement data(String name) {
        String text = dataTexts.get(name);
        if (text == null) {
            try (InputStream in = StubServer.class.getResourceAsStream(DATA_DIR + name)) {
                if (in == null) {
                    throw new IllegalArgumentException("no data file " + DATA_DIR + name);
                }
                text = new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            dataTexts.put(name, text);
        }
        return JsonParser.parseString(text.contains("{base}") ? text.replace("{base}", getBaseUrl()) : text);
    }

    public void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                serveApi(exchange, path, endpoints, true);
            } else if (path.equals(LOG_COLLECTOR_PATH) || path.equals(ServiceEndpoints.WIFI_PORTAL_PATH)) {
                serveApi(exchange, path, endpoints, false);
            } else if (path.startsWith(AVIDEO_PREFIX + "/api/")) {
                serveApi(exchange, path.substring(AVIDEO_PREFIX.length()), avideoEndpoints, false);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                serveImage(exchange, path.substring("/images/".length(), path.length() - ".png".length()));
            } else if (path.startsWith("/files/")) {
                Upload upload = getFile(path);
                if (upload == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, upload.contentType == null ? "application/octet-stream" : upload.contentType, upload.bytes);
                }
            } else if (path.startsWith("/h5/") || path.equals("/wechat.html") || path.equals("/weibo.html")) {
                servePage(exchange, path);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange, String path, Map<String, Endpoint> table, boolean checkToken) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, List<String>> params = new LinkedHashMap<>();
        List<Upload> uploads = new ArrayList<>();
        FormParser.parseQuery(exchange.getRequestURI().getRawQuery(), params);
        FormParser.parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body, params, uploads);
        JsonObject envelope;
        synchronized (this) {
            envelope = dispatch(path, params, uploads, table, checkToken);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject dispatch(String path, Map<String, List<String>> params, List<Upload> uploads, Map<String, Endpoint> table, boolean checkToken) {
        ApiCall call = new ApiCall(this, path, params, uploads);
        try {
            if (checkToken && !Token.matches(call.param("time"), call.param("token"))) {
                throw new ApiFailure("tokenError", "令牌校验失败");
            }
            Endpoint endpoint = table.get(path);
            if (endpoint == null) {
                throw new ApiFailure("apiNotFound", "接口不存在：" + path);
            }
            // handled first: a login replaces the call's session, and the reply carries the new one
            JsonElement data = endpoint.handle(call);
            return envelope(true, "", "", call.replySessionId(), data);
        } catch (ApiFailure failure) {
            log(path + " -> " + failure.code + " " + failure.error);
            return envelope(false, failure.code, failure.error, call.replySessionId(), failure.data);
        }
    }

    /** The app's envelope: all five keys, data {} when there is none. */
    static JsonObject envelope(boolean result, String code, String error, String sessionId, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", result);
        envelope.addProperty("code", code);
        envelope.addProperty("error", error);
        envelope.addProperty("sessionId", sessionId);
        envelope.add("data", data == null || data.isJsonNull() ? new JsonObject() : data);
        return envelope;
    }

    /** Images named in images.json: a solid PNG of the given colour and size. */
    private void serveImage(HttpExchange exchange, String name) throws IOException {
        JsonElement spec = data("images.json").getAsJsonObject().get(name);
        if (spec == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject image = spec.getAsJsonObject();
        int rgb = Integer.parseInt(image.get("color").getAsString().substring(1), 16);
        send(exchange, 200, "image/png", Png.solid(image.get("width").getAsInt(), image.get("height").getAsInt(), rgb));
    }

    /** The web pages the config links to: a plain page naming itself. */
    private void servePage(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "")
                .replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder out = new StringBuilder();
        for (byte b : value) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}

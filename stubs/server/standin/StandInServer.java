package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the app's backend, which can't be had here. A small HTTP server on 127.0.0.1 that
 * answers the calls the app makes, at the app's paths and with the fields of its request and
 * response models. Answers are computed from the request and from what earlier requests stored;
 * catalogue data the app only reads comes from catalogue.json beside this file. An OTP it sends
 * is written to its log, as a text message would reach the phone.
 *
 * Run alone: java -cp gson.jar StandInServer.java [port]; the tests and the start command run it
 * in their own process on the port of the app's server_url setting.
 */
public class StandInServer {

    /** The "flag" codes of the answers, as the app reads them. */
    static final int AUTH_VERIFICATION_FAILURE = 103, AUTH_LOGIN_SUCCESSFUL = 104, INVALID_ACCESS_TOKEN = 107,
        SHOW_MESSAGE = 109, ACTION_COMPLETE = 110, ACTION_FAILED = 111;

    /** The secret the app's access tokens are derived with: SHA-256 of auth key + secret. */
    static final String AUTH_SECRET_KEY = "alfa-customer-secret";

    private final HttpServer server;
    /** The data the app only reads; a test may change a rule of it. */
    public final JsonObject catalogue;
    final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();

    /** What earlier requests stored. */
    public final Map<String, User> usersByPhone = new LinkedHashMap<>();
    public final Map<String, String> pendingOtps = new HashMap<>();
    int nextUserId = 1;
    /** The booking calls' state: rides now and past. */
    public HomeRoutes home;

    public static class User {
        public int userId;
        public String phoneNo, countryCode, authKey, userName = "", userEmail = "", referralCode, appliedReferralCode = "";
        public String gender = "", dateOfBirth = "";
        public boolean onboarding = true;

        /** How others are told of the user: by name, or by phone number when they gave none. */
        public String nameOrPhone() {
            return userName.isEmpty() ? phoneNo : userName;
        }
    }

    public StandInServer(int port) throws IOException {
        catalogue = readCatalogue();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // Each area of the app has its calls in a file of its own.
        push = PushRoutes.register(this);
        SignInRoutes.register(this);
        CarpoolRoutes.register(this);
        P2PRoutes.register(this);
        HomeRoutes.register(this);
        homeDialogs = HomeDialogsRoutes.register(this);
        PromotionRoutes.register(this);
        history = HistoryRoutes.register(this);
        engaged = EngagedRoutes.register(this);
        shuttle = ShuttleRoutes.register(this);
        schedule = ScheduleRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        server.start();
        log("listening on 127.0.0.1:" + server.server.getAddress().getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Where the app reaches this server, for the links its answers carry. */
    String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private static JsonObject readCatalogue() throws IOException {
        Path file = Path.of("stubs/server/catalogue.json");
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> params = new HashMap<>(query(exchange.getRequestURI().getRawQuery()));
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            params.putAll(multipartFields(raw, contentType));
        } else {
            String body = new String(raw, StandardCharsets.UTF_8).trim();
            params.putAll(body.startsWith("{") ? jsonFields(body) : query(body));
        }
        JsonObject answer;
        Function<Map<String, String>, JsonObject> route = routes.get(path);
        int status = 200;
        if (route == null) {
            status = 404;
            answer = failed("No such call: " + path);
        } else {
            synchronized (this) {
                answer = route.apply(params);
                push.noteToken(params, answer);
            }
        }
        // The devices ask for their pushes every second; the pushes sent are logged instead.
        if (!path.equals("/push/fetch")) log(path + " -> " + answer.get("flag"));
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // No connection outlives its call, so none is left in a client's pool when this server stops.
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** What answers calls to this path (null if nothing does): for one area's call answered by another's. */
    Function<Map<String, String>, JsonObject> routeAt(String path) {
        return routes.get(path);
    }

    /** Answers calls to this path; the params are the request's form and query fields. */
    void route(String path, Function<Map<String, String>, JsonObject> answer) {
        routes.put(path, answer);
    }

    static JsonObject answer(int flag, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject failed(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", ACTION_FAILED);
        answer.addProperty("error", error);
        return answer;
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String newOtp(String phoneNo) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        pendingOtps.put(phoneNo, otp);
        return otp;
    }

    /** The user whose access token this is, or null. */
    User userFor(String accessToken) {
        if (accessToken == null) return null;
        for (User user : usersByPhone.values()) {
            if (sha256(user.authKey + AUTH_SECRET_KEY).equals(accessToken)) return user;
        }
        return null;
    }

    /** The user with this id, or null. */
    User userById(int userId) {
        for (User user : usersByPhone.values()) {
            if (user.userId == userId) return user;
        }
        return null;
    }

    /** The call's answer for the user of its access token; with no such user, the session has expired. */
    JsonObject signedInCall(Map<String, String> p, java.util.function.BiFunction<User, Map<String, String>, JsonObject> call) {
        User user = userFor(p.get("access_token"));
        return user == null ? sessionExpired() : call.apply(user, p);
    }

    static JsonObject sessionExpired() {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", INVALID_ACCESS_TOKEN);
        answer.addProperty("error", "Your session has expired. Please log in again.");
        return answer;
    }

    JsonObject signedIn(User user, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.userId);
        data.addProperty("auth_key", user.authKey);
        data.addProperty("user_name", user.userName);
        data.addProperty("user_email", user.userEmail);
        data.addProperty("phone_no", user.phoneNo);
        data.addProperty("referral_code", user.referralCode);
        data.addProperty("applied_referral_code", user.appliedReferralCode);
        data.addProperty("signup_onboarding", user.onboarding ? 1 : 0);
        data.add("menu_tags", catalogue.getAsJsonObject("home").get("menu_tags").deepCopy());
        // An operator that runs shuttles lists the user's passes in the menu.
        if (shuttle.shuttleMode) data.getAsJsonArray("menu_tags").add("shuttle_passes");
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> setting : catalogue.getAsJsonObject("home")
                .getAsJsonObject("login_settings").entrySet()) {
            data.add(setting.getKey(), setting.getValue().deepCopy());
        }
        JsonObject referral = new JsonObject();
        referral.addProperty("applied", user.appliedReferralCode.isEmpty() ? 0 : 1);
        JsonObject answer = answer(AUTH_LOGIN_SUCCESSFUL, message);
        PromotionRoutes.addReferralData(this, user, data);
        history.addUserData(user, data);
        answer.add("user_data", data);
        answer.add("referral_data", referral);
        return answer;
    }

    User userWithReferralCode(String code) {
        for (User user : usersByPhone.values()) {
            if (user.referralCode.equalsIgnoreCase(code)) return user;
        }
        return null;
    }

    /**
     * The fields of a JSON request body (the app's Retrofit 2 calls post their request models as
     * JSON): a text, number or boolean field as its text, an object or list as its JSON.
     */
    static Map<String, String> jsonFields(String body) {
        Map<String, String> values = new HashMap<>();
        JsonObject object = JsonParser.parseString(body).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> field : object.entrySet()) {
            com.google.gson.JsonElement value = field.getValue();
            if (value.isJsonNull()) continue;
            values.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return values;
    }

    /**
     * The fields of a multipart body (photo uploads): a text part as its text, a file part as
     * "file:" + its file name + ":" + its size in bytes.
     */
    static Map<String, String> multipartFields(byte[] raw, String contentType) {
        Map<String, String> values = new HashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) return values;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so sizes and positions are those of the bytes.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            values.put(name.group(1), file.find() ? "file:" + file.group(1) + ":" + content.length()
                : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** What the home screen's dialogs stored: the rides booked for later. */
    public HomeDialogsRoutes homeDialogs;

    /** The calls of the ride history, receipt and account screens, and what they stored. */
    public HistoryRoutes history;
    /** The scheduled rides' and shuttle tracking's state: drivers' reviews. */
    public ScheduleRoutes schedule;

    /** The carpool calls' stored state (rides, requests, preferences), for tests to look at. */
    public CarpoolRoutes carpool;

    /** The peer-to-peer rental calls' stored state (vehicles, listings, bookings), for tests to look at. */
    public P2PRoutes p2p;

    /** The pushes kept for each device and the device token each user signed in with. */
    public PushRoutes push;

    /** The shuttle calls' stored state (bookings, passes), for tests and other routes to look at. */
    public ShuttleRoutes shuttle;

    /** The engaged ride's and its end's calls, with their state. */
    public EngagedRoutes engaged;
}

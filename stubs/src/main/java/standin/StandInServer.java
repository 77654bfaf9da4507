package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's content API (consumer, content, play-state, preferences and GraphQL
 * hosts), served on this machine with the JDK's HTTP server. It keeps its state in memory
 * (accounts, tokens, profiles, favourites, watched progress) and computes every answer from that
 * state and the catalogue it ships (standin/catalogue.json). Point the app at it with the system
 * property "ondemand.standin" = {@link #url()}.
 */
public class StandInServer {
    /** The file-size of each speed-test source the stand-in serves, in bytes (the app's speed formula works with 10,000,000). */
    static final int[] SPEED_TEST_SIZES = {10_000_000, 10_000_000, 10_000_000};

    /** The app's image host. */
    static final String IMAGE_HOST = "https://apis-public-prod.tech.broadcaster.example";

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final JsonObject catalogue;
    final Pages pages;
    final GraphQL graphQL;
    private HttpServer server;

    /** Accounts by e-mail. */
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Access token → its session; refresh token → account e-mail. */
    final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Access-token lifetime in seconds given at login and refresh. */
    volatile long tokenLifetimeSeconds = 3600;
    /** The version status answered at boot; null answers 404 (no status). */
    volatile JsonObject versionStatus;
    /** Status codes to answer the next requests with, whatever they ask (first in, first used). */
    final List<Integer> failures = new ArrayList<>();
    /** Path parts and the status codes to answer the next request on such a path with (first in, first used). */
    final List<Map.Entry<String, Integer>> pathFailures = new ArrayList<>();

    static final class Account {
        String email, password, firstName, consumerId, state = "allowed";
        boolean verified = true, invalid;
        final List<JsonObject> profiles = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
        /** Video id → seconds watched. */
        final Map<String, Integer> watched = new LinkedHashMap<>();
    }

    static final class Session {
        final Account account;
        final long expiresAt;

        Session(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    public StandInServer() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("catalogue missing", e);
        }
        for (JsonElement a : catalogue.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            Account account = addAccount(o.get("email").getAsString(), o.get("password").getAsString(), o.get("firstName").getAsString());
            for (String key : new String[] {"yearOfBirth", "gender"}) if (o.has(key)) account.profiles.get(0).add(key, o.get(key));
            if (o.has("profiles")) {
                account.profiles.clear();
                for (JsonElement p : o.getAsJsonArray("profiles")) account.profiles.add(p.getAsJsonObject().deepCopy());
            }
        }
        pages = new Pages(this);
        graphQL = new GraphQL(this);
    }

    /** Starts on the port (0 = any free port) of 127.0.0.1 and returns this server. */
    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to put in the "ondemand.standin" setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Adds (or replaces) an account with one owner profile (born 1990, gender "diverse"); its password logs in at once. */
    public Account addAccount(String email, String password, String firstName) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.firstName = firstName;
        account.consumerId = "c-" + Integer.toHexString(email.hashCode());
        JsonObject owner = new JsonObject();
        owner.addProperty("id", account.consumerId + "-1");
        owner.addProperty("ppid", account.consumerId + "-1");
        owner.addProperty("email", email);
        owner.addProperty("accountOwner", true);
        owner.addProperty("profileType", "adult");
        owner.addProperty("firstName", firstName);
        owner.addProperty("yearOfBirth", 1990);
        owner.addProperty("gender", "diverse");
        owner.addProperty("iconId", "icon-1");
        owner.addProperty("contentRestriction", "none");
        owner.add("iconImage", image("/images/icon-1.png"));
        account.profiles.add(owner);
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    /** Makes an account's next logins answer "expired" and refuses its tokens (or "allowed" again). */
    public void setAccountExpired(String email, boolean expired) {
        accounts.get(email.toLowerCase()).state = expired ? "expired" : "allowed";
    }

    /** Makes every signed-in request of the account answer that the account is invalid (or not again). */
    public void setAccountInvalid(String email, boolean invalid) {
        accounts.get(email.toLowerCase()).invalid = invalid;
    }

    /** Marks an account's e-mail as verified or not (its profile's verificationState). */
    public void setAccountVerified(String email, boolean verified) {
        accounts.get(email.toLowerCase()).verified = verified;
    }

    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Sets the version status answered at boot: blocking when not dismissible; null for none. */
    public void setVersionStatus(String status, String description, boolean dismissible) {
        if (status == null) {
            versionStatus = null;
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("description", description);
        o.addProperty("dismissible", dismissible);
        JsonArray actions = new JsonArray();
        JsonObject update = new JsonObject();
        update.addProperty("label", "Update");
        update.addProperty("href", "market://details?id=nz.co.obretor.ondemand");
        actions.add(update);
        o.add("actions", actions);
        versionStatus = o;
    }

    /** Serves a feature toggle (e.g. {"enabled":true,"config":{...}}) from now on; null takes it away. */
    public void setToggle(String key, JsonObject toggle) {
        JsonObject toggles = catalogue.getAsJsonObject("toggles").getAsJsonObject("toggles");
        if (toggle == null) toggles.remove(key); else toggles.add(key, toggle);
    }

    /** The next request is answered with this status code (e.g. 429 or 503) and no body. */
    public void failNext(int status) {
        synchronized (failures) {
            failures.add(status);
        }
    }

    /** The next request whose path contains {@code path} is answered with this status code and no body; others go on. */
    public void failNext(int status, String path) {
        synchronized (failures) {
            pathFailures.add(Map.entry(path, status));
        }
    }

    // ---------------------------------------------------------------- HTTP

    static final class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] bytes;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
            this.bytes = null;
        }

        Reply(byte[] bytes) {
            this.code = 200;
            this.body = null;
            this.bytes = bytes;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    Reply json(JsonElement body) {
        return new Reply(200, gson.toJson(body));
    }

    static Reply status(int code) {
        return new Reply(code, "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Integer failure = null;
            synchronized (failures) {
                if (!failures.isEmpty()) failure = failures.remove(0);
                for (int i = 0; failure == null && i < pathFailures.size(); i++) {
                    if (exchange.getRequestURI().getRawPath().contains(pathFailures.get(i).getKey())) failure = pathFailures.remove(i).getValue();
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = failure != null ? status(failure) : route(exchange, exchange.getRequestMethod(),
                    exchange.getRequestURI().getRawPath(), query(exchange.getRequestURI().getRawQuery()), body);
        } catch (RuntimeException e) {
            reply = new Reply(500, "{\"error\":\"" + e + "\"}");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.bytes == null) exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** The session of the request's bearer token: null without one; throws Unauthorized when it, or its account, is unknown or expired. */
    Session session(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        Session s = accessTokens.get(auth.substring(7));
        if (s == null || s.expiresAt < System.currentTimeMillis() || s.account.state.equals("expired")) throw new Unauthorized();
        return s;
    }

    static final class Unauthorized extends RuntimeException {
    }

    private static final Pattern PROFILE = Pattern.compile("/api/v1/android/consumer/account/profile/([^/]+)");

    Reply route(HttpExchange ex, String method, String path, Map<String, List<String>> q, String body) {
        try {
            return routeAuthorised(ex, method, path, q, body);
        } catch (Unauthorized e) {
            return status(401);
        }
    }

    private Reply routeAuthorised(HttpExchange ex, String method, String path, Map<String, List<String>> q, String body) {
        if (path.equals("/play/v1/graphql")) {
            String query = first(q, "query");
            if (query == null) query = GraphQL.queryOf(body);
            return json(graphQL.execute(query, session(ex)));
        }
        if (path.startsWith("/images/")) return new Reply(Pages.png(path)).header("Content-Type", "image/png");
        if (path.startsWith("/speedtest/file")) {
            int i = Integer.parseInt(path.replaceAll("\\D", "")) - 1;
            return new Reply(new byte[SPEED_TEST_SIZES[i]]).header("Content-Type", "application/octet-stream");
        }
        if (path.startsWith("/streams/")) return new Reply("#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
        if (path.equals("/drm/widevine")) return status(403); // the licence server refuses every licence request
        Matcher vtt = Pattern.compile("/(captions|thumbnails)/(\\w+)(\\.en)?\\.vtt").matcher(path);
        if (vtt.matches()) {
            long seconds = pages.durationSeconds(vtt.group(2));
            if (seconds <= 0) return status(404);
            return new Reply(GraphQL.webVtt(url(), vtt.group(2), seconds, vtt.group(1).equals("thumbnails")).getBytes(StandardCharsets.UTF_8))
                    .header("Content-Type", "text/vtt");
        }
        if (path.matches("/api/v1/\\w+/consumer/login")) return login(JsonParser.parseString(body).getAsJsonObject());
        if (path.matches("/api/v1/\\w+/consumer/refresh")) return refresh(JsonParser.parseString(body).getAsJsonObject());
        if (path.matches("/api/v1/\\w+/play/boot/service-status")) return versionStatus == null ? status(404) : json(versionStatus);
        if (path.equals("/api/v2/android/play/config/toggles")) return json(catalogue.get("toggles"));
        if (path.matches("/api/v1/\\w+/play/config/segment")) return json(JsonParser.parseString("{\"enabled\":false,\"segmentWriteKey\":\"\"}"));
        if (path.equals("/api/v1/android/play/config/nielsen")) return json(new JsonObject());
        if (path.equals("/api/v1/android/play/analytics")) return json(JsonParser.parseString("{\"events\":[]}"));
        if (path.matches("/api/v1/\\w+/consumer/profile-icons")) return json(pages.icons());
        if (path.matches("/api/v1/\\w+/play/menu")) return json(catalogue.get("menu"));
        if (path.matches("/api/v1/\\w+/play/speed-test")) return json(pages.speedTest(url()));
        if (path.equals("/api/v1/android/play/help/house-rules")) return json(JsonParser.parseString("{\"body\":\"<p>Be kind.</p>\"}"));
        if (path.equals("/api/v1/androidtv/play/epg/channels")) return json(pages.epgChannels());
        Matcher m = Pattern.compile("/api/v1/androidtv/play/epg/channels/([^/]+)/schedule").matcher(path);
        if (m.matches()) return json(pages.schedule(m.group(1), first(q, "date")));
        if (path.matches("/api/v1/\\w+/play/search")) return json(pages.search(first(q, "q"), q.get("includeTypes")));
        Session session = session(ex);
        Account account = session == null ? null : session.account;
        if (account != null && account.invalid) return new Reply(400, "{}").header("x-tvnz-error", "InvalidAccountId");
        String profileId = ex.getRequestHeaders().getFirst("x-tvnz-active-profile-id");
        if (account != null && profileId != null && account.profiles.stream().noneMatch(p -> p.get("id").getAsString().equals(profileId))) {
            return new Reply(400, "{}").header("x-tvnz-error", "InvalidProfileId");
        }
        if (path.matches("/api/v\\d/\\w+/play/page.*")) {
            String link = path.replaceFirst("/api/v\\d/\\w+/play/page", "");
            JsonObject page = pages.page(link.isEmpty() ? "/" : link, account);
            return page == null ? status(404) : json(page);
        }
        m = Pattern.compile(Pages.API + "modules/(\\w+)/([\\w-]+)").matcher(path);
        if (m.matches() && pages.find("categories", m.group(2)) != null) {
            return json(pages.categoryModule(m.group(1), m.group(2), Integer.parseInt(first(q, "from")), account));
        }
        JsonElement item = pages.item(path, account);
        if (item != null && method.equals("GET")) return json(item);
        // Everything below belongs to a signed-in user.
        if (account == null) return status(401);
        if (path.matches("/api/v1/\\w+/consumer/profile")) return json(profile(account));
        if (path.equals("/api/v1/android/consumer/logout")) {
            accessTokens.values().removeIf(s -> s.account == account);
            refreshTokens.values().removeIf(e -> e.equals(account.email.toLowerCase()));
            return status(200);
        }
        if (path.equals("/api/v1/android/consumer/account")) {
            JsonObject dto = new JsonObject();
            JsonArray list = new JsonArray();
            account.profiles.forEach(list::add);
            dto.add("profiles", list);
            return json(dto);
        }
        if (path.equals("/api/v1/android/consumer/account/profile") && method.equals("POST")) {
            if (account.profiles.size() >= 5) return new Reply(409, "{\"message\":\"Profile limit reached\"}");
            JsonObject p = JsonParser.parseString(body).getAsJsonObject();
            String name = p.has("firstName") ? p.get("firstName").getAsString() : "";
            if (account.profiles.stream().anyMatch(o -> o.get("firstName").getAsString().equalsIgnoreCase(name))) {
                return new Reply(409, "{\"message\":\"Name exists\"}");
            }
            String id = account.consumerId + "-" + UUID.randomUUID().toString().substring(0, 8);
            p.addProperty("id", id);
            p.addProperty("ppid", id);
            p.addProperty("accountOwner", false);
            p.addProperty("profileType", "none".equals(str(p, "contentRestriction")) || !p.has("contentRestriction") ? "adult" : "child");
            if (p.has("iconId")) p.add("iconImage", image("/images/" + p.get("iconId").getAsString() + ".png"));
            account.profiles.add(p);
            JsonObject created = new JsonObject();
            created.addProperty("id", id);
            return json(created);
        }
        m = PROFILE.matcher(path);
        if (m.matches()) {
            String id = m.group(1);
            JsonObject p = account.profiles.stream().filter(o -> o.get("id").getAsString().equals(id)).findFirst().orElse(null);
            if (p == null) return status(404);
            if (method.equals("DELETE")) {
                if (p.get("accountOwner").getAsBoolean()) return status(403);
                account.profiles.remove(p);
                return status(204);
            }
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
            if (p.has("iconId")) p.add("iconImage", image("/images/" + p.get("iconId").getAsString() + ".png"));
            return status(204);
        }
        if (path.equals("/api/v1/android/consumer/account") && method.equals("DELETE")) {
            accounts.remove(account.email.toLowerCase());
            return status(204);
        }
        if (path.matches("/api/v1/\\w+/consumer/registration/resend-verification-email") || path.matches("/api/v1/\\w+/consumer/subscribe")) {
            return json(JsonParser.parseString("{\"success\":true}"));
        }
        if (path.equals("/user/v1/play-state")) return json(pages.playState(account, first(q, "group")));
        m = Pattern.compile(".*/(shows|videos?|episodes)/([^/]+)/(favourite|preferences|recordDurationWatched)").matcher(path);
        if (m.matches() && method.equals("POST")) {
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            if (!m.group(3).equals("recordDurationWatched")) {
                boolean fav = b.get("isFavorite").getAsBoolean();
                if (fav) account.favourites.add(m.group(2)); else account.favourites.remove(m.group(2));
                JsonObject dto = new JsonObject();
                dto.addProperty("isFavorite", fav);
                return json(dto);
            }
            account.watched.put(m.group(2), (int) java.time.Duration.parse(b.get("duration").getAsString()).getSeconds());
            return status(204);
        }
        if (path.matches("/api/v1/\\w+/play/shows/preferences")) {
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            if (b.has("showIds")) b.getAsJsonArray("showIds").forEach(e -> account.favourites.add(e.getAsString()));
            return status(204);
        }
        return status(404);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** An image on the app's image host (which the setting points at the stand-in): the profile screens load its src as it is. */
    static JsonObject image(String src) {
        JsonObject image = new JsonObject();
        image.addProperty("src", IMAGE_HOST + src);
        return image;
    }

    private Reply login(JsonObject credentials) {
        Account account = accounts.get(str(credentials, "email") == null ? "" : str(credentials, "email").toLowerCase());
        if (account == null || !account.password.equals(str(credentials, "password"))) {
            return new Reply(200, "{}").header("userLogin", "Invalid Credentials");
        }
        return tokens(account, new Reply(200, "{}").header("userLogin", account.state));
    }

    private Reply refresh(JsonObject request) {
        String email = refreshTokens.remove(str(request, "token") == null ? "" : str(request, "token"));
        if (email == null || !accounts.containsKey(email) || accounts.get(email).state.equals("expired")) return status(401);
        return tokens(accounts.get(email), new Reply(200, "{}"));
    }

    private Reply tokens(Account account, Reply reply) {
        String aat = "aat-" + UUID.randomUUID();
        String aft = "aft-" + UUID.randomUUID();
        accessTokens.put(aat, new Session(account, System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        refreshTokens.put(aft, account.email.toLowerCase());
        return reply.header("aat", aat).header("aft", aft).header("aat_expires_in", String.valueOf(tokenLifetimeSeconds));
    }

    private JsonObject profile(Account account) {
        JsonObject details = new JsonObject();
        details.addProperty("consumerId", account.consumerId);
        details.addProperty("accountId", account.consumerId);
        details.addProperty("email", account.email);
        details.addProperty("firstName", account.firstName);
        details.addProperty("verificationState", account.verified ? "verified" : "unverified");
        JsonObject profile = new JsonObject();
        profile.addProperty("anonymous", false);
        profile.add("details", details);
        return profile;
    }

    static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    static String now() {
        return Instant.now().toString();
    }

    /**
     * Starts the stand-in: {@code java standin.StandInServer [port] [--user email:password:name]...}
     * (port 8095 by default). It runs until the process ends.
     */
    public static void main(String[] args) throws IOException {
        int port = 8095;
        StandInServer s = new StandInServer();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--user") && i + 1 < args.length) {
                String[] u = args[++i].split(":", 3);
                s.addAccount(u[0], u[1], u.length > 2 ? u[2] : u[0]);
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        s.start(port);
        System.out.println("content-API stand-in on " + s.url());
    }
}

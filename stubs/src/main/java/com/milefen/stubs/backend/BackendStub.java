package com.milefen.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the app's backend server (every route of app.analytics.ServerApi.ApiService) and
 * for the Google token routes that FirebaseRestAuth calls. It runs on the JDK's HttpServer on
 * 127.0.0.1, keeps its state in memory and is seeded from backend-seed.json: providers, channels
 * whose programmes are laid out from the start time, two series, VOD pages.
 * Users are the ones of Identity; a request names its user by the raw ID token in Authorization.
 * No user has a DVR plan unless grantDvrPlan gives one.
 */
public final class BackendStub {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter AIR_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final byte[] PIXEL_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final String base;

    private final Map<String, JsonNode> providers = new LinkedHashMap<>();
    private final Map<String, JsonNode> channels = new LinkedHashMap<>();
    private final Map<String, JsonNode> series = new LinkedHashMap<>();
    private final List<Programme> programmes = new ArrayList<>();
    private final Map<String, JsonNode> pages = new HashMap<>();
    private final Map<String, Long> vodSeconds = new HashMap<>();
    private final JsonNode initPreferences;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> dvrPlans = new HashSet<>();
    private final Map<String, String> linkCodes = new LinkedHashMap<>();
    private final List<JsonNode> analytics = new ArrayList<>();
    private final List<JsonNode> timeWatched = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1;

    /** One airing of a programme on a channel. */
    private static final class Programme {
        String channelId;
        String seriesId;
        boolean rerun;
        long start;
        long end;
        ObjectNode episode;
    }

    private static final class Recording {
        String id;
        String channelId;
        String seriesId;
        ObjectNode episode;
        long start;
        long end;
        boolean keep;
        long watchedPosition;
    }

    private static final class Account {
        String uid;
        String created;
        final Set<String> favorites = new LinkedHashSet<>();
        final Map<String, ObjectNode> sessions = new LinkedHashMap<>();
        final Map<String, Recording> recordings = new LinkedHashMap<>();
        final Map<String, ObjectNode> seriesRecordings = new LinkedHashMap<>();
        String pushToken;
    }

    /** Ends a request with this status and body. */
    private static final class Reply extends RuntimeException {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Request {
        String method;
        String[] path;
        Map<String, String> query;
        String body;
        String contentType;
        String auth;

        String segment(int i) {
            return i < path.length ? path[i] : null;
        }

        Map<String, String> form() {
            return parseParams(body);
        }

        JsonNode json() {
            try {
                return JSON.readTree(body);
            } catch (IOException e) {
                throw error(400, "The body is not JSON.");
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Public API

    /**
     * Starts a fresh stand-in (and a fresh Identity registry) on 127.0.0.1, on the port of the
     * previous start when it is free (classes that read milefen.api.baseUrl once keep working),
     * else on a free port, and sets milefen.api.baseUrl, milefen.auth.verifyUrl and
     * milefen.auth.refreshUrl to it.
     */
    public static BackendStub start() {
        try {
            Identity.reset();
            BackendStub stub = new BackendStub(bind());
            System.setProperty("milefen.api.baseUrl", stub.base);
            System.setProperty("milefen.auth.verifyUrl", stub.base + "identitytoolkit/v3/relyingparty/verifyCustomToken");
            System.setProperty("milefen.auth.refreshUrl", stub.base + "v1/token");
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("The backend stand-in could not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return base;
    }

    /** Gives the user with this e-mail a DVR plan (the only way one is given). */
    public synchronized void grantDvrPlan(String email) {
        dvrPlans.add(email.toLowerCase(Locale.ROOT));
    }

    /** Makes this channel the one that TVs are told to start on (initPreferences' firstChannelId). */
    public synchronized void setFirstChannel(String channelId) {
        ((ObjectNode) initPreferences).put("firstChannelId", channelId);
    }

    /** Gives the user with this e-mail a session with a seeded provider, as a web login would. */
    public synchronized void addProviderSession(String email, String providerId) {
        String uid = Identity.uidOfEmail(email);
        if (uid == null || !providers.containsKey(providerId)) {
            throw new IllegalArgumentException("Unknown user or provider: " + email + ", " + providerId);
        }
        ObjectNode session = JSON.createObjectNode().put("cookies", "session=" + providerId).put("cookieMap", "{}");
        account(uid).sessions.put(providerId, session);
    }

    /**
     * A copy of what the stand-in holds for the user with this e-mail: {user, favoriteChannels,
     * sessions (by provider id), recordings, seriesRecordings, pushToken}; null before the user's
     * first request.
     */
    public synchronized JsonNode state(String email) {
        Account a = accounts.get(Identity.uidOfEmail(email));
        if (a == null) {
            return null;
        }
        ObjectNode state = JSON.createObjectNode();
        state.set("user", userJson(a));
        state.set("favoriteChannels", JSON.valueToTree(a.favorites));
        ObjectNode sessions = state.putObject("sessions");
        for (Map.Entry<String, ObjectNode> e : a.sessions.entrySet()) {
            sessions.set(e.getKey(), e.getValue().deepCopy());
        }
        state.set("recordings", recordingsJson(a.recordings.values()));
        ArrayNode seriesList = state.putArray("seriesRecordings");
        for (ObjectNode s : a.seriesRecordings.values()) {
            seriesList.add(s.deepCopy());
        }
        state.put("pushToken", a.pushToken);
        return state;
    }

    /** Every analytics event received, in order: {userId, event, body}. */
    public synchronized List<JsonNode> analytics() {
        return new ArrayList<>(analytics);
    }

    /** Every timeWatched report received, as sent. */
    public synchronized List<JsonNode> timeWatched() {
        return new ArrayList<>(timeWatched);
    }

    /** The e-mail of the user a link code is attached to, or null. */
    public synchronized String linkedEmail(String code) {
        String uid = linkCodes.get(code);
        return uid != null ? Identity.email(uid) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // Set-up

    private static HttpServer bind() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        String previous = System.getProperty("milefen.api.baseUrl", "");
        if (previous.matches("http://127\\.0\\.0\\.1:\\d+/")) {
            int port = Integer.parseInt(previous.substring(17, previous.length() - 1));
            try {
                return HttpServer.create(new InetSocketAddress(loopback, port), 0);
            } catch (IOException taken) {
                // falls back to a free port
            }
        }
        return HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    }

    private BackendStub(HttpServer server) throws IOException {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JsonNode seed;
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) {
                throw new IOException("backend-seed.json is not on the class path");
            }
            seed = JSON.readTree(in);
        }
        for (JsonNode p : seed.path("providers")) {
            ObjectNode provider = (ObjectNode) p;
            provider.put("logoUrl", url(p.path("logoUrl").asText(null)));
            provider.put("loginUrl", base + "mvpdLogin/" + p.path("id").asText());
            providers.put(p.path("id").asText(), provider);
        }
        for (JsonNode s : seed.path("series")) {
            series.put(s.path("id").asText(), s);
        }
        long start = System.currentTimeMillis() / 60000 * 60000;
        long end = start + seed.path("scheduleHours").asLong(24) * 3600000L;
        for (JsonNode c : seed.path("channels")) {
            ((ObjectNode) c).put("thumb", url(c.path("thumb").asText(null)));
            channels.put(c.path("id").asText(), c);
            layOut(c, start + c.path("startOffsetMinutes").asLong() * 60000, end);
        }
        programmes.sort(Comparator.comparingLong(p -> p.start));
        Iterator<Map.Entry<String, JsonNode>> it = seed.path("navigation").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> page = it.next();
            for (JsonNode row : page.getValue().path("rows")) {
                for (JsonNode item : row.path("items")) {
                    for (String key : new String[]{"posterImageUrl", "backgroundUrl"}) {
                        if (item.has(key)) {
                            ((ObjectNode) item).put(key, url(item.get(key).asText()));
                        }
                    }
                    if (item.path("playable").asBoolean()) {
                        vodSeconds.put(item.path("id").asText(), seconds(item.path("duration").asText()));
                    }
                }
            }
            pages.put(page.getKey(), page.getValue());
        }
        initPreferences = seed.path("initPreferences");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Repeats the channel's lineup from start until end. */
    private void layOut(JsonNode channel, long start, long end) {
        JsonNode lineup = channel.path("lineup");
        int[] airings = new int[lineup.size()];
        long t = start;
        while (t < end && lineup.size() > 0) {
            for (int i = 0; i < lineup.size() && t < end; i++) {
                JsonNode slot = lineup.get(i);
                int k = airings[i]++;
                int minutes = slot.path("duration").asInt(30);
                JsonNode show = series.get(slot.path("series").asText(""));
                ObjectNode ep = JSON.createObjectNode();
                ep.put("programID", String.format("%s-%03d", slot.path("programID").asText(), k + 1));
                ep.put("title", show != null ? show.path("title").asText() : slot.path("title").asText());
                JsonNode titles = slot.path("episodeTitles");
                String episodeTitle = titles.size() > 0 ? titles.get(k % titles.size()).asText() : slot.path("episodeTitle").asText(null);
                if (episodeTitle != null) {
                    ep.put("episodeTitle", episodeTitle);
                }
                ep.put("description", slot.path("description").asText(""));
                ep.put("airTime", AIR_TIME.format(Instant.ofEpochMilli(t)));
                ep.put("duration", minutes);
                ep.put("seasonNumber", slot.path("seasonNumber").asInt());
                ep.put("episodeNumber", slot.has("episodeNumber") ? slot.path("episodeNumber").asInt() + k : 0);
                ep.put("primaryImageUrl", show != null ? url(show.path("primaryImageUrl").asText(null)) : channel.path("thumb").asText(null));
                Programme p = new Programme();
                p.channelId = channel.path("id").asText();
                p.seriesId = show != null ? slot.path("series").asText() : null;
                p.rerun = slot.path("rerun").asBoolean();
                p.start = t;
                p.end = t + minutes * 60000L;
                p.episode = ep;
                programmes.add(p);
                t = p.end;
            }
        }
    }

    private String url(String path) {
        return path != null && path.startsWith("/") ? base + path.substring(1) : path;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = new Request();
            req.method = exchange.getRequestMethod();
            List<String> path = new ArrayList<>();
            for (String s : exchange.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(decode(s));
                }
            }
            req.path = path.toArray(new String[0]);
            req.query = parseParams(exchange.getRequestURI().getRawQuery());
            req.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            req.auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(req);
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        byte[] body = "HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : reply.body;
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(Request req) {
        String m = req.method;
        String route = req.segment(0) != null ? req.segment(0) : "";
        // Routes open without a user
        switch (route) {
            case "identitytoolkit":
                // No API key is asked for here, whereas Identity Toolkit refuses a call without a
                // key query parameter.
                if (m.equals("POST") && req.path[req.path.length - 1].equals("verifyCustomToken")) {
                    return verifyCustomToken(req);
                }
                break;
            case "v1":
                if (m.equals("POST") && "token".equals(req.segment(1))) {
                    return refreshToken(req);
                }
                break;
            case "externalToken":
                if (m.equals("POST")) {
                    return text(newLinkCode());
                }
                if (m.equals("GET")) {
                    return linkedToken(req.query.get("code"));
                }
                break;
            case "img":
                return new Reply(200, "image/png", PIXEL_PNG);
            case "streams":
                return stream(req.segment(1), req.segment(2) != null ? req.segment(2).replace(".m3u8", "") : null);
            case "resolve":
                return json(200, JSON.createObjectNode().put("streamUrl", streamUrl("channel", req.segment(1))));
            case "mvpdLogin":
                return new Reply(200, "text/html; charset=utf-8",
                        ("<html><body><h1>Sign in to " + req.segment(1) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            default:
                break;
        }

        Account a = signedIn(req);
        switch (route) {
            case "user":
                if (m.equals("GET")) {
                    return json(200, userJson(a));
                }
                break;
            case "providers":
                if (m.equals("GET")) {
                    return json(200, providersJson(a));
                }
                break;
            case "session":
                return session(a, req);
            case "thirdPartySession":
                if (m.equals("POST")) {
                    Map<String, String> form = req.form();
                    return text(newSession(a, providers.get(nonEmpty(form.get("mvpdId"))), form));
                }
                break;
            case "favoriteChannels":
                return favorites(a, req);
            case "programGuide":
                if (m.equals("GET")) {
                    return json(200, guide(channels.keySet(), !"true".equals(req.query.get("noGuideData"))));
                }
                if (m.equals("POST")) {
                    List<String> ids = new ArrayList<>();
                    for (JsonNode id : req.json()) {
                        ids.add(id.asText());
                    }
                    return json(200, guide(ids, true));
                }
                break;
            case "upcomingEpisodes":
                if (m.equals("GET")) {
                    return json(200, upcomingEpisodes(req.query));
                }
                break;
            case "searchSeries":
                if (m.equals("GET")) {
                    return json(200, search(req.query.get("searchTerm")));
                }
                break;
            case "record":
                return record(a, req);
            case "schedulerecordings":
                if (m.equals("PUT")) {
                    return scheduleRecording(a, req.form());
                }
                break;
            case "keepRecording":
                if (m.equals("PUT") || m.equals("DELETE")) {
                    recording(a, req.query.get("recordingId")).keep = m.equals("PUT");
                    return ok();
                }
                break;
            case "seriesRecordings":
                return seriesRecordings(a, req);
            case "playback":
                if (m.equals("GET") && req.path.length == 3) {
                    return playback(a, req.path[1], req.path[2]);
                }
                break;
            case "resolutionInfo":
                if (m.equals("GET")) {
                    return resolutionInfo(a, req.query.get("channelId"));
                }
                break;
            case "navigation":
                if (m.equals("GET") && req.path.length <= 2) {
                    JsonNode page = pages.get(req.path.length == 2 ? req.path[1] : "");
                    if (page == null) {
                        throw error(404, "No such page.");
                    }
                    return json(200, page);
                }
                break;
            case "initPreferences":
                if (m.equals("GET")) {
                    return json(200, initPreferences);
                }
                break;
            case "externalToken":
                if (m.equals("PUT")) {
                    String code = String.valueOf(req.query.get("code")).trim().toUpperCase(Locale.ROOT);
                    if (!linkCodes.containsKey(code)) {
                        throw error(404, "This code is unknown. Check the code shown on your TV.");
                    }
                    linkCodes.put(code, a.uid);
                    return ok();
                }
                break;
            case "pushToken":
                if (m.equals("PUT")) {
                    a.pushToken = nonEmpty(req.form().get("pushToken"));
                    return ok();
                }
                break;
            case "analytics":
                if (m.equals("POST")) {
                    ObjectNode event = JSON.createObjectNode().put("userId", a.uid)
                            .put("event", nonEmpty(req.query.get("event"))).put("body", req.body);
                    analytics.add(event);
                    return ok();
                }
                break;
            case "timeWatched":
                if (m.equals("POST")) {
                    JsonNode report = req.json();
                    timeWatched.add(report);
                    Recording r = a.recordings.get(report.path("id").asText());
                    if ("recording".equals(report.path("type").asText()) && r != null && report.has("position")) {
                        r.watchedPosition = report.path("position").asLong();
                    }
                    return ok();
                }
                break;
            case "channelsAuthorized":
                if (m.equals("GET")) {
                    List<String> ids = new ArrayList<>();
                    for (String id : channels.keySet()) {
                        if (authorizedBy(a, id) != null && !channels.get(id).has("refusal")) {
                            ids.add(id);
                        }
                    }
                    return json(200, ids);
                }
                break;
            default:
                throw error(404, "No such route: " + route);
        }
        throw error(405, "Method not allowed: " + m + " " + route);
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in and linking

    private Account signedIn(Request req) {
        String uid = req.auth != null ? Identity.uidOfIdToken(req.auth.trim()) : null;
        if (uid == null) {
            throw error(401, "Unauthorized");
        }
        return account(uid);
    }

    private Account account(String uid) {
        Account a = accounts.get(uid);
        if (a == null) {
            a = new Account();
            a.uid = uid;
            a.created = LocalDate.now(ZoneOffset.UTC).toString();
            accounts.put(uid, a);
        }
        return a;
    }

    private String newLinkCode() {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = b.toString();
        } while (linkCodes.containsKey(code));
        linkCodes.put(code, null);
        return code;
    }

    private Reply linkedToken(String code) {
        String uid = code != null ? linkCodes.get(code.trim().toUpperCase(Locale.ROOT)) : null;
        if (uid == null || !Identity.exists(uid)) {
            throw error(404, "This code is not linked to an account yet.");
        }
        return json(200, JSON.createObjectNode().put("token", Identity.mintCustomToken(uid)));
    }

    private Reply verifyCustomToken(Request req) {
        String[] tokens = Identity.exchangeCustomToken(req.json().path("token").asText());
        if (tokens == null) {
            // The error body here is {"error": message}, whereas Google's token routes put the
            // message inside an error object with a code.
            throw error(400, "INVALID_CUSTOM_TOKEN");
        }
        // Google's answer also carries isNewUser; this one does not.
        return json(200, JSON.createObjectNode()
                .put("kind", "identitytoolkit#VerifyCustomTokenResponse")
                .put("idToken", tokens[0]).put("refreshToken", tokens[1]).put("expiresIn", "3600"));
    }

    private Reply refreshToken(Request req) {
        Map<String, String> form = req.form();
        String[] tokens = "refresh_token".equals(form.get("grant_type")) ? Identity.refresh(form.get("refresh_token")) : null;
        if (tokens == null) {
            throw error(400, "INVALID_REFRESH_TOKEN");
        }
        // Google's securetoken refresh also returns access_token, token_type, user_id and
        // project_id, which this answer leaves out.
        return json(200, JSON.createObjectNode()
                .put("id_token", tokens[0]).put("refresh_token", tokens[1]).put("expires_in", "3600"));
    }

    // ---------------------------------------------------------------------------------------------
    // User, providers, sessions, favourites

    private ObjectNode userJson(Account a) {
        String email = Identity.email(a.uid);
        boolean plan = email != null && dvrPlans.contains(email.toLowerCase(Locale.ROOT));
        ObjectNode user = JSON.createObjectNode()
                .put("userId", a.uid)
                .put("email", email)
                .put("hasDvrPlan", plan)
                .put("trialUsed", false)
                .put("planType", plan ? "TWENTY_HOUR" : "NO_DVR_PLAN")
                .put("recordingQuotaSeconds", plan ? 20 * 3600 : 0)
                .put("monthlyCost", plan ? 4.99 : 0.0)
                .put("accountCreationDate", a.created);
        if (plan) {
            user.put("planId", "TWENTY_HOUR").put("cycleDate", a.created);
        }
        return user;
    }

    private ArrayNode providersJson(Account a) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode p : providers.values()) {
            list.addObject()
                    .put("id", p.path("id").asText())
                    .put("displayName", p.path("displayName").asText())
                    .put("logoUrl", p.path("logoUrl").asText(null))
                    .put("loginUrl", p.path("loginUrl").asText())
                    .put("associated", a.sessions.containsKey(p.path("id").asText()))
                    .put("channelId", p.path("channelId").asText(null));
        }
        return list;
    }

    private Reply session(Account a, Request req) {
        switch (req.method) {
            case "GET":
                if (a.sessions.isEmpty()) {
                    throw error(404, "No TV provider is signed in.");
                }
                return ok();
            case "POST": {
                // The session form names the provider by channelId: a provider id, or a channel
                // that the provider carries (the first such provider in the seed).
                Map<String, String> form = req.form();
                String channelId = nonEmpty(form.get("channelId"));
                JsonNode provider = providers.get(channelId);
                if (provider == null) {
                    provider = firstCarrier(channelId);
                }
                return text(newSession(a, provider, form));
            }
            case "DELETE": {
                String provider = req.query.get("provider");
                if (provider == null) {
                    a.sessions.clear();
                    return text("Signed out of all TV providers.");
                }
                if (a.sessions.remove(provider) == null) {
                    throw error(404, "You are not signed in to " + provider + ".");
                }
                return text("Signed out of " + providers.get(provider).path("displayName").asText() + ".");
            }
            default:
                throw error(405, "Method not allowed: " + req.method + " session");
        }
    }

    private String newSession(Account a, JsonNode provider, Map<String, String> form) {
        if (provider == null) {
            throw error(404, "Unknown TV provider.");
        }
        String cookies = form.get("cookies");
        String cookieMap = form.get("cookieMap");
        if ((cookies == null || cookies.isEmpty()) && (cookieMap == null || cookieMap.isEmpty())) {
            throw error(400, "The sign-in to " + provider.path("displayName").asText() + " gave no session.");
        }
        ObjectNode session = JSON.createObjectNode();
        for (Map.Entry<String, String> e : form.entrySet()) {
            session.put(e.getKey(), e.getValue());
        }
        String id = provider.path("id").asText();
        a.sessions.put(id, session);
        return id;
    }

    /** The provider whose session lets the user watch this channel, or null. */
    private String authorizedBy(Account a, String channelId) {
        for (JsonNode id : channels.get(channelId).path("providers")) {
            if (a.sessions.containsKey(id.asText())) {
                return id.asText();
            }
        }
        return null;
    }

    private JsonNode firstCarrier(String channelId) {
        JsonNode channel = channelId != null ? channels.get(channelId) : null;
        return channel != null && channel.path("providers").size() > 0
                ? providers.get(channel.path("providers").get(0).asText()) : null;
    }

    private Reply favorites(Account a, Request req) {
        String channelId = req.query.get("channelId");
        switch (req.method) {
            case "GET":
                return json(200, a.favorites);
            case "PUT":
                channel(channelId);
                a.favorites.add(channelId);
                return ok();
            case "DELETE":
                a.favorites.remove(channelId);
                return ok();
            default:
                throw error(405, "Method not allowed: " + req.method + " favoriteChannels");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Guide

    private JsonNode channel(String channelId) {
        JsonNode channel = channelId != null ? channels.get(channelId) : null;
        if (channel == null) {
            throw error(404, "Unknown channel: " + channelId);
        }
        return channel;
    }

    private ArrayNode guide(Iterable<String> ids, boolean withUpcoming) {
        long now = System.currentTimeMillis();
        ArrayNode list = JSON.createArrayNode();
        for (String id : ids) {
            JsonNode c = channels.get(id);
            if (c == null) {
                continue;
            }
            ObjectNode video = list.addObject()
                    .put("id", id)
                    .put("title", c.path("title").asText())
                    .put("thumb", c.path("thumb").asText(null))
                    .put("displayNum", c.path("displayNum").asText())
                    .put("description", c.path("description").asText())
                    .put("requestorId", c.path("requestorId").asText())
                    .put("resourceId", c.path("resourceId").asText())
                    .put("resolveLocally", c.path("resolveLocally").asBoolean());
            ArrayNode upcoming = JSON.createArrayNode();
            for (Programme p : programmes) {
                if (p.channelId.equals(id) && p.end > now) {
                    if (p.start <= now) {
                        video.set("currentEpisode", p.episode.deepCopy());
                    }
                    if (withUpcoming) {
                        upcoming.add(p.episode.deepCopy());
                    }
                }
            }
            video.set("upcomingEpisodes", upcoming);
        }
        return list;
    }

    private ArrayNode upcomingEpisodes(Map<String, String> query) {
        String channelId = channel(query.get("channelId")).path("id").asText();
        ZoneId zone = ZoneOffset.UTC;
        LocalDate day = null;
        try {
            if (query.get("timeZone") != null) {
                zone = ZoneId.of(query.get("timeZone"));
            }
            String dateKey = query.get("dateKey");
            if (dateKey != null) {
                day = LocalDate.parse(dateKey, dateKey.contains("-") ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.BASIC_ISO_DATE);
            }
        } catch (RuntimeException e) {
            throw error(400, "Bad dateKey or timeZone.");
        }
        long now = System.currentTimeMillis();
        ArrayNode list = JSON.createArrayNode();
        for (Programme p : programmes) {
            if (p.channelId.equals(channelId) && p.end > now
                    && (day == null || Instant.ofEpochMilli(p.start).atZone(zone).toLocalDate().equals(day))) {
                list.add(p.episode.deepCopy());
            }
        }
        return list;
    }

    private ArrayNode search(String term) {
        ArrayNode list = JSON.createArrayNode();
        if (term == null || term.trim().isEmpty()) {
            return list;
        }
        String t = term.trim().toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        for (Programme p : programmes) {
            String text = (p.episode.path("title").asText() + "\n" + p.episode.path("episodeTitle").asText()).toLowerCase(Locale.ROOT);
            if (p.end > now && text.contains(t)) {
                list.add(p.episode.deepCopy());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Recordings

    private static String status(Recording r, long now) {
        return now < r.start ? "SCHEDULED" : now < r.end ? "RECORDING" : "RECORDED";
    }

    /** How much of the recording has been recorded by now. */
    private static long recordedSeconds(Recording r, long now) {
        return (Math.min(now, r.end) - Math.min(now, r.start)) / 1000;
    }

    private ArrayNode recordingsJson(Iterable<Recording> recordings) {
        long now = System.currentTimeMillis();
        ArrayNode list = JSON.createArrayNode();
        for (Recording r : recordings) {
            String status = status(r, now);
            ObjectNode o = list.addObject()
                    .put("id", r.id)
                    .put("channelId", r.channelId)
                    .put("channelDisplayName", channels.get(r.channelId).path("title").asText())
                    .put("keep", r.keep)
                    .put("startTimestamp", r.start)
                    .put("status", status)
                    .put("actualDurationSeconds", recordedSeconds(r, now))
                    .put("watchedPosition", r.watchedPosition);
            o.set("episode", r.episode.deepCopy());
            if (r.seriesId != null) {
                o.put("seriesId", r.seriesId);
            }
        }
        return list;
    }

    private Recording recording(Account a, String id) {
        Recording r = id != null ? a.recordings.get(id) : null;
        if (r == null) {
            throw error(404, "Unknown recording: " + id);
        }
        return r;
    }

    private void requirePlan(Account a) {
        if (!userJson(a).path("hasDvrPlan").asBoolean()) {
            throw error(403, "Recording needs a DVR plan.");
        }
    }

    /** Schedules the programme (or returns the recording that already has it). */
    private Recording schedule(Account a, String channelId, ObjectNode episode, long start, long end, String seriesId) {
        String programId = episode.path("programID").asText();
        for (Recording r : a.recordings.values()) {
            if (r.channelId.equals(channelId) && r.episode.path("programID").asText().equals(programId)) {
                return r;
            }
        }
        Recording r = new Recording();
        r.id = "rec-" + nextId++;
        r.channelId = channelId;
        r.seriesId = seriesId;
        r.episode = episode.deepCopy();
        r.start = start;
        r.end = end;
        a.recordings.put(r.id, r);
        return r;
    }

    private Reply record(Account a, Request req) {
        long now = System.currentTimeMillis();
        switch (req.method) {
            case "GET": {
                tidy(a);
                String filter = req.query.get("filter");
                List<Recording> list = new ArrayList<>();
                for (Recording r : a.recordings.values()) {
                    boolean scheduled = status(r, now).equals("SCHEDULED");
                    if (!("current".equals(filter) && scheduled) && !("upcoming".equals(filter) && !scheduled)) {
                        list.add(r);
                    }
                }
                return json(200, recordingsJson(list));
            }
            case "PUT": {
                requirePlan(a);
                String channelId = channel(req.form().get("channelId")).path("id").asText();
                for (Programme p : programmes) {
                    if (p.channelId.equals(channelId) && p.start <= now && now < p.end) {
                        Recording r = schedule(a, channelId, p.episode, now, p.end, null);
                        return json(200, recordingsJson(Collections.singletonList(r)).get(0));
                    }
                }
                throw error(404, "Nothing is on this channel now.");
            }
            case "DELETE":
                if (req.path.length == 2) {
                    a.recordings.remove(recording(a, req.path[1]).id);
                    return ok();
                }
                break;
            default:
                break;
        }
        throw error(405, "Method not allowed: " + req.method + " record");
    }

    private Reply scheduleRecording(Account a, Map<String, String> form) {
        requirePlan(a);
        String channelId = channel(form.get("channelId")).path("id").asText();
        ObjectNode episode = episodeField(form);
        Programme p = programme(episode.path("programID").asText());
        long start;
        long end;
        if (p != null && !p.channelId.equals(channelId)) {
            throw error(400, "This programme is not on this channel.");
        }
        if (p != null) {
            episode = p.episode;
            start = p.start;
            end = p.end;
        } else {
            try {
                String airTime = episode.path("airTime").asText();
                start = (airTime.endsWith("Z") ? Instant.parse(airTime) : Instant.from(AIR_TIME.parse(airTime))).toEpochMilli();
            } catch (RuntimeException e) {
                throw error(400, "The episode has no air time.");
            }
            end = start + episode.path("duration").asLong() * 60000;
        }
        if (end <= System.currentTimeMillis()) {
            throw error(400, "This programme has already aired.");
        }
        Recording r = schedule(a, channelId, episode, start, end, null);
        return json(200, recordingsJson(Collections.singletonList(r)).get(0));
    }

    private ObjectNode episodeField(Map<String, String> form) {
        try {
            JsonNode episode = JSON.readTree(nonEmpty(form.get("episode")));
            if (episode instanceof ObjectNode) {
                return (ObjectNode) episode;
            }
        } catch (IOException e) {
            // answered below
        }
        throw error(400, "The episode is not JSON.");
    }

    private Programme programme(String programId) {
        for (Programme p : programmes) {
            if (p.episode.path("programID").asText().equals(programId)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Series recordings

    private Reply seriesRecordings(Account a, Request req) {
        switch (req.method) {
            case "GET": {
                tidy(a);
                ArrayNode list = JSON.createArrayNode();
                for (ObjectNode s : a.seriesRecordings.values()) {
                    list.add(s.deepCopy());
                }
                return json(200, list);
            }
            case "POST": {
                requirePlan(a);
                Map<String, String> form = req.form();
                ObjectNode episode = episodeField(form);
                Programme p = programme(episode.path("programID").asText());
                String seriesId = p != null ? p.seriesId : null;
                for (Map.Entry<String, JsonNode> s : series.entrySet()) {
                    if (seriesId == null && s.getValue().path("title").asText().equalsIgnoreCase(episode.path("title").asText())) {
                        seriesId = s.getKey();
                    }
                }
                if (seriesId == null) {
                    throw error(400, "This programme is not part of a series.");
                }
                String channelId = form.get("channelId");
                if (channelId != null && !channelId.isEmpty()) {
                    channel(channelId);
                } else {
                    channelId = null;
                }
                ObjectNode sr = null;
                for (ObjectNode s : a.seriesRecordings.values()) {
                    if (s.path("seriesProgramId").asText().equals(seriesId) && Objects.equals(s.path("channelId").asText(null), channelId)) {
                        sr = s;
                    }
                }
                if (sr == null) {
                    JsonNode show = series.get(seriesId);
                    sr = JSON.createObjectNode()
                            .put("id", "series-" + nextId++)
                            .put("channelId", channelId)
                            .put("primaryImageUrl", url(show.path("primaryImageUrl").asText(null)))
                            .put("seriesProgramId", seriesId)
                            .put("title", show.path("title").asText())
                            .put("userId", a.uid);
                    a.seriesRecordings.put(sr.path("id").asText(), sr);
                }
                setOptions(sr, form);
                return json(200, recordingsJson(scheduleSeries(a, sr)));
            }
            case "PUT": {
                requirePlan(a);
                Map<String, String> form = req.form();
                ObjectNode sr = seriesRecording(a, form.get("seriesId"));
                setOptions(sr, form);
                if (sr.path("newEpisodesOnly").asBoolean()) {
                    dropScheduled(a, sr.path("id").asText(), true);
                }
                scheduleSeries(a, sr);
                tidy(a);
                List<Recording> list = new ArrayList<>();
                for (Recording r : a.recordings.values()) {
                    if (sr.path("id").asText().equals(r.seriesId)) {
                        list.add(r);
                    }
                }
                return json(200, recordingsJson(list));
            }
            case "DELETE": {
                String id = seriesRecording(a, req.segment(1)).path("id").asText();
                a.seriesRecordings.remove(id);
                if ("true".equals(req.query.get("deleteRecordings"))) {
                    a.recordings.values().removeIf(r -> id.equals(r.seriesId));
                } else {
                    dropScheduled(a, id, false);
                }
                return ok();
            }
            default:
                throw error(405, "Method not allowed: " + req.method + " seriesRecordings");
        }
    }

    private ObjectNode seriesRecording(Account a, String id) {
        ObjectNode sr = id != null ? a.seriesRecordings.get(id) : null;
        if (sr == null) {
            throw error(404, "Unknown series recording: " + id);
        }
        return sr;
    }

    private static void setOptions(ObjectNode sr, Map<String, String> form) {
        sr.put("newEpisodesOnly", "true".equalsIgnoreCase(form.get("newEpisodesOnly")));
        String max = form.get("maxEpisodesToKeep");
        if (max == null || max.isEmpty()) {
            sr.remove("maxEpisodesToKeep");
        } else {
            try {
                sr.put("maxEpisodesToKeep", Integer.parseInt(max.trim()));
            } catch (NumberFormatException e) {
                throw error(400, "maxEpisodesToKeep is not a number.");
            }
        }
    }

    /** Schedules every airing of the series still to come that the options allow. */
    private List<Recording> scheduleSeries(Account a, ObjectNode sr) {
        long now = System.currentTimeMillis();
        String channelId = sr.path("channelId").asText(null);
        boolean newOnly = sr.path("newEpisodesOnly").asBoolean();
        List<Recording> scheduled = new ArrayList<>();
        for (Programme p : programmes) {
            if (sr.path("seriesProgramId").asText().equals(p.seriesId) && p.end > now
                    && (channelId == null || channelId.equals(p.channelId)) && !(newOnly && p.rerun)) {
                Recording r = schedule(a, p.channelId, p.episode, p.start, p.end, sr.path("id").asText());
                if (r.seriesId == null) {
                    r.seriesId = sr.path("id").asText();
                }
                scheduled.add(r);
            }
        }
        return scheduled;
    }

    /** Drops the series' recordings that have not started (only the reruns when rerunsOnly). */
    private void dropScheduled(Account a, String seriesRecordingId, boolean rerunsOnly) {
        long now = System.currentTimeMillis();
        Iterator<Recording> it = a.recordings.values().iterator();
        while (it.hasNext()) {
            Recording r = it.next();
            if (seriesRecordingId.equals(r.seriesId) && now < r.start) {
                Programme p = programme(r.episode.path("programID").asText());
                if (!rerunsOnly || p == null || p.rerun) {
                    it.remove();
                }
            }
        }
    }

    /** Keeps at most maxEpisodesToKeep finished recordings of each series (kept ones excepted). */
    private void tidy(Account a) {
        long now = System.currentTimeMillis();
        for (ObjectNode sr : a.seriesRecordings.values()) {
            if (!sr.has("maxEpisodesToKeep")) {
                continue;
            }
            List<Recording> done = new ArrayList<>();
            for (Recording r : a.recordings.values()) {
                if (sr.path("id").asText().equals(r.seriesId) && !r.keep && now >= r.end) {
                    done.add(r);
                }
            }
            done.sort(Comparator.comparingLong((Recording r) -> r.start).reversed());
            for (int i = sr.path("maxEpisodesToKeep").asInt(); i < done.size(); i++) {
                a.recordings.remove(done.get(i).id);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Playback

    private String streamUrl(String type, String id) {
        return base + "streams/" + type + "/" + id + ".m3u8";
    }

    /** "1h 38m" as seconds. */
    private static long seconds(String duration) {
        long seconds = 0;
        for (String part : duration.trim().split("\\s+")) {
            if (part.endsWith("h") || part.endsWith("m")) {
                seconds += Long.parseLong(part.substring(0, part.length() - 1)) * (part.endsWith("h") ? 3600 : 60);
            }
        }
        return seconds;
    }

    /**
     * An HLS playlist of 10 s segments: a channel's is live (no end); a recording's lasts as long as
     * it has been recorded, a video's as long as its duration.
     */
    private Reply stream(String type, String id) {
        long seconds = -1;
        if ("channel".equals(type)) {
            channel(id);
            seconds = 60;
        } else if ("vod".equals(type) && vodSeconds.containsKey(id)) {
            seconds = vodSeconds.get(id);
        } else if ("recording".equals(type)) {
            long now = System.currentTimeMillis();
            for (Account a : accounts.values()) {
                Recording r = a.recordings.get(id);
                if (r != null && !status(r, now).equals("SCHEDULED")) {
                    seconds = recordedSeconds(r, now);
                }
            }
        }
        if (seconds < 0) {
            throw error(404, "Unknown stream: " + type + "/" + id);
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (long at = 0; at < seconds; at += 10) {
            playlist.append("#EXTINF:").append(Math.min(10, seconds - at)).append(",\ns").append(at / 10).append(".ts\n");
        }
        playlist.append("channel".equals(type) ? "" : "#EXT-X-ENDLIST\n");
        return new Reply(200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply playback(Account a, String type, String id) {
        String url = streamUrl(type, id);
        ObjectNode customData = JSON.createObjectNode().put("allowsCORS", true).put("url", url).put("identity", a.uid);
        ObjectNode response = JSON.createObjectNode().put("url", url).put("withCredentials", false);
        switch (type) {
            case "channel": {
                String provider = authorizeChannel(a, id);
                String cookie = a.sessions.get(provider).path("cookies").asText("");
                if (!cookie.isEmpty()) {
                    response.put("cookie", cookie);
                }
                customData.put("channelId", id).put("streamType", "LIVE");
                break;
            }
            case "recording": {
                Recording r = recording(a, id);
                if (status(r, System.currentTimeMillis()).equals("SCHEDULED")) {
                    throw error(409, "This recording has not started yet.");
                }
                customData.put("channelId", r.channelId).put("streamType", "RECORDING");
                break;
            }
            case "vod":
                if (!vodSeconds.containsKey(id)) {
                    throw error(404, "Unknown video: " + id);
                }
                customData.put("streamType", "VOD");
                break;
            default:
                throw error(404, "Unknown playback type: " + type);
        }
        response.put("customData", customData.toString());
        return json(200, response);
    }

    /** The provider whose session authorises the channel; else an AuthorizationErrorResponse. */
    private String authorizeChannel(Account a, String channelId) {
        JsonNode channel = channel(channelId);
        String provider = authorizedBy(a, channelId);
        JsonNode refusal = channel.path("refusal");
        if (provider != null && refusal.isMissingNode()) {
            return provider;
        }
        JsonNode carrier = provider != null ? providers.get(provider) : firstCarrier(channelId);
        ObjectNode body = JSON.createObjectNode();
        if (provider == null) {
            body.put("errorType", "PROMPT_AUTHENTICATION")
                    .put("errorMessage", "Sign in to your TV provider to watch " + channel.path("title").asText() + ".");
        } else {
            body.put("errorType", refusal.path("errorType").asText())
                    .put("errorMessage", refusal.path("errorMessage").asText());
        }
        if (carrier != null) {
            body.put("mvpd", carrier.path("id").asText()).put("loginUrl", carrier.path("loginUrl").asText());
        }
        throw json(provider == null ? 401 : 403, body);
    }

    private Reply resolutionInfo(Account a, String channelId) {
        if (!channel(channelId).path("resolveLocally").asBoolean()) {
            throw error(400, "This channel is not resolved on the device.");
        }
        authorizeChannel(a, channelId);
        ObjectNode info = JSON.createObjectNode()
                .put("channelId", channelId)
                .put("parserId", "json")
                .put("method", "GET")
                .put("params", "format=json")
                .put("resolveUrl", base + "resolve/" + channelId)
                .put("baseUrl", base + "streams/")
                .put("jsonKey", "streamUrl")
                .put("withCredentials", false);
        info.putObject("headers").put("Accept", "application/json");
        return json(200, info);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static Reply json(int status, Object body) {
        try {
            return new Reply(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return new Reply(200, null, new byte[0]);
    }

    private static Reply error(int status, String message) {
        return json(status, JSON.createObjectNode().put("error", message));
    }

    private static String nonEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw error(400, "A required field is missing.");
        }
        return value;
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    params.put(decode(pair), "");
                } else {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

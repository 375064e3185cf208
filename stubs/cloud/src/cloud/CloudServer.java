// Stand-in for the maker's cloud (cannot be had here): a small HTTP server answering the app's REST calls
// from its own state in memory and from the catalogue in the data files beside it (resources/cloud).
package cloud;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    static final String ROOT = "/VectorCloud";
    static final String REST = ROOT + "/rest";
    static final String V1 = REST + "/v1";
    static final String V2 = REST + "/v2";
    static final String[] NEWSLETTERS = {"MOBILE_APP_NEWSLETTER_LIST", "MOBILE_APP_MARKETING_NEWSLETTER_LIST"};
    /** The app's CloudStatusCodes.TOKEN_EXPIRED: the login to an app's or stream's own service is missing. */
    static final int TOKEN_EXPIRED = 901;
    private static final Map<String, String> STORE_TYPES = new HashMap<>();

    static {
        STORE_TYPES.put("app", "APP");
        STORE_TYPES.put("watchface", "WATCHFACE");
        STORE_TYPES.put("stream", "STREAM");
    }

    private static CloudServer sCurrent;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final List<Route> mRoutes = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final Catalogue mCatalogue = new Catalogue();

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final Map<String, Watch> mWatches = new LinkedHashMap<>();
    private final Map<String, Map<String, Rating>> mRatings = new HashMap<>();
    private final Map<String, Channel> mChannels = new LinkedHashMap<>();
    private final Map<String, Grant> mGrants = new HashMap<>();
    private final List<JsonObject> mShares = new ArrayList<>();
    private final Map<String, Object[]> mPushData = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private long mNextId = 1;

    /** Starts the stub cloud in this process on a free port and points the app at it (pref_api_uri_stage). */
    public static void startForApp(Application app) {
        CloudServer server = start(0);
        SharedPreferencesHelper.setStringPreference(SharedPreferencesHelper.API_URI_STAGE, server.baseUrl(), app);
    }

    /** Runs the stub cloud alone on the port given: mvn -q test-compile exec:java ... -Dexec.args=PORT */
    public static void main(String[] args) throws Exception {
        CloudServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in cloud at " + server.baseUrl() + " (set it as the app's cloud URI)");
        Thread.currentThread().join();
    }

    /** Starts a new server with empty state on the port (0: a free one), stopping the one before. */
    public static synchronized CloudServer start(int port) {
        if (sCurrent != null) {
            sCurrent.stop();
        }
        try {
            sCurrent = new CloudServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sCurrent;
    }

    /** The running server, whose state the tests read and seed. */
    public static synchronized CloudServer current() {
        return sCurrent;
    }

    private CloudServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-cloud");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        routes();
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    // ---- state the tests read and seed ----

    public synchronized Account account(String username) {
        return username == null ? null : mAccounts.get(username.toLowerCase());
    }

    /** Adds an account as a sign-up would. */
    public synchronized Account addAccount(String username, String password, String name) {
        Account account = new Account(username, name);
        account.setPassword(password, mRandom);
        mAccounts.put(username.toLowerCase(), account);
        return account;
    }

    /** The account a token was issued to, or null. */
    public synchronized Account accountOfToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    public synchronized Watch watch(String serial) {
        return mWatches.get(serial);
    }

    public synchronized Map<String, Channel> channels() {
        return new LinkedHashMap<>(mChannels);
    }

    public synchronized List<Rating> ratings(String uuid) {
        return new ArrayList<>(ratingsOf(uuid).values());
    }

    public synchronized List<JsonObject> shares() {
        return new ArrayList<>(mShares);
    }

    public Catalogue catalogue() {
        return mCatalogue;
    }

    /** "METHOD path" of every request served so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    /**
     * Queues data for an app, as the app's own server would before the cloud sends the phone a push with
     * the key; returns the key (cacheKey) that getPushData takes.
     */
    public synchronized String queueAppPush(String username, JsonObject appPushData) {
        String key = token();
        mPushData.put(key, new Object[]{account(username), appPushData});
        return key;
    }

    public static final class Account {
        public final String username;
        public String name;
        public String deviceType;
        public String endpointArn;
        public String shape;
        public String updateType = "PRODUCTION";
        public String resetToken;
        private String mSalt;
        private String mPasswordHash;
        public final JsonObject preferences = new JsonObject();
        public JsonArray contextual = new JsonArray();
        public final Map<String, Boolean> newsletters = new LinkedHashMap<>();
        public final Map<String, List<String>> appOrder = new HashMap<>();
        public final Set<String> installedApps = new LinkedHashSet<>();
        public final Set<String> streams = new LinkedHashSet<>();
        /** Per app or stream uuid: the login to its service, given through OAuth. */
        public final Map<String, String> serviceLogins = new HashMap<>();
        public List<String> defaults;
        public final TreeMap<String, JsonObject> activity = new TreeMap<>();
        public final TreeMap<Long, Long> sleep = new TreeMap<>();
        public final TreeMap<Long, JsonObject> logs = new TreeMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Account(String username, String name) {
            this.username = username;
            this.name = name;
            for (String list : NEWSLETTERS) {
                newsletters.put(list, false);
            }
        }

        void setPassword(String password, SecureRandom random) {
            byte[] salt = new byte[8];
            random.nextBytes(salt);
            mSalt = hex(salt);
            mPasswordHash = hash(mSalt + password);
        }

        public boolean checkPassword(String password) {
            return password != null && hash(mSalt + password).equals(mPasswordHash);
        }

        /** Steps uploaded for the last 24 hours before now. */
        long stepsToday() {
            long since = System.currentTimeMillis() / 1000 - 86400;
            long steps = 0;
            for (JsonObject a : activity.values()) {
                if (a.getAsJsonObject("id").get("ts").getAsLong() > since) {
                    steps += Long.parseLong(str(a, "val"));
                }
            }
            return steps;
        }
    }

    public static final class Watch {
        public final String serial;
        public final String token;
        public Account account;
        public String cpuId;
        public String kernelVersion;
        public String bootloaderVersion;

        Watch(String serial, String token) {
            this.serial = serial;
            this.token = token;
        }
    }

    /** A stream channel: one stream with one set of user settings, shown on the placements subscribed. */
    public static final class Channel {
        public final String label;
        public final Account account;
        public final String streamUuid;
        public final JsonObject userSettings;
        public final JsonArray subscriptions = new JsonArray();
        public String value;
        public int secondsToLive;
        public int refreshes;

        Channel(String label, Account account, String streamUuid, JsonObject userSettings) {
            this.label = label;
            this.account = account;
            this.streamUuid = streamUuid;
            this.userSettings = userSettings;
        }
    }

    public static final class Rating {
        public final long id;
        public final Account account;
        public float value;
        public String comment;
        public long date;

        Rating(long id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    /** An OAuth login started for an app or stream: the state given out, and the code once the user signed in. */
    private static final class Grant {
        Account account;
        String kind;
        String uuid;
        String code;
        String user;
    }

    // ---- HTTP ----

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Req {
        final HttpExchange ex;
        final Matcher m;
        final byte[] body;
        final Map<String, String> query;
        Account account;
        private JsonElement mJson;

        Req(HttpExchange ex, Matcher m, byte[] body) {
            this.ex = ex;
            this.m = m;
            this.body = body;
            this.query = CloudServer.form(ex.getRequestURI().getRawQuery());
        }

        String p(int i) {
            return m.group(i);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonElement json() {
            if (mJson == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                mJson = text.isEmpty() || !(text.startsWith("{") || text.startsWith("[")) ? JsonNull.INSTANCE : new JsonParser().parse(text);
            }
            return mJson;
        }

        JsonObject obj() {
            return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
        }

        JsonArray array() {
            return json().isJsonArray() ? json().getAsJsonArray() : new JsonArray();
        }

        Map<String, String> form() {
            return CloudServer.form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void route(String method, String template, boolean auth, Handler handler) {
        String regex = Pattern.quote(template).replaceAll("\\{\\w+\\}", "\\\\E([^/]+)\\\\Q") + "/?";
        mRoutes.add(new Route(method, Pattern.compile(regex), auth, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = readAll(in);
            resp = dispatch(ex, body);
        } catch (Exception e) {
            resp = error(500, e.toString());
        }
        if (resp.location != null) {
            ex.getResponseHeaders().set("Location", resp.location);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private synchronized Resp dispatch(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        mRequests.add(ex.getRequestMethod() + " " + path);
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(ex.getRequestMethod()) || !m.matches()) {
                continue;
            }
            Req r = new Req(ex, m, body);
            if (route.auth) {
                r.account = accountOfToken(r.header("Authorization"));
                if (r.account == null) {
                    return error(401, "not logged in: unknown or missing token");
                }
                String shape = str(r.obj(), "deviceCompatibility");
                if (isShape(shape)) {
                    r.account.shape = shape;
                }
            }
            Object out = route.handler.handle(r);
            return out instanceof Resp ? (Resp) out : json(200, (JsonElement) out);
        }
        return error(404, "no such endpoint: " + ex.getRequestMethod() + " " + path);
    }

    private void routes() {
        route("GET", V1 + "/details", false, r -> obj("message", "ok"));
        route("POST", V1 + "/account", false, this::signUp);
        route("POST", V1 + "/account/login", false, this::login);
        route("PUT", V1 + "/account/deviceInfo", true, this::deviceInfo);
        route("PUT", V1 + "/account", true, this::putSettings);
        route("GET", V1 + "/account/me", true, r -> obj("name", r.account.name, "deviceType", r.account.deviceType,
                "preferences", r.account.preferences));
        route("POST", V1 + "/account/contextual", true, r -> {
            r.account.contextual = r.array();
            return obj("message", r.account.contextual.size() + " contextual settings stored");
        });
        route("GET", V1 + "/account/contextual", true, r -> obj("message", "ok",
                "data", obj("contextualDataList", r.account.contextual)));
        route("GET", V1 + "/account/newsletters", true, r -> newsletters(r.account));
        route("PUT", V1 + "/account/newsletters", true, this::setNewsletters);
        route("POST", V1 + "/account/sync/{device}", true, this::syncOrder);
        route("POST", V1 + "/watch/register_UsingCpuID/{serial}", true, this::registerWatch);
        route("POST", V1 + "/watch/unregister_UsingCpuID/{serial}", true, this::unregisterWatch);
        route("POST", V2 + "/watch/get_update/{type}", true, this::getUpdate);
        route("POST", V2 + "/watch/confirm_update/{osId}", true, this::confirmUpdate);
        route("POST", V1 + "/activity", true, this::putActivity);
        route("POST", V1 + "/activity/sleep", true, this::putSleep);
        route("POST", V1 + "/logdata", true, this::putLogs);
        route("GET", V1 + "/activity/{type}/{tsEnd}/{offset}", true, this::getActivity);
        route("POST", V1 + "/activity/share/{type}", true, this::share);
        route("POST", REST + "/upload/watchFile", true, this::uploadFile);
        route("GET", V2 + "/store", true, this::queryStore);
        route("GET", V2 + "/store/slideshow", true, this::slideshow);
        route("GET", V2 + "/store/rate/{type}/{uuid}", true, this::getRatings);
        route("POST", V2 + "/store/rate/{type}/{uuid}", true, this::rate);
        route("POST", V1 + "/app/apps/default", true, this::defaultApps);
        route("POST", V1 + "/app/updateDefaults", true, this::updateDefaults);
        route("POST", V1 + "/app/change_app_state/{uuid}/{state}", true, this::changeAppState);
        route("POST", V1 + "/app/proxy/{uuid}/{version}", true, this::proxy);
        route("GET", V1 + "/app/getPushData", true, this::pushData);
        route("POST", V1 + "/app/{uuid}/authMethod", true, r -> authMethod(r, "app"));
        route("POST", V1 + "/app/{uuid}/getSettings", true, this::settings);
        route("POST", V1 + "/app/{uuid}/getOptions", true, this::options);
        route("POST", V1 + "/stream/streams/default", true, this::defaultStreams);
        route("POST", V1 + "/stream/expired", true, this::expired);
        route("POST", V1 + "/stream/change_stream_state/{uuid}/DOWNLOADED", true, this::downloadStream);
        route("POST", V1 + "/stream/change_stream_state/{uuid}/{version}/{state}", true, this::changeStreamState);
        route("POST", V1 + "/stream/{uuid}/{version}/authMethod", true, r -> authMethod(r, "stream"));
        route("POST", V1 + "/stream/{uuid}/{version}/getSettings", true, this::settings);
        route("POST", V1 + "/stream/{uuid}/{version}/getOptions", true, this::options);
        route("POST", V1 + "/{kind}/{uuid}/setAuth", true, this::setAuth);
        route("GET", ROOT + "/forgotPassword.html", false, this::forgotPage);
        route("POST", ROOT + "/forgotPassword.html", false, this::forgotSubmit);
        route("GET", ROOT + "/oauth/login", false, this::oauthPage);
        route("POST", ROOT + "/oauth/login", false, this::oauthSubmit);
        route("GET", ROOT + "/oauth/callback", false, r -> html(200, "Signed in", "<p>You are signed in; go back to the app.</p>"));
        route("GET", ROOT + "/share/{id}", false, this::sharePage);
        route("GET", ROOT + "/img/{name}", false, this::image);
    }

    // ---- account ----

    private Object signUp(Req r) {
        JsonObject b = r.obj();
        String username = str(b, "username");
        String password = str(b, "password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return error(400, "username and password are needed");
        }
        if (account(username) != null) {
            return error(409, "the username " + username + " is taken");
        }
        Account account = addAccount(username.trim(), password, str(b, "name"));
        account.deviceType = str(b, "deviceType");
        account.endpointArn = str(b, "endpointArn");
        for (String list : NEWSLETTERS) {
            account.newsletters.put(list, bool(b, "registerForUpdates"));
        }
        if (b.has("preferences") && b.get("preferences").isJsonObject()) {
            merge(account.preferences, b.getAsJsonObject("preferences"));
        }
        return obj("message", "account " + account.username + " created", "token", newToken(account));
    }

    private Object login(Req r) {
        JsonObject b = r.obj();
        Account account = account(str(b, "username"));
        if (account == null || !account.checkPassword(str(b, "password"))) {
            return error(401, "wrong username or password");
        }
        if (str(b, "endpointArn") != null) {
            account.endpointArn = str(b, "endpointArn");
        }
        if (str(b, "deviceType") != null) {
            account.deviceType = str(b, "deviceType");
        }
        return obj("message", "ok", "token", newToken(account),
                "data", obj("username", account.username, "updateType", account.updateType));
    }

    private Object deviceInfo(Req r) {
        r.account.endpointArn = str(r.obj(), "endpointArn");
        return obj("message", "device info stored", "data", r.account.endpointArn == null ? "" : r.account.endpointArn);
    }

    private Object putSettings(Req r) {
        JsonObject b = r.obj();
        if (str(b, "name") != null) {
            r.account.name = str(b, "name");
        }
        if (b.has("preferences") && b.get("preferences").isJsonObject()) {
            merge(r.account.preferences, b.getAsJsonObject("preferences"));
        }
        return obj("message", "settings stored for " + r.account.username);
    }

    private JsonObject newsletters(Account account) {
        JsonArray lists = new JsonArray();
        for (Map.Entry<String, Boolean> e : account.newsletters.entrySet()) {
            lists.add(obj("name", e.getKey(), "subscribed", e.getValue()));
        }
        return obj("message", "ok", "data", obj("newsletters", lists));
    }

    private Object setNewsletters(Req r) {
        for (JsonElement e : r.array()) {
            String name = str(e.getAsJsonObject(), "name");
            if (!r.account.newsletters.containsKey(name)) {
                return error(400, "no newsletter " + name);
            }
            r.account.newsletters.put(name, bool(e.getAsJsonObject(), "subscribed"));
        }
        return newsletters(r.account);
    }

    private Object syncOrder(Req r) {
        String shape = r.p(1);
        if (!isShape(shape)) {
            return error(400, "unknown watch shape " + shape);
        }
        List<String> order = new ArrayList<>();
        for (JsonElement uuid : r.array()) {
            order.add(uuid.getAsString());
        }
        r.account.shape = shape;
        r.account.appOrder.put(shape, order);
        return obj("message", order.size() + " apps in order on " + shape);
    }

    // ---- watch and firmware ----

    private Object registerWatch(Req r) {
        JsonObject b = r.obj();
        String cpuId = str(b, "newCpuId") != null ? str(b, "newCpuId") : str(b, "cpuId");
        if (cpuId == null) {
            return error(400, "cpuId is needed");
        }
        Watch watch = mWatches.computeIfAbsent(r.p(1), serial -> new Watch(serial, token()));
        watch.account = r.account;
        watch.cpuId = cpuId;
        return obj("message", "watch " + watch.serial + " registered to " + r.account.username, "token", watch.token);
    }

    private Object unregisterWatch(Req r) {
        Watch watch = mWatches.get(r.p(1));
        if (watch == null || watch.account != r.account) {
            return error(404, "watch " + r.p(1) + " is not registered to " + r.account.username);
        }
        mWatches.remove(watch.serial);
        return obj("message", "watch " + watch.serial + " unregistered");
    }

    private Watch watchOf(Account account, JsonObject b) {
        for (Watch watch : mWatches.values()) {
            if (watch.account == account && (watch.serial.equals(str(b, "btName"))
                    || watch.cpuId.equals(str(b, "cpuId")) || watch.cpuId.equals(str(b, "newCpuId")))) {
                return watch;
            }
        }
        return null;
    }

    private Object getUpdate(Req r) {
        boolean all = r.p(1).equals("all");
        if (!all && !r.p(1).equals("summary")) {
            return error(400, "unknown update request " + r.p(1));
        }
        JsonObject b = r.obj();
        Watch watch = watchOf(r.account, b);
        if (watch != null) {
            watch.kernelVersion = str(b, "kernelVersion");
            watch.bootloaderVersion = str(b, "bootloaderVersion");
        }
        String shape = r.account.shape != null ? r.account.shape : mCatalogue.shapeOfKernel(str(b, "kernelVersion"));
        if (shape == null) {
            return error(400, "unknown watch model");
        }
        String minApp = str(mCatalogue.firmware.getAsJsonObject(shape), "minAppVersion");
        JsonArray images = new JsonArray();
        int code;
        String text;
        if (Catalogue.compare(str(b, "appVersion"), minApp) < 0) {
            code = 3;
            text = "This watch needs app version " + minApp + " or later";
        } else {
            text = "New watch software:";
            for (String type : new String[]{"kernel", "bootloader"}) {
                JsonObject latest = mCatalogue.latestImage(shape, type);
                if (latest != null && Catalogue.compare(str(b, type + "Version"), str(latest, "version")) < 0) {
                    images.add(mCatalogue.image(latest, all));
                    text += " " + type + " " + str(latest, "version");
                }
            }
            code = images.size() > 0 ? 1 : 2;
            if (code == 2) {
                text = "The watch software is up to date";
            }
        }
        return obj("message", obj("code", code, "text", text), "data", obj("images", images));
    }

    private Object confirmUpdate(Req r) {
        JsonObject image = mCatalogue.imageById(Long.parseLong(r.p(1)));
        JsonObject b = r.obj();
        Watch watch = watchOf(r.account, b);
        if (image == null || watch == null) {
            return error(404, image == null ? "no firmware image " + r.p(1) : "the watch is not registered");
        }
        String version = str(image, "version").replaceFirst("^v", "");
        if ("kernel".equals(str(image, "type"))) {
            watch.kernelVersion = version;
        } else {
            watch.bootloaderVersion = version;
        }
        if (str(b, "newCpuId") != null) {
            watch.cpuId = str(b, "newCpuId");
        }
        return obj("message", str(image, "type") + " " + version + " installed on " + watch.serial);
    }

    // ---- activity, logs, files ----

    private Object putActivity(Req r) {
        JsonArray records = r.array();
        for (JsonElement e : records) {
            JsonObject id = e.getAsJsonObject().getAsJsonObject("id");
            r.account.activity.put(String.format("%012d:%s", id.get("ts").getAsLong(), str(id, "type")), e.getAsJsonObject());
        }
        return obj("message", records.size() + " activity records stored");
    }

    private Object putSleep(Req r) {
        JsonArray records = r.array();
        for (JsonElement e : records) {
            JsonObject s = e.getAsJsonObject();
            r.account.sleep.put(Long.parseLong(str(s.getAsJsonObject("id"), "startTs")), Long.parseLong(str(s, "endTs")));
        }
        return obj("message", records.size() + " sleep records stored");
    }

    private Object putLogs(Req r) {
        JsonArray records = r.array();
        for (JsonElement e : records) {
            r.account.logs.put(e.getAsJsonObject().getAsJsonObject("id").get("ts").getAsLong(), e.getAsJsonObject());
        }
        return obj("message", records.size() + " log records stored");
    }

    /**
     * The activity up to tsEnd (epoch seconds; offset in seconds): DAY gives the uploaded records of the 24
     * hours, WEEK / MONTH the sums of 7 / 30 days and YEAR those of 12 months. Times uploaded in seconds
     * come back in ms (record ids, summaries, sleep), distances in the uploaded unit (cm).
     */
    private Object getActivity(Req r) {
        String type = r.p(1);
        long end = Long.parseLong(r.p(2));
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(Integer.parseInt(r.p(3)));
        List<long[]> windows = new ArrayList<>();
        int days = type.equals("DAY") ? 1 : type.equals("WEEK") ? 7 : type.equals("MONTH") ? 30 : 0;
        for (int i = days; i > 0; i--) {
            windows.add(new long[]{end - i * 86400L + 1, end - (i - 1) * 86400L});
        }
        if (type.equals("YEAR")) {
            LocalDate month = Instant.ofEpochSecond(end).atOffset(offset).toLocalDate().withDayOfMonth(1);
            for (int i = 11; i >= 0; i--) {
                LocalDate first = month.minusMonths(i);
                windows.add(new long[]{first.atStartOfDay().toEpochSecond(offset),
                        Math.min(end, first.plusMonths(1).atStartOfDay().toEpochSecond(offset) - 1)});
            }
        } else if (days == 0) {
            return error(400, "unknown interval " + type);
        }
        long from = windows.get(0)[0];
        JsonArray points = new JsonArray();
        JsonArray summaries = new JsonArray();
        for (long[] w : windows) {
            long steps = 0;
            long dist = 0;
            long cal = 0;
            for (JsonObject a : r.account.activity.values()) {
                long ts = a.getAsJsonObject("id").get("ts").getAsLong();
                if (ts >= w[0] && ts <= w[1]) {
                    steps += Long.parseLong(str(a, "val"));
                    dist += a.get("dist").getAsLong();
                    cal += a.get("cal").getAsLong();
                    if (days == 1) {
                        JsonObject point = copy(a);
                        point.getAsJsonObject("id").addProperty("ts", ts * 1000);
                        point.addProperty("timestamp", ts * 1000);
                        point.addProperty("val", Integer.parseInt(str(a, "val")));
                        points.add(point);
                    }
                }
            }
            summaries.add(obj("ts", w[0] * 1000, "steps", steps, "dist", dist, "cal", cal));
        }
        JsonArray sleep = new JsonArray();
        for (Map.Entry<Long, Long> s : r.account.sleep.subMap(from, true, end, true).entrySet()) {
            sleep.add(obj("id", obj("startTs", s.getKey() * 1000), "endTs", s.getValue() * 1000));
        }
        return obj("message", "ok", "data", obj("sleep", sleep,
                "activity", obj("dataPointsForDays", points, "dataSummary", summaries)));
    }

    private Object share(Req r) {
        JsonObject share = obj("id", mShares.size() + 1, "type", r.p(1), "account", r.account.username, "values", r.obj());
        mShares.add(share);
        return obj("message", "ok", "data", obj("url", baseUrl() + ROOT + "/share/" + mShares.size()));
    }

    private Object uploadFile(Req r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return error(400, "a multipart body is needed");
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(r.body, delimiter, 0);
        while (start >= 0) {
            int next = indexOf(r.body, delimiter, start + delimiter.length);
            int headersEnd = indexOf(r.body, crlf2, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(r.body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("name=\"file\"") && name.find()) {
                byte[] data = java.util.Arrays.copyOfRange(r.body, headersEnd + 4, next - 2);
                r.account.files.put(name.group(1), data);
                return obj("message", "stored " + name.group(1) + " (" + data.length + " bytes)");
            }
            start = next;
        }
        return error(400, "no file part");
    }

    // ---- store and ratings ----

    private Object queryStore(Req r) {
        String type = r.query.get("type");
        String wanted = type == null ? null : STORE_TYPES.get(type);
        String shape = r.query.get("compatibility");
        if ((type != null && wanted == null) || (shape != null && !isShape(shape))) {
            return error(400, "unknown type or compatibility");
        }
        if (shape != null) {
            r.account.shape = shape;
        }
        String text = r.query.get("q") == null ? null : r.query.get("q").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : sortedItems()) {
            if ((wanted == null || wanted.equals(str(item, "type"))) && (shape == null || mCatalogue.fits(item, shape))
                    && !bool(item, "unlisted")
                    && (text == null || (str(item, "name") + " " + str(item, "description")).toLowerCase().contains(text))) {
                found.add(item);
            }
        }
        int from = Integer.parseInt(r.query.getOrDefault("from", "0"));
        int size = Integer.parseInt(r.query.getOrDefault("size", "5"));
        JsonArray apps = new JsonArray();
        for (JsonObject item : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            apps.add(mCatalogue.storeElement(item, average(str(item, "uuid")), baseUrl()));
        }
        return obj("message", found.size() + " found", "data", obj("apps", apps));
    }

    private Object slideshow(Req r) {
        JsonArray slides = new JsonArray();
        for (JsonObject item : sortedItems()) {
            if (bool(item, "newInStore") && (r.account.shape == null || mCatalogue.fits(item, r.account.shape))) {
                slides.add(obj("text", "New: " + str(item, "name") + " - " + str(item, "description"),
                        "action", obj("type", item.get("type"), "uuid", item.get("uuid")),
                        "backgroundImageUrl", baseUrl() + ROOT + "/img/" + str(item, "uuid") + ".png"));
            }
        }
        return obj("message", "ok", "data", obj("slides", slides));
    }

    private List<JsonObject> sortedItems() {
        List<JsonObject> items = new ArrayList<>(mCatalogue.items);
        items.sort(Comparator.comparingInt(i -> i.get("orderId").getAsInt()));
        return items;
    }

    private Map<String, Rating> ratingsOf(String uuid) {
        return mRatings.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
    }

    private float average(String uuid) {
        float sum = 0;
        for (Rating rating : ratingsOf(uuid).values()) {
            sum += rating.value;
        }
        return ratingsOf(uuid).isEmpty() ? 0 : sum / ratingsOf(uuid).size();
    }

    private JsonObject rated(Req r) {
        JsonObject item = mCatalogue.item(r.p(2));
        return item != null && r.p(1).equalsIgnoreCase(str(item, "type")) ? item : null;
    }

    private Object getRatings(Req r) {
        if (rated(r) == null) {
            return error(404, "no " + r.p(1) + " " + r.p(2));
        }
        List<Rating> ratings = new ArrayList<>(ratingsOf(r.p(2)).values());
        ratings.sort((a, b) -> Long.compare(b.date, a.date));
        JsonArray list = new JsonArray();
        for (Rating rating : ratings) {
            list.add(obj("id", rating.id, "name", rating.account.name != null ? rating.account.name : rating.account.username,
                    "ratingValue", rating.value, "comment", rating.comment, "creationDate", rating.date,
                    "ownRating", rating.account == r.account));
        }
        return obj("message", "ok", "data", obj("ratings", list));
    }

    private Object rate(Req r) {
        JsonObject b = r.obj();
        float value = b.has("rating") ? b.get("rating").getAsFloat() : 0;
        if (rated(r) == null || value < 1 || value > 5) {
            return error(rated(r) == null ? 404 : 400, rated(r) == null ? "no " + r.p(1) + " " + r.p(2) : "a rating is 1 to 5");
        }
        Rating rating = ratingsOf(r.p(2)).computeIfAbsent(r.account.username, k -> new Rating(mNextId++, r.account));
        rating.value = value;
        rating.comment = str(b, "comment");
        rating.date = System.currentTimeMillis();
        return obj("message", "ok", "data", obj("rating", average(r.p(2))));
    }

    // ---- apps ----

    private JsonObject app(String uuid) {
        JsonObject item = mCatalogue.item(uuid);
        return item == null || Catalogue.isStream(item) ? null : item;
    }

    private Object appsFor(Account account, List<JsonObject> items, String shape) {
        JsonArray apps = new JsonArray();
        for (JsonObject item : items) {
            if (mCatalogue.fits(item, shape)) {
                apps.add(withDefaultStreams(account, item, shape));
            }
        }
        return obj("message", "ok", "data", obj("apps", apps));
    }

    /**
     * The full app for the account: each placement that shows a stream by default gets its channel (made
     * here, with the stream's default settings) and the channel's first value in streamData.
     */
    private JsonObject withDefaultStreams(Account account, JsonObject item, String shape) {
        JsonObject app = mCatalogue.appDetails(item, shape, average(str(item, "uuid")), baseUrl());
        JsonArray values = new JsonArray();
        for (JsonElement face : app.getAsJsonObject("content").getAsJsonArray("watchfaces")) {
            for (JsonElement e : face.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject element = e.getAsJsonObject();
                JsonObject streamItem = stream(str(element, "defaultStreamUUID"));
                if (streamItem == null || bool(streamItem, "needsAuth")) {
                    continue;
                }
                JsonObject settings = possibleSettings(streamItem).has("defaults")
                        ? possibleSettings(streamItem).getAsJsonObject("defaults") : new JsonObject();
                Channel channel = channel(account, str(streamItem, "uuid"), settings);
                JsonObject placement = obj("appId", item.get("id"), "elementId", element.get("id"),
                        "watchFaceId", face.getAsJsonObject().get("id"), "appUuid", item.get("uuid"));
                if (!channel.subscriptions.contains(placement)) {
                    channel.subscriptions.add(placement);
                }
                element.add("defaultStreamChannelSettings", obj("subscriptions", array(placement),
                        "uniqueLabel", channel.label, "userSettings", settings));
                if (refresh(channel, streamItem) == null && channel.value != null) {
                    values.add(obj("type", 3, "d", channel.value, "streamUUID", channel.streamUuid, "channelLabel", channel.label,
                            "secondsToLive", channel.secondsToLive, "appID", item.get("id"), "wID", face.getAsJsonObject().get("id"),
                            "fID", element.get("id")));
                }
            }
        }
        if (values.size() > 0) {
            app.add("streamData", obj("v", 1, "p", values));
        }
        return app;
    }

    private Object defaultApps(Req r) {
        String shape = null;
        for (JsonElement f : r.obj().has("andFilters") ? r.obj().getAsJsonArray("andFilters") : new JsonArray()) {
            if ("deviceCompatibility".equals(str(f.getAsJsonObject(), "fieldName"))) {
                shape = f.getAsJsonObject().getAsJsonArray("fieldValue").get(0).getAsString();
            }
        }
        shape = shape != null ? shape : r.account.shape;
        if (!isShape(shape)) {
            return error(400, "unknown watch shape");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : sortedItems()) {
            if (r.account.defaults != null ? r.account.defaults.contains(str(item, "uuid"))
                    : bool(item, "default") && !Catalogue.isStream(item)) {
                items.add(item);
            }
        }
        if (r.account.defaults != null) {
            items.sort(Comparator.comparingInt(i -> r.account.defaults.indexOf(str(i, "uuid"))));
        }
        return appsFor(r.account, items, shape);
    }

    private Object updateDefaults(Req r) {
        JsonObject b = r.obj();
        if (!isShape(str(b, "compatibility"))) {
            return error(400, "unknown watch shape");
        }
        List<String> uuids = new ArrayList<>();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : b.has("currentApps") ? b.getAsJsonArray("currentApps") : new JsonArray()) {
            JsonObject item = app(str(e.getAsJsonObject(), "appUuid"));
            if (item != null) {
                uuids.add(str(item, "uuid"));
                items.add(item);
            }
        }
        r.account.defaults = uuids;
        return appsFor(r.account, items, str(b, "compatibility"));
    }

    private Object changeAppState(Req r) {
        JsonObject item = app(r.p(1));
        String shape = r.account.shape;
        if (item == null) {
            return error(404, "no app " + r.p(1));
        }
        if (!isShape(shape) || !mCatalogue.fits(item, shape)) {
            return error(409, str(item, "name") + " is not made for this watch");
        }
        if (r.p(2).equals("RUNNING")) {
            r.account.installedApps.add(r.p(1));
        } else if (r.p(2).equals("UNINSTALL")) {
            r.account.installedApps.remove(r.p(1));
        } else {
            return error(400, "unknown app state " + r.p(2));
        }
        JsonObject data = new JsonObject();
        data.add("app", r.p(2).equals("RUNNING") ? withDefaultStreams(r.account, item, shape)
                : mCatalogue.appDetails(item, shape, average(r.p(1)), baseUrl()));
        return obj("message", str(item, "name") + " " + r.p(2).toLowerCase(), "data", data);
    }

    private static JsonObject alert(JsonObject item, String title, String content) {
        return obj("appId", item.get("id"), "title", title, "content", content, "label", "OK", "displayTime", 5,
                "flags", obj("silent", false, "forced", false), "callbacks", new JsonArray());
    }

    /** Data an app's watch face asks for (remoteMethod.method), or what a button press does. */
    private Object proxy(Req r) {
        JsonObject item = app(r.p(1));
        if (item == null) {
            return error(404, "no app " + r.p(1));
        }
        String login = r.account.serviceLogins.get(r.p(1));
        if (bool(item, "needsAuth") && login == null) {
            return json(TOKEN_EXPIRED, obj("message", "login needed", "data",
                    obj("alert", alert(item, str(item, "name"), "Sign in to " + str(item, "name") + " on your phone"))));
        }
        JsonObject b = r.obj();
        JsonObject event = b.has("appEventData") ? b.getAsJsonObject("appEventData") : new JsonObject();
        int face = event.has("watchfaceId") ? event.get("watchfaceId").getAsInt() : 0;
        int element = event.has("elementId") ? event.get("elementId").getAsInt() : 0;
        String method = b.has("remoteMethod") ? str(b.getAsJsonObject("remoteMethod"), "method") : null;
        JsonObject settings = b.has("userSettings") ? b.getAsJsonObject("userSettings") : new JsonObject();
        String text;
        if ("greeting".equals(method)) {
            int hour = LocalTime.now(zone(r.header("Timezone"))).getHour();
            String name = r.account.name == null ? r.account.username : r.account.name.split(" ")[0];
            text = (hour < 12 ? "Good morning, " : hour < 18 ? "Good afternoon, " : "Good evening, ") + name;
        } else if ("stepGoal".equals(method)) {
            long goal = r.account.preferences.has("stepsGoal") ? r.account.preferences.get("stepsGoal").getAsLong() : 0;
            long steps = r.account.stepsToday();
            text = goal > 0 ? (steps * 100 / goal) + "% of " + goal : steps + " steps";
        } else if ("note".equals(method)) {
            text = "@" + login + ": " + (str(settings, "topic") != null ? str(settings, "topic") : "all notes");
        } else if ("nextFace".equals(method)) {
            String shape = r.account.shape;
            int faces = isShape(shape) && mCatalogue.fits(item, shape) ? mCatalogue.content(item, shape).getAsJsonArray("watchfaces").size() : 1;
            JsonObject parameters = obj("watchfaceId", String.valueOf((face + 1) % faces), "mAppId", item.get("id").getAsString());
            return obj("message", "ok", "data", obj("response", obj("commands",
                    array(obj("messageType", "command", "appUuid", r.p(1), "parameters", parameters)))));
        } else {
            return error(400, "no method " + method + " in " + str(item, "name"));
        }
        JsonObject command = obj("messageType", "element_data", "appUuid", r.p(1), "watchfaceId", face, "elementId", element,
                "elementType", event.has("elementType") ? str(event, "elementType") : "TEXT_ELEMENT", "secondsToLive", 300,
                "command", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        return obj("message", "ok", "data", obj("response", obj("commands", array(command))));
    }

    private Object pushData(Req r) {
        Object[] queued = mPushData.get(r.query.get("key"));
        if (queued == null || queued[0] != r.account) {
            return error(404, "no push data for key " + r.query.get("key"));
        }
        mPushData.remove(r.query.get("key"));
        return obj("message", "ok", "data", obj("appPushData", queued[1]));
    }

    // ---- logins to the services of apps and streams (OAuth) ----

    private Object authMethod(Req r, String kind) {
        JsonObject item = mCatalogue.item(r.p(1));
        if (item == null || Catalogue.isStream(item) != kind.equals("stream") || !bool(item, "needsAuth")) {
            return error(404, "no " + kind + " " + r.p(1) + " with a login");
        }
        Grant grant = new Grant();
        grant.account = r.account;
        grant.kind = kind;
        grant.uuid = r.p(1);
        String state = token();
        mGrants.put(state, grant);
        return obj("message", "ok", "data", obj("authInfo", obj("type", "OAUTH2",
                "loginUrl", baseUrl() + ROOT + "/oauth/login?state=" + state)));
    }

    private Object oauthPage(Req r) {
        Grant grant = mGrants.get(r.query.get("state"));
        if (grant == null) {
            return html(400, "Sign in", "<p>This sign-in link is not valid.</p>");
        }
        return html(200, "Sign in to " + str(mCatalogue.item(grant.uuid), "name"),
                "<form method=\"post\" action=\"" + ROOT + "/oauth/login\"><input type=\"hidden\" name=\"state\" value=\""
                        + escape(r.query.get("state")) + "\"><p>User <input name=\"user\"></p><p><input type=\"submit\" value=\"Allow\"></p></form>");
    }

    private Object oauthSubmit(Req r) {
        Map<String, String> form = r.form();
        Grant grant = mGrants.get(form.get("state"));
        String user = form.get("user");
        if (grant == null || user == null || user.trim().isEmpty()) {
            return html(400, "Sign in", "<p>Give a user name.</p>");
        }
        grant.user = user.trim();
        grant.code = token();
        Resp resp = new Resp(302, "text/html; charset=UTF-8", new byte[0]);
        resp.location = baseUrl() + ROOT + "/oauth/callback?code=" + grant.code + "&state=" + form.get("state");
        return resp;
    }

    private Object setAuth(Req r) {
        String kind = r.p(1);
        JsonObject info = r.obj().has("authInfo") ? r.obj().getAsJsonObject("authInfo") : new JsonObject();
        Grant grant = mGrants.get(str(info, "state"));
        if (grant == null || grant.code == null || !grant.code.equals(str(info, "code")) || grant.account != r.account
                || !grant.kind.equals(kind) || !grant.uuid.equals(r.p(2))) {
            return error(401, "the sign-in code is not valid");
        }
        mGrants.remove(str(info, "state"));
        r.account.serviceLogins.put(grant.uuid, grant.user);
        return obj("message", "ok", "user", grant.user);
    }

    // ---- settings of apps and streams ----

    /** The settings an app or stream offers; the countdown's events are worked out from today. */
    private JsonObject possibleSettings(JsonObject item) {
        if (!"countdown".equals(str(item, "source"))) {
            return item.has("settings") ? item.getAsJsonObject("settings") : new JsonObject();
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonArray events = new JsonArray();
        String[][] days = {{"New Year", "01-01"}, {"Midsummer", "06-21"}, {"Halloween", "10-31"}};
        for (String[] day : days) {
            LocalDate date = LocalDate.parse(today.getYear() + "-" + day[1]);
            date = date.isAfter(today) ? date : date.plusYears(1);
            events.add(obj("name", day[0], "value", date.toString(), "type", "DATE", "refreshInterval", 3600));
        }
        return obj("settings", obj("event", events), "defaults", obj("event", events.get(0)),
                "renderOptions", obj("event", obj("dataType", "static", "asYouType", false, "minChars", 0,
                        "type", "INPUT_LIST_STRICT", "order", 0, "hint", "Count down to")));
    }

    private Object settings(Req r) {
        JsonObject item = mCatalogue.item(r.p(1));
        if (item == null) {
            return error(404, "no app or stream " + r.p(1));
        }
        if (bool(item, "needsAuth") && !r.account.serviceLogins.containsKey(r.p(1))) {
            return error(TOKEN_EXPIRED, "sign in to " + str(item, "name") + " first");
        }
        return obj("message", "ok", "data", obj("possibleSettings", possibleSettings(item)));
    }

    private Object options(Req r) {
        JsonObject item = mCatalogue.item(r.p(1));
        JsonObject b = r.obj();
        JsonObject settings = item == null ? null : possibleSettings(item).getAsJsonObject("settings");
        if (settings == null || !settings.has(str(b, "settingName"))) {
            return error(404, "no setting " + str(b, "settingName"));
        }
        String typed = str(b, "value") == null ? "" : str(b, "value").toLowerCase();
        JsonArray options = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray(str(b, "settingName"))) {
            if (str(e.getAsJsonObject(), "name").toLowerCase().contains(typed)) {
                JsonObject o = e.getAsJsonObject();
                options.add(obj("name", o.get("name"), "value", o.get("value"), "type", o.get("type"),
                        "permissions", o.has("permissions") ? o.get("permissions") : new JsonArray()));
            }
        }
        return obj("message", "ok", "data", obj("options", options));
    }

    // ---- streams ----

    private JsonObject stream(String uuid) {
        JsonObject item = mCatalogue.item(uuid);
        return item != null && Catalogue.isStream(item) ? item : null;
    }

    private Object defaultStreams(Req r) {
        JsonArray streams = new JsonArray();
        for (JsonObject item : sortedItems()) {
            if (Catalogue.isStream(item) && bool(item, "default")) {
                streams.add(mCatalogue.stream(item, baseUrl()));
            }
        }
        return obj("message", "ok", "data", obj("streams", streams));
    }

    private Object downloadStream(Req r) {
        JsonObject item = stream(r.p(1));
        if (item == null) {
            return error(404, "no stream " + r.p(1));
        }
        r.account.streams.add(r.p(1));
        JsonObject data = new JsonObject();
        data.add("stream", mCatalogue.stream(item, baseUrl()));
        return obj("message", str(item, "name") + " saved", "data", data);
    }

    private Object changeStreamState(Req r) {
        JsonObject item = stream(r.p(1));
        String state = r.p(3);
        if (item == null) {
            return error(404, "no stream " + r.p(1));
        }
        JsonObject stream = mCatalogue.stream(item, baseUrl());
        JsonObject b = r.obj();
        if (state.equals("SUBSCRIBED")) {
            if (bool(item, "needsAuth") && !r.account.serviceLogins.containsKey(r.p(1))) {
                return error(TOKEN_EXPIRED, "sign in to " + str(item, "name") + " first");
            }
            JsonObject wanted = b.has("newChannelSettings") ? b.getAsJsonObject("newChannelSettings") : new JsonObject();
            JsonObject settings = wanted.has("userSettings") && wanted.getAsJsonObject("userSettings").entrySet().size() > 0
                    ? wanted.getAsJsonObject("userSettings") : possibleSettings(item).has("defaults")
                    ? possibleSettings(item).getAsJsonObject("defaults") : new JsonObject();
            Channel channel = channel(r.account, r.p(1), settings);
            for (JsonElement placement : wanted.has("subscriptions") ? wanted.getAsJsonArray("subscriptions") : new JsonArray()) {
                if (!channel.subscriptions.contains(placement)) {
                    channel.subscriptions.add(placement);
                }
            }
            String error = refresh(channel, item);
            if (error != null) {
                return error(400, error);
            }
            r.account.streams.add(r.p(1));
            stream.add("channelSettings", obj("subscriptions", channel.subscriptions, "uniqueLabel", channel.label,
                    "userSettings", settings));
            if (channel.value != null) {
                stream.add("streamData", obj("v", 1, "p", array(obj("type", 3, "d", channel.value, "streamUUID", r.p(1),
                        "channelLabel", channel.label, "secondsToLive", channel.secondsToLive))));
            }
        } else if (state.equals("UNSUBSCRIBE_FROM_CHANNEL")) {
            JsonObject old = b.has("oldChannelSettings") ? b.getAsJsonObject("oldChannelSettings") : new JsonObject();
            JsonArray placements = old.has("subscriptions") ? old.getAsJsonArray("subscriptions") : new JsonArray();
            for (Iterator<Channel> it = mChannels.values().iterator(); it.hasNext(); ) {
                Channel c = it.next();
                if (c.account == r.account && c.streamUuid.equals(r.p(1))
                        && (str(old, "uniqueLabel") == null || c.label.equals(str(old, "uniqueLabel")))) {
                    for (JsonElement placement : placements) {
                        for (int i = c.subscriptions.size() - 1; i >= 0; i--) {
                            if (samePlacement(c.subscriptions.get(i).getAsJsonObject(), placement.getAsJsonObject())) {
                                c.subscriptions.remove(i);
                            }
                        }
                    }
                    if (c.subscriptions.size() == 0) {
                        it.remove();
                    }
                }
            }
        } else if (state.equals("UNINSTALLED")) {
            r.account.streams.remove(r.p(1));
            mChannels.values().removeIf(c -> c.account == r.account && c.streamUuid.equals(r.p(1)));
        } else {
            return error(400, "unknown stream state " + state);
        }
        JsonObject data = new JsonObject();
        data.add("stream", stream);
        return obj("message", str(item, "name") + " " + state.toLowerCase(), "data", data);
    }

    /**
     * The account's channel of a stream with these settings; a new one with a unique label if there is none
     * (a stream the phone feeds keeps the label the app knows it by).
     */
    private Channel channel(Account account, String streamUuid, JsonObject settings) {
        for (Channel c : mChannels.values()) {
            if (c.account == account && c.streamUuid.equals(streamUuid) && c.userSettings.equals(settings)) {
                return c;
            }
        }
        String label = str(stream(streamUuid), "channelLabel");
        Channel channel = new Channel(label != null ? label : token().substring(0, 16).toUpperCase(), account, streamUuid, settings);
        mChannels.put(channel.label, channel);
        return channel;
    }

    private static boolean samePlacement(JsonObject a, JsonObject b) {
        for (String key : new String[]{"appUuid", "appId", "watchFaceId", "elementId"}) {
            if (a.has(key) && b.has(key) && !a.get(key).equals(b.get(key))) {
                return false;
            }
        }
        return true;
    }

    private static String setting(JsonObject settings, String key) {
        return settings.has(key) && settings.get(key).isJsonObject() ? str(settings.getAsJsonObject(key), "value") : null;
    }

    /** Works the channel's value out anew from its stream's source; returns an error text, or null. */
    private String refresh(Channel channel, JsonObject item) {
        String source = str(item, "source");
        if ("phone".equals(source)) {
            return null; // the phone sends the values to the watch itself
        } else if ("steps".equals(source)) {
            channel.value = String.valueOf(channel.account.stepsToday());
            channel.secondsToLive = 900;
        } else if ("clock".equals(source)) {
            String zone = setting(channel.userSettings, "city");
            try {
                channel.value = LocalTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("HH:mm"));
            } catch (RuntimeException e) {
                return "unknown time zone " + zone;
            }
            channel.secondsToLive = 60;
        } else if ("countdown".equals(source)) {
            String date = setting(channel.userSettings, "event");
            if (date == null) {
                return "no event to count down to";
            }
            channel.value = ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), LocalDate.parse(date)) + " days";
            channel.secondsToLive = 3600;
        } else if ("service".equals(source)) {
            String folder = setting(channel.userSettings, "folder");
            channel.value = "@" + channel.account.serviceLogins.get(channel.streamUuid) + " " + (folder == null ? "Inbox" : folder);
            channel.secondsToLive = 900;
        } else {
            return "the stream " + str(item, "name") + " has no source";
        }
        channel.refreshes++;
        return null;
    }

    /** Channels whose value outlived its time on the watch: each gets a fresh value. */
    private Object expired(Req r) {
        int refreshed = 0;
        for (JsonElement e : r.array()) {
            Channel channel = mChannels.get(str(e.getAsJsonObject(), "channelLabel"));
            if (channel != null && channel.account == r.account && refresh(channel, stream(channel.streamUuid)) == null) {
                refreshed++;
            }
        }
        return obj("message", refreshed + " channels refreshed");
    }

    // ---- web pages ----

    private Object forgotPage(Req r) {
        String token = r.query.get("token");
        if (token != null) {
            return html(200, "New password", "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + escape(token)
                    + "\"><p>New password <input type=\"password\" name=\"password\"></p><p><input type=\"submit\" value=\"Save\"></p></form>");
        }
        return html(200, "Forgot your password?", "<form method=\"post\"><p>Email <input name=\"email\"></p>"
                + "<p><input type=\"submit\" value=\"Send me a link\"></p></form>");
    }

    private Object forgotSubmit(Req r) {
        Map<String, String> form = r.form();
        if (form.containsKey("token")) {
            for (Account account : mAccounts.values()) {
                if (form.get("token").equals(account.resetToken)) {
                    String password = form.getOrDefault("password", "");
                    if (password.length() < 6) {
                        return html(400, "New password", "<p>The password must have at least 6 characters.</p>");
                    }
                    account.setPassword(password, mRandom);
                    account.resetToken = null;
                    return html(200, "New password", "<p>Your password is changed.</p>");
                }
            }
            return html(400, "New password", "<p>This link is not valid.</p>");
        }
        Account account = account(form.get("email"));
        if (account == null) {
            return html(404, "Forgot your password?", "<p>No account has the email " + escape(form.get("email")) + ".</p>");
        }
        account.resetToken = token();
        return html(200, "Forgot your password?", "<p>We sent a link to " + escape(account.username) + ".</p>");
    }

    private Object sharePage(Req r) {
        int id = Integer.parseInt(r.p(1));
        if (id < 1 || id > mShares.size()) {
            return html(404, "Shared", "<p>Nothing is shared here.</p>");
        }
        JsonObject share = mShares.get(id - 1);
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : share.getAsJsonObject("values").entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            rows.append("<p>").append(escape(e.getKey())).append(": ").append(v.get("current")).append(" of ").append(v.get("goal")).append("</p>");
        }
        return html(200, str(share, "account") + " reached a goal", rows.toString());
    }

    private Object image(Req r) {
        byte[] data = Catalogue.resource("img/" + r.p(1));
        return data == null ? error(404, "no image " + r.p(1)) : new Resp(200, "image/png", data);
    }

    // ---- helpers ----

    private String newToken(Account account) {
        String token = token();
        mTokens.put(token, account);
        return token;
    }

    private String token() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        return hex(bytes);
    }

    private static boolean isShape(String shape) {
        return "ROUND_240".equals(shape) || "SQUARE_144".equals(shape);
    }

    /** The phone's zone from the Timezone header ("+0200"); UTC without one. */
    private static ZoneId zone(String header) {
        return header == null || !header.matches("[+-]\\d{4}") ? ZoneOffset.UTC
                : ZoneOffset.ofHoursMinutes(Integer.parseInt(header.substring(0, 3)), Integer.parseInt(header.charAt(0) + header.substring(3)));
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v != null) {
                o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                        : v instanceof Number ? new JsonPrimitive((Number) v)
                        : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) {
            a.add(e);
        }
        return a;
    }

    private static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp error(int status, String message) {
        return json(status, obj("error", message));
    }

    private static Resp html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
        return new Resp(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

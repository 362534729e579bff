// Stand-in for the Jepp app's REST server (contract: the endpoints of JeppApi), used for local runs and tests.
// It is not the real server: all state lives in memory per instance and is lost on stop().
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory REST server speaking the app's JSON (snake_case keys, times in Unix seconds). Users,
 * jobs and replies are kept as JsonObjects in wire shape; keys starting with "_" are internal
 * (change counter "_v", password hash) and are never sent. One lock guards all state.
 */
public final class JeppServer {
    /** Every field key the app's RegisterResponse/FormErrorResponse children dereference. */
    private static final String[] FORM_FIELDS = {"categories", "company_name", "company_number",
            "debit_bank_account", "debit_on_account", "email_address", "first_name", "last_name",
            "house_number", "mobile_phone", "password", "postcode", "subcategories"};
    private static final String[] TEXT_FIELDS = {"company_name", "first_name", "last_name", "gender",
            "house_number", "mobile_phone", "phone", "driving_license_nr", "categories_drivers_license",
            "var", "pbm", "vca", "bhv", "note", "enable_notifications_from", "enable_notifications_to"};
    private static final String[] BOOL_FIELDS = {"driving_license", "enable_notifications",
            "enable_notifications_monday", "enable_notifications_tuesday", "enable_notifications_wednesday",
            "enable_notifications_thursday", "enable_notifications_friday", "enable_notifications_saturday",
            "enable_notifications_sunday"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern POSTCODE = Pattern.compile("[1-9][0-9]{3}[A-Z]{2}");
    private static final Pattern TIME = Pattern.compile("([01][0-9]|2[0-3]):[0-5][0-9]");
    private static final Pattern JOB_ACTION = Pattern.compile("/api/job/(\\d+)/(view|response|close|cancel|photos)");
    private static final Pattern CONTACT_ACTION = Pattern.compile("/api/contact/(\\d+)/(rate|favorite)");
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService pool;
    private final long tokenMillis = Long.getLong("jepp.stub.tokenSeconds", 3600) * 1000;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Long, JsonObject> subcategories = new LinkedHashMap<>();
    private final Map<String, JsonObject> postcodes = new HashMap<>();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> jobs = new LinkedHashMap<>();
    private final Map<Long, JsonObject> replies = new LinkedHashMap<>();
    private final Map<String, long[]> authTokens = new HashMap<>(); // token -> {user id, expiry ms}
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<Long, Set<Long>> favorites = new HashMap<>();
    private final Map<Long, Map<Long, Integer>> ratings = new HashMap<>();
    private final Map<Long, String> gcmIds = new HashMap<>();
    private final Map<String, Part> uploads = new HashMap<>(); // served path -> uploaded file
    // Per "viewer/list": object id -> counter value when it became (seen) or stopped being (gone) visible.
    private final Map<String, Map<Long, Long>> seen = new HashMap<>();
    private final Map<String, Map<Long, Long>> gone = new HashMap<>();
    private long clock = System.currentTimeMillis(); // change counter, see tick()
    private long lastUserId;
    private long lastJobId;
    private long lastReplyId;

    private JeppServer(int port) throws IOException {
        for (JsonElement e : new JsonParser().parse(resource("categories.json")).getAsJsonObject().getAsJsonArray("categories")) {
            categories.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        }
        for (JsonElement e : new JsonParser().parse(resource("subcategories.json")).getAsJsonObject().getAsJsonArray("subcategories")) {
            subcategories.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        }
        try (BufferedReader csv = new BufferedReader(resource("postcodes.csv"))) {
            for (String line : csv.lines().toList()) {
                String[] fields = line.split(",");
                if (!line.startsWith("#") && fields.length == 5 && !fields[0].equals("postcode")) {
                    postcodes.put(fields[0].trim(), jsonObject("postcode", fields[0].trim(), "street", fields[1].trim(), "city", fields[2].trim(),
                            "latitude", Double.parseDouble(fields[3]), "longitude", Double.parseDouble(fields[4])));
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "jepp-stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server bound to 127.0.0.1; port 0 picks a free port. */
    public static JeppServer start(int port) {
        try {
            return new JeppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        JeppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Jepp stand-in server running at " + server.url());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** Ends a request with the given status and body. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Fail fail(int status, String message) {
        return new Fail(status, jsonObject("success", false, "code", status, "message", message));
    }

    private static void require(boolean ok, int status, String message) {
        if (!ok) {
            throw fail(status, message);
        }
    }

    private record Req(String method, String path, String contentType, String authorization,
                       Map<String, String> query, byte[] body) {
        static Req of(HttpExchange ex) throws IOException {
            String p = ex.getRequestURI().getPath();
            return new Req(ex.getRequestMethod().toUpperCase(), p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p,
                    String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), ex.getRequestHeaders().getFirst("Authorization"),
                    decodeForm(ex.getRequestURI().getRawQuery()), ex.getRequestBody().readAllBytes());
        }

        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject json() {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            require(e.isJsonObject(), 400, "Expected a JSON object");
            return e.getAsJsonObject();
        }

        /** Part name -> its content type (null if not given) and bytes. */
        Map<String, Part> multipart() {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            require(boundary.find(), 400, "Expected multipart/form-data");
            Map<String, Part> parts = new HashMap<>();
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                String headers = head < 0 ? "" : part.substring(0, head);
                Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
                if (name.find()) {
                    String value = part.substring(head + 4);
                    value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                    parts.put(name.group(1), new Part(type.find() ? type.group(1).trim() : null, value.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            return parts;
        }

        long lastUpdate() {
            String v = query.get("lastUpdate");
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        }
    }

    private record Part(String type, byte[] bytes) {
        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body = null;
        Part file = null;
        try {
            Req req = Req.of(ex);
            synchronized (this) {
                file = req.method().equals("GET") ? uploads.get(req.path()) : null;
                body = file == null ? route(req) : null;
            }
        } catch (Fail f) {
            status = f.status;
            body = f.body;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                 | IllegalArgumentException | ClassCastException e) {
            status = 400;
            body = fail(400, "Bad request: " + e.getMessage()).body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = fail(500, "Internal error: " + e).body;
        }
        byte[] bytes = file != null ? file.bytes() : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? file.type() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(Req r) {
        String p = r.path();
        switch (r.method() + " " + p) {
            case "POST /api/register": return register(r.json());
            case "POST /api/auth": return auth(r.form());
            case "POST /api/auth/refresh": return refresh(r.form());
            case "GET /api/category": return list(categories.values(), List.of());
            case "GET /api/subcategory": return list(subcategories.values(), List.of());
            case "POST /api/password/reset": return resetPassword(r.form().get("email"));
            case "GET /api/profile": return userView(me(r), id(me(r)));
            case "PUT /api/profile": return updateProfile(me(r), r.json());
            case "POST /api/profile/logo": return uploadLogo(me(r), r.multipart());
            case "GET /api/contact": return contacts(me(r), r.lastUpdate());
            case "GET /api/contact/favorite": return list(array(favorites.getOrDefault(id(me(r)), Set.of())), List.of());
            case "GET /api/job": return jobList(me(r), r.lastUpdate());
            case "GET /api/job/response": return replyList(me(r), r.lastUpdate());
            case "POST /api/job/category": return postJob(me(r), r.json(), false);
            case "POST /api/job/users": return postJob(me(r), r.json(), true);
            case "POST /api/gcm":
                require(!blank(r.form().get("registration_id")), 400, "registration_id is required");
                gcmIds.put(id(me(r)), r.form().get("registration_id"));
                return object(null);
            default: break;
        }
        if (r.method().equals("GET") && p.startsWith("/api/postcode/")) {
            JsonObject row = postcodes.get(normalizePostcode(p.substring("/api/postcode/".length())));
            require(row != null, 404, "Unknown postcode");
            return jsonObject("success", true, "data", row);
        }
        if (r.method().equals("GET") && p.startsWith("/api/iban/")) {
            return jsonObject("success", ibanValid(p.substring("/api/iban/".length())));
        }
        Matcher m = JOB_ACTION.matcher(p);
        if (r.method().equals("POST") && m.matches()) {
            JsonObject me = me(r);
            JsonObject job = jobs.get(Long.parseLong(m.group(1)));
            require(job != null && canSee(job, me), 404, "Job not found");
            switch (m.group(2)) {
                case "view": return viewJob(me, job);
                case "response": return replyToJob(me, job, r.json());
                case "close": return closeJob(me, job, r.form().get("accepted_users"));
                case "cancel": return cancelJob(me, job);
                default: return uploadPhotos(me, job, r.multipart());
            }
        }
        m = CONTACT_ACTION.matcher(p);
        if (m.matches() && (r.method().equals("POST") || r.method().equals("DELETE") && m.group(2).equals("favorite"))) {
            JsonObject me = me(r);
            JsonObject contact = users.get(Long.parseLong(m.group(1)));
            require(contact != null, 404, "Contact not found");
            if (m.group(2).equals("rate")) {
                String rating = r.form().get("rating");
                int value = rating == null ? 0 : Integer.parseInt(rating.trim());
                require(value >= 1 && value <= 5, 400, "rating must be 1..5");
                ratings.computeIfAbsent(id(me), k -> new HashMap<>()).put(id(contact), value);
            } else if (r.method().equals("POST")) {
                favorites.computeIfAbsent(id(me), k -> new HashSet<>()).add(id(contact));
            } else {
                favorites.computeIfAbsent(id(me), k -> new HashSet<>()).remove(id(contact));
            }
            touch(contact); // favorite/rating are per viewer, so the contact counts as changed
            return object(null);
        }
        throw fail(404, "No such endpoint: " + r.method() + " " + p);
    }

    // ------------------------------------------------------------------ small helpers

    /** Builds a JsonObject from key/value pairs; null values are left out. */
    private static JsonObject jsonObject(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                o.add((String) keysAndValues[i], keysAndValues[i + 1] instanceof JsonElement ? (JsonElement) keysAndValues[i + 1] : GSON.toJsonTree(keysAndValues[i + 1]));
            }
        }
        return o;
    }

    /** Next value of the change counter: strictly increasing, seeded from the clock in ms. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private void touch(JsonObject o) {
        o.addProperty("_v", tick());
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Set<Long> longs(JsonObject o, String key) {
        Set<Long> set = new HashSet<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(x -> set.add(x.getAsLong()));
        }
        return set;
    }

    private static JsonArray array(Collection<Long> ids) {
        JsonArray a = new JsonArray();
        ids.stream().sorted().forEach(a::add);
        return a;
    }

    /** Copy without the internal "_" keys. */
    private static JsonObject strip(JsonObject o) {
        JsonObject copy = new JsonObject();
        o.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> copy.add(e.getKey(), e.getValue()));
        return copy;
    }

    /** BaseList envelope. */
    private JsonObject list(Iterable<? extends JsonElement> results, Collection<Long> deleteIds) {
        JsonArray a = new JsonArray();
        results.forEach(a::add);
        return jsonObject("success", true, "last_update", clock, "results", a, "delete_ids", array(deleteIds));
    }

    /** BaseObject envelope. */
    private JsonObject object(JsonElement result) {
        return jsonObject("success", true, "last_update", clock, "delete_ids", new JsonArray(), "result", result);
    }

    /**
     * Incremental list for one viewer: the objects visible now that changed, or became visible to
     * this viewer, after lastUpdate; delete_ids = ids that stopped being visible after lastUpdate.
     */
    private JsonObject sync(JsonObject viewer, String kind, Map<Long, JsonObject> all, Predicate<JsonObject> visible,
                            long lastUpdate, Function<JsonObject, JsonObject> view) {
        long t = tick();
        Map<Long, Long> seenNow = seen.computeIfAbsent(id(viewer) + "/" + kind, k -> new HashMap<>());
        Map<Long, Long> goneNow = gone.computeIfAbsent(id(viewer) + "/" + kind, k -> new HashMap<>());
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject o : all.values()) {
            if (visible.test(o)) {
                seenNow.putIfAbsent(id(o), t);
                goneNow.remove(id(o));
                if (Math.max(o.get("_v").getAsLong(), seenNow.get(id(o))) > lastUpdate) {
                    shown.add(view.apply(o));
                }
            }
        }
        for (Iterator<Long> it = seenNow.keySet().iterator(); it.hasNext(); ) {
            Long id = it.next();
            if (!all.containsKey(id) || !visible.test(all.get(id))) {
                it.remove();
                goneNow.put(id, t);
            }
        }
        List<Long> deleted = new ArrayList<>();
        goneNow.forEach((id, since) -> {
            if (since > lastUpdate) {
                deleted.add(id);
            }
        });
        return list(shown, deleted);
    }

    private JsonObject me(Req r) {
        String token = r.authorization() == null ? "" : r.authorization().trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        long[] session = authTokens.get(token);
        require(session != null && session[1] >= System.currentTimeMillis() && users.containsKey(session[0]), 403,
                "Missing, invalid or expired token");
        return users.get(session[0]);
    }

    private JsonObject userByEmail(String email) {
        return users.values().stream().filter(u -> u.get("email_address").getAsString()
                .equalsIgnoreCase(email == null ? "" : email.trim())).findFirst().orElse(null);
    }

    /** A user as seen by viewer: favorite and rating are the viewer's own. */
    private JsonObject userView(JsonObject u, long viewer) {
        JsonObject o = strip(u);
        o.addProperty("favorite", favorites.getOrDefault(viewer, Set.of()).contains(id(u)));
        o.addProperty("rating", ratings.getOrDefault(viewer, Map.of()).getOrDefault(id(u), 0));
        return o;
    }

    private static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String normalizePostcode(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "").toUpperCase();
    }

    private static boolean hasCoords(JsonObject o) {
        return o.has("latitude") && o.has("longitude")
                && !(o.get("latitude").getAsDouble() == 0 && o.get("longitude").getAsDouble() == 0);
    }

    private static double km(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLon = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static boolean ibanValid(String raw) {
        String iban = raw.replaceAll("\\s+", "").toUpperCase();
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.digit(c, 36));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    private static InputStreamReader resource(String name) {
        InputStream in = JeppServer.class.getResourceAsStream(name);
        return new InputStreamReader(Objects.requireNonNull(in, "missing resource stub/server/" + name), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject register(JsonObject in) {
        JsonObject u = jsonObject("driving_license", false, "enable_notifications_from", "08:00", "enable_notifications_to", "20:00",
                "categories", new JsonArray(), "subcategories", new JsonArray(), "is_activated", true);
        for (int i = 1; i < BOOL_FIELDS.length; i++) {
            u.addProperty(BOOL_FIELDS[i], true);
        }
        Map<String, String> errors = applyUser(u, in, null);
        if (!errors.isEmpty()) {
            JsonObject children = children(errors);
            return jsonObject("success", false, "code", 400, "message", "Validation Failed", "children", children,
                    "errors", jsonObject("children", children));
        }
        u.addProperty("id", ++lastUserId);
        touch(u);
        users.put(lastUserId, u);
        return jsonObject("success", true, "code", 200, "message", "Registered");
    }

    /** Every form field key: {"errors":[message]} when it failed, {} otherwise. */
    private static JsonObject children(Map<String, String> errors) {
        JsonObject children = new JsonObject();
        Set<String> keys = new LinkedHashSet<>(List.of(FORM_FIELDS));
        keys.addAll(errors.keySet());
        for (String key : keys) {
            JsonArray messages = null;
            if (errors.containsKey(key)) {
                messages = new JsonArray();
                messages.add(errors.get(key));
            }
            children.add(key, jsonObject("errors", messages));
        }
        return children;
    }

    /**
     * Validates the app-written fields of in and copies them onto u. self is null when
     * registering, which makes the core fields required. Returns field key -> error message.
     */
    private Map<String, String> applyUser(JsonObject u, JsonObject in, Long self) {
        Map<String, String> errors = new LinkedHashMap<>();
        boolean creating = self == null;
        for (String key : TEXT_FIELDS) {
            if (string(in, key) != null) {
                u.addProperty(key, string(in, key).trim());
            }
        }
        for (String key : BOOL_FIELDS) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                u.addProperty(key, in.get(key).getAsBoolean());
            }
        }
        if (in.has("date_of_birth") && !in.get("date_of_birth").isJsonNull()) {
            u.addProperty("date_of_birth", in.get("date_of_birth").getAsLong());
        }
        for (String key : new String[] {"first_name", "last_name", "house_number"}) {
            if ((creating || in.has(key)) && blank(string(u, key))) {
                errors.put(key, "This value should not be blank.");
            }
        }
        for (String key : new String[] {"enable_notifications_from", "enable_notifications_to"}) {
            if (!TIME.matcher(string(u, key)).matches()) {
                errors.put(key, "Use HH:MM.");
            }
        }
        String email = string(in, "email_address");
        if (email != null || creating) {
            JsonObject other = userByEmail(email);
            if (blank(email) || !EMAIL.matcher(email.trim()).matches()) {
                errors.put("email_address", "This value is not a valid email address.");
            } else if (other != null && (creating || id(other) != self)) {
                errors.put("email_address", "Email already in use");
            } else {
                u.addProperty("email_address", email.trim());
            }
        }
        String password = string(in, "password");
        if (password != null || creating) {
            if (password == null || password.length() < 8) {
                errors.put("password", "The password must be at least 8 characters long.");
            } else {
                u.addProperty("_password", hash(password));
            }
        }
        String postcode = string(in, "postcode");
        if (postcode != null || creating) {
            String pc = normalizePostcode(postcode);
            if (!POSTCODE.matcher(pc).matches()) {
                errors.put("postcode", "This value is not a valid postcode.");
            } else {
                u.addProperty("postcode", pc);
                JsonObject row = postcodes.get(pc);
                for (String key : new String[] {"address", "city", "latitude", "longitude"}) {
                    u.remove(key);
                    if (row != null) {
                        u.add(key, row.get(key.equals("address") ? "street" : key));
                    }
                }
            }
        }
        checkIds(u, in, "categories", categories, creating, errors);
        checkIds(u, in, "subcategories", subcategories, creating, errors);
        return errors;
    }

    /** Copies the id list in[key] onto target when every id is in known. */
    private static void checkIds(JsonObject target, JsonObject in, String key, Map<Long, JsonObject> known,
                                 boolean required, Map<String, String> errors) {
        Set<Long> ids = longs(in, key);
        if (required && ids.isEmpty()) {
            errors.put(key, "Choose at least one.");
        } else if (!known.keySet().containsAll(ids)) {
            errors.put(key, "This value is not valid.");
        } else if (in.has(key) && !in.get(key).isJsonNull()) {
            target.add(key, array(ids));
        }
    }

    private JsonObject auth(Map<String, String> form) {
        JsonObject u = userByEmail(form.get("email"));
        String password = form.get("password");
        if (u == null || password == null || !hash(password).equals(string(u, "_password"))) {
            return jsonObject("success", false, "message", "Invalid e-mail address or password");
        }
        return issueTokens(u);
    }

    private JsonObject refresh(Map<String, String> form) {
        Long userId = refreshTokens.remove(String.valueOf(form.get("token")));
        if (userId == null || !users.containsKey(userId)) {
            return jsonObject("success", false, "message", "Invalid refresh token");
        }
        return issueTokens(users.get(userId));
    }

    /** A new random token pair; the refresh token is single-use. */
    private JsonObject issueTokens(JsonObject u) {
        String access = newToken();
        String refresh = newToken();
        authTokens.put(access, new long[] {id(u), System.currentTimeMillis() + tokenMillis});
        refreshTokens.put(refresh, id(u));
        return jsonObject("success", true, "message", "Signed in", "auth_token", access, "refresh_token", refresh,
                "profile", userView(u, id(u)));
    }

    private JsonObject resetPassword(String email) {
        JsonObject out = list(List.of(), List.of());
        if (userByEmail(email) == null) {
            out.addProperty("success", false);
            out.addProperty("message", "Unknown e-mail address");
        } else {
            out.addProperty("message", "A reset link has been sent to " + email.trim()); // nothing is sent
        }
        return out;
    }

    private JsonObject updateProfile(JsonObject me, JsonObject in) {
        JsonObject u = new JsonObject();
        me.entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        Map<String, String> errors = applyUser(u, in, id(me));
        if (!errors.isEmpty()) {
            throw new Fail(400, jsonObject("success", false, "code", 400, "message", "Validation Failed",
                    "errors", jsonObject("children", children(errors))));
        }
        touch(u);
        users.put(id(u), u);
        return object(userView(u, id(u)));
    }

    private JsonObject uploadLogo(JsonObject me, Map<String, Part> parts) {
        require(parts.containsKey("image"), 400, "Missing part 'image'");
        // A path of its own per upload: the app caches logos by URL.
        me.addProperty("logo", keep("/uploads/logo/" + id(me) + "-" + tick() + ".png", parts.get("image")));
        touch(me);
        return object(me.get("logo"));
    }

    private JsonObject contacts(JsonObject me, long lastUpdate) {
        return sync(me, "contact", users, u -> u.get("is_activated").getAsBoolean(), lastUpdate, u -> userView(u, id(me)));
    }

    // ------------------------------------------------------------------ jobs and replies

    private JsonObject replyOf(long jobId, long userId) {
        return replies.values().stream().filter(r -> r.get("job").getAsLong() == jobId
                && r.get("user").getAsLong() == userId).findFirst().orElse(null);
    }

    /** Owner, private target, public match (category/subcategory and range), or has a reply row. */
    private boolean canSee(JsonObject job, JsonObject u) {
        long uid = id(u);
        if (job.get("owner").getAsLong() == uid || replyOf(id(job), uid) != null) {
            return true;
        }
        if (job.get("is_private").getAsBoolean()) {
            return longs(job, "target_users").contains(uid);
        }
        Set<Long> cats = longs(job, "categories");
        Set<Long> subs = longs(job, "subcategories");
        cats.retainAll(longs(u, "categories"));
        subs.retainAll(longs(u, "subcategories"));
        int range = job.get("max_range").getAsInt();
        return (!cats.isEmpty() || !subs.isEmpty())
                && (range <= 0 || !hasCoords(job) || !hasCoords(u) || km(job, u) <= range);
    }

    private JsonObject postJob(JsonObject me, JsonObject in, boolean isPrivate) {
        String title = string(in, "title");
        long start = in.has("start_date") ? in.get("start_date").getAsLong() : 0;
        long end = in.has("end_date") ? in.get("end_date").getAsLong() : 0;
        require(!blank(title), 400, "title is required");
        require(start > 0 && end >= start, 400, "start_date and end_date must be Unix seconds, end_date >= start_date");
        String pc = normalizePostcode(string(in, "postcode"));
        JsonObject row = postcodes.get(pc);
        JsonObject geo = row != null ? row : me; // unknown postcode: the owner's location, if any
        JsonObject job = jsonObject("title", title.trim(), "description", string(in, "description") == null ? "" : string(in, "description"),
                "created_at", now(), "start_date", start, "end_date", end, "postcode", pc,
                "house_number", string(in, "house_number"),
                "address", row == null ? null : row.get("street"), "city", row == null ? null : row.get("city"),
                "latitude", geo.has("latitude") ? geo.get("latitude").getAsDouble() : 0.0,
                "longitude", geo.has("longitude") ? geo.get("longitude").getAsDouble() : 0.0,
                "status", "pending", "owner", id(me), "photos", new JsonArray(), "is_private", isPrivate,
                "categories", new JsonArray(), "subcategories", new JsonArray(), "target_users", new JsonArray());
        Map<String, String> errors = new LinkedHashMap<>();
        checkIds(job, in, "categories", categories, false, errors);
        checkIds(job, in, "subcategories", subcategories, false, errors);
        require(errors.isEmpty(), 400, "Unknown category or subcategory");
        if (isPrivate) {
            Set<Long> targets = longs(in, "target_users");
            targets.remove(id(me));
            require(!targets.isEmpty() && users.keySet().containsAll(targets), 400, "target_users must list other existing users");
            job.add("target_users", array(targets));
        } else {
            require(job.getAsJsonArray("categories").size() + job.getAsJsonArray("subcategories").size() > 0, 400,
                    "Choose a category or subcategory");
            int range = in.has("max_range") && !in.get("max_range").isJsonNull() ? in.get("max_range").getAsInt() : 0;
            require(range >= 0, 400, "max_range must be 0 (unlimited) or a number of km");
            job.addProperty("max_range", range);
        }
        job.addProperty("id", ++lastJobId);
        touch(job);
        jobs.put(lastJobId, job);
        return strip(job);
    }

    private JsonObject jobList(JsonObject me, long lastUpdate) {
        return sync(me, "job", jobs, job -> canSee(job, me), lastUpdate, JeppServer::strip);
    }

    /** Replies on the caller's jobs plus the caller's own replies. */
    private JsonObject replyList(JsonObject me, long lastUpdate) {
        return sync(me, "reply", replies, r -> r.get("user").getAsLong() == id(me)
                || jobs.get(r.get("job").getAsLong()).get("owner").getAsLong() == id(me), lastUpdate, JeppServer::strip);
    }

    /** The user's reply row on the job, created as new/pending/unread when missing. */
    private JsonObject replyRow(JsonObject job, long userId) {
        JsonObject r = replyOf(id(job), userId);
        if (r == null) {
            r = jsonObject("id", ++lastReplyId, "job", id(job), "user", userId, "reply", "new", "reply_reason", "",
                    "job_reply", "pending", "is_read", false, "created_at", now(), "updated_at", now());
            touch(r);
            replies.put(lastReplyId, r);
        }
        return r;
    }

    private JsonObject viewJob(JsonObject me, JsonObject job) {
        require(job.get("owner").getAsLong() != id(me), 400, "This is your own job");
        JsonObject r = replyRow(job, id(me));
        // Viewed, the job is read: the app's unread marks and badge follow is_read.
        if (!r.get("is_read").getAsBoolean()) {
            r.addProperty("is_read", true);
            touch(r);
        }
        return object(strip(r));
    }

    private JsonObject replyToJob(JsonObject me, JsonObject job, JsonObject in) {
        require(job.get("owner").getAsLong() != id(me), 400, "This is your own job");
        require(job.get("status").getAsString().equals("pending"), 400, "This job is no longer open");
        String reply = string(in, "reply");
        require(reply != null && reply.matches("yes|no|other"), 400, "reply must be yes, no or other");
        JsonObject r = replyRow(job, id(me));
        r.addProperty("reply", reply);
        r.addProperty("reply_reason", string(in, "reply_reason") == null ? "" : string(in, "reply_reason"));
        r.addProperty("updated_at", now());
        touch(r);
        return object(strip(r));
    }

    /** accepted_users "12,34": their replies become accepted (rows made if missing), all others declined. */
    private JsonObject closeJob(JsonObject me, JsonObject job, String acceptedUsers) {
        require(job.get("owner").getAsLong() == id(me), 400, "Only the owner of the job can do this");
        require(job.get("status").getAsString().equals("pending"), 400, "This job is no longer open");
        Set<Long> accepted = new HashSet<>();
        for (String s : (acceptedUsers == null ? "" : acceptedUsers).split(",")) {
            long userId = s.isBlank() ? 0 : Long.parseLong(s.trim());
            if (users.containsKey(userId) && userId != id(me)) {
                accepted.add(userId);
                replyRow(job, userId);
            }
        }
        for (JsonObject r : replies.values()) {
            if (r.get("job").getAsLong() == id(job)) {
                r.addProperty("job_reply", accepted.contains(r.get("user").getAsLong()) ? "accepted" : "declined");
                r.addProperty("updated_at", now());
                touch(r);
            }
        }
        job.addProperty("status", "closed");
        touch(job);
        return object(strip(job));
    }

    private JsonObject cancelJob(JsonObject me, JsonObject job) {
        require(job.get("owner").getAsLong() == id(me), 400, "Only the owner of the job can do this");
        require(job.get("status").getAsString().equals("pending"), 400, "This job is no longer open");
        job.addProperty("status", "canceled");
        touch(job);
        return object(strip(job));
    }

    /** Parts image_count and image_1..image_n; photo n of the job becomes /uploads/<job>/<n>.jpg. */
    private JsonObject uploadPhotos(JsonObject me, JsonObject job, Map<String, Part> parts) {
        require(job.get("owner").getAsLong() == id(me), 400, "Only the owner of the job can do this");
        require(parts.containsKey("image_count"), 400, "Missing part image_count");
        int count = Integer.parseInt(parts.get("image_count").text().trim());
        for (int i = 1; i <= count; i++) {
            require(parts.containsKey("image_" + i), 400, "Missing part image_" + i);
        }
        require(count >= 1, 400, "image_count must be at least 1");
        JsonArray photos = job.getAsJsonArray("photos");
        for (int i = 1; i <= count; i++) {
            for (Iterator<JsonElement> it = photos.iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("idx").getAsInt() == i) {
                    it.remove();
                }
            }
            photos.add(jsonObject("idx", i, "url", keep("/uploads/" + id(job) + "/" + i + ".jpg", parts.get("image_" + i))));
        }
        touch(job);
        return list(photos, List.of());
    }

    /** Keeps an uploaded file to be served at the path; without a content type, the path's one. */
    private String keep(String path, Part part) {
        uploads.put(path, new Part(part.type() != null ? part.type() : URLConnection.guessContentTypeFromName(path), part.bytes()));
        return path;
    }
}

// Stand-in for the app's cloud REST service (NetworkController.BASE_URL): a loopback HTTP server keeping users, PINs, shares and photos in memory.
package stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves every endpoint of NetworkController.BradavelAPI under {@code <base>/Air4Home/}. Requests are
 * checked against the Basic header the app builds: base64(user + ":" + hex(SHA-256(user + "||" + password))).
 */
public class CloudServer {
    public static final String DEFAULT_USER = "basicuser@mail.example";
    public static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";
    /** System property NetworkController reads its base URL from. */
    public static final String URL_PROPERTY = "bradavel.api.url";

    public static class User {
        public int id;
        public String username, email, password;
        public int expiration; // months, 0 = never
        public long passwordSet, lastAlive;
        public boolean mustChange; // set by resetPassword: keepAlive answers "999" until changePassword
    }

    public static class Share {
        public int id, ownerId;
        public Integer recipientId; // null while the destination has no account
        public JsonObject data; // DataShare as sent, with the assigned shareID
        public boolean installed, deleted;
    }

    public static class Mail {
        public final String to, text;

        Mail(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    protected static CloudServer shared;
    protected final Map<Integer, User> users = new LinkedHashMap<>();
    protected final Map<Integer, Share> shares = new LinkedHashMap<>();
    protected final Map<String, Integer> pins = new HashMap<>();
    protected final Map<String, byte[]> photos = new HashMap<>();
    protected final List<Mail> mails = new ArrayList<>();
    protected final List<Map<String, String>> pushes = new ArrayList<>();
    protected final List<JsonObject> copies = new ArrayList<>();
    protected final SecureRandom random = new SecureRandom();
    protected int nextId = 1;
    protected HttpServer server;
    protected String baseUrl;

    /** One server per class loader, started on first use, with the URL property pointed at it (NetworkController reads it once). */
    public static synchronized CloudServer shared() throws IOException {
        if (shared == null) {
            shared = new CloudServer();
            System.setProperty(URL_PROPERTY, shared.start());
        }
        return shared;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Air4Home/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/Air4Home/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- accessors for tests ----

    public synchronized User addUser(String email, String password) {
        return newUser(email, email, password, 0);
    }

    public synchronized User user(String usernameOrEmail) {
        for (User u : users.values()) {
            if (usernameOrEmail.equalsIgnoreCase(u.username) || usernameOrEmail.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    public synchronized List<Share> shares() {
        return new ArrayList<>(shares.values());
    }

    public synchronized Integer pin(int deviceSerial, String email) {
        return pins.get(deviceSerial + "|" + email.toLowerCase());
    }

    public synchronized byte[] photo(int deviceSerial, int number) {
        return photos.get(deviceSerial + "|" + number);
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** Push messages the service sent: "topic" (U_<user id>) plus the data keys. */
    public synchronized List<Map<String, String>> pushes() {
        return new ArrayList<>(pushes);
    }

    /** remoteCopied statistics as received. */
    public synchronized List<JsonObject> copies() {
        return new ArrayList<>(copies);
    }

    // ---- HTTP ----

    protected synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            String name = ex.getRequestURI().getPath().substring("/Air4Home/".length());
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String p : raw.split("&")) {
                    String[] kv = p.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            Object result;
            if (name.equals("uploadSharePhoto")) {
                result = uploadSharePhoto(auth(ex, false), multipart(in, ex.getRequestHeaders().getFirst("Content-Type")));
            } else {
                JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                result = endpoint(name, ex, query, body);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/jpeg";
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = envelope(null, Integer.toString(status), f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = envelope(null, "400", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    protected Object endpoint(String name, HttpExchange ex, Map<String, String> q, JsonObject b) {
        switch (name) {
            case "register": {
                auth(ex, true);
                String email = str(b, "email"), password = str(b, "password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) throw new Fail(400, "email and password needed");
                if (user(email) != null) throw new Fail(409, "email already used");
                User u = newUser(email, email, password, b.has("expiration") ? b.get("expiration").getAsInt() : 0);
                return envelope(obj("userId", u.id), null, null);
            }
            case "login": {
                User u = auth(ex, false);
                if (!u.username.equals(str(b, "username")) || !u.password.equals(str(b, "password"))) throw new Fail(401, "wrong credentials");
                u.lastAlive = System.currentTimeMillis();
                return envelope(obj("userId", u.id), null, null);
            }
            case "resetPassword": {
                auth(ex, true);
                User u = q.get("email") == null ? null : user(q.get("email"));
                if (u == null || u.email == null) throw new Fail(404, "unknown email");
                u.password = token(10);
                u.passwordSet = System.currentTimeMillis();
                u.mustChange = true;
                mails.add(new Mail(u.email, "Your new password: " + u.password));
                return new JsonObject();
            }
            case "changePassword": {
                User u = auth(ex, false);
                String password = str(b, "newpassword");
                if (password == null || password.isEmpty()) throw new Fail(400, "newpassword needed");
                u.password = password;
                u.expiration = b.has("expiration") ? b.get("expiration").getAsInt() : 0;
                u.passwordSet = System.currentTimeMillis();
                u.mustChange = false;
                return new JsonObject();
            }
            case "changeUsername": {
                User u = auth(ex, false);
                String username = str(b, "newusername");
                if (username == null || username.isEmpty()) throw new Fail(400, "newusername needed");
                User other = user(username);
                if (other != null && other != u) throw new Fail(409, "username already used");
                u.username = username;
                if (u.email == null && username.contains("@")) u.email = username;
                return new JsonObject();
            }
            case "keepAlive": {
                User u = auth(ex, false);
                u.lastAlive = System.currentTimeMillis();
                boolean expired = u.mustChange || u.expiration > 0 && Instant.ofEpochMilli(u.passwordSet).atZone(ZoneOffset.UTC)
                        .plusMonths(u.expiration).toInstant().toEpochMilli() < u.lastAlive;
                return expired ? envelope(null, "999", "password expired") : new JsonObject();
            }
            case "removeUser":
                users.remove(auth(ex, false).id);
                return new JsonObject();
            case "registerByAdmin": {
                auth(ex, false);
                String username;
                do {
                    username = "user" + (100000 + random.nextInt(900000));
                } while (user(username) != null);
                User u = newUser(username, null, token(10), 0);
                JsonObject d = obj("userID", u.id);
                d.addProperty("username", u.username);
                d.addProperty("password", u.password);
                return envelope(d, null, null);
            }
            case "savePIN": {
                auth(ex, true);
                String email = str(b, "email");
                if (email == null || !b.has("PIN") || !b.has("deviceSerial")) throw new Fail(400, "email, PIN and deviceSerial needed");
                pins.put(b.get("deviceSerial").getAsInt() + "|" + email.toLowerCase(), b.get("PIN").getAsInt());
                return new JsonObject();
            }
            case "recoverPIN": {
                auth(ex, true);
                String email = q.get("email");
                Integer pin = email == null || q.get("deviceSerial") == null ? null : pin(Integer.parseInt(q.get("deviceSerial")), email);
                if (pin == null) throw new Fail(404, "no PIN saved");
                // The app sends the 8-digit PIN as an int, so leading zeros come back here.
                mails.add(new Mail(email, "The PIN of device " + q.get("deviceSerial") + ": " + String.format("%08d", pin)));
                return new JsonObject();
            }
            case "remoteCopied":
                auth(ex, true);
                copies.add(b);
                return new JsonObject();
            case "createShare": {
                User u = auth(ex, false);
                String destination = str(b, "destination");
                if (destination == null || !b.has("deviceSerial") || str(b, "shareData") == null) throw new Fail(400, "destination, shareData and deviceSerial needed");
                Share s = new Share();
                s.id = nextId++;
                s.ownerId = u.id;
                s.data = b;
                b.addProperty("shareID", s.id);
                User to = user(destination);
                s.recipientId = to == null ? null : to.id;
                shares.put(s.id, s);
                if (to != null) {
                    Map<String, String> m = push(to.id, "created", s);
                    for (String k : new String[]{"maxUsers", "adminID", "shareName", "shareData", "expirationDate", "sendGoodbyeMessage"}) {
                        if (b.has(k)) m.put(k, b.get(k).getAsString());
                    }
                    m.put("destinationEmail", destination);
                }
                return envelope(obj("shareID", s.id), null, null);
            }
            case "getShares": {
                User u = auth(ex, false);
                List<JsonObject> list = new ArrayList<>();
                for (Share s : shares.values()) {
                    if (!s.deleted && isRecipient(s, u)) list.add(s.data);
                }
                return shareList(list);
            }
            case "getSharesBySerial":
            case "getSharesToDelete": {
                User u = auth(ex, false);
                int serial = Integer.parseInt(q.get("deviceSerial"));
                boolean toDelete = name.equals("getSharesToDelete");
                List<JsonObject> list = new ArrayList<>();
                for (Share s : shares.values()) {
                    if (serial(s) == serial && s.deleted == toDelete && (s.ownerId == u.id || toDelete && isRecipient(s, u))) list.add(s.data);
                }
                return shareList(list);
            }
            case "deleteShare": {
                Share s = share(auth(ex, false), b, true);
                if (!s.deleted && s.recipientId != null) push(s.recipientId, "deleted", s);
                s.deleted = true;
                return new JsonObject();
            }
            case "confirmShare": {
                User u = auth(ex, false);
                Share s = share(u, b, false);
                if (!isRecipient(s, u)) throw new Fail(403, "not the recipient");
                s.installed = true;
                return new JsonObject();
            }
            case "confirmShareDeleted": {
                Share s = share(auth(ex, false), b, true);
                if (!s.deleted) throw new Fail(409, "share not deleted");
                shares.remove(s.id);
                return new JsonObject();
            }
            case "claimShare": {
                User u = auth(ex, false);
                User link = str(b, "username") == null ? null : user(str(b, "username"));
                if (link == null || !link.password.equals(str(b, "password"))) throw new Fail(401, "wrong link credentials");
                Share s = shares.get(b.has("shareID") ? b.get("shareID").getAsInt() : -1);
                if (s == null || s.deleted || !isRecipient(s, link)) throw new Fail(404, "no such share for this account");
                s.recipientId = u.id;
                s.data.addProperty("destination", u.username);
                return new JsonObject();
            }
            case "getSharePhoto": {
                auth(ex, false);
                byte[] photo = b.has("deviceSerial") && b.has("number") ? photo(b.get("deviceSerial").getAsInt(), b.get("number").getAsInt()) : null;
                if (photo == null) throw new Fail(404, "no photo");
                return photo;
            }
            default:
                throw new Fail(404, "unknown endpoint " + name);
        }
    }

    protected Object uploadSharePhoto(User u, Map<String, byte[]> parts) {
        if (parts.get("photoFile") == null || parts.get("deviceSerial") == null || parts.get("number") == null) throw new Fail(400, "photoFile, deviceSerial and number needed");
        photos.put(new String(parts.get("deviceSerial"), StandardCharsets.UTF_8).trim() + "|" + new String(parts.get("number"), StandardCharsets.UTF_8).trim(), parts.get("photoFile"));
        return new JsonObject();
    }

    /** The caller's account from the Basic header; the fixed default account where {@code asDefault}, a real user otherwise. */
    protected User auth(HttpExchange ex, boolean asDefault) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) throw new Fail(401, "no Basic authorization");
        String cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = cred.lastIndexOf(':');
        if (colon < 0) throw new Fail(401, "malformed authorization");
        String username = cred.substring(0, colon), hash = cred.substring(colon + 1);
        if (asDefault) {
            if (username.equals(DEFAULT_USER) && hash.equalsIgnoreCase(hash(DEFAULT_USER, DEFAULT_PASSWORD))) return null;
            throw new Fail(401, "default account expected");
        }
        for (User u : users.values()) {
            if (u.username.equals(username) && hash.equalsIgnoreCase(hash(username, u.password))) return u;
        }
        throw new Fail(401, "wrong credentials");
    }

    static String hash(String username, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((username + "||" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected User newUser(String username, String email, String password, int expiration) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.expiration = expiration;
        u.passwordSet = u.lastAlive = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    protected Share share(User u, JsonObject b, boolean ownerOrRecipient) {
        Share s = shares.get(b.has("shareID") ? b.get("shareID").getAsInt() : -1);
        if (s == null || !b.has("deviceSerial") || serial(s) != b.get("deviceSerial").getAsInt()) throw new Fail(404, "no such share");
        if (ownerOrRecipient && s.ownerId != u.id && !isRecipient(s, u)) throw new Fail(403, "not your share");
        return s;
    }

    protected boolean isRecipient(Share s, User u) {
        String d = str(s.data, "destination");
        return s.recipientId != null ? s.recipientId == u.id : d.equalsIgnoreCase(u.username) || d.equalsIgnoreCase(u.email);
    }

    protected Map<String, String> push(int userId, String type, Share s) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("topic", "U_" + userId);
        m.put("type", type);
        m.put("shareID", Integer.toString(s.id));
        m.put("deviceSerial", Integer.toString(serial(s)));
        pushes.add(m);
        return m;
    }

    static int serial(Share s) {
        return s.data.get("deviceSerial").getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject obj(String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject shareList(List<JsonObject> list) {
        JsonObject d = new JsonObject();
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (JsonObject s : list) a.add(s);
        d.add("shares", a);
        return envelope(d, null, null);
    }

    static JsonObject envelope(JsonObject data, String code, String detail) {
        JsonObject o = new JsonObject();
        if (data != null) o.add("data", data);
        if (code != null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", code);
            e.addProperty("detail", detail);
            o.add("errors", e);
        }
        return o;
    }

    protected String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Parts of a multipart/form-data body by name; ISO-8859-1 keeps the bytes as they are. */
    static Map<String, byte[]> multipart(byte[] in, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) throw new Fail(400, "multipart body expected");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(in, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (split < 0 || n < 0 || n > split) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}

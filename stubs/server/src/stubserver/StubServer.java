// Stand-in for the provider's server (REST, packet handler, chat hub) and the vendor hosts (vendor.example, images.example).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StubServer {
    private static final String RS = "\u001e";
    private static final Pattern NOW = Pattern.compile("\\{(ms:)?now(?:([+-]\\d+)([smhd]))?\\}");
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static HeldCertificate certificate;

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private JsonObject data;
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> connectionIds = new ArrayList<>();
    private final List<String> failing = new ArrayList<>();
    private final Map<String, List<WebSocket>> rooms = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("stand-in server on port " + server.port());
    }

    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        LOG.setLevel(Level.WARNING);
        if (dataFile == null) dataFile = System.getProperty("stubserver.data", "stubs/server/data.json");
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        StubServer server = new StubServer();
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.handle(request);
            }
        };
        server.https.setDispatcher(dispatcher);
        server.https.setProtocolNegotiationEnabled(false);
        server.https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), false);
        server.http.setDispatcher(dispatcher);
        synchronized (server) {
            server.http.start(InetAddress.getByName("127.0.0.1"), port);
            try {
                text = fillTimes(text).replace("{port}", String.valueOf(server.port())).replace("{base}", server.url());
                server.data = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                server.http.shutdown();
                throw e;
            }
        }
        try {
            server.https.start(InetAddress.getByName("127.0.0.1"), 443);
        } catch (IOException e) {
            System.out.println("stand-in server: vendor hosts not served, cannot bind port 443 (" + e.getMessage() + ")");
        }
        return server;
    }

    public int port() {
        return http.getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() throws IOException {
        synchronized (this) {
            for (List<WebSocket> sockets : rooms.values())
                for (WebSocket socket : sockets) socket.close(1000, null);
            rooms.clear();
        }
        http.shutdown();
        https.shutdown();
    }

    /** JSON bodies (or JSON summaries) received of one kind, oldest first. */
    public synchronized List<String> received(String kind) {
        List<String> list = received.get(kind);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Adds a row to a data collection of data.json (e.g. "geofences"), as if the provider had entered it. */
    public synchronized void add(String collection, String json) {
        rows(collection).add(JsonParser.parseString(json));
    }

    /** Answers every request whose path contains the text with a server error, until heal() (an outage, for error paths). */
    public synchronized void fail(String pathPart) {
        failing.add(pathPart.toLowerCase(Locale.ROOT));
    }

    public synchronized void heal() {
        failing.clear();
    }

    /** An operator writes in a chat room: the message joins the room's history and reaches its connections. */
    public synchronized void sendOperatorMessage(String room, String text) {
        JsonObject operator = data.getAsJsonObject("operator");
        JsonObject chat = find("chats", "chs_idKey", room);
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("chs_idKey", room);
            chat.addProperty("chs_name", room);
            chat.addProperty("chs_status", "1");
            chat.addProperty("chs_createDate", now());
            chat.addProperty("spid", text(user().get("id")));
            rows("chats").add(chat);
        }
        if (text.equals("El chat fue cerrado por el operador")) chat.addProperty("chs_status", "2");
        addChatMessage(chat, operator.get("id").getAsString(), operator.get("name").getAsString(), text);
        broadcast(room, operator.get("id").getAsString(), text);
    }

    /** Makes this JVM trust the vendor hosts' certificate (HttpsURLConnection, SSLContext default, OkHttp default clients). */
    public static synchronized void trustInThisJvm() throws Exception {
        HandshakeCertificates trust = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate().certificate()).addPlatformTrustedCertificates().build();
        SSLContext.setDefault(trust.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        int i = 0;
        for (X509Certificate c : trust.trustManager().getAcceptedIssuers()) store.setCertificateEntry("ca" + i++, c);
        File file = File.createTempFile("stubserver-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static synchronized HeldCertificate certificate() {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().commonName("vendor.example")
                    .addSubjectAlternativeName("vendor.example").addSubjectAlternativeName("images.example")
                    .addSubjectAlternativeName("localhost").rsa2048().build();
        }
        return certificate;
    }

    // ---------------------------------------------------------------- requests

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String method = request.getMethod();
        List<String> seg = new ArrayList<>(url.pathSegments());
        seg.removeIf(String::isEmpty);
        String path = ("/" + String.join("/", seg)).toLowerCase(Locale.ROOT);
        byte[] bytes = request.getBody().readByteArray();
        String body = new String(bytes, StandardCharsets.UTF_8);
        for (String part : failing) if (path.contains(part)) return json(500, failure("outage: " + part));
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        try {
            switch (method + " " + path) {
                case "POST /rest/smartpanic/login": return login(JsonParser.parseString(body).getAsJsonObject());
                case "GET /rest/ping": return ok();
                case "GET /rest/search/modules": return search("modules", url, "imei");
                case "GET /rest/search/mailsender": return search("mailSender", url, "imei");
                case "GET /rest/search/smarttrackgeofense": return search("geofences", url, "imei");
                case "GET /rest/search/inbox": return search("inbox", url, "imei");
                case "GET /rest/search/eventosestoyaqui": return search("imHereEvents", url, "imei");
                case "GET /rest/search/geteventosmientorno": return search("environmentEvents", url, "imei");
                case "GET /rest/search/encuestas": return search("polls", url, null);
                case "GET /rest/search/smartbuttons": return search("buttons", url, null);
                case "GET /rest/search/smartpaniccuenta": return search("smartpanicAccounts", url, null);
                case "GET /rest/search/cuentabydealerawcc": return search("accounts", url, null);
                case "GET /rest/search/vehicle": return search("vehicles", url, null);
                case "GET /rest/search/m_cuentas_video_links": return search("videoLinks", url, null);
                case "GET /rest/search/p_posicionessp": return search("trackPositions", url, null);
                case "GET /rest/search/tgposicionesgps": return search("positions", url, null);
                case "GET /rest/search/awcc_imagenesdeeventos": return search("eventImages", url, null);
                case "GET /rest/search/eventoscuenta": return search("accountEvents", url, null);
                case "GET /rest/search/smartpanicbycuenta": return search("accountDevices", url, null);
                case "GET /rest/search/getsmartpanicchats": return search("chats", url, null);
                case "GET /rest/search/getchatmessages": return chatMessages(url.queryParameter("chatid"));
                case "GET /rest/search/address": return addresses(url.queryParameter("q"));
                case "POST /handler/smartpanicsalarmhandler": return packet(body);
                case "POST /rest/smartmailprogram": return record("mail", body);
                case "POST /rest/requestservice": return requestService(body);
                case "POST /rest/upload/log": return upload("log", url, body, null);
                case "POST /rest/upload/image": return upload("image", url, null, bytes);
                case "GET /rest/upload/get": return eventImage(url);
                case "GET /handler/getimage": return alarmIcon(url.queryParameter("u"));
                case "GET /handler/encuestahtml": return pollPage(url.queryParameter("Id"));
                case "POST /rest/smarttrackgeofense": return create("geofence", "geofences", "id", true, body);
                case "POST /rest/geocercamovil": return create("geofence-movil", "accountGeofences", "id", true, body);
                case "POST /rest/mascotageocerca": return pet(body);
                case "POST /rest/smartbuttons": return create("button", "buttons", "Id", false, body);
                case "POST /sgchat/chathub/negotiate": return negotiate();
                case "GET /sgchat/chathub": return hub(url.queryParameter("id"));
            }
            if (method.equals("PUT") && seg.size() == 3) {
                switch (path.substring(0, path.lastIndexOf('/'))) {
                    case "/rest/smarttrackgeofense": return update("geofence", "geofences", "id", last, body);
                    case "/rest/geocercamovil": return update("geofence-movil", "accountGeofences", "id", last, body);
                    case "/rest/smartbuttons": return update("button", "buttons", "Id", last, body);
                }
            }
            if (method.equals("GET")) {
                if (path.startsWith("/rest/cuenta/") && seg.size() == 3) return accountDetail(last);
                if (path.startsWith("/gallery/") && seg.size() == 2) return galleryImage(last);
                if (path.startsWith("/images/")) return providerFile("/" + String.join("/", seg));
                if (path.startsWith("/applicense/countries/") && seg.size() == 3) return countries(last);
                if (path.startsWith("/applicense/providers/") && seg.size() == 4) return providers(seg.get(2), seg.get(3));
                if (path.startsWith("/applicense/") && seg.size() == 3 && path.endsWith("/terms.json")) return terms(seg.get(1));
                if (path.startsWith("/providerimages/") && seg.size() == 3) return providerImage(seg.get(1), last);
            }
            return notFound("no such path: " + method + " " + path);
        } catch (RuntimeException e) {
            return json(400, failure("bad request: " + e));
        }
    }

    private MockResponse login(JsonObject body) {
        JsonObject login = data.getAsJsonObject("login");
        JsonObject user = user();
        if (text(body.get("nombre")).trim().equalsIgnoreCase(text(user.get("nombre")).trim())
                && text(body.get("telefono")).trim().equals(text(user.get("telefono")).trim())) {
            return json(200, login);
        }
        JsonObject none = new JsonObject();
        none.add("smartPanic", JsonNull.INSTANCE);
        none.add("config", JsonNull.INSTANCE);
        return json(200, none);
    }

    private MockResponse search(String collection, HttpUrl url, String imeiKey) {
        received.computeIfAbsent("search", k -> new ArrayList<>()).add(collection);
        List<JsonObject> found = new ArrayList<>();
        JsonArray filter = jsonArray(url.queryParameter("filter"));
        String imei = url.queryParameter("imei");
        String chatSpid = url.queryParameter("spid");
        String status = url.queryParameter("status");
        String cuenta = url.queryParameter("cue_iid");
        for (JsonElement e : rows(collection)) {
            JsonObject row = e.getAsJsonObject();
            if (imeiKey != null && imei != null && row.has(imeiKey) && !text(row.get(imeiKey)).equals(imei)) continue;
            if (chatSpid != null && row.has("spid") && !text(row.get("spid")).equals(chatSpid)) continue;
            if (status != null && !status.equals(text(row.get("chs_status")))) continue;
            if (cuenta != null && !cuenta.equals(text(row.get("cue_iid")))) continue;
            if (matches(row, filter)) found.add(row);
        }
        JsonArray sort = jsonArray(url.queryParameter("sort"));
        if (sort.size() > 0) {
            String key = text(sort.get(0).getAsJsonObject().get("property"));
            int sign = "DESC".equalsIgnoreCase(text(sort.get(0).getAsJsonObject().get("direction"))) ? -1 : 1;
            found.sort((a, b) -> sign * compare(text(a.get(key)), text(b.get(key))));
        }
        int start = intParam(url, "start", 0);
        int limit = intParam(url, "limit", Integer.MAX_VALUE);
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && page.size() < limit; i++) page.add(found.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("total", found.size());
        result.add("rows", page);
        return json(200, result);
    }

    /** ExtJS-style filters: equality, "prop:NOT"/"prop:NOTININT" with a comma list, fechaDesde/fechaHasta on gps_isofechahora.
     *  A row without the property is not bound by it (the provider meant it for every device). */
    private static boolean matches(JsonObject row, JsonArray filter) {
        for (JsonElement e : filter) {
            JsonObject f = e.getAsJsonObject();
            String property = text(f.get("property"));
            String value = text(f.get("value"));
            String op = "";
            int colon = property.indexOf(':');
            if (colon >= 0) {
                op = property.substring(colon + 1).toUpperCase(Locale.ROOT);
                property = property.substring(0, colon);
            }
            if (!row.has(property) && property.startsWith("_")) property = property.substring(1);
            if (property.equals("fechaDesde") || property.equals("fechaHasta")) {
                int c = compare(dateKey(text(row.get("gps_isofechahora"))), dateKey(value));
                if (property.equals("fechaDesde") ? c < 0 : c > 0) return false;
                continue;
            }
            String have = row.has(property) ? text(row.get(property)) : null;
            if (op.startsWith("NOT")) {
                for (String v : value.split(",")) if (v.trim().equals(have)) return false;
            } else if (have != null && !value.equals(have)) {
                return false;
            }
        }
        return true;
    }

    private MockResponse chatMessages(String chatId) {
        JsonObject chat = find("chats", "chs_idKey", chatId);
        if (chat == null) return notFound("unknown chat " + chatId);
        JsonArray list = new JsonArray();
        for (JsonElement e : rows("chatMessages")) {
            JsonObject row = e.getAsJsonObject();
            if (!chatId.equals(text(row.get("chatid")))) continue;
            JsonObject copy = row.deepCopy();
            copy.add("chs_status", chat.get("chs_status"));
            list.add(copy);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", list.size());
        result.add("rows", list);
        return json(200, result);
    }

    private MockResponse addresses(String q) {
        JsonArray list = new JsonArray();
        String wanted = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : rows("addresses")) {
            if (!wanted.isEmpty() && text(e.getAsJsonObject().get("formatted_address")).toLowerCase(Locale.ROOT).contains(wanted)) list.add(e);
        }
        JsonObject result = new JsonObject();
        result.add("rows", list);
        result.addProperty("status", list.size() == 0 ? "ZERO_RESULTS" : "OK");
        return json(200, result);
    }

    private MockResponse accountDetail(String id) {
        JsonObject details = data.getAsJsonObject("accountDetails");
        return details.has(id) ? json(200, details.get(id)) : notFound("unknown account " + id);
    }

    /** Alarm and event packets; a POSITION fix becomes the device's tracked position (p_posicionesSP). */
    private MockResponse packet(String body) {
        JsonObject packet = JsonParser.parseString(body).getAsJsonObject();
        String imei = text(packet.get("imei"));
        if (imei.isEmpty() || !packet.has("event") || !packet.has("code")) return json(400, failure("not a packet"));
        received.computeIfAbsent("packet", k -> new ArrayList<>()).add(body);
        if ("POSITION".equals(text(packet.get("event")))) {
            try {
                double lat = Double.parseDouble(text(packet.get("lat")));
                double lon = Double.parseDouble(text(packet.get("lon")));
                if (lat != 0 || lon != 0) {
                    JsonObject row = find("trackPositions", "sp_cIMEI", imei);
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("sp_cIMEI", imei);
                        rows("trackPositions").add(row);
                    }
                    row.addProperty("sp_rLatitud", lat);
                    row.addProperty("sp_rLongitud", lon);
                    row.addProperty("sp_tFechaHora", format(packet.get("time").getAsLong()));
                }
            } catch (NumberFormatException ignored) {
                // no fix in this packet ("0"/"NULL")
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("Id", nextId.incrementAndGet());
        return json(200, result);
    }

    private MockResponse requestService(String body) {
        String id = text(JsonParser.parseString(body).getAsJsonObject().get("idCuenta"));
        if (find("accounts", "cue_iid", id) == null && find("vehicles", "cue_iid", id) == null && find("videoLinks", "cue_iid", id) == null)
            return notFound("unknown account " + id);
        return record("service-request", body);
    }

    private MockResponse record(String kind, String body) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
        return ok();
    }

    private MockResponse upload(String kind, HttpUrl url, String text, byte[] bytes) {
        String imei = url.queryParameter("imei");
        if (imei == null || imei.isEmpty()) return json(400, failure("imei missing"));
        JsonObject summary = new JsonObject();
        summary.addProperty("imei", imei);
        if (bytes != null) {
            String name = url.queryParameter("name");
            if (name == null || name.isEmpty()) return json(400, failure("name missing"));
            name = name.substring(name.lastIndexOf('/') + 1);
            uploads.put(name, bytes);
            summary.addProperty("name", name);
            summary.addProperty("bytes", bytes.length);
        } else {
            summary.addProperty("text", text);
        }
        return record(kind, summary.toString());
    }

    /** A pet's tracker (an account of the vehicle list) joins an account geofence. */
    private MockResponse pet(String body) {
        JsonObject link = JsonParser.parseString(body).getAsJsonObject();
        if (find("accountGeofences", "id", text(link.get("geoFenseId"))) == null) return notFound("unknown geofence " + link.get("geoFenseId"));
        if (find("vehicles", "cue_iid", text(link.get("cuentaId"))) == null) return notFound("unknown account " + link.get("cuentaId"));
        return create("pet", "petGeofences", "id", false, body);
    }

    private MockResponse create(String kind, String collection, String idKey, boolean stringId, String body) {
        JsonObject row = JsonParser.parseString(body).getAsJsonObject();
        int id = nextId.incrementAndGet();
        if (stringId) row.addProperty(idKey, String.valueOf(id));
        else row.addProperty(idKey, id);
        rows(collection).add(row);
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("Id", id);
        return json(200, result);
    }

    private MockResponse update(String kind, String collection, String idKey, String id, String body) {
        JsonObject row = find(collection, idKey, id);
        if (row == null) return notFound("unknown " + kind + " " + id);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            if (!e.getKey().equals(idKey)) row.add(e.getKey(), e.getValue());
        }
        return record(kind, body);
    }

    private MockResponse pollPage(String id) {
        JsonObject poll = find("polls", "id", id);
        if (poll == null) return notFound("unknown poll " + id);
        String html = "<html><body><h1>" + text(poll.get("titulo")) + "</h1><p>" + text(poll.get("descripcion")) + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    // ---------------------------------------------------------------- images

    private MockResponse galleryImage(String name) {
        if (uploads.containsKey(name)) return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(uploads.get(name)));
        if (find("vehicles", "mov_cfoto", name) == null && find("smartpanicAccounts", "usu_cimagen", name) == null)
            return notFound("no image " + name);
        return image(name, "png");
    }

    /** Images the login's config names by server path (background, logo, provider buttons). */
    private MockResponse providerFile(String path) {
        String config = data.getAsJsonObject("login").get("config").toString();
        return config.contains("\"" + path + "\"") || config.contains(url() + path + "\"") ? image(path, "png") : notFound("no image " + path);
    }

    private MockResponse alarmIcon(String u) {
        String prefix = "/images/codala/";
        if (u == null || !u.startsWith(prefix) || !u.endsWith(".png")) return notFound("no image " + u);
        String code = u.substring(prefix.length(), u.length() - 4);
        if (find("environmentEvents", "rec_calarma", code) == null && !data.getAsJsonObject("login").get("config").toString().contains("\"" + code + "\""))
            return notFound("no image " + u);
        return image(code, "png");
    }

    private MockResponse eventImage(HttpUrl url) {
        String path = url.queryParameter("Path");
        String file = url.queryParameter("filename");
        if (!"RenvatroMiscFile".equalsIgnoreCase(url.queryParameter("search")) || path == null || file == null) return notFound("no file");
        for (JsonElement e : rows("eventImages")) {
            JsonObject row = e.getAsJsonObject();
            if (path.equals("video\\" + text(row.get("ime_ccarpeta"))) && file.equals(text(row.get("ime_carchivo")) + ".jpg"))
                return image(file, "jpg");
        }
        return notFound("no file " + path + " " + file);
    }

    private MockResponse providerImage(String appId, String file) {
        String id = file.replaceFirst("(?i)\\.jpe?g$", "");
        for (JsonElement e : rows("providers")) {
            JsonObject p = e.getAsJsonObject();
            if (text(p.get("id")).equals(id) && text(p.get("idApp")).equals(appId)) return image(file, "png");
        }
        return notFound("no provider image " + appId + "/" + file);
    }

    private static MockResponse image(String name, String format) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 16, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", format.equals("png") ? "image/png" : "image/jpeg")
                .setBody(new okio.Buffer().write(out.toByteArray()));
    }

    // ---------------------------------------------------------------- vendor hosts

    private MockResponse terms(String lang) {
        JsonObject terms = data.getAsJsonObject("terms");
        if (!terms.has(lang.toLowerCase(Locale.ROOT))) return notFound("no terms for " + lang);
        JsonObject result = new JsonObject();
        result.add("TERMS", terms.get(lang.toLowerCase(Locale.ROOT)));
        return json(200, result);
    }

    private MockResponse countries(String appId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : rows("countries")) if (text(e.getAsJsonObject().get("idApp")).equals(appId)) list.add(e);
        if (list.size() == 0) return notFound("unknown app " + appId);
        JsonObject result = new JsonObject();
        result.add("aplicacionPaises", list);
        return json(200, result);
    }

    private MockResponse providers(String idPais, String idApp) {
        JsonArray list = new JsonArray();
        for (JsonElement e : rows("providers")) {
            JsonObject p = e.getAsJsonObject();
            if (text(p.get("idPais")).equals(idPais) && text(p.get("idApp")).equals(idApp)) list.add(p);
        }
        return json(200, list);
    }

    // ---------------------------------------------------------------- chat hub

    private MockResponse negotiate() {
        // Offers only the WebSockets transport, and hub() upgrades only ids issued here, each
        // once; an ASP.NET Core SignalR server by default also offers Server-Sent Events and long
        // polling.
        String id = UUID.randomUUID().toString();
        connectionIds.add(id);
        return json(200, JsonParser.parseString("{\"connectionId\":\"" + id + "\",\"availableTransports\":"
                + "[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\",\"Binary\"]}]}"));
    }

    private MockResponse hub(String connectionId) {
        if (connectionId == null || !connectionIds.remove(connectionId)) return notFound("unknown connection " + connectionId);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private boolean handshaken;

            @Override
            public void onMessage(WebSocket socket, String text) {
                for (String record : text.split(RS)) {
                    if (record.trim().isEmpty()) continue;
                    JsonObject message = JsonParser.parseString(record).getAsJsonObject();
                    // After a failed handshake the error is sent but the socket stays open and the
                    // next record is read as a new handshake, whereas a SignalR server closes the
                    // connection after a handshake error.
                    if (!handshaken) {
                        handshaken = "json".equals(text(message.get("protocol")));
                        socket.send((handshaken ? "{}" : "{\"error\":\"Only the json protocol is supported\"}") + RS);
                    } else if (message.has("type") && message.get("type").getAsInt() == 1
                            && "SendMessage".equals(text(message.get("target")))) {
                        onSendMessage(socket, message.getAsJsonArray("arguments"));
                    } else if (message.has("type") && message.get("type").getAsInt() == 7) {
                        socket.close(1000, null);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                leave(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                leave(socket);
            }
        });
    }

    private synchronized void onSendMessage(WebSocket socket, JsonArray args) {
        String spid = text(args.get(0));
        String text = text(args.get(1));
        String room = text(args.get(2));
        boolean opening = args.size() > 4 && args.get(4).getAsBoolean();
        JsonObject chat = find("chats", "chs_idKey", room);
        if (chat == null) {
            socket.send("{\"type\":7,\"error\":\"Unknown room " + room + "\"}" + RS);
            return;
        }
        List<WebSocket> members = rooms.computeIfAbsent(room, k -> new ArrayList<>());
        if (!members.contains(socket)) members.add(socket);
        JsonObject entry = new JsonObject();
        entry.addProperty("spid", spid);
        entry.addProperty("room", room);
        entry.addProperty("text", text);
        String name = spid.equals(text(user().get("id"))) ? text(user().get("nombre")) : spid;
        if (opening) {
            received.computeIfAbsent("chat-join", k -> new ArrayList<>()).add(entry.toString());
            broadcast(room, "system", name + " se unió a " + room);
        } else {
            received.computeIfAbsent("chat", k -> new ArrayList<>()).add(entry.toString());
            addChatMessage(chat, spid, name, text);
            broadcast(room, spid, text);
        }
    }

    private void addChatMessage(JsonObject chat, String from, String name, String text) {
        JsonObject row = new JsonObject();
        row.add("chatid", chat.get("chs_idKey"));
        row.addProperty("cms_fromObjectId", from);
        row.addProperty("username", name);
        row.addProperty("cms_message", text);
        row.addProperty("cms_dateCreated", now());
        rows("chatMessages").add(row);
        chat.addProperty("chs_lastModification", now());
    }

    private void broadcast(String room, String senderId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", "ReceiveMessage");
        JsonArray args = new JsonArray();
        args.add(senderId);
        args.add(text);
        message.add("arguments", args);
        for (WebSocket socket : rooms.getOrDefault(room, Collections.emptyList())) socket.send(message + RS);
    }

    private synchronized void leave(WebSocket socket) {
        for (List<WebSocket> members : rooms.values()) members.remove(socket);
    }

    // ---------------------------------------------------------------- store and helpers

    private JsonObject user() {
        return data.getAsJsonObject("login").getAsJsonObject("smartPanic");
    }

    private JsonArray rows(String collection) {
        if (!data.has(collection)) data.add(collection, new JsonArray());
        return data.getAsJsonArray(collection);
    }

    private JsonObject find(String collection, String key, String value) {
        for (JsonElement e : rows(collection)) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && row.has(key) && text(row.get(key)).equals(value)) return row;
        }
        return null;
    }

    /** "{now}", "{now-2h}", "{ms:now-30m}" in data.json: a local date text (or epoch millis) relative to the start
     *  ("{port}" and "{base}" are this server's port and URL). */
    private static String fillTimes(String text) {
        Matcher m = NOW.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long at = System.currentTimeMillis();
            if (m.group(2) != null) {
                long unit = "s".equals(m.group(3)) ? 1000L : "m".equals(m.group(3)) ? 60000L : "h".equals(m.group(3)) ? 3600000L : 86400000L;
                at += Long.parseLong(m.group(2)) * unit;
            }
            m.appendReplacement(out, m.group(1) != null ? String.valueOf(at) : format(at));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    private static String dateKey(String date) {
        return date.length() >= 19 ? date.substring(0, 19).replace('T', ' ') : date;
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static JsonArray jsonArray(String text) {
        if (text == null || text.isEmpty()) return new JsonArray();
        return JsonParser.parseString(text).getAsJsonArray();
    }

    private static int intParam(HttpUrl url, String name, int fallback) {
        String value = url.queryParameter(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject failure(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("message", message);
        return result;
    }

    private static MockResponse ok() {
        return json(200, JsonParser.parseString("{\"success\":true}"));
    }

    private static MockResponse notFound(String message) {
        return json(404, failure(message));
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}

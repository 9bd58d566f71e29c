/*
 * Stand-in for the game's servers, which can't be had: the SQBA backend (app registration,
 * version check with the server clock, the config-files zip, bonus codes, purchase checks,
 * referrals, banners) and the other-games list with its icons. One HTTP server on 127.0.0.1 on a
 * free port. Every answer is computed from the request and the state kept here (registered apps,
 * files held, codes issued, purchases seen, referral clicks and rewards, banners, games).
 * Point the game at it with the settings `sqba.server` = url() and `blackbears.appsLink` =
 * appsLink() (see useAsSettings()).
 */
package com.torromex.host.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torromex.sqba.helpers.FileHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class GameServer {

    /** The keys the client is built with (SqbaManager): one it sends, one both sides only hash with. */
    private static final String SQBA_KEY = "SQBA_KEY_PLACEHOLDER";
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    private static final String[] SEED_FILES = {"config.json", "i18n/bundle.properties", "i18n/bundle_ru.properties"};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static GameServer shared;

    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService executor;
    private String url;
    /** False: the server is off the network, every request is answered 503 (see setReachable). */
    private volatile boolean reachable = true;
    /** The stores' signing key, made fresh for each server: the purchase check trusts only it. */
    private KeyPair storeKey;

    private final Map<String, Map<String, String>> apps = new HashMap<>();
    private final Map<String, byte[]> files = new TreeMap<>();
    private byte[] filesZip;
    private int filesVersion;
    private final Map<String, JsonNode> codes = new HashMap<>();
    private final Map<String, Set<String>> codeUsers = new HashMap<>();
    private final Set<String> purchasesSeen = new HashSet<>();
    private final Map<String, String[]> banners = new LinkedHashMap<>();
    private final Map<String, Integer> refClicks = new HashMap<>();
    private final Set<Integer> referredPlayers = new HashSet<>();
    private final List<int[]> rewards = new ArrayList<>();
    private final List<String[]> games = new ArrayList<>();

    /** Starts a new server, its files seeded from src/main/assets when that folder is there. */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer();
        server.open();
        return server;
    }

    /**
     * The server of this class loader, started on the first call. The SQBA client keeps the
     * address it first used, so everything in one class loader should share this one.
     */
    public static synchronized GameServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    private void open() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            // Google Play signs purchase data with one RSA key fixed for the app, whose public
            // half the app is built with; here a fresh 2048-bit pair is made for each server, so a
            // signature from one server instance never passes signedByStore on another.
            storeKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        resetFiles();
        games.add(new String[]{"1", "Other game one", "com.example.othergame.one", "othergameone://", "e0a030"});
        games.add(new String[]{"2", "Other game two", "com.example.othergame.two", "othergametwo://", "30a0e0"});

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Base URL of the SQBA endpoints (and of the referrals): the setting `sqba.server`. */
    public String url() {
        return url;
    }

    /** The other-games list: the setting `blackbears.appsLink`. */
    public String appsLink() {
        return url + "/promo/list";
    }

    /** Takes the server off the network (every request answered 503) or brings it back on the same address. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Points the game's settings at this server. */
    public void useAsSettings() {
        System.setProperty("sqba.server", url());
        System.setProperty("blackbears.appsLink", appsLink());
    }

    /** Puts a config file (path inside the zip, e.g. "config.json" or "i18n/bundle.properties") into the files zip. */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
        filesZip = null;
        filesVersion++;
    }

    /** Holds again only the config files of src/main/assets (none when that folder is absent). */
    public synchronized void resetFiles() throws IOException {
        files.clear();
        for (String name : SEED_FILES) {
            File file = new File("src/main/assets", name);
            if (file.isFile()) {
                putFile(name, Files.readAllBytes(file.toPath()));
            }
        }
        filesZip = null;
        filesVersion++;
    }

    /** Issues a bonus code (usable once per device) that grants actionData, a JSON object. */
    public synchronized String issueCode(String actionData) throws IOException {
        JsonNode data = json.readTree(actionData);
        if (data == null || !data.isObject()) {
            throw new IOException("action data is not a JSON object");
        }
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                if (i > 0 && i % 2 == 0) {
                    sb.append('-');
                }
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = sb.toString();
        } while (codes.containsKey(code));
        codes.put(code, data);
        codeUsers.put(code, new HashSet<>());
        return code;
    }

    /** Signs data as the store does (base64 SHA1withRSA), e.g. Google Play's INAPP_PURCHASE_DATA. */
    public String signPurchase(String data) throws IOException {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(storeKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A store receipt for one new iOS transaction of the product: base64 receipt JSON, '.', signature. */
    public synchronized String iosReceipt(String productId) throws IOException {
        ObjectNode receipt = json.createObjectNode();
        receipt.put("product_id", productId);
        receipt.put("transaction_id", Long.toString(Math.abs(random.nextLong())));
        String text = receipt.toString();
        // A real App Store receipt is a PKCS#7-signed container; this one is just base64 JSON with
        // only product_id and transaction_id, a '.', then a SHA1withRSA signature made with the
        // same key that signs Play purchases.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "." + signPurchase(text);
    }

    /** Adds a banner (or a new version of it) sent to apps that ask for banners of this type. */
    public synchronized void addBanner(String id, String type, String link) {
        String[] old = banners.get(id);
        int version = old == null ? 1 : Integer.parseInt(old[2]) + 1;
        banners.put(id, new String[]{type, link, Integer.toString(version)});
    }

    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            Map<String, byte[]> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                Object reply = !reachable ? null : route(path, params, exchange.getRemoteAddress().getAddress().getHostAddress());
                if (reply == null) {
                    // A host that is really off the network gives no HTTP answer, so the
                    // connection itself fails; here the connection still succeeds and the client
                    // gets a 503 with the body "unavailable".
                    status = reachable ? 404 : 503;
                    body = (reachable ? "not found" : "unavailable").getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else if (reply instanceof byte[]) {
                    body = (byte[]) reply;
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "text/plain";
                } else {
                    body = json.writeValueAsBytes(reply);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, byte[]> p, String remote) throws Exception {
        switch (path) {
            case "/save_app_info_android":
            case "/save_app_info_ios":
            case "/check_version_android":
            case "/check_version_ios":
            case "/generate_code":
            case "/use_code":
            case "/check_billing_android":
            case "/check_billing_ios":
                return sqba(path, p);
            case "/files/files.zip":
                return filesZip();
            case "/referrals/link":
                return referral(0, "link", url + "/r/" + Integer.parseInt(text(p, "player_id")));
            case "/referrals/check_install":
                return checkInstall(Integer.parseInt(text(p, "player_id")), remote);
            case "/referrals/take_reward":
                return takeReward(Integer.parseInt(text(p, "player_id")), Integer.parseInt(text(p, "last_reward_id")));
            case "/promo/list":
                return promoList();
        }
        Matcher m;
        if ((m = Pattern.compile("/r/(-?\\d+)").matcher(path)).matches()) {
            // a ref link opened on a device: the next install check from that address counts for it
            refClicks.put(remote, Integer.parseInt(m.group(1)));
            return "Get the game".getBytes(StandardCharsets.UTF_8);
        }
        if ((m = Pattern.compile("/promo/icons/(\\d+)\\.png").matcher(path)).matches()) {
            for (String[] game : games) {
                if (game[0].equals(m.group(1))) {
                    return png(120, 120, Integer.parseInt(game[4], 16));
                }
            }
        }
        if ((m = Pattern.compile("/banners/(.+)_(\\d+)\\.zip").matcher(path)).matches()) {
            String[] banner = banners.get(m.group(1));
            return banner != null && banner[2].equals(m.group(2)) ? bannerZip() : null;
        }
        if ((m = Pattern.compile("/banners/(.+)\\.png").matcher(path)).matches()) {
            return banners.containsKey(m.group(1)) ? png(320, 568, 0x8040c0) : null;
        }
        return null;
    }

    private ObjectNode sqba(String path, Map<String, byte[]> p) throws Exception {
        if (!SQBA_KEY.equals(text(p, "sqba_key"))) {
            return sqbaError(p, 2, "unknown sqba key");
        }
        String appId = text(p, "app_id");
        ObjectNode response = json.createObjectNode();
        switch (path) {
            case "/save_app_info_android":
            case "/save_app_info_ios":
                if (appId == null || text(p, "app_name") == null || p.get("icon") == null || p.get("icon").length == 0) {
                    return sqbaError(p, 3, "app id, name and icon are required");
                }
                Map<String, String> app = new HashMap<>();
                app.put("platform", path.endsWith("ios") ? "ios" : "android");
                app.put("app_name", text(p, "app_name"));
                app.put("app_url", text(p, "app_url"));
                app.put("os_version", text(p, "os_version"));
                app.put("icon_size", Integer.toString(p.get("icon").length));
                apps.put(appId, app);
                response.put("active", 1);
                break;
            case "/check_version_android":
            case "/check_version_ios":
                if (appId == null) {
                    return sqbaError(p, 3, "app id is required");
                }
                String modules = text(p, "modules") == null ? "" : text(p, "modules");
                response.put("need_appinfo", !"true".equals(text(p, "first")) && !apps.containsKey(appId) ? 1 : 0);
                if (modules.contains("f") && !files.isEmpty()) {
                    ObjectNode filesInfo = response.putObject("q").putObject("files");
                    filesInfo.put("version", Integer.toString(filesVersion));
                    filesInfo.put("player_group", 0);
                    filesInfo.put("hash", FileHelper.hashSQBA(new ByteArrayInputStream(filesZip()), SECRET_KEY));
                    filesInfo.put("zip", url + "/files/files.zip");
                }
                if (modules.contains("b")) {
                    ArrayNode list = response.putObject("b").putArray("banners");
                    for (Map.Entry<String, String[]> banner : banners.entrySet()) {
                        String[] b = banner.getValue();
                        if (b[0].equals(text(p, "banner_type"))) {
                            ObjectNode item = list.addObject();
                            item.put("banner_id", banner.getKey());
                            item.put("banner_url", url + "/banners/" + banner.getKey() + ".png");
                            item.put("link", b[1]);
                            item.put("type", b[0]);
                            item.put("orientation", "portrait");
                            item.put("version", b[2]);
                            item.put("zip", url + "/banners/" + banner.getKey() + "_" + b[2] + ".zip");
                        }
                    }
                }
                response.put("unixtime", System.currentTimeMillis() / 1000L);
                break;
            case "/generate_code":
                try {
                    response.put("code", issueCode(text(p, "action_data")));
                } catch (IOException | NullPointerException e) {
                    return sqbaError(p, 4, "action data is not a JSON object");
                }
                break;
            case "/use_code":
                String code = text(p, "code");
                if (code == null || !codes.containsKey(code)) {
                    return sqbaError(p, 1, "unknown code");
                }
                if (!codeUsers.get(code).add(String.valueOf(text(p, "udid")))) {
                    return sqbaError(p, 1, "code already used on this device");
                }
                response.set("action_data", codes.get(code));
                break;
            default:
                boolean ios = path.endsWith("ios");
                String udid = text(p, "udid");
                String randomKey = text(p, "random_key");
                boolean verify = md5(udid + randomKey + SECRET_KEY).equals(text(p, "key"))
                        && (ios ? receiptValid(text(p, "receipt"), text(p, "product_id"))
                        : purchaseValid(text(p, "response_data"), text(p, "signature")));
                response.put("verify", verify);
                response.put("out_key", md5("verify" + udid + randomKey + SECRET_KEY));
        }
        ObjectNode reply = json.createObjectNode();
        reply.put("action", text(p, "action"));
        reply.put("error_code", 0);
        reply.put("error_message", "");
        reply.set("response", response);
        return reply;
    }

    private ObjectNode sqbaError(Map<String, byte[]> p, int code, String message) {
        ObjectNode reply = json.createObjectNode();
        reply.put("action", text(p, "action"));
        reply.put("error_code", code);
        reply.put("error_message", message);
        reply.put("response", "");
        return reply;
    }

    /** A Play purchase: signed by the store, purchased, and not checked before. */
    private boolean purchaseValid(String data, String signature) throws Exception {
        if (data == null || !signedByStore(data, signature)) {
            return false;
        }
        JsonNode purchase = json.readTree(data);
        return purchase.path("purchaseState").asInt(-1) == 0 && purchase.hasNonNull("productId")
                && purchase.hasNonNull("purchaseToken") && purchasesSeen.add("play:" + purchase.get("purchaseToken").asText());
    }

    /** An iOS receipt: signed by the store, for this product, and not checked before. */
    private boolean receiptValid(String receipt, String productId) throws Exception {
        int dot = receipt == null ? -1 : receipt.indexOf('.');
        if (dot < 0) {
            return false;
        }
        String data = new String(Base64.getDecoder().decode(receipt.substring(0, dot)), StandardCharsets.UTF_8);
        if (!signedByStore(data, receipt.substring(dot + 1))) {
            return false;
        }
        JsonNode transaction = json.readTree(data);
        return transaction.path("product_id").asText().equals(productId)
                && purchasesSeen.add("ios:" + transaction.path("transaction_id").asText());
    }

    private boolean signedByStore(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(storeKey.getPublic());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return signature != null && verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private ObjectNode checkInstall(int playerId, String remote) {
        Integer referrer = refClicks.remove(remote);
        boolean installed = referrer != null && referrer != playerId && referredPlayers.add(playerId);
        if (installed) {
            rewards.add(new int[]{rewards.size() + 1, referrer});
        }
        return referral(0, "installed", installed);
    }

    private ObjectNode takeReward(int playerId, int lastRewardId) {
        int count = 0;
        int last = lastRewardId;
        for (int[] reward : rewards) {
            if (reward[1] == playerId && reward[0] > lastRewardId) {
                count++;
                last = Math.max(last, reward[0]);
            }
        }
        ObjectNode reply = referral(0, "reward_count", count);
        reply.put("last_reward_id", last);
        return reply;
    }

    private ObjectNode referral(int errorCode, String key, Object value) {
        ObjectNode reply = json.createObjectNode();
        reply.put("error_code", errorCode);
        reply.set(key, json.valueToTree(value));
        return reply;
    }

    private ObjectNode promoList() {
        ObjectNode reply = json.createObjectNode();
        ObjectNode response = reply.putObject("response");
        response.put("page_name", "Games");
        ArrayNode list = response.putArray("banners");
        for (String[] game : games) {
            ObjectNode item = list.addObject();
            item.put("banner_id", Integer.parseInt(game[0]));
            item.put("name", game[1]);
            item.put("img", url + "/promo/icons/" + game[0] + ".png");
            item.put("link", game[2]);
            item.put("url_shema", game[3]);
        }
        return reply;
    }

    /** The files zip: every file held, at its path, and resources.json with each one's hash. */
    private byte[] filesZip() throws Exception {
        if (filesZip == null) {
            ArrayNode resources = json.createArrayNode();
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                ObjectNode item = resources.addObject();
                item.put("file_name", new File(file.getKey()).getName());
                item.put("hash", FileHelper.hashSQBA(new ByteArrayInputStream(file.getValue()), SECRET_KEY));
                entries.put(file.getKey(), file.getValue());
            }
            entries.put("resources.json", json.writeValueAsBytes(resources));
            filesZip = zip(entries);
        }
        return filesZip;
    }

    private byte[] bannerZip() throws IOException {
        ObjectNode help = json.createObjectNode();
        ObjectNode portrait = help.putObject("portrait");
        portrait.put("img", "portrait.png");
        portrait.putArray("close").add(270).add(518).add(40).add(40);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("json.json", json.writeValueAsBytes(help));
        entries.put("portrait.png", png(320, 568, 0x8040c0));
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String text(Map<String, byte[]> params, String name) {
        byte[] value = params.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** Query parameters plus the form fields or multipart parts of the body. */
    private static Map<String, byte[]> params(HttpExchange exchange) throws IOException {
        Map<String, byte[]> params = new HashMap<>();
        formFields(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return params;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            formFields(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary.find()) {
                multipart(body, boundary.group(1), params);
            }
        }
        return params;
    }

    private static void formFields(String text, Map<String, byte[]> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String field : text.split("&")) {
            int eq = field.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8");
            params.put(name, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, byte[]> params) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 1 < data.length && data[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            Matcher m = name.matcher(new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (m.find()) {
                params.put(m.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}

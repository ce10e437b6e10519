/*
 * Stand-in for the app's HTTP API server (the API domain of res/raw/config), which can't be had
 * here. A JDK HttpServer on that loopback host:port answers the path of every entry in the API
 * maps (res/raw/ymt_*_api) with the JSON its response class parses, computed from the request and
 * from what the stand-in was given: guest sessions and SMS logins it issued, its small data set,
 * uploads, log rows, queued push messages and popups, bids and update offers. It also serves the
 * files put on it or uploaded to it by URL. A request whose mac checks out under neither the app
 * key nor a session key it issued is refused with 403, as a server refuses a session. Every
 * request is kept (query, headers, body and whether its mac checks out) so a run can read it back.
 */
package standin;

import com.cyrotec.app.applicaiton.AppInfo;
import com.cyrotec.app.mass.util.ZpathMD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.util.encoders.UrlBase64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiStandInServer {
    /**
     * The data set the sync calls serve: rows newer than the bundled databases, whose rows stand
     * for DBConstants' versions (categories 1461147276, products 1461837480, markets 1459478805,
     * the blacklist 1). They point at the bundled regions, categories and products; status 0
     * takes a bundled row away.
     */
    private static final String CATEGORIES = """
            [{"id": 22, "name": "根茎菜", "quanpin": "genjingcai", "jianpin": "gjc", "upid": 2, "display_order": 2, "status": 1, "version": 1461147277},
             {"id": 13, "name": "梨", "quanpin": "li", "jianpin": "l", "upid": 1, "display_order": 6, "status": 1, "version": 1461147278},
             {"id": 12, "name": "柑橘", "quanpin": "ganju", "jianpin": "gj", "upid": 1, "display_order": 8, "status": 0, "version": 1461147279}]""";
    private static final String PRODUCTS = """
            [{"id": 401, "name": "土豆", "quanpin": "tudou", "jianpin": "td", "upid": 0, "category_id": 22, "display_order": 1, "status": 1, "version": 1461837481},
             {"id": 1012, "name": "栖霞红富士", "quanpin": "qixiahongfushi", "jianpin": "qxhfs", "upid": 101, "category_id": 11, "display_order": 2, "status": 1, "version": 1461837482},
             {"id": 102, "name": "国光", "quanpin": "guoguang", "jianpin": "gg", "upid": 0, "category_id": 11, "display_order": 7, "status": 0, "version": 1461837483}]""";
    private static final String BLACKLIST = """
            [{"id": 3, "phone": "13800000003", "name": "王五", "addr": "河北石家庄", "report_num": 3, "type": 1, "status": 1, "version": 2},
             {"id": 4, "phone": "13800000004", "name": "赵六", "addr": "山东济南", "report_num": 1, "type": 2, "status": 1, "version": 3},
             {"id": 1, "phone": "13800000001", "name": "张三", "addr": "北京朝阳区", "report_num": 5, "type": 1, "status": 0, "version": 4}]""";
    private static final String MARKETS = """
            [{"id": 5, "upid": 11, "name": "大洋路农副产品批发市场", "alias_name": "大洋路", "province_id": 1, "city_id": 11, "county_id": 0, "status": 1, "version": 1459478806},
             {"id": 6, "upid": 3201, "name": "南山农产品批发市场", "alias_name": "南山市场", "province_id": 3, "city_id": 32, "county_id": 3201, "status": 1, "version": 1459478807},
             {"id": 3, "upid": 3101, "name": "江南果菜批发市场", "alias_name": "江南市场", "province_id": 3, "city_id": 31, "county_id": 3101, "status": 0, "version": 1459478808}]""";
    private static final Map<String, String> TABLES = Map.of("category", CATEGORIES, "product", PRODUCTS, "blacklist", BLACKLIST, "market", MARKETS);
    private static final long TAGS_VERSION = 101;
    private static final String TAGS = """
            {"user_cert_tags": [{"type_id": 1, "group_id": 1, "name_short": "实名", "title": "实名认证"},
                                {"type_id": 2, "group_id": 1, "name_short": "企业", "title": "企业认证"}],
             "user_privilege_tags": [{"type_id": 11, "group_id": 2, "name_short": "会员", "title": "物流会员"}],
             "user_medal_tags": [], "operation_tags": [],
             "business_tags": [{"type_id": 31, "group_id": 5, "name_short": "专线", "title": "专线物流"}],
             "logistics_tags": [{"type_id": 41, "group_id": 6, "name_short": "冷链", "title": "冷链运输"}]}""";
    private static final String PAGES = """
            {"home": "{\\"tabs\\": [\\"货源\\", \\"车源\\", \\"我的\\"]}", "mine": "{\\"items\\": [\\"设置\\"]}"}""";

    private static ApiStandInServer running;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String base;
    private final AtomicInteger counter = new AtomicInteger();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<>();
    private final Map<String, String> deviceCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> uidOfMobile = new ConcurrentHashMap<>();
    private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
    private final Set<String> scored = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> bids = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> addedRows = new ConcurrentHashMap<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final List<JSONObject> popups = new CopyOnWriteArrayList<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final List<JSONObject> dialogs = new CopyOnWriteArrayList<>();
    private volatile int callHandleType;
    private volatile Offer pluginOffer, hostOffer;

    /**
     * Starts the stand-in on the config's API host:port, once per JVM; later calls give the
     * running one. A second Robolectric sandbox loads this class anew: the first one's server
     * (kept where every loader sees it) gives way.
     */
    public static synchronized ApiStandInServer start(String hostAndPort) throws IOException {
        if (running == null) {
            Object old = System.getProperties().get(ApiStandInServer.class.getName());
            if (old instanceof HttpServer) {
                ((HttpServer) old).stop(0);
            }
            running = new ApiStandInServer(hostAndPort);
            System.getProperties().put(ApiStandInServer.class.getName(), running.server);
        }
        return running;
    }

    public static ApiStandInServer get() {
        return running;
    }

    private ApiStandInServer(String hostAndPort) throws IOException {
        int colon = hostAndPort.lastIndexOf(':');
        server = HttpServer.create(new InetSocketAddress(hostAndPort.substring(0, colon),
                Integer.parseInt(hostAndPort.substring(colon + 1))), 0);
        base = "http://" + hostAndPort;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        reset();
    }

    /**
     * Forgets everything it was given and received.
     */
    public void reset() {
        received.clear();
        files.clear();
        sessionKeys.clear();
        deviceCodes.clear();
        captchas.clear();
        uidOfMobile.clear();
        loggedIn.clear();
        scored.clear();
        bids.clear();
        addedRows.clear();
        messages.clear();
        popups.clear();
        logs.clear();
        dialogs.clear();
        callHandleType = 1;
        pluginOffer = null;
        hostOffer = null;
    }

    public String url(String path) {
        return base + path;
    }

    /**
     * Serves bytes at a path from now on; gives their URL.
     */
    public String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return url(path);
    }

    /**
     * The bytes served at a URL or path (an upload, for example), or null.
     */
    public byte[] file(String urlOrPath) {
        return files.get(URI.create(urlOrPath).getPath());
    }

    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public Received last(String path) {
        List<Received> list = received(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The log rows uploaded so far.
     */
    public List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    /**
     * The code the SMS to this mobile carried, or null.
     */
    public String smsCode(String mobile) {
        String[] captcha = captchas.get(mobile);
        return captcha == null ? null : captcha[1];
    }

    /**
     * Queues a push message (message_id, action, title, content, topic, payload) for the polling
     * call, until its ack.
     */
    public void queueMessage(JSONObject message) {
        messages.add(message);
    }

    public List<JSONObject> queuedMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * A popup (CommonPopupEntity's fields) that the next JSON reply carries.
     */
    public void queuePopup(JSONObject popup) {
        popups.add(popup);
    }

    /**
     * A bid (start_time, start_location, end_location, mileage, goods_name) for the bid call.
     */
    public void putBid(String bidId, JSONObject bid) {
        bids.put(bidId, bid);
    }

    /**
     * A row (the fields its sync call sends, with its version) added to a table of the data set:
     * category, product, blacklist or market.
     */
    public void addRow(String table, JSONObject row) {
        addedRows.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>()).add(row);
    }

    /**
     * A conversation (DialoagMessageEntity's fields) for the message list.
     */
    public void addDialog(JSONObject dialog) {
        dialogs.add(dialog);
    }

    /**
     * How the call-transfer answer tells the app to call: 1 ask first, 10 count down and call.
     */
    public void setCallHandleType(int handleType) {
        callHandleType = handleType;
    }

    /**
     * Offers plugin set `version`: a full zip and, if not null, a patch, both files put on the
     * stand-in (their md5 is computed from them).
     */
    public void offerPlugin(int version, String zipPath, String patchPath) {
        pluginOffer = new Offer(version, zipPath, patchPath, false, null);
    }

    /**
     * Offers host version code `versionCode`: an APK and, if not null, a patch, both put on the
     * stand-in; `force` makes the update forced.
     */
    public void offerHost(int versionCode, String apkPath, String patchPath, boolean force, String releaseNote) {
        hostOffer = new Offer(versionCode, apkPath, patchPath, force, releaseNote);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Received request = new Received(exchange, exchange.getRequestBody().readAllBytes());
            received.add(request);
            byte[] file = files.get(request.path);
            if (file != null) {
                send(exchange, 200, contentType(request.path), file);
                return;
            }
            if (Boolean.FALSE.equals(request.macOk)) {
                send(exchange, 403, "text/plain", "session refused".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject reply = answer(request.path, request.params(), request);
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no such path " + request.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!popups.isEmpty()) {
                reply.put("popup", popups.remove(0));
            }
            request.reply = reply;
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, JSONObject p, Received request) throws Exception {
        String uid = request.header("X-User-Id");
        switch (path) {
            case "/base/guest/create": {
                String newUid = String.valueOf(100000 + counter.incrementAndGet());
                deviceCodes.put(newUid, p.optString("code"));
                return status(0).put("app_uid", newUid).put("secure_info", newSession(newUid)).put("channel", p.optString("channel"));
            }
            case "/base/log/upload": {
                JSONArray rows = new JSONArray(request.bodyText());
                for (int i = 0; i < rows.length(); i++) {
                    logs.add(rows.getJSONObject(i));
                }
                return status(0);
            }
            case "/base/version/forced": {
                Offer host = hostOffer;
                return status(0).put("is_forced", host != null && host.force && host.version > p.optInt("vCode") ? 1 : 0);
            }
            case "/base/tags/config":
                return new JSONObject(TAGS).put("status", 0);
            case "/wuliu/sms/captcha": {
                String mobile = p.optString("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return status(1).put("user_msg", "手机号码不正确");
                }
                String seqNo = "seq" + counter.incrementAndGet();
                captchas.put(mobile, new String[]{seqNo, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000))});
                return status(0).put("seqNo", seqNo).put("sms_method", "text").put("is_new", uidOfMobile.containsKey(mobile) ? 0 : 1);
            }
            case "/wuliu/sms/verify": {
                String mobile = p.optString("mobile");
                String[] captcha = captchas.get(mobile);
                if (captcha == null || !captcha[0].equals(p.optString("seqNo")) || !captcha[1].equals(p.optString("vcode"))) {
                    return status(1).put("user_msg", "验证码错误");
                }
                captchas.remove(mobile);
                String mobileUid = uidOfMobile.computeIfAbsent(mobile, m -> String.valueOf(200000 + counter.incrementAndGet()));
                loggedIn.add(mobile + "/" + p.optString("code"));
                return status(0).put("uid", mobileUid).put("session_id", newSession(mobileUid)).put("mobile", mobile)
                        .put("sid", "sid" + Long.toHexString(RANDOM.nextLong())).put("nickname", "用户" + mobile.substring(7))
                        .put("customer_id", Long.parseLong(mobileUid) + 300000).put("channel", p.optString("channel"))
                        .put("user_tags", new JSONArray().put(1));
            }
            case "/wuliu/login/check":
                return status(loggedIn.contains(p.optString("phone") + "/" + p.optString("code")) ? 0 : 1)
                        .put("user_tags", new JSONArray().put(1));
            case "/wuliu/logout":
                for (Map.Entry<String, String> entry : uidOfMobile.entrySet()) {
                    if (entry.getValue().equals(uid)) {
                        loggedIn.removeIf(login -> login.startsWith(entry.getKey() + "/"));
                    }
                }
                return status(0);
            case "/wuliu/bid/detail": {
                String bidId = p.optString("bid_id");
                JSONObject bid = bids.get(bidId);
                if (bid == null) {
                    return status(1).put("msg", "没有这个竞价");
                }
                return status(0).put("result", new JSONObject(bid.toString()).put("target_url", url("/wuliu/bid/page?bid_id=" + bidId)));
            }
            case "/wuliu/geo/upload":
            case "/usercenter/push/bind":
                return status(0);
            case "/wuliu/splash":
                return files.containsKey("/files/splash.png") ? status(0).put("img_url", url("/files/splash.png"))
                        .put("end_time", System.currentTimeMillis() / 1000 + 86400) : status(0);
            case "/wuliu/launched": {
                JSONArray products = new JSONArray();
                for (JSONObject row : newer("product", 0, 0)) {
                    products.put(new JSONObject().put("id", row.getInt("id")).put("name", row.getString("name")));
                }
                return status(0).put("products", products);
            }
            case "/wuliu/page/config": {
                JSONObject pages = new JSONObject(PAGES);
                JSONArray result = new JSONArray();
                for (Iterator<String> pageIds = pages.keys(); pageIds.hasNext(); ) {
                    String page = pageIds.next();
                    if (!p.has("page_id") || page.equals(p.getString("page_id"))) {
                        result.put(new JSONObject().put("page_id", page).put("platform_id", 2).put("config", pages.getString(page)));
                    }
                }
                return status(0).put("result", result);
            }
            case "/pub/video/user/upload":
            case "/pub/video/publish/upload": {
                String saved = "/files/video/" + counter.incrementAndGet() + "/" + new File(p.optString("videoFilePath", "video.mp4")).getName();
                String url = putFile(saved, request.body);
                return status(0).put("url", url).put("pre_url", url + "?frame=0").put("saved_url", saved);
            }
            case "/pub/video/user/delete":
            case "/pub/video/publish/delete":
                return status(files.remove(URI.create(p.optString("v_url")).getPath()) != null ? 0 : 1);
            case "/pub/voice/upload":
                return status(0).put("url", putFile("/files/voice/" + counter.incrementAndGet() + "/" + p.optString("timeStamp") + ".amr", request.body));
            case "/push/polling":
                return status(0).put("result", new JSONArray(messages));
            case "/push/polling/ack":
            case "/push/message/read_ack": {
                // the polling ack names every id it pulled, comma-separated
                List<String> ids = Arrays.asList(p.optString("id").split(","));
                messages.removeIf(message -> ids.contains(message.optString("message_id")));
                return status(0);
            }
            case "/update/check":
                return update(p);
            case "/update_data/startup":
            case "/update_data/fast":
                return status(0).put("result", startupConfig());
            case "/update_data/category":
                return status(0).put("result", new JSONArray(newer("category", p.optLong("updated_at"), p.optInt("size"))));
            case "/update_data/product":
                return status(0).put("result", new JSONArray(newer("product", p.optLong("updated_at"), p.optInt("size"))));
            case "/update_data/blacklist":
                return status(0).put("result", new JSONArray(newer("blacklist", p.optLong("version"), 0)));
            case "/update_data/market":
                return status(0).put("result", new JSONArray(newer("market", p.optLong("local_version"), 0)));
            case "/comm/message/list": {
                int start = Math.max(0, p.optInt("start"));
                int end = Math.min(dialogs.size(), start + Math.max(0, p.optInt("pagesize")));
                return status(0).put("dialogs", new JSONArray(start < end ? dialogs.subList(start, end) : List.of()));
            }
            case "/comm/message/remove":
                return status(dialogs.removeIf(dialog -> dialog.optInt("dialog_id") == p.optInt("dialog_id")) ? 0 : 1);
            case "/comm/call/info": {
                String number = p.optString("source");
                return status(0).put("handle_type", callHandleType).put("phone", number)
                        .put("dialog_msg", new JSONArray().put("拨打 " + number + "？").put("通话将由平台转接"));
            }
            case "/usercenter/share": {
                String param = p.optString("share_param");
                int type = p.optInt("share_type");
                int target = p.optInt("share_target");
                return status(0).put("share", new JSONObject()
                        .put("title", "物流分享 " + type)
                        .put("summary", param.isEmpty() ? "来自物流的分享" : param)
                        .put("imgUrl", url("/files/share/" + type + ".png"))
                        .put("targetUrl", url("/share/" + type + "?" + (param.isEmpty() ? "" : param + "&") + "target=" + target)));
            }
            case "/usercenter/share/score":
                // One score per user, share type and target.
                return scored.add(uid + "/" + p.optInt("share_type") + "/" + p.optInt("share_target"))
                        ? status(0).put("add_score", 5).put("add_score_msg", "分享成功") : status(0);
            default:
                return null;
        }
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /**
     * A new session key for a user, wrapped as UserAccount.resetUserIdAndSessionKey unwraps it:
     * Base64 of an IV and the key AES-CBC encrypted under the first 16 bytes of AppInfo's key.
     */
    private String newSession(String uid) throws GeneralSecurityException {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        RANDOM.nextBytes(key);
        RANDOM.nextBytes(iv);
        sessionKeys.put(uid, key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(
                AppInfo.SECURE_INFO_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(concat(iv, cipher.doFinal(key)));
    }

    /**
     * The rows of a table newer than `version`, in version order, at most `size` (0: all).
     */
    private List<JSONObject> newer(String table, long version, int size) throws JSONException {
        JSONArray rows = new JSONArray(TABLES.get(table));
        List<JSONObject> list = new ArrayList<>(addedRows.getOrDefault(table, List.of()));
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        list.removeIf(row -> row.optLong("version") <= version);
        list.sort((a, b) -> Long.compare(a.optLong("version"), b.optLong("version")));
        return size > 0 && list.size() > size ? list.subList(0, size) : list;
    }

    private long newest(String table) throws JSONException {
        List<JSONObject> rows = newer(table, 0, 0);
        return rows.isEmpty() ? 0 : rows.get(rows.size() - 1).getLong("version");
    }

    private JSONObject startupConfig() throws JSONException {
        Offer plugin = pluginOffer;
        Offer host = hostOffer;
        return new JSONObject().put("category_version", newest("category")).put("product_version", newest("product"))
                .put("wholesale_market_version", newest("market")).put("ymt_tags_config_version", TAGS_VERSION)
                .put("plugin_ver", plugin == null ? 0 : plugin.version).put("apk_version", host == null ? 0 : host.version);
    }

    /**
     * What the stand-in offers beyond the plugin and host versions the request sends.
     */
    private JSONObject update(JSONObject p) throws JSONException {
        Offer plugin = pluginOffer;
        Offer host = hostOffer;
        boolean newPlugin = plugin != null && plugin.version > p.optInt("plugin_version");
        boolean newHost = host != null && host.version > p.optInt("main_version");
        JSONObject reply = status(0).put("fatal", 0).put("is_plugin", newPlugin ? 1 : 0).put("is_plugin_wait", newPlugin && newHost ? 1 : 0);
        if (newPlugin) {
            plugin.put(reply, "plugin");
        }
        if (newHost) {
            host.put(reply, "host");
            reply.put("is_host_force", host.force ? 1 : 0).put("host_release_note", host.note);
        }
        return reply;
    }

    private class Offer {
        final int version;
        final String full;
        final String patch;
        final boolean force;
        final String note;

        Offer(int version, String full, String patch, boolean force, String note) {
            this.version = version;
            this.full = full;
            this.patch = patch;
            this.force = force;
            this.note = note;
        }

        void put(JSONObject reply, String kind) throws JSONException {
            reply.put(kind + "_url", url(full)).put(kind + "_md5", ZpathMD5Util.getMD5(files.get(full)));
            if (patch != null) {
                reply.put(kind + "_patch_url", url(patch)).put(kind + "_patch_md5", ZpathMD5Util.getMD5(files.get(patch)));
            }
        }
    }

    private static String contentType(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * One request the stand-in got.
     */
    public final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        /**
         * Header names in lower case.
         */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        /**
         * Whether the mac is the one AuthenticatedRequest builds with the app key or with the
         * session key issued to X-User-Id (for a web page, X-Type 100: the one WebSecurityUtils
         * builds); null when the request has none.
         */
        public final Boolean macOk;
        /**
         * The JSON answer once it is made (null for files and unknown paths).
         */
        public volatile JSONObject reply;

        Received(HttpExchange exchange, byte[] body) throws GeneralSecurityException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            this.body = body;
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            macOk = raw == null || !query.containsKey("mac") ? null
                    : "100".equals(header("X-Type")) ? checkWebMac(exchange.getRequestURI().getRawPath(), raw)
                    : checkMac(exchange.getRequestURI().getRawPath(), raw);
        }

        private boolean checkMac(String rawPath, String raw) throws GeneralSecurityException {
            int at = raw.startsWith("mac=") ? 0 : raw.lastIndexOf("&mac=") + 1;
            String url = "http://" + header("Host") + rawPath + (at == 0 ? "" : "?" + raw.substring(0, at - 1));
            String uid = headers.getOrDefault("x-user-id", "");
            byte[] signed = concat((url + ":" + uid + ":" + header("X-App-Version") + ":" + header("X-User-Agent") + ":app:")
                    .getBytes(StandardCharsets.UTF_8), body);
            for (byte[] key : new byte[][]{AppInfo.APP_KEY.getBytes(StandardCharsets.UTF_8), sessionKeys.get(uid)}) {
                if (key != null) {
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(key, "HmacSHA1"));
                    if (new String(UrlBase64.encode(mac.doFinal(signed)), StandardCharsets.US_ASCII).equals(raw.substring(at + 4))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A web page's mac (WebSecurityUtils): the URL before it, the user, the device code its
         * guest session was made with, X-Seq, X-App-Sid and the type, under the user's session key.
         */
        private boolean checkWebMac(String rawPath, String raw) throws GeneralSecurityException {
            int at = raw.startsWith("mac=") ? 0 : raw.lastIndexOf("&mac=") + 1;
            String url = "http://" + header("Host") + rawPath + (at == 0 ? "" : "?" + raw.substring(0, at - 1));
            String uid = headers.getOrDefault("x-user-id", "");
            byte[] key = sessionKeys.get(uid);
            if (key == null) {
                return false;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] signed = (url + ":" + uid + ":" + deviceCodes.get(uid) + ":" + header("X-Seq") + ":"
                    + header("X-App-Sid") + ":" + header("X-Type")).getBytes(StandardCharsets.UTF_8);
            return new String(UrlBase64.encode(mac.doFinal(signed)), StandardCharsets.US_ASCII).equals(raw.substring(at + 4));
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The query parameters and, for a JSON post, the body's fields.
         */
        public JSONObject params() throws JSONException {
            JSONObject params = new JSONObject(query);
            String text = bodyText().trim();
            if (text.startsWith("{") && "POST".equals(method)) {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            }
            return params;
        }
    }
}

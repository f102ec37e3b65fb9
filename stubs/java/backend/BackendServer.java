/*
 * Stand-in for the app's backend, written for this project. One in-process server answers the 31 POST
 * endpoints under http://api.example:4080/sym/rs/..., the image hosts (deals.example, images.example and
 * deals-cdn.example on port 80), Google's directions service that MapsActivity calls (port 80), Twitter's
 * token and status-update calls of twitter4j, whose settings point them here (port 80), and the
 * IPG gateway pages (pay.example:8080). Its state lives in memory, loaded from seed.json in the data
 * folder (system property backend.data, default stubs/data). No SMS is sent: each OTP goes to a log
 * that tests read from the server object. No payment is taken: purchases and IPG transactions stay
 * unpaid unless a test calls markPaid on the server object.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {

    public static final int API_PORT = 4080;
    public static final int WEB_PORT = 80;
    public static final int GATEWAY_PORT = 8080;

    /** Geofences farther than this from the sent point are left out of /dapp/geofences. */
    private static final double GEOFENCE_RANGE_METRES = 25000;

    /** One OTP the server "sent" by SMS. purpose is SIGN_IN or SIGN_UP. */
    public static class SentOtp {
        public final String customerId, phone, otp, purpose;
        public final long time = System.currentTimeMillis();

        SentOtp(String customerId, String phone, String otp, String purpose) {
            this.customerId = customerId;
            this.phone = phone;
            this.otp = otp;
            this.purpose = purpose;
        }
    }

    public static class Comment {
        public final String dealId, customerId, author, text;
        public final long time = System.currentTimeMillis();

        Comment(String dealId, String customerId, String author, String text) {
            this.dealId = dealId;
            this.customerId = customerId;
            this.author = author;
            this.text = text;
        }
    }

    /** A held voucher of a pack. state is HELD, RELEASED or PURCHASED. */
    public static class Reservation {
        public final String reserveId, voucherPackId, paymentOption, customerPayment;
        public String state = "HELD";
        public String transactionCode, customerId;
        public Integer voucherId;

        Reservation(String reserveId, String voucherPackId, String paymentOption, String customerPayment) {
            this.reserveId = reserveId;
            this.voucherPackId = voucherPackId;
            this.paymentOption = paymentOption;
            this.customerPayment = customerPayment;
        }
    }

    public static class PurchasedVoucher {
        public final int voucherId;
        public final String voucherPackId, customerId, phoneNumber, serialNumber, pin, createdDatetime;
        public boolean gifted;
        public String giftReceiverNumber, giftReceiverName, giftSenderName, giftGreeting;

        PurchasedVoucher(int voucherId, String voucherPackId, String customerId, String phoneNumber,
                         String serialNumber, String pin, String createdDatetime) {
            this.voucherId = voucherId;
            this.voucherPackId = voucherPackId;
            this.customerId = customerId;
            this.phoneNumber = phoneNumber;
            this.serialNumber = serialNumber;
            this.pin = pin;
            this.createdDatetime = createdDatetime;
        }
    }

    /** A push token registered by /dapp/device/add/token, keyed by the device uid. */
    public static class Device {
        public final String uid, token, statusId, osTypeId, customerId;

        Device(String uid, String token, String statusId, String osTypeId, String customerId) {
            this.uid = uid;
            this.token = token;
            this.statusId = statusId;
            this.osTypeId = osTypeId;
            this.customerId = customerId;
        }
    }

    /** One entry of /dapp/event/add (DEAL_VIEW, DEAL_SHARE). */
    public static class CapturedEvent {
        public final String referenceId, actionCode, customerId;

        CapturedEvent(String referenceId, String actionCode, String customerId) {
            this.referenceId = referenceId;
            this.actionCode = actionCode;
            this.customerId = customerId;
        }
    }

    private interface Endpoint {
        JsonObject call(JsonObject request, Headers headers);
    }

    private final File dataDir;
    private final JsonObject seed;
    private final Map<String, JsonObject> categories, labels, merchants, outlets, paymentMethods, deals, packs,
            events, geofences, beacons;
    private final Map<String, JsonObject> customers;
    private final Set<String> verifiedCustomers = new HashSet<>();
    private final Map<String, SentOtp> currentOtps = new HashMap<>();
    private final List<SentOtp> sentOtps = new ArrayList<>();
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private final Map<String, String> transactions = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final List<PurchasedVoucher> vouchers = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<CapturedEvent> capturedEvents = new ArrayList<>();
    private final List<String> tweets = new ArrayList<>();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<Integer, HttpServer> servers = new LinkedHashMap<>();
    private ExecutorService executor;
    private int reserveSeq, transactionSeq, voucherSeq;

    public BackendServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String text = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        seed = new JsonParser().parse(text).getAsJsonObject();
        categories = index("categories", "dealCategoryId");
        labels = index("labels", "labelId");
        merchants = index("merchants", "merchantId");
        outlets = index("outlets", "outletId");
        paymentMethods = index("paymentMethods", "paymentMethodId");
        deals = index("deals", "dealId");
        packs = index("voucherPacks", "voucherPackId");
        events = index("events", "commercialEventId");
        geofences = index("geofences", "geofenceId");
        beacons = index("beacons", "beaconId");
        customers = index("customers", "customerId");
        verifiedCustomers.addAll(customers.keySet());
        registerEndpoints();
    }

    /** Starts the API on 4080, images and directions on 80 and the gateway on 8080, all on 127.0.0.1. */
    public static BackendServer start() throws IOException {
        return start(API_PORT, WEB_PORT, GATEWAY_PORT);
    }

    public static BackendServer start(int apiPort, int webPort, int gatewayPort) throws IOException {
        BackendServer server = new BackendServer(new File(System.getProperty("backend.data", "stubs/data")));
        server.listen(apiPort, webPort, gatewayPort);
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[backend] listening on 127.0.0.1: API " + API_PORT + ", images and directions " + WEB_PORT
                + ", gateway " + GATEWAY_PORT);
        new CountDownLatch(1).await();
    }

    /** Where the app's host names point (through the hosts file the JVM is given), else the loopback address. */
    private static InetAddress bindAddress() {
        try {
            return InetAddress.getByName("api.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public synchronized void stop() {
        for (HttpServer s : servers.values()) {
            s.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ---- what tests call on the server object ----

    /** Marks the payment of a reservation (reserveId) or an IPG transaction (transactionCode) as paid. */
    public synchronized void markPaid(String reserveIdOrTransactionCode) {
        paid.add(reserveIdOrTransactionCode);
    }

    /** The last OTP sent to this phone number (compared on its last 9 digits), or null. */
    public synchronized String lastOtpFor(String phone) {
        String key = phoneKey(phone);
        for (int i = sentOtps.size() - 1; i >= 0; i--) {
            if (key != null && key.equals(phoneKey(sentOtps.get(i).phone))) {
                return sentOtps.get(i).otp;
            }
        }
        return null;
    }

    public synchronized List<SentOtp> sentOtps() {
        return new ArrayList<>(sentOtps);
    }

    /** dealId to the customers (customer id, or "msisdn:" and the number) who liked it here. */
    public synchronized Map<String, Set<String>> likes() {
        Map<String, Set<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : likes.entrySet()) {
            copy.put(e.getKey(), new HashSet<>(e.getValue()));
        }
        return copy;
    }

    public synchronized List<Comment> comments(String dealId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.dealId.equals(dealId)) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized Map<String, Device> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized Map<String, Reservation> reservations() {
        return new LinkedHashMap<>(reservations);
    }

    public synchronized List<PurchasedVoucher> vouchers() {
        return new ArrayList<>(vouchers);
    }

    public synchronized List<CapturedEvent> capturedEvents() {
        return new ArrayList<>(capturedEvents);
    }

    /** The statuses posted to Twitter's statuses/update(_with_media).json, oldest first. */
    public synchronized List<String> tweets() {
        return new ArrayList<>(tweets);
    }

    // ---- listeners ----

    private void listen(int apiPort, int webPort, int gatewayPort) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        try {
            serverOn(apiPort).createContext("/sym/rs/", this::handleApi);
            serverOn(webPort).createContext("/images/", this::handleImage);
            serverOn(webPort).createContext("/maps/api/directions/json", this::handleDirections);
            serverOn(webPort).createContext("/oauth/", this::handleTwitterToken);
            serverOn(webPort).createContext("/1.1/statuses/update", this::handleTwitterStatus);
            serverOn(gatewayPort).createContext("/gateway/", this::handleGateway);
            for (HttpServer s : servers.values()) {
                s.createContext("/", ex -> sendText(ex, 404, "text/plain", "Not found"));
                s.start();
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    private HttpServer serverOn(int port) throws IOException {
        HttpServer s = servers.get(port);
        if (s == null) {
            s = HttpServer.create(new InetSocketAddress(bindAddress(), port), 0);
            s.setExecutor(executor);
            servers.put(port, s);
        }
        return s;
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/sym/rs".length());
        Endpoint endpoint = endpoints.get(path);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (endpoint == null) {
            sendJson(ex, 404, wrap(status("failure", "Unknown endpoint " + path)));
            return;
        }
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            sendJson(ex, 405, wrap(status("failure", "Use POST")));
            return;
        }
        JsonObject request = null;
        try {
            JsonElement root = new JsonParser().parse(body);
            if (root.isJsonObject() && root.getAsJsonObject().get("request") != null
                    && root.getAsJsonObject().get("request").isJsonObject()) {
                request = root.getAsJsonObject().getAsJsonObject("request");
            }
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null) {
            sendJson(ex, 200, wrap(status("failure", "The body must be a JSON object with a \"request\" object")));
            return;
        }
        JsonObject response;
        synchronized (this) {
            response = endpoint.call(request, ex.getRequestHeaders());
        }
        sendJson(ex, 200, wrap(response));
    }

    private void registerEndpoints() {
        endpoints.put("/catalogue/dashboard", this::dashboard);
        endpoints.put("/catalogue/dashboard/search", this::search);
        endpoints.put("/catalogue/dashboard/banner/reference", this::bannerReference);
        endpoints.put("/catalogue/labels/menu/list", this::menuList);
        endpoints.put("/catalogue/labels/menu/deal/list", this::menuLabelDeals);
        endpoints.put("/dapp/deals", this::aroundMe);
        endpoints.put("/dapp/deals/details", this::dealDetails);
        endpoints.put("/dapp/deals/like", this::like);
        endpoints.put("/dapp/deals/comments", this::commentList);
        endpoints.put("/dapp/deals/comments/add", this::commentAdd);
        endpoints.put("/dapp/event/list", (r, h) -> eventList(r, false));
        endpoints.put("/dapp/event/search", (r, h) -> eventList(r, true));
        endpoints.put("/dapp/event/add", this::eventCapture);
        endpoints.put("/dapp/beacons/notifications", this::beaconNotifications);
        endpoints.put("/dapp/geofences", this::geofenceList);
        endpoints.put("/dapp/geofences/notifications", this::geofenceNotifications);
        endpoints.put("/dapp/device/add/token", this::addToken);
        endpoints.put("/catalogue/customer/signIn/otpSend", this::signIn);
        endpoints.put("/catalogue/customer/signUp/otpSend", this::signUp);
        endpoints.put("/catalogue/customer/verifyOtp", this::verifyOtp);
        endpoints.put("/catalogue/customer/signIn/resendOtp", (r, h) -> resendOtp(r, "SIGN_IN"));
        endpoints.put("/catalogue/customer/resendOtp", (r, h) -> resendOtp(r, "SIGN_UP"));
        endpoints.put("/catalogue/customer/list/purchased/vouchers", this::purchasedVouchers);
        endpoints.put("/catalogue/customer/gift/purchased/voucher", this::gift);
        endpoints.put("/vouchers/1.0/voucher/packs", this::voucherPacks);
        endpoints.put("/vouchers/1.0/voucher/payment-methods", this::packPaymentMethods);
        endpoints.put("/vouchers/1.0/voucher/reserve", this::reserve);
        endpoints.put("/vouchers/1.0/voucher/initiate/transaction", this::initiateTransaction);
        endpoints.put("/vouchers/1.0/voucher/transaction/status/check", this::transactionStatus);
        endpoints.put("/vouchers/1.0/voucher/purchase", this::purchase);
        endpoints.put("/vouchers/1.0/voucher/release", this::release);
    }

    // ---- catalogue ----

    private JsonObject dashboard(JsonObject req, Headers h) {
        JsonObject counts = new JsonObject();
        for (JsonObject category : categories.values()) {
            int n = 0;
            for (JsonObject deal : deals.values()) {
                if (isActive(deal) && str(category, "dealCategoryId").equals(str(deal, "categoryId"))) {
                    n++;
                }
            }
            counts.addProperty(str(category, "countKey"), String.valueOf(n));
        }
        counts.addProperty("voucherCount", String.valueOf(packs.size()));
        counts.addProperty("eventCount", String.valueOf(events.size()));
        JsonObject banner = seed.getAsJsonObject("banner");
        JsonObject homeBanner = new JsonObject();
        homeBanner.addProperty("uuid", str(banner, "uuid"));
        homeBanner.add("bannerSlideList", banner.getAsJsonArray("slides").deepCopy());
        JsonArray searchLabels = new JsonArray();
        for (JsonObject label : labels.values()) {
            searchLabels.add(labelJson(label));
        }
        JsonObject r = status("success", "Dashboard");
        r.add("homeBanner", homeBanner);
        r.add("dealCategoryCount", counts);
        r.add("searchLabels", searchLabels);
        r.addProperty("appVersion", str(seed, "appVersion"));
        return r;
    }

    private JsonObject search(JsonObject req, Headers h) {
        String text = str(req, "searchText");
        Set<String> wanted = stringSet(req.get("searchLabelList"));
        String categoryId = categoryIdOf(str(req, "dealCategory"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject deal : deals.values()) {
            if (isActive(deal) && matchesText(deal, text) && (categoryId == null || categoryId.equals(str(deal, "categoryId")))
                    && (wanted.isEmpty() || !Collections.disjoint(wanted, stringSet(deal.get("labelIds"))))) {
                found.add(deal);
            }
        }
        JsonObject r = status("success", found.isEmpty() ? "No deals match the search" : "Deals found");
        r.add("deals", dealArray(page(found, d -> str(d, "dealId"), req), null, null, null));
        return r;
    }

    private JsonObject bannerReference(JsonObject req, Headers h) {
        JsonObject deal = "1".equals(str(req, "bannerReferenceTypeId")) ? deals.get(str(req, "bannerReferenceId")) : null;
        if (deal == null || !isActive(deal)) {
            return status("failure", "No deals related to this banner");
        }
        JsonObject r = status("success", "Banner deal");
        r.add("bannerReference", dealJson(deal, dbl(str(req, "latitude")), dbl(str(req, "longitude")), null));
        return r;
    }

    private JsonObject menuList(JsonObject req, Headers h) {
        JsonArray list = new JsonArray();
        for (JsonObject label : labels.values()) {
            if (label.has("menu") && label.get("menu").getAsBoolean()) {
                list.add(labelJson(label));
            }
        }
        JsonObject r = status("success", "Menu labels");
        r.add("menuLabelList", list);
        return r;
    }

    private JsonObject menuLabelDeals(JsonObject req, Headers h) {
        String labelId = str(req, "labelId");
        if (labelId == null || !labels.containsKey(labelId)) {
            return status("failure", "Unknown menu label");
        }
        String categoryId = categoryIdOf(str(req, "dealCategory"));
        Double lat = dbl(str(req, "latitude")), lon = dbl(str(req, "longitude"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject deal : deals.values()) {
            if (isActive(deal) && stringSet(deal.get("labelIds")).contains(labelId)
                    && (categoryId == null || categoryId.equals(str(deal, "categoryId")))) {
                found.add(deal);
            }
        }
        sortByDistance(found, lat, lon);
        JsonObject r = status("success", found.isEmpty() ? "There are no deals for this label" : "Deals found");
        r.add("deals", dealArray(page(found, d -> str(d, "dealId"), req), lat, lon, null));
        return r;
    }

    // ---- deals ----

    private JsonObject aroundMe(JsonObject req, Headers h) {
        String categoryId = categoryIdOf(str(req, "category"));
        String text = str(req, "searchText");
        Double lat = dbl(str(req, "latitude")), lon = dbl(str(req, "longitude"));
        String maxDistance = str(req, "maxDistance");
        Double max = dbl(maxDistance);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject deal : deals.values()) {
            if (!isActive(deal) || !matchesText(deal, text)
                    || (categoryId != null && !categoryId.equals(str(deal, "categoryId")))) {
                continue;
            }
            if (max != null) {
                Double d = distanceTo(deal, lat, lon);
                if (d == null || d > max) {
                    continue;
                }
            }
            found.add(deal);
        }
        sortByDistance(found, lat, lon);
        JsonObject r = status("success", found.isEmpty() ? "There are no deals around you" : "Deals found");
        r.add("deals", dealArray(page(found, d -> str(d, "dealId"), req), lat, lon, maxDistance));
        return r;
    }

    private JsonObject dealDetails(JsonObject req, Headers h) {
        List<JsonObject> found = new ArrayList<>();
        JsonElement ids = req.get("dealIdList");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject deal = id.isJsonPrimitive() ? deals.get(id.getAsString().trim()) : null;
                if (deal != null && isActive(deal)) {
                    found.add(deal);
                }
            }
        }
        JsonObject r = status("success", found.isEmpty() ? "No deals found" : "Deals found");
        r.add("deals", dealArray(found, null, null, null));
        return r;
    }

    private JsonObject like(JsonObject req, Headers h) {
        JsonObject deal = deals.get(str(req, "dealId"));
        if (deal == null) {
            return status("failure", "Deal not found");
        }
        String who = customerKey(str(req, "customerId"), h.getFirst("msisdn"));
        if (who == null) {
            return status("failure", "Please sign in to like deals");
        }
        Set<String> set = likes.computeIfAbsent(str(deal, "dealId"), k -> new HashSet<>());
        if (!set.add(who)) {
            return status("failure", "You have already liked this deal");
        }
        deal.addProperty("likeCount", String.valueOf(intOf(deal, "likeCount", 0) + 1));
        JsonObject r = status("success", "You liked this deal");
        r.addProperty("likeCount", str(deal, "likeCount"));
        return r;
    }

    private JsonObject commentList(JsonObject req, Headers h) {
        String dealId = str(req, "dealId");
        if (!deals.containsKey(dealId)) {
            JsonObject r = status("failure", "Deal not found");
            r.add("dealComments", new JsonArray());
            return r;
        }
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).dealId.equals(dealId)) {
                list.add(comments.get(i));
            }
        }
        JsonArray array = new JsonArray();
        for (Comment c : page(list, null, req)) {
            JsonObject o = new JsonObject();
            o.addProperty("author", c.author);
            o.addProperty("commentText", c.text);
            array.add(o);
        }
        JsonObject r = status("success", "Comments");
        r.add("dealComments", array);
        r.addProperty("commentCount", String.valueOf(list.size()));
        return r;
    }

    private JsonObject commentAdd(JsonObject req, Headers h) {
        JsonObject deal = deals.get(str(req, "dealId"));
        String text = str(req, "commentText");
        if (deal == null) {
            return status("failure", "Deal not found");
        }
        if (text == null || text.isEmpty()) {
            return status("failure", "The comment is empty");
        }
        String customerId = customerKey(str(req, "customerId"), h.getFirst("msisdn"));
        String author = str(req, "author");
        comments.add(new Comment(str(deal, "dealId"), customerId, author != null ? author : "Guest", text));
        deal.addProperty("commentCount", String.valueOf(intOf(deal, "commentCount", 0) + 1));
        return status("success", "Comment added");
    }

    // ---- events ----

    private JsonObject eventList(JsonObject req, boolean searching) {
        String text = searching ? str(req, "searchText") : null;
        Double lat = dbl(str(req, "latitude")), lon = dbl(str(req, "longitude"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events.values()) {
            if ("Y".equalsIgnoreCase(str(event, "isActive")) && matchesWords(eventText(event), text)) {
                found.add(event);
            }
        }
        if (lat != null && lon != null) {
            found.sort(Comparator.comparingDouble(e -> eventDistance(e, lat, lon)));
        }
        JsonArray array = new JsonArray();
        for (JsonObject event : page(found, e -> str(e, "commercialEventId"), req)) {
            array.add(eventJson(event, lat, lon));
        }
        JsonObject r = status("success", found.isEmpty() ? "No events found" : "Events found");
        r.add("events", array);
        r.addProperty("eventCount", String.valueOf(found.size()));
        return r;
    }

    private JsonObject eventCapture(JsonObject req, Headers h) {
        JsonElement list = req.get("eventList");
        int n = 0;
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    capturedEvents.add(new CapturedEvent(str(e.getAsJsonObject(), "referenceId"),
                            str(e.getAsJsonObject(), "eventTypeActionCode"), str(req, "customerId")));
                    n++;
                }
            }
        }
        return status(n > 0 ? "success" : "failure", n + " events recorded");
    }

    // ---- proximity and device ----

    private JsonObject beaconNotifications(JsonObject req, Headers h) {
        JsonArray list = new JsonArray();
        JsonElement ids = req.get("beaconIdList");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject sent = e.getAsJsonObject();
                for (JsonObject beacon : beacons.values()) {
                    if (!str(beacon, "proximityUuid").equalsIgnoreCase(String.valueOf(str(sent, "proximityUuid")))
                            || !sameNumber(str(beacon, "major"), str(sent, "major"))
                            || !sameNumber(str(beacon, "minor"), str(sent, "minor"))) {
                        continue;
                    }
                    for (JsonElement n : beacon.getAsJsonArray("notifications")) {
                        JsonObject item = new JsonObject();
                        item.add("notification", notificationJson(n.getAsJsonObject(), str(beacon, "beaconId")));
                        item.add("beacon", beaconRef(str(beacon, "beaconId")));
                        list.add(item);
                    }
                }
            }
        }
        JsonObject r = status("success", list.size() == 0 ? "No notifications for this beacon" : "Notifications");
        r.addProperty("notificationCount", String.valueOf(list.size()));
        r.addProperty("hasMsisdn", hasMsisdn(h));
        r.add("beaconNotifications", list);
        return r;
    }

    private JsonObject geofenceList(JsonObject req, Headers h) {
        Double lat = dbl(str(req, "latitude")), lon = dbl(str(req, "longitude"));
        JsonArray list = new JsonArray();
        if (lat != null && lon != null) {
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject g : geofences.values()) {
                if (haversine(lat, lon, geofenceLat(g), geofenceLon(g)) <= GEOFENCE_RANGE_METRES) {
                    near.add(g);
                }
            }
            near.sort(Comparator.comparingDouble(g -> haversine(lat, lon, geofenceLat(g), geofenceLon(g))));
            for (JsonObject g : near) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(g, "geofenceId"));
                o.addProperty("createdBy", str(g, "createdBy"));
                o.addProperty("geofenceId", str(g, "geofenceId"));
                o.addProperty("name", str(g, "name"));
                o.addProperty("description", str(g, "description"));
                o.addProperty("isActive", str(g, "isActive"));
                JsonObject centre = outlets.containsKey(str(g, "outletId")) ? outlets.get(str(g, "outletId")) : g;
                o.addProperty("latitude", str(centre, "latitude"));
                o.addProperty("longitude", str(centre, "longitude"));
                o.addProperty("radius", str(g, "radius"));
                o.addProperty("distance", String.valueOf(Math.round(haversine(lat, lon, geofenceLat(g), geofenceLon(g)))));
                if (outlets.containsKey(str(g, "outletId"))) {
                    o.add("outlet", outlets.get(str(g, "outletId")).deepCopy());
                }
                list.add(o);
            }
        }
        JsonObject r = lat == null || lon == null ? status("failure", "latitude and longitude are required")
                : status("success", list.size() + " geofences near you");
        r.addProperty("geofenceCount", String.valueOf(list.size()));
        r.addProperty("hasMsisdn", hasMsisdn(h));
        r.add("geofences", list);
        return r;
    }

    private JsonObject geofenceNotifications(JsonObject req, Headers h) {
        JsonObject g = geofences.get(str(req, "geofenceId"));
        String transition = str(req, "transitionType");
        JsonArray list = new JsonArray();
        if (g != null) {
            for (JsonElement e : g.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (str(n, "transitionType").equalsIgnoreCase(String.valueOf(transition))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("notificationId", str(n, "notificationId"));
                    item.add("notification", notificationJson(n, null));
                    list.add(item);
                }
            }
        }
        JsonObject r = g == null ? status("failure", "Unknown geofence") : status("success", list.size() + " notifications");
        r.addProperty("geofenceNotificationCount", String.valueOf(list.size()));
        r.addProperty("hasMsisdn", hasMsisdn(h));
        r.add("geofenceNotifications", list);
        return r;
    }

    private JsonObject addToken(JsonObject req, Headers h) {
        String uid = str(req, "uid"), token = str(req, "registrationToken");
        if (uid == null || token == null) {
            return status("failure", "uid and registrationToken are required");
        }
        devices.put(uid, new Device(uid, token, str(req, "customerDeviceStatusId"), str(req, "customerDeviceOsTypeId"),
                str(req, "customerId")));
        return status("success", "Device registered");
    }

    // ---- customers ----

    private JsonObject signIn(JsonObject req, Headers h) {
        JsonObject customer = customerByPhone(str(req, "mobileNumber"));
        if (customer == null) {
            return status("failure", "This mobile number is not signed up. Please sign up.");
        }
        sendOtp(customer, "SIGN_IN");
        JsonObject r = status("success", "An OTP was sent to " + str(customer, "phone1"));
        r.add("customer", customer.deepCopy());
        return r;
    }

    private JsonObject signUp(JsonObject req, Headers h) {
        String mobile = str(req, "mobileNumber");
        if (phoneKey(mobile) == null) {
            return status("failure", "A mobile number is required");
        }
        JsonObject customer = customerByPhone(mobile);
        if (customer != null && verifiedCustomers.contains(str(customer, "customerId"))) {
            JsonObject r = status("failure", "This mobile number is already signed up. Please sign in.");
            r.addProperty("code", "ALREADY_SIGNED_UP");
            return r;
        }
        if (customer == null) {
            int next = 1;
            for (String id : customers.keySet()) {
                next = Math.max(next, Integer.parseInt(id) + 1);
            }
            customer = new JsonObject();
            customer.addProperty("customerId", String.valueOf(next));
            customers.put(String.valueOf(next), customer);
        }
        customer.addProperty("firstName", str(req, "firstName"));
        customer.addProperty("lastName", str(req, "lastName"));
        customer.addProperty("phone1", mobile);
        customer.addProperty("email", str(req, "email"));
        sendOtp(customer, "SIGN_UP");
        JsonObject r = status("success", "An OTP was sent to " + mobile);
        r.add("customer", customer.deepCopy());
        return r;
    }

    private JsonObject verifyOtp(JsonObject req, Headers h) {
        JsonObject customer = customers.get(str(req, "customerId"));
        if (customer == null) {
            return status("failure", "Unknown customer");
        }
        SentOtp otp = currentOtps.get(str(customer, "customerId"));
        if (otp == null) {
            return status("failure", "No OTP is pending. Please request a new one.");
        }
        if (!otp.otp.equals(str(req, "otp"))) {
            return status("failure", "The OTP is incorrect");
        }
        currentOtps.remove(otp.customerId);
        verifiedCustomers.add(otp.customerId);
        JsonObject r = status("success", "Verified");
        r.add("customer", customer.deepCopy());
        return r;
    }

    private JsonObject resendOtp(JsonObject req, String purpose) {
        JsonObject customer = customers.get(str(req, "customerId"));
        if (customer == null) {
            return status("failure", "Unknown customer");
        }
        sendOtp(customer, purpose);
        return status("success", "A new OTP was sent to " + str(customer, "phone1"));
    }

    private void sendOtp(JsonObject customer, String purpose) {
        SentOtp otp = new SentOtp(str(customer, "customerId"), str(customer, "phone1"),
                String.format(Locale.US, "%06d", random.nextInt(1000000)), purpose);
        currentOtps.put(otp.customerId, otp);
        sentOtps.add(otp);
        System.out.println("[backend] SMS to " + otp.phone + ": your " + purpose + " OTP is " + otp.otp);
    }

    private JsonObject purchasedVouchers(JsonObject req, Headers h) {
        String customerId = str(req, "customerId");
        String phone = phoneKey(str(req, "mobileNumber"));
        List<PurchasedVoucher> owned = new ArrayList<>();
        for (int i = vouchers.size() - 1; i >= 0; i--) {
            PurchasedVoucher v = vouchers.get(i);
            if (customerId != null ? customerId.equals(v.customerId) : phone != null && phone.equals(phoneKey(v.phoneNumber))) {
                owned.add(v);
            }
        }
        JsonArray array = new JsonArray();
        for (PurchasedVoucher v : page(owned, v -> String.valueOf(v.voucherId), req)) {
            array.add(voucherJson(v));
        }
        JsonObject r = status("success", owned.isEmpty() ? "You have no vouchers" : "Vouchers");
        r.add("vouchers", array);
        return r;
    }

    private JsonObject gift(JsonObject req, Headers h) {
        Integer voucherId = dbl(str(req, "voucherId")) == null ? null : dbl(str(req, "voucherId")).intValue();
        PurchasedVoucher voucher = null;
        for (PurchasedVoucher v : vouchers) {
            if (voucherId != null && v.voucherId == voucherId && v.customerId.equals(str(req, "customerId"))) {
                voucher = v;
            }
        }
        if (voucher == null) {
            return status("failure", "This voucher was not found among your vouchers");
        }
        if (voucher.gifted) {
            return status("failure", "This voucher has already been gifted");
        }
        if (phoneKey(str(req, "recieverMobileNumber")) == null) {
            return status("failure", "The receiver's mobile number is required");
        }
        voucher.gifted = true;
        voucher.giftReceiverNumber = str(req, "recieverMobileNumber");
        voucher.giftReceiverName = str(req, "recieverName");
        voucher.giftSenderName = str(req, "sendersName");
        voucher.giftGreeting = str(req, "greeting");
        return status("success", "Your gift was sent to " + voucher.giftReceiverNumber);
    }

    // ---- vouchers ----

    private JsonObject voucherPacks(JsonObject req, Headers h) {
        String categoryId = categoryIdOf(str(req, "category"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject pack : packs.values()) {
            if (categoryId == null || categoryId.equals(str(pack, "dealCategoryId"))) {
                found.add(pack);
            }
        }
        JsonArray array = new JsonArray();
        for (JsonObject pack : page(found, p -> str(p, "voucherPackId"), req)) {
            array.add(packJson(pack));
        }
        JsonObject r = status("success", found.isEmpty() ? "There are no vouchers" : "Voucher packs");
        r.add("voucherPacks", array);
        return r;
    }

    private JsonObject packPaymentMethods(JsonObject req, Headers h) {
        JsonObject pack = packs.get(str(req, "voucherPackId"));
        if (pack == null) {
            return status("failure", "Voucher pack not found");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : pack.getAsJsonArray("paymentMethodIds")) {
            list.add(paymentMethods.get(id.getAsString()).deepCopy());
        }
        JsonObject r = status("success", "Payment methods");
        r.add("paymentMethodList", list);
        return r;
    }

    private JsonObject reserve(JsonObject req, Headers h) {
        JsonObject pack = packs.get(str(req, "voucherPackId"));
        String method = str(req, "paymentOption");
        if (pack == null) {
            return status("failure", "Voucher pack not found");
        }
        if (!stringSet(pack.get("paymentMethodIds")).contains(method)) {
            return status("failure", "This payment method cannot be used for this voucher");
        }
        if (available(pack) <= 0) {
            JsonObject r = status("success", "Sorry, this voucher is sold out");
            r.addProperty("code", "309");
            return r;
        }
        double payment = dbl(str(pack, "voucherPurchaseValue")) + dbl(str(pack, "conciergeValue"));
        Reservation res = new Reservation("RES" + String.format(Locale.US, "%06d", ++reserveSeq),
                str(pack, "voucherPackId"), method, money(payment));
        reservations.put(res.reserveId, res);
        JsonObject details = new JsonObject();
        details.addProperty("voucherCustomerPayment", res.customerPayment);
        details.addProperty("voucherConciergeValue", money(dbl(str(pack, "conciergeValue"))));
        double rate = dbl(str(paymentMethods.get(method), "commision"));
        String name = str(paymentMethods.get(method), "name");
        if ("eZ Cash".equalsIgnoreCase(name)) {
            details.addProperty("ezCashCommissionRate", str(paymentMethods.get(method), "commision"));
            details.addProperty("ezCashCommissionValue", money(payment * rate / 100));
        } else if ("Dialog Bill".equalsIgnoreCase(name)) {
            details.addProperty("addToBillCommissionRate", str(paymentMethods.get(method), "commision"));
            details.addProperty("addToBillCommissionValue", money(payment * rate / 100));
        }
        JsonObject r = status("success", "A voucher is held for you");
        r.addProperty("code", "300");
        r.addProperty("reserveId", res.reserveId);
        r.add("purchaseDetails", details);
        return r;
    }

    private JsonObject initiateTransaction(JsonObject req, Headers h) {
        Reservation res = reservations.get(str(req, "reserveId"));
        if (res == null || !"HELD".equals(res.state) || !res.voucherPackId.equals(str(req, "voucherPackId"))) {
            return status("failure", "The reservation was not found or is no longer held");
        }
        if (!customers.containsKey(str(req, "customerId"))) {
            return status("failure", "Please sign in to buy vouchers");
        }
        if (res.transactionCode == null) {
            res.transactionCode = "TXN" + String.format(Locale.US, "%06d", ++transactionSeq);
            transactions.put(res.transactionCode, res.reserveId);
        }
        res.customerId = str(req, "customerId");
        JsonObject r = status("success", "Transaction created");
        r.addProperty("transactionCode", res.transactionCode);
        return r;
    }

    private JsonObject transactionStatus(JsonObject req, Headers h) {
        String code = str(req, "transactionCode");
        Reservation res = code == null ? null : reservations.get(transactions.get(code));
        if (res == null) {
            return status("failure", "Unknown transaction");
        }
        boolean isPaid = isPaid(res);
        JsonObject r = status("success", isPaid ? "The payment is complete" : "The payment was not completed");
        r.addProperty("transactionStatus", isPaid ? "Success" : "Fail");
        return r;
    }

    private JsonObject purchase(JsonObject req, Headers h) {
        Reservation res = reservations.get(str(req, "reserveId"));
        if (res == null) {
            return purchaseReply("failure", "311", "The reservation was not found", null);
        }
        if ("PURCHASED".equals(res.state)) {
            return purchaseReply("success", "327", "This voucher is already purchased", res.voucherId);
        }
        if ("RELEASED".equals(res.state)) {
            return purchaseReply("failure", "312", "The reservation was released. Please try again.", null);
        }
        if (!res.voucherPackId.equals(str(req, "voucherPackId"))) {
            return purchaseReply("failure", "313", "The reservation is for another voucher", null);
        }
        JsonObject buyer = res.customerId != null ? customers.get(res.customerId) : customerByPhone(str(req, "buyerMSISDN"));
        if (buyer == null) {
            return purchaseReply("failure", "314", "The buyer is not signed up", null);
        }
        if (!isPaid(res)) {
            return purchaseReply("failure", "321", "The payment was not completed. The voucher was not purchased.", null);
        }
        int id = 7001 + voucherSeq++;
        PurchasedVoucher v = new PurchasedVoucher(id, res.voucherPackId, str(buyer, "customerId"), str(buyer, "phone1"),
                "VS" + res.voucherPackId + String.format(Locale.US, "%06d", id),
                String.format(Locale.US, "%08d", random.nextInt(100000000)), now());
        vouchers.add(v);
        res.state = "PURCHASED";
        res.voucherId = id;
        res.customerId = v.customerId;
        return purchaseReply("success", "320", "Your voucher was purchased", id);
    }

    private JsonObject release(JsonObject req, Headers h) {
        Reservation res = reservations.get(str(req, "reserveId"));
        if (res == null) {
            return status("failure", "The reservation was not found");
        }
        if ("PURCHASED".equals(res.state)) {
            return status("failure", "The voucher is already purchased");
        }
        res.state = "RELEASED";
        return status("success", "The reservation was released");
    }

    private JsonObject purchaseReply(String status, String code, String message, Integer voucherId) {
        JsonObject r = status(status, message);
        r.addProperty("code", code);
        if (voucherId != null) {
            r.addProperty("voucherId", String.valueOf(voucherId));
        }
        return r;
    }

    private boolean isPaid(Reservation res) {
        return paid.contains(res.reserveId) || (res.transactionCode != null && paid.contains(res.transactionCode));
    }

    private int available(JsonObject pack) {
        int taken = 0;
        for (Reservation res : reservations.values()) {
            if (res.voucherPackId.equals(str(pack, "voucherPackId")) && !"RELEASED".equals(res.state)) {
                taken++;
            }
        }
        return intOf(pack, "stock", 0) - taken;
    }

    // ---- JSON the parsers read ----

    private JsonArray dealArray(List<JsonObject> list, Double lat, Double lon, String maxDistance) {
        JsonArray array = new JsonArray();
        for (JsonObject deal : list) {
            array.add(dealJson(deal, lat, lon, maxDistance));
        }
        return array;
    }

    private JsonObject dealJson(JsonObject d, Double lat, Double lon, String maxDistance) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"dealId", "caption", "description", "isActive", "activeBy", "validFrom", "validTo",
                "uuid", "contactNumber", "isVoucher", "discountedValue", "actualValue", "likeCount", "commentCount",
                "modifiedDatetime", "clickableLink"}) {
            if (d.has(k)) {
                o.add(k, d.get(k).deepCopy());
            }
        }
        JsonObject category = categories.get(str(d, "categoryId"));
        if (category != null) {
            o.addProperty("categoryName", str(category, "name"));
            JsonObject c = new JsonObject();
            c.addProperty("dealCategoryId", str(category, "dealCategoryId"));
            c.addProperty("name", str(category, "name"));
            c.addProperty("description", str(category, "description"));
            o.add("dealCategory", c);
        }
        if (merchants.containsKey(str(d, "merchantId"))) {
            o.add("merchant", merchants.get(str(d, "merchantId")).deepCopy());
        }
        if (outlets.containsKey(str(d, "outletId"))) {
            o.add("outlet", outlets.get(str(d, "outletId")).deepCopy());
        }
        JsonArray images = new JsonArray();
        int i = 1;
        for (JsonElement image : d.getAsJsonArray("images")) {
            JsonObject im = new JsonObject();
            im.addProperty("dealImageId", Integer.parseInt(str(d, "dealId")) * 10 + i++);
            im.addProperty("dealId", Integer.parseInt(str(d, "dealId")));
            im.addProperty("image", image.getAsString());
            images.add(im);
            o.addProperty("dealImage", image.getAsString());
        }
        o.add("dealImageList", images);
        JsonArray methods = new JsonArray();
        if (d.has("paymentMethodIds")) {
            for (JsonElement id : d.getAsJsonArray("paymentMethodIds")) {
                methods.add(paymentMethods.get(id.getAsString()).deepCopy());
            }
        }
        o.add("paymentMethods", methods);
        Double distance = distanceTo(d, lat, lon);
        if (distance != null) {
            o.addProperty("distance", String.valueOf(Math.round(distance)));
            o.addProperty("fromLatitude", String.valueOf(lat));
            o.addProperty("fromLongitude", String.valueOf(lon));
        }
        if (maxDistance != null) {
            o.addProperty("maxDistance", maxDistance);
        }
        return o;
    }

    private JsonObject notificationJson(JsonObject n, String beaconId) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"notificationId", "message", "isProminent", "activeProximity", "refreshTimeout",
                "uuid", "image"}) {
            if (n.has(k)) {
                o.add(k, n.get(k).deepCopy());
            }
        }
        JsonObject deal = deals.get(str(n, "dealId"));
        if (deal != null) {
            o.add("deal", dealJson(deal, null, null, null));
        }
        if (beaconId != null) {
            o.add("beacon", beaconRef(beaconId));
        }
        if (str(n, "deviceBleStatus") != null) {
            JsonObject ble = new JsonObject();
            ble.addProperty("name", str(n, "deviceBleStatus"));
            o.add("deviceBleStatus", ble);
        }
        return o;
    }

    private JsonObject eventJson(JsonObject e, Double lat, Double lon) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.entrySet()) {
            if (!entry.getKey().equals("images") && !entry.getKey().equals("dealIds")) {
                o.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        int eventId = Integer.parseInt(str(e, "commercialEventId"));
        JsonArray images = new JsonArray();
        int i = 1;
        for (JsonElement image : e.getAsJsonArray("images")) {
            JsonObject im = new JsonObject();
            im.addProperty("eventImageId", eventId * 10 + i++);
            im.addProperty("commercialEventId", eventId);
            im.addProperty("image", image.getAsString());
            images.add(im);
        }
        o.add("eventImageList", images);
        List<JsonObject> eventDeals = new ArrayList<>();
        for (JsonElement id : e.getAsJsonArray("dealIds")) {
            JsonObject deal = deals.get(id.getAsString());
            if (deal != null && isActive(deal)) {
                eventDeals.add(deal);
            }
        }
        o.add("deals", dealArray(eventDeals, lat, lon, null));
        if (lat != null && lon != null) {
            o.addProperty("distance", Math.round(eventDistance(e, lat, lon)));
        }
        return o;
    }

    private JsonObject packJson(JsonObject pack) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : pack.entrySet()) {
            if (!entry.getKey().equals("paymentMethodIds") && !entry.getKey().equals("stock")) {
                o.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        if (merchants.containsKey(str(pack, "merchantId"))) {
            o.add("merchant", merchants.get(str(pack, "merchantId")).deepCopy());
        }
        JsonArray methods = new JsonArray();
        for (JsonElement id : pack.getAsJsonArray("paymentMethodIds")) {
            JsonObject m = new JsonObject();
            m.addProperty("createdDatetime", str(pack, "validFrom"));
            m.addProperty("modifiedDatetime", str(pack, "validFrom"));
            m.addProperty("applicationPaymentMethodId", str(pack, "voucherPackId") + id.getAsString());
            m.addProperty("applicationId", "V1");
            m.addProperty("paymentMethodId", id.getAsString());
            m.add("paymentMethod", paymentMethods.get(id.getAsString()).deepCopy());
            methods.add(m);
        }
        o.add("applicationPaymentMethodList", methods);
        return o;
    }

    private JsonObject voucherJson(PurchasedVoucher v) {
        JsonObject o = new JsonObject();
        o.addProperty("createdBy", 1);
        o.addProperty("createdDatetime", v.createdDatetime);
        o.addProperty("modifiedBy", 1);
        o.addProperty("modifiedDatetime", v.createdDatetime);
        o.addProperty("version", 1);
        o.addProperty("voucherId", v.voucherId);
        o.addProperty("voucherPackId", Integer.parseInt(v.voucherPackId));
        o.addProperty("serialNumber", v.serialNumber);
        o.addProperty("phoneNumber", v.phoneNumber);
        o.addProperty("voucherStatusId", v.gifted ? 2 : 1);
        o.addProperty("isBlocked", "N");
        o.addProperty("isGifted", v.gifted ? "Y" : "N");
        o.addProperty("voucherPin", v.pin);
        o.add("voucherPack", packJson(packs.get(v.voucherPackId)));
        return o;
    }

    private JsonObject labelJson(JsonObject label) {
        JsonObject o = new JsonObject();
        o.addProperty("labelId", str(label, "labelId"));
        o.addProperty("name", str(label, "name"));
        return o;
    }

    private JsonObject beaconRef(String beaconId) {
        JsonObject o = new JsonObject();
        o.addProperty("beaconId", beaconId);
        return o;
    }

    // ---- images, directions and the gateway ----

    private void handleImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(dataDir, "images/" + name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
            file = new File(dataDir, "images/default.png");
        }
        if (!file.isFile()) {
            sendText(ex, 404, "text/plain", "No image");
            return;
        }
        String type = file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") ? "image/jpeg"
                : file.getName().endsWith(".gif") ? "image/gif" : "image/png";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** A straight route, or two legs (first along the latitude, then the longitude), in Google's reply shape. */
    private void handleDirections(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        double[] from = latLng(query.get("origin")), to = latLng(query.get("destination"));
        JsonObject reply = new JsonObject();
        // Only a "latitude,longitude" pair is accepted for origin and destination. The Google
        // Directions service also takes addresses and place ids, which here end in
        // INVALID_REQUEST.
        if (from == null || to == null) {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.addProperty("error_message", "origin and destination must be given as latitude,longitude");
            reply.add("routes", new JsonArray());
            sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
            return;
        }
        List<double[]> points = new ArrayList<>();
        points.add(from);
        // The route is built from straight segments, with one corner at (origin latitude,
        // destination longitude) when both coordinates differ. Google builds its route from a road
        // network. The mode, key and waypoint parameters are never read here, although the Google
        // service requires a key and honours the mode.
        if (from[0] != to[0] && from[1] != to[1]) {
            points.add(new double[]{from[0], to[1]});
        }
        points.add(to);
        JsonArray steps = new JsonArray();
        double total = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            double metres = haversine(points.get(i)[0], points.get(i)[1], points.get(i + 1)[0], points.get(i + 1)[1]);
            total += metres;
            JsonObject step = leg(points.get(i), points.get(i + 1), metres);
            step.addProperty("travel_mode", "DRIVING");
            step.addProperty("html_instructions", i == 0 ? "Head " + heading(points.get(0), points.get(1)) : "Continue to the destination");
            JsonObject line = new JsonObject();
            line.addProperty("points", encodePolyline(points.subList(i, i + 2)));
            step.add("polyline", line);
            steps.add(step);
        }
        JsonObject leg = leg(from, to, total);
        leg.addProperty("start_address", query.get("origin"));
        leg.addProperty("end_address", query.get("destination"));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", point(Math.max(from[0], to[0]), Math.max(from[1], to[1])));
        bounds.add("southwest", point(Math.min(from[0], to[0]), Math.min(from[1], to[1])));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encodePolyline(points));
        JsonObject route = new JsonObject();
        route.addProperty("summary", "Stand-in route");
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);
        // The reply has no geocoded_waypoints array beside routes, which the Google reply carries
        // for an OK status.
        reply.add("routes", routes);
        reply.addProperty("status", "OK");
        sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
    }

    /** Twitter's OAuth token calls, answered plainly: any consumer, signature and verifier pass. */
    private void handleTwitterToken(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/oauth/request_token")) {
            // Every call returns the same request token. Twitter issues a fresh token each time
            // and checks the consumer key and signature before it answers.
            sendText(ex, 200, "text/plain", "oauth_token=request-token&oauth_token_secret=request-secret&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/access_token")) {
            // Every exchange yields the same access token and account (user 1001, dapp_user),
            // whatever request token is presented. Twitter instead ties the access token to the
            // user who authorised it.
            sendText(ex, 200, "text/plain", "oauth_token=1001-access-token&oauth_token_secret=access-secret&user_id=1001&screen_name=dapp_user");
        } else {
            sendText(ex, 404, "text/plain", "Not found");
        }
    }

    /** Stores the posted status (a form field, or a multipart part with the media) and answers it as a tweet. */
    private void handleTwitterStatus(HttpExchange ex) throws IOException {
        // No Authorization header is checked and the status is neither length-limited nor checked
        // for repeats. Twitter rejects unsigned requests, duplicate statuses and text over its
        // length limit.
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String status = null;
        if (type.startsWith("multipart/form-data")) {
            // Only the part named status is kept and any media part is dropped. The reply
            // therefore carries no media entities, unlike a Twitter reply to
            // statuses/update_with_media.
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int start = part.indexOf("\r\n\r\n");
                if (part.contains("name=\"status\"") && start >= 0) {
                    status = new String(part.substring(start + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
        } else {
            status = form(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).get("status");
        }
        int id;
        synchronized (this) {
            tweets.add(status);
            // Tweet ids run 1, 2, 3 in posting order, not as Twitter's large ids. The reply also
            // lacks the id_str field that Twitter's tweet objects carry.
            id = tweets.size();
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", 1001);
        user.addProperty("screen_name", "dapp_user");
        user.addProperty("created_at", "Mon Jan 01 00:00:00 +0000 2024");
        JsonObject tweet = new JsonObject();
        tweet.addProperty("id", id);
        tweet.addProperty("text", status);
        tweet.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
        tweet.add("user", user);
        sendJson(ex, 200, tweet);
    }

    private void handleGateway(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String code = params.get("id");
        Reservation res;
        synchronized (this) {
            res = code == null ? null : reservations.get(transactions.get(code));
        }
        if (path.equals("/gateway/IpgRequest")) {
            if (res == null) {
                sendText(ex, 404, "text/html; charset=utf-8", page("Payment", "<p>Unknown transaction.</p>"));
                return;
            }
            JsonObject pack = packs.get(res.voucherPackId);
            sendText(ex, 200, "text/html; charset=utf-8", page("Card payment",
                    "<p>Transaction " + html(code) + "</p><p>" + html(str(pack, "name")) + "</p>"
                            + "<p>Amount: Rs " + html(res.customerPayment) + "</p>"
                            + "<p>This gateway is a stand-in: it takes no card details and charges nothing.</p>"
                            + "<form method=\"post\" action=\"/gateway/IpgResponse\">"
                            + "<input type=\"hidden\" name=\"id\" value=\"" + html(code) + "\">"
                            + "<button type=\"submit\">Continue</button></form>"
                            + "<p><a href=\"/gateway/IpgResponse\">Return to the app</a></p>"));
        } else if (path.equals("/gateway/IpgResponse")) {
            String state;
            synchronized (this) {
                state = res == null ? "" : "<p>Payment " + (isPaid(res) ? "completed" : "not completed") + ".</p>";
            }
            sendText(ex, 200, "text/html; charset=utf-8", page("Payment result", state + "<p>Returning to the app.</p>"));
        } else {
            sendText(ex, 404, "text/plain", "Not found");
        }
    }

    // ---- helpers ----

    private Map<String, JsonObject> index(String arrayKey, String idKey) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        if (seed.has(arrayKey)) {
            for (JsonElement e : seed.getAsJsonArray(arrayKey)) {
                map.put(str(e.getAsJsonObject(), idKey), e.getAsJsonObject());
            }
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        if (o == null || key == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static int intOf(JsonObject o, String key, int fallback) {
        Double d = dbl(str(o, key));
        return d == null ? fallback : d.intValue();
    }

    static Double dbl(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Set<String> stringSet(JsonElement e) {
        Set<String> set = new HashSet<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    set.add(item.getAsString().trim());
                }
            }
        }
        return set;
    }

    /**
     * The page the client asked for. When it sends the ids it already shows (currentIdList), those are
     * skipped and the next pageEnd-pageStart+1 items come back; otherwise items pageStart..pageEnd
     * (inclusive) of the full list do.
     */
    private <T> List<T> page(List<T> items, Function<T, String> idOf, JsonObject req) {
        int start = Math.max(0, intOf(req, "pageStart", 0));
        int end = intOf(req, "pageEnd", start + 19);
        if (end < start) {
            return new ArrayList<>();
        }
        Set<String> shown = stringSet(req.get("currentIdList"));
        if (idOf != null && !shown.isEmpty()) {
            List<T> rest = new ArrayList<>();
            for (T item : items) {
                if (!shown.contains(idOf.apply(item)) && rest.size() < end - start + 1) {
                    rest.add(item);
                }
            }
            return rest;
        }
        return start >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(start, Math.min(end + 1, items.size())));
    }

    private boolean isActive(JsonObject deal) {
        return "Y".equalsIgnoreCase(str(deal, "isActive"));
    }

    /** The category id for a category name or id; null (no filter) for anything else, e.g. "Search". */
    private String categoryIdOf(String nameOrId) {
        for (JsonObject c : categories.values()) {
            if (str(c, "name").equalsIgnoreCase(String.valueOf(nameOrId)) || str(c, "dealCategoryId").equals(nameOrId)) {
                return str(c, "dealCategoryId");
            }
        }
        return null;
    }

    private boolean matchesText(JsonObject deal, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(str(deal, "caption")).append(' ').append(str(deal, "description"));
        JsonObject merchant = merchants.get(str(deal, "merchantId"));
        JsonObject outlet = outlets.get(str(deal, "outletId"));
        JsonObject category = categories.get(str(deal, "categoryId"));
        sb.append(' ').append(str(merchant, "name")).append(' ').append(str(outlet, "name")).append(' ')
                .append(str(outlet, "city")).append(' ').append(str(category, "name"));
        for (String id : stringSet(deal.get("labelIds"))) {
            sb.append(' ').append(str(labels.get(id), "name"));
        }
        return matchesWords(sb.toString(), text);
    }

    private static boolean matchesWords(String haystack, String text) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        String lower = haystack.toLowerCase(Locale.ROOT);
        for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private String eventText(JsonObject e) {
        StringBuilder sb = new StringBuilder();
        sb.append(str(e, "name")).append(' ').append(str(e, "description")).append(' ').append(str(e, "merchantName"));
        JsonObject location = e.getAsJsonObject("eventLocation");
        sb.append(' ').append(str(location, "name")).append(' ').append(str(location, "city"));
        for (JsonElement x : e.getAsJsonArray("exhibitorList")) {
            sb.append(' ').append(str(x.getAsJsonObject(), "name"));
        }
        return sb.toString();
    }

    private Double distanceTo(JsonObject deal, Double lat, Double lon) {
        JsonObject outlet = outlets.get(str(deal, "outletId"));
        Double oLat = dbl(str(outlet, "latitude")), oLon = dbl(str(outlet, "longitude"));
        if (lat == null || lon == null || oLat == null || oLon == null) {
            return null;
        }
        return haversine(lat, lon, oLat, oLon);
    }

    private void sortByDistance(List<JsonObject> list, Double lat, Double lon) {
        list.sort(Comparator.comparingDouble(d -> {
            Double distance = distanceTo(d, lat, lon);
            return distance == null ? Double.MAX_VALUE : distance;
        }));
    }

    private double eventDistance(JsonObject e, double lat, double lon) {
        JsonObject location = e.getAsJsonObject("eventLocation");
        return haversine(lat, lon, dbl(str(location, "latitude")), dbl(str(location, "longitude")));
    }

    private double geofenceLat(JsonObject g) {
        JsonObject outlet = outlets.get(str(g, "outletId"));
        return dbl(str(outlet != null ? outlet : g, "latitude"));
    }

    private double geofenceLon(JsonObject g) {
        JsonObject outlet = outlets.get(str(g, "outletId"));
        return dbl(str(outlet != null ? outlet : g, "longitude"));
    }

    /** Great-circle distance in metres. */
    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean sameNumber(String a, String b) {
        Double x = dbl(a), y = dbl(b);
        return x != null && x.equals(y);
    }

    /** The last 9 digits of a phone number, so +94771234567, 0771234567 and 771234567 match. */
    static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? null : digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    private JsonObject customerByPhone(String phone) {
        String key = phoneKey(phone);
        for (JsonObject c : customers.values()) {
            if (key != null && key.equals(phoneKey(str(c, "phone1")))) {
                return c;
            }
        }
        return null;
    }

    /** Who is acting: a known customer id, else the customer with the msisdn header's number, else that number. */
    private String customerKey(String customerId, String msisdn) {
        if (customerId != null && customers.containsKey(customerId)) {
            return customerId;
        }
        JsonObject c = customerByPhone(msisdn);
        if (c != null) {
            return str(c, "customerId");
        }
        return phoneKey(msisdn) == null ? null : "msisdn:" + phoneKey(msisdn);
    }

    private String hasMsisdn(Headers h) {
        return String.valueOf(phoneKey(h.getFirst("msisdn")) != null);
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject wrap(JsonObject response) {
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonObject leg(double[] from, double[] to, double metres) {
        JsonObject o = new JsonObject();
        JsonObject distance = new JsonObject();
        distance.addProperty("text", metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000));
        distance.addProperty("value", Math.round(metres));
        // Every leg assumes a steady 30 km/h, so 1500 m gives 180 s and "3 mins". Google's
        // durations come from road and traffic data for the requested mode.
        long seconds = Math.round(metres / (30000.0 / 3600));
        JsonObject duration = new JsonObject();
        duration.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
        duration.addProperty("value", seconds);
        o.add("distance", distance);
        o.add("duration", duration);
        o.add("start_location", point(from[0], from[1]));
        o.add("end_location", point(to[0], to[1]));
        return o;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private static String heading(double[] from, double[] to) {
        return to[0] > from[0] ? "north" : to[0] < from[0] ? "south" : to[1] > from[1] ? "east" : "west";
    }

    private static double[] latLng(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        Double lat = parts.length == 2 ? dbl(parts[0]) : null, lng = parts.length == 2 ? dbl(parts[1]) : null;
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    /** Google's encoded polyline format (five decimal places). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    private static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        sendText(ex, code, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void sendText(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI() + " -> " + code);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}

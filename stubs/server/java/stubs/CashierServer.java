/*
 * Stand-in for the shop's payment server, its MQTT push broker and the speech (text2audio) service,
 * for runs and tests on this machine: listens on 127.0.0.1 only. Data: stubs/server/data.json.
 * Start: CashierServer [httpPort [mqttPort]] (or -Dstubs.http.port, -Dstubs.mqtt.port; -Dstubs.data).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CashierServer implements Closeable {
    static final int OK = 1, NO_DATA = -1, ERROR = 0, NOT_LOGIN = 2, PAY_FAIL = 12, PAGE_SIZE = 10;
    static final String[] FILTERS = {"payInterfaceChannelType", "payInterfacePartyType", "shopStoreId", "moneyCodeId",
            "cashierUserId", "saleUserId", "posTerminalId"};
    /** Leading digits of a payer's code and the wallet they name (ConstantConfig.PAY_TYPE_*). */
    static final String[][] WALLETS = {{"1[0-5]", "3"}, {"2[5-9]|30", "2"}, {"18", "7"}, {"31", "5"}, {"62", "4"}, {"91", "6"}};

    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    record Channel(long userId, String token) { }

    final JsonObject data;
    final JsonArray orders;
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, Channel> channels = new HashMap<>();
    final Set<String> speechTokens = new HashSet<>();
    final Map<String, Mqtt> clients = new ConcurrentHashMap<>();
    final HttpServer http;
    final ServerSocket broker;
    final ExecutorService pool = Executors.newCachedThreadPool();
    int sequence;

    public static void main(String[] args) throws IOException {
        int httpPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.http.port", "18080"));
        int mqttPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stubs.mqtt.port", "11883"));
        start(httpPort, mqttPort);
        System.out.println("cashier server on http://127.0.0.1:" + httpPort + "/, mqtt tcp://127.0.0.1:" + mqttPort);
    }

    public static CashierServer start(int httpPort, int mqttPort) throws IOException {
        return new CashierServer(httpPort, mqttPort);
    }

    CashierServer(int httpPort, int mqttPort) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("stubs.data", "stubs/server/data.json")))).getAsJsonObject();
        orders = data.getAsJsonArray("orders");
        InetAddress local = InetAddress.getLoopbackAddress();
        broker = new ServerSocket(mqttPort, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/api/", this::api);
        http.createContext("/pay", this::pay);
        http.createContext("/text2audio", this::speech);
        http.setExecutor(pool);
        http.start();
        pool.execute(() -> {
            while (!broker.isClosed()) {
                try { Mqtt m = new Mqtt(broker.accept()); pool.execute(m); } catch (IOException e) { return; }
            }
        });
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        broker.close();
        for (Mqtt m : clients.values()) m.socket.close();
        pool.shutdownNow();
    }

    // ---- HTTP: the payment server's api ----

    void api(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        JsonObject answer = new JsonObject();
        try {
            JsonElement result;
            synchronized (this) {
                Object r = call(ex.getRequestURI().getPath().substring(5), p, ex);
                result = r == null ? null : new Gson().toJsonTree(r);
            }
            if (result == null) { send(ex, 404, "text/plain", "no such api".getBytes(UTF_8)); return; }
            answer.addProperty("code", OK);
            answer.addProperty("msg", "成功");
            answer.add("data", result);
        } catch (Refused r) {
            answer.addProperty("code", r.code);
            answer.addProperty("msg", r.getMessage());
        } catch (NumberFormatException e) {
            answer.addProperty("code", ERROR);
            answer.addProperty("msg", "参数错误");
        }
        send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    Object call(String name, Map<String, String> p, HttpExchange ex) {
        if (name.equals("Login_login")) return login(p);
        String sid = session(ex);
        JsonObject user = sessions.get(sid);
        if (user == null) throw new Refused(NOT_LOGIN, "未登录");
        long store = user.get("shopStoreId").getAsLong();
        switch (name) {
            case "Login_modifyPushInfo": {
                String channelId = p.getOrDefault("channelId", "");
                if (channelId.isEmpty()) channelId = random();
                Channel channel = new Channel(user.get("userId").getAsLong(), random());
                channels.put(channelId, channel);
                JsonObject info = new JsonObject();
                info.addProperty("channelId", channelId);
                info.addProperty("channelToken", channel.token());
                return info;
            }
            case "Login_loginOut":
                sessions.remove(sid);
                return new JsonObject();
            case "Member_myInfo":
                return withoutPassword(user);
            case "StoreOrder_createf2fOrder":
            case "StoreOrder_createFuiouf2fOrder":
                return payByCode(newOrder(user, p), p);
            case "StoreOrder_createFuiouOrder": {
                JsonObject order = newOrder(user, p);
                orders.add(order);
                return order;
            }
            case "StoreOrder_payFuiouQrcode": {
                JsonObject order = order(store, p.get("tradeNo"));
                if (order.get("orderStatus").getAsInt() != 10) throw new Refused(PAY_FAIL, "订单已支付");
                JsonObject qr = new JsonObject();
                qr.addProperty("tradeNo", order.get("tradeNo").getAsString());
                qr.addProperty("payMoney", order.get("payMoney").getAsString());
                String party = p.getOrDefault("payInterfacePartyType", "0");
                qr.addProperty("qrCodeContent", "http://" + ex.getRequestHeaders().getFirst("Host") + "/pay?tradeNo="
                        + order.get("tradeNo").getAsString() + (party.equals("0") ? "" : "&payInterfacePartyType=" + party));
                return qr;
            }
            case "StoreOrder_payByF2F": {
                JsonObject order = order(store, p.get("tradeNo"));
                if (order.get("orderStatus").getAsInt() != 10) throw new Refused(PAY_FAIL, "订单已支付");
                return payByCode(order, p);
            }
            case "StoreOrder_orderList":
                return orderList(store, p);
            case "StoreOrder_singleOrder":
            case "StoreOrder_checkSingleOrder":
                return order(store, p.get("tradeNo"));
            case "StoreOrder_saleWorkers": {
                JsonArray workers = new JsonArray();
                for (JsonElement w : data.getAsJsonArray("workers"))
                    if (w.getAsJsonObject().get("shopStoreId").getAsLong() == store) workers.add(w);
                return workers;
            }
            case "StoreOrder_saleShopStore":
                return find("stores", "shopStoreId", String.valueOf(store));
            case "Multimedia_baiduTokenInfo": {
                String token = random();
                speechTokens.add(token);
                JsonObject t = new JsonObject();
                t.addProperty("access_token", token);
                return t;
            }
            case "ShopMember_payByShopMemberCode":
                return memberPay(user, p);
            default:
                return null;
        }
    }

    JsonObject login(Map<String, String> p) {
        String name = p.getOrDefault("userName", ""), pass = p.getOrDefault("passWord", "");
        if (name.isEmpty() || pass.isEmpty()) throw new Refused(ERROR, "用户名和密码不能为空");
        JsonObject user = find("users", "userName", name);
        if (user == null || !md5(user.get("password").getAsString()).equals(pass)) throw new Refused(ERROR, "用户名或密码错误");
        String sid = random();
        sessions.put(sid, user);
        JsonObject info = withoutPassword(user);
        info.addProperty("sessionId", sid);
        return info;
    }

    /** The client sends the session as the cookie JSESSIONID. */
    static String session(HttpExchange ex) {
        for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : cookies.split(";"))
                if (c.trim().startsWith("JSESSIONID=")) return c.trim().substring(11);
        return "";
    }

    JsonObject newOrder(JsonObject user, Map<String, String> p) {
        JsonObject store = find("stores", "shopStoreId", user.get("shopStoreId").getAsString());
        JsonObject o = newOrder(store, money(p.get("payMoney")), p.getOrDefault("orderMark", ""));
        o.addProperty("payInterfaceChannelType", Integer.parseInt(p.getOrDefault("payInterfaceChannelType", "0")));
        o.addProperty("cashierUserId", user.get("userId").getAsLong());
        o.addProperty("cashierFullName", user.get("fullName").getAsString());
        o.addProperty("cashierHeadLogo", user.get("headLogo").getAsString());
        String sale = p.get("saleUserId");
        if (sale != null) {
            JsonObject worker = find("workers", "shopWorkerUserId", sale);
            if (worker == null || !worker.get("shopStoreId").equals(store.get("shopStoreId"))) throw new Refused(ERROR, "营业员不存在");
            o.addProperty("saleUserId", Long.parseLong(sale));
            o.addProperty("saleFullName", worker.get("fullName").getAsString());
            o.addProperty("saleHeadLogo", worker.get("headLogo").getAsString());
        }
        return o;
    }

    JsonObject newOrder(JsonObject store, BigDecimal money, String mark) {
        JsonObject o = new JsonObject();
        o.addProperty("tradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++sequence % 1000));
        o.addProperty("payMoney", money);
        o.addProperty("orderMark", mark);
        o.addProperty("orderStatus", 10);
        o.addProperty("payInterfacePartyType", 0);
        o.addProperty("createTime", now());
        for (String k : new String[]{"shopStoreId", "storeName", "businessName"}) o.add(k, store.get(k));
        return o;
    }

    /** Face-to-face: a payer's code of 16 to 19 digits whose leading digits name the wallet. */
    JsonObject payByCode(JsonObject order, Map<String, String> p) {
        String code = p.getOrDefault("authCode", "");
        int party = 0;
        for (String[] wallet : WALLETS) if (code.matches("(" + wallet[0] + ")\\d{14,17}")) party = Integer.parseInt(wallet[1]);
        if (party == 0) throw new Refused(PAY_FAIL, "付款码无效");
        String given = p.get("payInterfacePartyType");
        if (given != null && Integer.parseInt(given) != party) throw new Refused(PAY_FAIL, "付款码与支付方式不符");
        if (!orders.contains(order)) orders.add(order);
        paid(order, party);
        return order;
    }

    JsonObject memberPay(JsonObject user, Map<String, String> p) {
        BigDecimal money = money(p.get("payMoney"));
        JsonObject member = find("members", "shopMemberCode", p.getOrDefault("shopMemberCode", ""));
        if (member == null) throw new Refused(PAY_FAIL, "会员码无效");
        BigDecimal balance = member.get("balance").getAsBigDecimal();
        if (balance.compareTo(money) < 0) throw new Refused(PAY_FAIL, "会员余额不足");
        member.addProperty("balance", balance.subtract(money));
        JsonObject order = newOrder(user, p);
        orders.add(order);
        paid(order, 1);
        JsonObject r = new JsonObject();
        r.add("mallOrderId", order.get("tradeNo"));
        return r;
    }

    void paid(JsonObject order, int party) {
        order.addProperty("orderStatus", 40);
        order.addProperty("payInterfacePartyType", party);
        order.addProperty("payTime", now());
        order.addProperty("outTradeNo", "T" + order.get("tradeNo").getAsString());
    }

    List<JsonObject> orderList(long store, Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        String tradeNo = p.get("tradeNo"), start = p.get("startTime"), end = p.get("endTime");
        if (end != null && end.length() == 10) end += " 23:59:59";
        next:
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i).getAsJsonObject();
            String time = o.get("createTime").getAsString();
            if (o.get("shopStoreId").getAsLong() != store || tradeNo != null && !o.get("tradeNo").getAsString().contains(tradeNo)
                    || start != null && time.compareTo(start) < 0 || end != null && time.compareTo(end) > 0) continue;
            for (String f : FILTERS)
                if (p.get(f) != null && (!o.has(f) || o.get(f).getAsLong() != Long.parseLong(p.get(f)))) continue next;
            found.add(o);
        }
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
        List<JsonObject> rows = found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
        if (rows.isEmpty()) throw new Refused(NO_DATA, "暂无数据");
        return rows;
    }

    JsonObject order(long store, String tradeNo) {
        JsonObject o = find("orders", "tradeNo", tradeNo == null ? "" : tradeNo);
        if (o == null || o.get("shopStoreId").getAsLong() != store) throw new Refused(NO_DATA, "订单不存在");
        return o;
    }

    // ---- HTTP: the pay address the QR code and the counter card hold, opened by the payer's phone ----

    /** /pay?tradeNo=N pays order N; /pay?payMoney=M[&moneyCodeId=C] is a counter-card payment of M. */
    void pay(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
        JsonObject order;
        try {
            synchronized (this) {
                int party = Integer.parseInt(p.getOrDefault("payInterfacePartyType", agent.contains("AlipayClient") ? "2" : "3"));
                if (party < 2 || party > 7) throw new Refused(PAY_FAIL, "不支持的支付方式");
                if (p.containsKey("tradeNo")) {
                    order = find("orders", "tradeNo", p.get("tradeNo"));
                    if (order == null) throw new Refused(NO_DATA, "订单不存在");
                } else {
                    JsonObject card = p.containsKey("moneyCodeId") ? find("moneyCodes", "moneyCodeId", p.get("moneyCodeId"))
                            : data.getAsJsonArray("moneyCodes").get(0).getAsJsonObject();
                    if (card == null) throw new Refused(NO_DATA, "台卡不存在");
                    order = newOrder(find("stores", "shopStoreId", card.get("shopStoreId").getAsString()), money(p.get("payMoney")), "");
                    for (String k : new String[]{"moneyCodeId", "codeName", "moneyNo"}) order.add(k, card.get(k));
                    orders.add(order);
                }
                // paying again only repeats the notice, as a payment service retries it
                if (order.get("orderStatus").getAsInt() == 10) paid(order, party);
            }
        } catch (Refused | NumberFormatException r) {
            send(ex, 400, "text/plain;charset=utf-8", r.getMessage().getBytes(UTF_8));
            return;
        }
        notice(order);
        send(ex, 200, "text/plain;charset=utf-8", ("支付成功 " + order.get("tradeNo").getAsString() + " ￥" + order.get("payMoney")).getBytes(UTF_8));
    }

    /** Sends the paid notice to the push channels of the logged-in users of the order's store. */
    synchronized void notice(JsonObject order) {
        JsonObject content = new JsonObject();
        for (String k : new String[]{"tradeNo", "payMoney", "orderMark", "orderStatus", "payInterfacePartyType"}) content.add(k, order.get(k));
        for (Mqtt m : clients.values()) {
            Channel channel = channels.get(m.clientId.substring(m.clientId.indexOf("@@@") + 3));
            if (channel == null || !channel.token().equals(m.token)) continue;
            JsonObject user = find("users", "userId", String.valueOf(channel.userId()));
            if (!sessions.containsValue(user) || !user.get("shopStoreId").equals(order.get("shopStoreId"))) continue;
            content.addProperty("userId", channel.userId());
            JsonObject message = new JsonObject(), notice = new JsonObject();
            message.add("msgContent", content);
            notice.add("orderMessage", message);
            for (String topic : m.subscriptions)
                if (topic.endsWith("/p2p/" + m.clientId)) m.publish(topic + "/", notice.toString().getBytes(UTF_8));
        }
    }

    // ---- HTTP: speech ----

    /** text2audio?tex=..&tok=..&lan=zh&spd=5&pit=5&vol=5: MP3 by espeak-ng and lame, for a token getToken issued. */
    void speech(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        boolean known;
        synchronized (this) { known = speechTokens.contains(p.get("tok")); }
        String text = p.getOrDefault("tex", "");
        if (!known || text.isEmpty()) {
            String error = known ? "{\"err_no\":501,\"err_msg\":\"no text\"}" : "{\"err_no\":502,\"err_msg\":\"token invalid\"}";
            send(ex, 200, "application/json", error.getBytes(UTF_8));
            return;
        }
        Path wav = Files.createTempFile("speech", ".wav"), mp3 = Files.createTempFile("speech", ".mp3");
        try {
            int speed = Integer.parseInt(p.getOrDefault("spd", "5")), pitch = Integer.parseInt(p.getOrDefault("pit", "5"));
            int volume = Integer.parseInt(p.getOrDefault("vol", "5"));
            run(text, "espeak-ng", "-v", "zh".equals(p.getOrDefault("lan", "zh")) ? "cmn" : "en", "-s", String.valueOf(80 + 20 * speed),
                    "-p", String.valueOf(20 + 6 * pitch), "-a", String.valueOf(Math.min(200, 20 * volume)), "-w", wav.toString(), "--stdin");
            run("", "lame", "--quiet", wav.toString(), mp3.toString());
            send(ex, 200, "audio/mp3", Files.readAllBytes(mp3));
        } catch (InterruptedException e) {
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            Files.deleteIfExists(wav);
            Files.deleteIfExists(mp3);
        }
    }

    static void run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) { in.write(input.getBytes(UTF_8)); }
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException(command[0] + " failed");
    }

    // ---- MQTT 3.1.1 broker ----

    class Mqtt implements Runnable {
        final Socket socket;
        final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
        volatile String clientId, token;

        Mqtt(Socket socket) { this.socket = socket; }

        public void run() {
            try (Socket s = socket; DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
                for (int header; (header = in.read()) >= 0; ) {
                    int length = 0;
                    for (int shift = 0, b = 128; (b & 128) != 0; shift += 7) length += ((b = in.readUnsignedByte()) & 127) << shift;
                    DataInputStream d = new DataInputStream(new ByteArrayInputStream(in.readNBytes(length)));
                    int type = header >> 4;
                    if (clientId == null && type != 1) return;
                    switch (type) {
                        case 1: // CONNECT
                            String protocol = d.readUTF();
                            // The protocol level, connect flags and keep-alive are skipped. User
                            // name, password, will and clean session are therefore not read, and
                            // idle connections are never closed. An MQTT 3.1.1 broker closes a
                            // client silent for one and a half keep-alive periods and publishes
                            // the will of a client that drops.
                            d.skipBytes(4);
                            clientId = d.readUTF();
                            // Only the protocol name is checked here. An MQTT 3.1.1 broker also
                            // refuses a protocol level other than 4, with return code 1.
                            if (!protocol.equals("MQTT")) { write(0x20, new byte[]{0, 1}); return; }
                            // An empty client id always gets a generated one here. The standard
                            // allows that only with clean session set, and otherwise refuses with
                            // return code 2.
                            if (clientId.isEmpty()) clientId = random();
                            Mqtt old = clients.put(clientId, this);
                            if (old != null) old.socket.close();
                            // Session present is always 0, and a reconnecting client starts with
                            // no subscriptions. A standard broker keeps and restores them for a
                            // client that connected with clean session 0.
                            write(0x20, new byte[]{0, 0});
                            break;
                        case 3: // PUBLISH
                            // The retain flag is ignored, so no retained message is stored or sent
                            // to later subscribers, as the standard requires.
                            int qos = (header >> 1) & 3;
                            String topic = d.readUTF();
                            byte[] id = qos > 0 ? d.readNBytes(2) : null;
                            byte[] payload = d.readAllBytes();
                            // At QoS 2 the message is passed on as soon as each PUBLISH arrives,
                            // so a resent PUBLISH with the same id is delivered again. The
                            // standard forbids delivering it twice.
                            if (qos > 0) write(qos == 1 ? 0x40 : 0x50, id);
                            published(topic, payload);
                            break;
                        case 6: // PUBREL
                            write(0x70, d.readAllBytes());
                            break;
                        case 8: // SUBSCRIBE: granted QoS 0
                        case 10: // UNSUBSCRIBE
                            ByteArrayOutputStream ack = new ByteArrayOutputStream();
                            ack.write(d.readNBytes(2));
                            while (d.available() > 0) {
                                String filter = d.readUTF();
                                if (type == 10) { subscriptions.remove(filter); continue; }
                                d.readByte();
                                subscriptions.add(filter);
                                ack.write(0);
                            }
                            write(type == 8 ? 0x90 : 0xB0, ack.toByteArray());
                            break;
                        case 12: // PINGREQ
                            write(0xD0, new byte[0]);
                            break;
                        case 14: // DISCONNECT
                            return;
                        default:
                            break;
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                if (clientId != null) clients.remove(clientId, this);
            }
        }

        /** $SYS/uploadToken carries the channel token; any other topic goes on to its subscribers. */
        void published(String topic, byte[] payload) {
            if (topic.equals("$SYS/uploadToken")) {
                token = JsonParser.parseString(new String(payload, UTF_8)).getAsJsonObject().get("token").getAsString();
                Channel channel;
                synchronized (CashierServer.this) { channel = channels.get(clientId.substring(clientId.indexOf("@@@") + 3)); }
                if (channel == null || !channel.token().equals(token)) publish("$SYS/tokenInvalidNotice", payload);
                return;
            }
            for (Mqtt m : clients.values())
                for (String filter : m.subscriptions)
                    if (matches(filter, topic)) { m.publish(topic, payload); break; }
        }

        synchronized void publish(String topic, byte[] payload) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                new DataOutputStream(body).writeUTF(topic);
                body.write(payload);
                write(0x30, body.toByteArray());
            } catch (IOException e) {
                // the client's reader ends the connection
            }
        }

        synchronized void write(int header, byte[] body) throws IOException {
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            int n = body.length;
            do { packet.write(n > 127 ? (n & 127) | 128 : n); n >>= 7; } while (n > 0);
            packet.write(body);
            out.write(packet.toByteArray());
            out.flush();
        }
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1), t = topic.split("/", -1);
        // Any topic starting with $ matches no filter here, not even $SYS/#. The standard only
        // keeps such topics from filters that begin with + or #.
        if (topic.startsWith("$")) return false;
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) return true;
            if (i >= t.length || !f[i].equals("+") && !f[i].equals(t[i])) return false;
        }
        return f.length == t.length;
    }

    // ---- helpers ----

    JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    static BigDecimal money(String value) {
        try {
            BigDecimal money = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
            if (money.signum() > 0) return money;
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refused(ERROR, "金额错误");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pairs : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (pairs == null || pairs.isEmpty()) continue;
            for (String pair : pairs.split("&")) {
                int i = pair.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return p;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}

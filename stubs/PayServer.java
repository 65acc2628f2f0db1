package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身 (stand-in)：支付服务器，不是真正的计费服务。只在本机回环地址上实现本库调用的两个接口：
 * GET /pay/order/v2/shipped?value=  查询设备已支付、未发货的订单
 * GET /pay/order/v2/consume?value=  消耗（发货）一个订单
 * value 为参数JSON的Base64，先校验appid和签名。启动时没有已支付订单，只有测试自己调用markPaid才有。
 * 运行：java stubs/PayServer.java PORT APPID APPKEY
 */
public class PayServer {

    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final String appid;
    private final String appkey;
    private final HttpServer server;
    /** 订单ID -> 订单字段，deviceId在内 */
    private final Map<String, Map<String, String>> paidOrders = new LinkedHashMap<>();

    public PayServer(int port, String appid, String appkey) throws IOException {
        this.appid = appid;
        this.appkey = appkey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay/order/v2/shipped", exchange -> handle(exchange, true));
        server.createContext("/pay/order/v2/consume", exchange -> handle(exchange, false));
    }

    public static void main(String[] args) throws IOException {
        new PayServer(Integer.parseInt(args[0]), args[1], args[2]).start();
        System.out.println("PayServer on 127.0.0.1:" + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * 记录设备的一个已支付、未发货订单
     */
    public synchronized void markPaid(String deviceId, String orderId, String payId, String payPrice,
                                      String payDesc, String payType) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderid", orderId);
        order.put("expireTime", String.valueOf(System.currentTimeMillis() / 1000 + 24 * 3600));
        order.put("tradeState", "PAID");
        order.put("payDesc", payDesc);
        order.put("payId", payId);
        order.put("payPrice", payPrice);
        order.put("payType", payType);
        order.put("deviceId", deviceId);
        order.put("shipped", "false");
        paidOrders.put(orderId, order);
    }

    private void handle(HttpExchange exchange, boolean query) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = raw != null && raw.startsWith("value=") ? decode(raw.substring(6)) : null;
        int status = 200;
        String body;
        if (params == null) {
            status = 400;
            body = "bad value";
        } else if (!appid.equals(params.get("appid")) || !sign(params).equals(params.get("sign"))) {
            body = "{\"code\":\"401\",\"retMsg\":\"sign error\"}";
        } else {
            body = query ? unshipped(params.get("deviceId")) : ship(params.get("transactionId"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized String unshipped(String deviceId) {
        StringBuilder list = new StringBuilder();
        for (Map<String, String> order : paidOrders.values()) {
            if (!order.get("deviceId").equals(deviceId) || order.get("shipped").equals("true")) continue;
            list.append(list.length() == 0 ? "{" : ",{");
            String sep = "";
            for (String key : new String[]{"orderid", "expireTime", "tradeState", "payDesc", "payId", "payPrice", "payType"}) {
                list.append(sep).append(quote(key)).append(':').append(quote(order.get(key)));
                sep = ",";
            }
            list.append('}');
        }
        return "{\"code\":200,\"list\":[" + list + "]}";
    }

    private synchronized String ship(String orderId) {
        Map<String, String> order = paidOrders.get(orderId);
        if (order == null) return "{\"code\":\"404\",\"retMsg\":\"order not found\"}";
        if (order.get("shipped").equals("true")) return "{\"code\":\"409\",\"retMsg\":\"order already shipped\"}";
        order.put("shipped", "true");
        return "{\"code\":\"200\",\"retMsg\":\"success\"}";
    }

    /** Base64的扁平JSON对象（值都是字符串）；不合法时为null */
    private static Map<String, String> decode(String value) {
        try {
            String json = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            Matcher m = PAIR.matcher(json);
            while (m.find()) {
                params.put(unescape(m.group(1)), unescape(m.group(2)));
            }
            return params;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** MD5(按键排序的非空 k=v& ... key=APPKEY)，大写十六进制 */
    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(appkey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Stand-in for the pay server, a billing service that can't be had here. A plain HTTP server on
 * 127.0.0.1 that knows one merchant and the channels in channels.json, checks each request's
 * hmac (SHA-256 hex of the action's sign string plus the merchant key; a merchant-signed hmac,
 * apiType 001, covers merchantNo, amount and country) and answers from its own order table.
 * Every order stays unpaid ("102") until its starter calls markPaid on it.
 */
package payserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {
    private static final List<String> ORDER_FIELDS = Arrays.asList("merchantNo", "orderNo", "amount",
            "productName", "mp", "notifyUrl", "orderPeriod", "payerLoginName", "frpCode");

    private final String merchantNo;
    private final String merchantKey;
    private final JsonArray channels;
    private final HttpServer server;
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();

    private static class Order {
        String status = "102";
        String trxNo;
        String otp;
    }

    public PayServer(String merchantNo, String merchantKey) throws IOException {
        this.merchantNo = merchantNo;
        this.merchantKey = merchantKey;
        this.channels = JsonParser.parseReader(new InputStreamReader(
                PayServer.class.getResourceAsStream("channels.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String orderNo) {
        order(orderNo).status = "100";
    }

    /** The one-time password sent for an order, as the payer would read it in an SMS. */
    public String otp(String orderNo) {
        Order order = orders.get(orderNo);
        return order == null ? null : order.otp;
    }

    private Order order(String orderNo) {
        return orders.computeIfAbsent(orderNo, key -> new Order());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        if (action.startsWith("logo/")) {
            // Sent as raw bytes, so that URL.getContent() hands the client a stream.
            InputStream logo = PayServer.class.getResourceAsStream(action.substring(5));
            send(exchange, logo == null ? 404 : 200, "application/octet-stream", logo == null ? new byte[0] : readAll(logo));
        } else if (action.equals("resultPage")) {
            send(exchange, 200, "text/html", "<p>Payment finished.</p>".getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("gateway_init.action")) {
            gateway(exchange, new String(body, StandardCharsets.UTF_8));
        } else {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer = answer(action, flatten(request, "", new TreeMap<String, String>()));
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String action, Map<String, String> request) {
        List<String> signed;
        switch (action) {
            case "listChannel.action": signed = Arrays.asList("merchantNo", "country"); break;
            case "initPayment.action": signed = Arrays.asList("merchantNo", "frpCode"); break;
            case "executePayment.action": signed = ORDER_FIELDS; break;
            case "inquiryPayment.action": signed = Arrays.asList("merchantNo", "orderNo"); break;
            case "confirmPayment.action": signed = Arrays.asList("merchantNo", "orderNo", "otp", "trxNo"); break;
            default: return error("10000404", "Unknown action " + action);
        }
        JsonObject refused = check(request, signed, action.equals("executePayment.action"));
        if (refused != null) {
            refused.addProperty("status", "1");
            return refused;
        }
        String orderNo = request.get("orderNo");
        JsonObject channel = channel(request.get("frpCode"));
        JsonObject answer = new JsonObject();
        switch (action) {
            case "listChannel.action":
                JsonArray listed = new JsonArray();
                for (JsonElement element : channels) {
                    JsonObject entry = element.getAsJsonObject().deepCopy();
                    if (!entry.get("countryCode").getAsString().equals(request.get("country"))) continue;
                    if (entry.has("logo")) entry.addProperty("logoUrl", url() + "logo/" + entry.remove("logo").getAsString());
                    listed.add(entry);
                }
                answer.addProperty("status", "0");
                answer.add("channels", listed);
                return answer;
            case "initPayment.action":
                if (channel == null) return error("10020001", "Unknown channel " + request.get("frpCode"));
                for (String key : new String[]{"interactionType", "bankPayAtTypes", "vrCardTypes"}) {
                    if (channel.has(key)) answer.add(key, channel.get(key));
                }
                return answer;
            case "executePayment.action":
                if (channel == null) return error("10020001", "Unknown channel " + request.get("frpCode"));
                String type = channel.get("interactionType").getAsString();
                for (String input : requiredInputs(type)) {
                    if (isEmpty(request.get("paymentParam." + input))) return error("10030001", "Missing " + input);
                }
                Order order = order(orderNo);
                order.trxNo = "T" + sequence.incrementAndGet();
                if (type.equals("msisdn_otp")) {
                    order.otp = String.format("%06d", random.nextInt(1000000));
                    System.out.println("PayServer: one-time password for order " + orderNo + " is " + order.otp);
                }
                answer.addProperty("trxNo", order.trxNo);
                answer.addProperty("instructions", "Pay " + request.get("amount") + " " + request.get("cur")
                        + " for " + request.get("productName") + " with " + channel.get("name").getAsString());
                answer.addProperty("paymentCode", "88" + sequence.get());
                answer.addProperty("trxTimeout", "1440");
                break;
            case "confirmPayment.action":
                if (orders.containsKey(orderNo) && !request.get("otp").equals(orders.get(orderNo).otp)) {
                    return error("10080055", "Wrong one-time password");
                }
                break;
        }
        Order order = orders.get(orderNo);
        if (order == null) return error("10040001", "Unknown order " + orderNo);
        answer.addProperty("orderNo", orderNo);
        answer.addProperty("trxNo", order.trxNo);
        answer.addProperty("orderStatus", order.status);
        return answer;
    }

    private void gateway(HttpExchange exchange, String form) throws IOException {
        Map<String, String> request = new TreeMap<String, String>();
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            // A form body, URL-encoded; the client writes unset fields as the word null.
            if (parts.length == 2 && !parts[1].equals("null")) request.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
        }
        JsonObject refused = check(request, ORDER_FIELDS, false);
        if (refused == null && channel(request.get("frpCode")) == null) refused = error("10020001", "Unknown channel");
        if (refused != null) {
            send(exchange, 400, "text/plain", refused.get("errorText").getAsString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Order order = order(request.get("orderNo"));
        order.trxNo = "T" + sequence.incrementAndGet();
        exchange.getResponseHeaders().add("Location", url() + "resultPage?OrderNo=" + encode(request.get("orderNo"))
                + "&Amount=" + encode(request.get("amount")) + "&TrxNo=" + order.trxNo + "&Status=" + order.status
                + "&Currency=" + encode(request.get("cur")));
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private JsonObject check(Map<String, String> request, List<String> signed, boolean withPaymentParam) {
        if (!merchantNo.equals(request.get("merchantNo"))) {
            return error("10010001", "Unknown merchant " + request.get("merchantNo"));
        }
        List<String> keys = new ArrayList<String>();
        for (String key : request.keySet()) {
            if (signed.contains(key) || withPaymentParam && key.startsWith("paymentParam.")) keys.add(key);
        }
        String hmac = request.get("hmac");
        if (!sign(keys, request).equals(hmac)
                && !sign(Arrays.asList("merchantNo", "amount", "country"), request).equals(hmac)) {
            return error("10010002", "Wrong hmac");
        }
        return null;
    }

    private String sign(List<String> keys, Map<String, String> request) {
        List<String> pairs = new ArrayList<String>();
        for (String key : keys) {
            if (!isEmpty(request.get(key))) pairs.add(key + "=" + request.get(key).trim());
        }
        Collections.sort(pairs);
        return DigestUtils.sha256Hex(String.join("&", pairs) + merchantKey);
    }

    private JsonObject channel(String frpCode) {
        for (JsonElement element : channels) {
            if (element.getAsJsonObject().get("frpCode").getAsString().equals(frpCode)) return element.getAsJsonObject();
        }
        return null;
    }

    private static List<String> requiredInputs(String type) {
        switch (type) {
            case "msisdn": case "msisdn_otp": return Arrays.asList("payerMobileNo");
            case "email": return Arrays.asList("payerEmail");
            case "vr_code": return Arrays.asList("voucherCode");
            case "vr_pin": return Arrays.asList("voucherPin");
            case "vr_pin_code": return Arrays.asList("voucherCode", "voucherPin");
            default: return Collections.emptyList();
        }
    }

    private static Map<String, String> flatten(JsonObject object, String prefix, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                flatten(entry.getValue().getAsJsonObject(), prefix + entry.getKey() + ".", into);
            } else if (entry.getValue().isJsonPrimitive()) {
                into.put(prefix + entry.getKey(), entry.getValue().getAsString());
            }
        }
        return into;
    }

    private static JsonObject error(String code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        return error;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stands in for the billing side of the backend and the payment channel: orders for the skus
// that unlock paid LUTs, and the LUT permission that follows from paid orders. An order is
// created unpaid and stays so; only a test's call to Backend.markPaid (in place of the payment
// channel's confirmation) marks it paid.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

final class Orders {

    private static final class Order {
        String orderId;
        String uid;
        String skuId;
        String skuName;
        String payChannel;
        float amount;
        boolean paid;
    }

    /** Shared by every backend in the process, so order ids never repeat between them. */
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1);

    private final LutStore luts;
    private final Map<String, Order> orders = new LinkedHashMap<>();

    Orders(LutStore luts) {
        this.luts = luts;
    }

    /** The skus this user has a paid order for. */
    synchronized Set<String> paidSkus(String uid) {
        Set<String> skus = new HashSet<>();
        for (Order order : orders.values()) {
            if (order.paid && order.uid.equals(uid)) {
                skus.add(order.skuId);
            }
        }
        return skus;
    }

    /** {permission}: true once every sku that unlocks paid LUTs is paid for by this user. */
    synchronized JsonElement permission(String uid) {
        JsonObject data = new JsonObject();
        data.addProperty("permission", hasPermission(uid));
        return data;
    }

    /**
     * {skuId, payChannel}, both optional: without a skuId the order is for the sku of the paid
     * LUTs. Gives {orderId, skuId, payUrl, paid, permission}, which reads both as CreateOrderResp
     * and as LutPermissionResp.
     */
    synchronized JsonElement create(String uid, JsonObject body, String base) {
        String skuId = Backend.optional(body, "skuId");
        if (skuId == null || skuId.trim().isEmpty()) {
            List<String> skus = luts.paidSkus();
            if (skus.isEmpty()) {
                throw new Backend.ApiError(5001, "nothing to buy");
            }
            skuId = skus.get(0);
        }
        LutStore.Lut lut = luts.paidLutOfSku(skuId.trim());
        if (lut == null) {
            throw new Backend.ApiError(5001, "no such sku: " + skuId);
        }
        if (paidSkus(uid).contains(lut.skuId)) {
            throw new Backend.ApiError(5002, "already paid for " + lut.skuName);
        }
        Order order = new Order();
        order.orderId = "LUT" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", SEQUENCE.getAndIncrement());
        order.uid = uid;
        order.skuId = lut.skuId;
        order.skuName = lut.skuName;
        String channel = Backend.optional(body, "payChannel");
        order.payChannel = channel == null ? "" : channel;
        order.amount = lut.discountPrice > 0 ? lut.discountPrice : lut.originalPrice;
        orders.put(order.orderId, order);
        System.out.println("[billing] order " + order.orderId + " for " + order.skuId + " by user " + uid
                + ", " + order.amount + ", unpaid");
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.orderId);
        data.addProperty("skuId", order.skuId);
        data.addProperty("payUrl", base + "pay/" + order.orderId);
        data.addProperty("paid", false);
        data.addProperty("permission", hasPermission(uid));
        return data;
    }

    synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        System.out.println("[billing] order " + orderId + " paid");
        return true;
    }

    /** The page payUrl opens: what the order is for and whether it is paid. It takes no payment. */
    synchronized Backend.Raw payPage(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return new Backend.Raw(404, "text/plain; charset=utf-8", ("no such order: " + orderId).getBytes());
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + order.orderId + "</title></head>"
                + "<body><h1>" + escape(order.skuName) + "</h1><p>order " + order.orderId + "</p><p>"
                + String.format("%.2f", order.amount) + "</p><p>" + (order.paid ? "paid" : "awaiting payment")
                + "</p></body></html>";
        return new Backend.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private boolean hasPermission(String uid) {
        return paidSkus(uid).containsAll(luts.paidSkus());
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

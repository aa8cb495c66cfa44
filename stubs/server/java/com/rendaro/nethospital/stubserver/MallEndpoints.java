package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints of the server stand-in for the member mall and the "me" page: the mall's categories
 * and products (mall-products.json; names and prices are the pay catalogue's products), the
 * user's orders (StubServer's orders; bizType 14 is a mall product), their counts on the "me"
 * page, and the user's shipping addresses (StubServer.addresses).
 */
final class MallEndpoints {
    static final String PRODUCT = "14";
    private static final String[] ADDRESS = {"receiver", "receiverPhone", "address", "region", "regionId"};

    private MallEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/api/product/getProductCategoryList", call -> {
            JsonObject data = new JsonObject();
            data.add("list", server.data("mall-products.json").getAsJsonObject().get("categories"));
            return data;
        });
        server.register("/api/product/getProductList", call -> {
            JsonArray products = server.data("mall-products.json").getAsJsonObject().getAsJsonArray("products");
            JsonArray prices = server.data("pay-catalogue.json").getAsJsonObject().getAsJsonArray("products");
            JsonArray list = new JsonArray();
            for (JsonElement element : Lists.filter(products, "categoryId", call.param("categoryId"))) {
                JsonObject product = element.getAsJsonObject();
                JsonObject priced = Lists.find(prices, "productId", product.get("productId").getAsString());
                product.add("productName", priced.get("productName"));
                product.add("salePrice", priced.get("price"));
                product.addProperty("url", call.url("/h5/product.html?productId=" + product.get("productId").getAsString()));
                list.add(product);
            }
            JsonObject data = new JsonObject();
            data.add("list", call.page(list, 10));
            return data;
        });
        server.register("/api/order/getOrdersList", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject order : server.orders(call.requireUser().userId)) {
                JsonObject row = new JsonObject();
                row.add("orderId", order.get("orderId"));
                row.addProperty("jumpType", PRODUCT.equals(order.get("bizType").getAsString()) ? "2" : "1");
                row.addProperty("url", call.url("/h5/orderDetail.html?orderId=" + order.get("orderId").getAsString()));
                row.addProperty("isOverseaOrder", "0");
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", call.page(list, 10));
            return data;
        });
        server.register("/api/user_center/getUserCenterNum", call -> {
            Account user = call.requireUser();
            List<JsonObject> orders = server.orders(user.userId);
            JsonObject helpWords = server.data("helpwords.json").getAsJsonObject();
            JsonArray orderInfo = new JsonArray();
            int status = 0;
            for (JsonElement name : server.data("mall-products.json").getAsJsonObject().getAsJsonArray("orderStatuses")) {
                JsonObject tab = new JsonObject();
                tab.add("orderStatusName", name);
                tab.addProperty("iconUrl", call.url("/images/order_" + status + ".png"));
                tab.addProperty("targetUrl", call.url("/h5/orderList.html?status=" + status));
                int count = 0;
                for (JsonObject order : orders) {
                    // Unpaid orders wait for payment, paid ones for shipping; no order ships here.
                    boolean open = !order.has("orderStatus");
                    if (open && (status == 0 ? "0" : "1").equals(order.get("payStatus").getAsString()) && status < 2) {
                        count++;
                    }
                }
                tab.addProperty("num", String.valueOf(count));
                orderInfo.add(tab);
                status++;
            }
            int memberCards = memberCards(server, user.userId).size();
            JsonObject data = new JsonObject();
            data.add("orderInfo", orderInfo);
            data.add("addressUrl", helpWords.get("addressUrl"));
            data.add("walletUrl", helpWords.get("walletUrl"));
            data.addProperty("addressNum", String.valueOf(server.addresses(user.userId).size()));
            data.addProperty("visitorNum", String.valueOf(server.visitors(user.userId).size()));
            data.addProperty("memberCardNum", String.valueOf(memberCards));
            data.addProperty("couponNum", String.valueOf(server.payments().couponsOf(user.userId).size()));
            data.addProperty("couponAddedNum", "0");
            data.addProperty("walletBalance", PharmacyEndpoints.format(server.payments().balance(user.userId)));
            data.addProperty("medicalServicesNum", String.valueOf(memberCards));
            data.addProperty("consultNum", String.valueOf(server.consultChats().unread(user.userId)));
            // no customer service messages are kept here
            data.addProperty("customerServiceNum", "0");
            return data;
        });
    }

    /** The user's member cards: the mall products (bizType 14) the user has paid for. */
    static List<JsonObject> memberCards(StubServer server, String userId) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject order : server.orders(userId)) {
            if (PRODUCT.equals(order.get("bizType").getAsString()) && "1".equals(order.get("payStatus").getAsString())) {
                cards.add(order);
            }
        }
        return cards;
    }

    /**
     * Saves a shipping address of the user (saveAddress without a sick-leave note): a new one
     * without addrId, else the one with that addrId; answered as SaveAddress {addrId, orderId}.
     */
    static JsonObject saveAddress(StubServer server, ApiCall call) throws ApiFailure {
        List<JsonObject> addresses = server.addresses(call.requireUser().userId);
        JsonObject address = null;
        String addrId = call.param("addrId");
        if (addrId != null) {
            for (JsonObject kept : addresses) {
                if (addrId.equals(kept.get("addrId").getAsString())) {
                    address = kept;
                }
            }
            if (address == null) {
                throw new ApiFailure("noAddress", "地址不存在");
            }
        }
        JsonObject saved = new JsonObject();
        for (String field : ADDRESS) {
            saved.addProperty(field, call.requireParam(field).trim());
        }
        if (!saved.get("receiverPhone").getAsString().matches("[0-9+\\- ]{5,20}")) {
            throw new ApiFailure("paramError", "电话号码有误");
        }
        if (address == null) {
            address = new JsonObject();
            address.addProperty("addrId", "A" + server.newId());
            addresses.add(address);
        }
        for (String field : ADDRESS) {
            address.add(field, saved.get(field));
        }
        JsonObject data = new JsonObject();
        data.add("addrId", address.get("addrId"));
        data.addProperty("orderId", "");
        return data;
    }

    /** Cancels the user's unpaid order of StubServer (cancelOrder of a mall or drug order). */
    static void cancelOrder(JsonObject order, Account user) throws ApiFailure {
        if (!order.get("userId").getAsString().equals(user.userId)) {
            throw new ApiFailure("noOrder", "订单不存在");
        }
        if (!"0".equals(order.get("payStatus").getAsString()) || order.has("orderStatus")) {
            throw new ApiFailure("statusError", "订单不能取消");
        }
        order.addProperty("orderStatus", "buyerCancel");
    }
}

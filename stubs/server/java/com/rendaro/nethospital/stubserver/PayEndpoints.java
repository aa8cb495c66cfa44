package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the server stand-in for paying orders (StubServer.getOrder): the pay channels, the
 * coupons and wallet applied at toPay, the payment handed to Alipay or WeChat (a billing service
 * that answers unpaid) and the pay notifications; the user's coupons (codes from
 * pay-catalogue.json, bound, used, given away by link or to a phone number), the wallet balance
 * and withdrawals to a bank branch.
 */
public final class PayEndpoints {
    private static final String CATALOGUE = "pay-catalogue.json";
    /** Coupon status: usable, used, expired, given away. */
    private static final String USABLE = "0";
    private static final String USED = "1";
    private static final String EXPIRED = "2";
    private static final String GIVEN = "3";

    private final StubServer server;
    private final Map<String, BigDecimal> balances = new HashMap<>();
    /** Every coupon bound so far (couponCode -> coupon with its owner "userId"). */
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    /** Coupons given away by share link, waiting for whoever binds their code. */
    private final Map<String, JsonObject> gifts = new HashMap<>();
    private final List<JsonObject> withdrawals = new ArrayList<>();

    private PayEndpoints(StubServer server) {
        this.server = server;
    }

    static PayEndpoints register(final StubServer server) {
        final PayEndpoints pay = new PayEndpoints(server);
        server.register("/api/order/getPayChannel", pay::payChannel);
        server.register("/api/coupon/getCouponListForOrder", call -> {
            BigDecimal money = PharmacyEndpoints.parseMoney(call.requireParam("money"));
            JsonObject data = new JsonObject();
            data.addProperty("availableTotal", pay.usableCoupons(call.requireUser().userId, money).size());
            return data;
        });
        server.register("/api/order/toPay", pay::toPay);
        server.register("/api/order/syncPayNotify", call -> {
            Account user = call.requireUser();
            JsonObject order = pay.requireOrder(user, call.requireParam("orderId"));
            server.record(call);
            if (order.has("pendingPay")) {
                pay.settle(user, order, order.getAsJsonObject("pendingPay"));
            }
            return null;
        });

        server.register("/api/coupon/getCouponList", call -> {
            Account user = call.requireUser();
            boolean history = "1".equals(call.param("type", "0"));
            JsonArray list = new JsonArray();
            for (JsonObject coupon : pay.couponsOf(user.userId)) {
                if (USABLE.equals(coupon.get("status").getAsString()) != history) {
                    list.add(coupon);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", call.page(list, 10));
            data.addProperty("total", String.valueOf(list.size()));
            return data;
        });
        // A code of the catalogue, or of a coupon given away by link, becomes the caller's coupon.
        // With an orderId (the old coupon page) the answer is the coupons usable for that order.
        server.register("/api/coupon/bindCoupon", call -> {
            Account user = call.requireUser();
            pay.bind(user, call.requireParam("couponCode").trim().toUpperCase());
            String orderId = call.param("orderId");
            if (orderId == null) {
                return new JsonObject();
            }
            JsonArray usable = new JsonArray();
            pay.usableCoupons(user.userId, PharmacyEndpoints.money(pay.requireOrder(user, orderId), "orderAmount")).forEach(usable::add);
            return usable;
        });
        server.register("/api/coupon/getSendContent", call -> {
            JsonObject coupon = pay.requireOwnCoupon(call.requireUser(), call.requireParam("couponCode"));
            JsonObject data = new JsonObject();
            data.addProperty("title1", "送你一张" + coupon.get("money").getAsString() + "元礼券");
            data.addProperty("content1", coupon.get("activityName").getAsString() + "，" + coupon.get("lowerLimitString").getAsString());
            data.addProperty("url", call.url("/h5/couponGift.html?couponCode=" + coupon.get("couponCode").getAsString()));
            return data;
        });
        // To a phone number: the coupon goes to that user. Without one (a share link): it waits
        // for whoever binds its code. Either way it leaves the giver's usable coupons.
        server.register("/api/coupon/sendCoupon", call -> {
            Account user = call.requireUser();
            JsonObject coupon = pay.requireOwnCoupon(user, call.requireParam("couponCode"));
            if (!"1".equals(coupon.get("isSendAble").getAsString())) {
                throw new ApiFailure("couponNotSendable", "该优惠券不可转赠");
            }
            String mobile = call.param("mobile");
            JsonObject given = coupon.deepCopy();
            if (mobile != null) {
                Account friend = server.findUser(null, mobile);
                if (friend == null) {
                    throw new ApiFailure("userNotExist", "该手机号未注册");
                }
                if (friend == user) {
                    throw new ApiFailure("sendSelf", "不能赠送给自己");
                }
                JsonObject received = coupon.deepCopy();
                received.addProperty("userId", friend.userId);
                received.addProperty("from", call.param("nickname", user.mobile));
                pay.coupons.put(pay.key(received), received);
            } else {
                pay.gifts.put(coupon.get("couponCode").getAsString(), coupon.deepCopy());
            }
            given.addProperty("status", GIVEN);
            given.addProperty("statusString", "已赠送");
            given.addProperty("isUseAble", "0");
            given.addProperty("isSendAble", "0");
            pay.coupons.put(pay.key(coupon), given);
            return new JsonObject();
        });

        server.register("/api/user_center/myWallet", call -> {
            Account user = call.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("walletBalance", PharmacyEndpoints.format(pay.balance(user.userId)));
            data.addProperty("walletDetailUrl", call.url("/h5/walletDetail.html"));
            data.addProperty("account", user.mobile);
            return data;
        });
        server.register("/api/withdraw/getWithdrawAttention", call -> catalogue(server).get("withdrawAttention"));
        server.register("/api/withdraw/getSmsCode", call -> {
            Account user = call.requireUser();
            if (!call.requireParam("mobile").equals(user.mobile)) {
                throw new ApiFailure("mobileError", "请使用绑定的手机号");
            }
            server.issueSmsCode("withdraw", user.interPhoneCode, user.mobile);
            return null;
        });
        server.register("/api/withdraw/applyWithdraw", call -> {
            Account user = call.requireUser();
            JsonObject branch = Lists.find(catalogue(server).getAsJsonArray("subbranches"), "subbranchCode", call.requireParam("subbranchCode"));
            if (branch == null) {
                throw new ApiFailure("bankError", "开户支行不存在");
            }
            BigDecimal amount = PharmacyEndpoints.parseMoney(call.requireParam("amount"));
            if (amount.compareTo(PharmacyEndpoints.money(catalogue(server), "withdrawMin")) < 0) {
                throw new ApiFailure("amountError", "提现金额不能低于" + catalogue(server).get("withdrawMin").getAsString() + "元");
            }
            if (amount.compareTo(pay.balance(user.userId)) > 0) {
                throw new ApiFailure("balanceError", "余额不足");
            }
            for (String field : new String[]{"bankName", "bankAccount", "certificateNum", "trueName"}) {
                call.requireParam(field);
            }
            if (!server.checkSmsCode("withdraw", user.interPhoneCode, call.requireParam("mobile"), call.requireParam("code"))) {
                throw new ApiFailure("codeError", "验证码错误");
            }
            pay.balances.put(user.userId, pay.balance(user.userId).subtract(amount));
            JsonObject withdrawal = new JsonObject();
            withdrawal.addProperty("userId", user.userId);
            withdrawal.add("subbranchCode", branch.get("subbranchCode"));
            withdrawal.addProperty("bankAccount", call.param("bankAccount"));
            withdrawal.addProperty("trueName", call.param("trueName"));
            withdrawal.addProperty("amount", PharmacyEndpoints.format(amount));
            pay.withdrawals.add(withdrawal);
            return null;
        });
        // Only the bank variant here; the doctor and patient area pickers answer it elsewhere.
        server.register("/api/index_app/getBankList", call -> {
            JsonObject data = new JsonObject();
            data.add("bankList", catalogue(server).get("banks"));
            return data;
        });
        server.register("/api/index_app/getBankSubbranchList", call -> {
            JsonArray branches = Lists.filter(catalogue(server).getAsJsonArray("subbranches"), "banktype", call.requireParam("banktype"));
            JsonObject data = new JsonObject();
            data.add("subbranchList", Lists.filter(branches, "areaId", call.requireParam("areaId")));
            return data;
        });
        return pay;
    }

    /**
     * The bank variant of /api/index_app/getArea (a banktype is sent): the areas where the bank
     * has branches, each with the bank in its list.
     */
    static JsonArray bankAreas(StubServer server, ApiCall call) throws ApiFailure {
        String banktype = call.requireParam("banktype");
        JsonObject bank = Lists.find(catalogue(server).getAsJsonArray("banks"), "banktype", banktype);
        JsonArray areas = new JsonArray();
        for (JsonElement element : catalogue(server).getAsJsonArray("bankAreas")) {
            JsonObject area = element.getAsJsonObject();
            String areaId = area.get("areaId").getAsString();
            if (bank != null && Lists.filter(Lists.filter(catalogue(server).getAsJsonArray("subbranches"), "banktype", banktype), "areaId", areaId).size() > 0) {
                JsonObject areaBank = bank.deepCopy();
                areaBank.addProperty("areaId", areaId);
                JsonArray list = new JsonArray();
                list.add(areaBank);
                area.addProperty("banktype", banktype);
                area.add("list", list);
                areas.add(area);
            }
        }
        return areas;
    }

    // ---------------------------------------------------------------- for the tests and other areas

    /** The user's wallet balance. */
    public synchronized BigDecimal balance(String userId) {
        BigDecimal balance = balances.get(userId);
        return balance == null ? BigDecimal.ZERO : balance;
    }

    /** Puts money into the user's wallet (a refund, a reward). */
    public synchronized void credit(String userId, String amount) {
        balances.put(userId, balance(userId).add(new BigDecimal(amount)));
    }

    /** The withdrawals made so far, oldest first. */
    public synchronized List<JsonObject> withdrawals() {
        return new ArrayList<>(withdrawals);
    }

    /** The user's coupons, usable and not (live objects). */
    public synchronized List<JsonObject> couponsOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject coupon : coupons.values()) {
            if (userId.equals(coupon.get("userId").getAsString())) {
                if (USABLE.equals(coupon.get("status").getAsString())
                        && LocalDate.now().isAfter(LocalDate.parse(coupon.get("validTimeEndString").getAsString()))) {
                    coupon.addProperty("status", EXPIRED);
                    coupon.addProperty("statusString", "已过期");
                    coupon.addProperty("isUseAble", "0");
                    coupon.addProperty("isSendAble", "0");
                }
                list.add(coupon);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- coupons

    private String key(JsonObject coupon) {
        return coupon.get("userId").getAsString() + "|" + coupon.get("couponCode").getAsString();
    }

    private void bind(Account user, String code) throws ApiFailure {
        if (coupons.containsKey(user.userId + "|" + code)) {
            throw new ApiFailure("couponBound", "该券已绑定");
        }
        JsonObject coupon = gifts.remove(code);
        if (coupon == null) {
            JsonElement kind = catalogue(server).getAsJsonObject("couponCodes").get(code);
            if (kind == null) {
                throw new ApiFailure("couponError", "券码无效");
            }
            JsonObject spec = kind.getAsJsonObject();
            if (spec.get("validDays").getAsInt() < 0) {
                throw new ApiFailure("couponExpired", "该券已过期");
            }
            LocalDate today = LocalDate.now();
            coupon = new JsonObject();
            coupon.addProperty("couponCode", code);
            coupon.add("activityName", spec.get("activityName"));
            coupon.add("money", spec.get("money"));
            coupon.add("lowerLimit", spec.get("lowerLimit"));
            BigDecimal lowerLimit = PharmacyEndpoints.money(spec, "lowerLimit");
            coupon.addProperty("lowerLimitString", lowerLimit.signum() == 0 ? "无门槛" : "满" + lowerLimit.stripTrailingZeros().toPlainString() + "元可用");
            coupon.add("scope", spec.get("scope"));
            coupon.addProperty("validTimeStartString", today.toString());
            coupon.addProperty("validTimeEndString", today.plusDays(spec.get("validDays").getAsInt()).toString());
            coupon.addProperty("status", USABLE);
            coupon.addProperty("statusString", "未使用");
            coupon.addProperty("isUseAble", "1");
            coupon.addProperty("isSendAble", "1");
        }
        coupon.addProperty("userId", user.userId);
        coupons.put(key(coupon), coupon);
    }

    private JsonObject requireOwnCoupon(Account user, String code) throws ApiFailure {
        couponsOf(user.userId);
        JsonObject coupon = coupons.get(user.userId + "|" + code);
        if (coupon == null || !USABLE.equals(coupon.get("status").getAsString())) {
            throw new ApiFailure("couponError", "优惠券不可用");
        }
        return coupon;
    }

    /** The user's usable coupons whose threshold the money reaches. */
    private List<JsonObject> usableCoupons(String userId, BigDecimal money) {
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject coupon : couponsOf(userId)) {
            if (USABLE.equals(coupon.get("status").getAsString()) && money.compareTo(PharmacyEndpoints.money(coupon, "lowerLimit")) >= 0) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    // ---------------------------------------------------------------- paying

    private static JsonObject catalogue(StubServer server) {
        return server.data(CATALOGUE).getAsJsonObject();
    }

    private JsonObject requireOrder(Account user, String orderId) throws ApiFailure {
        JsonObject order = server.getOrder(orderId);
        if (order == null || !user.userId.equals(order.get("userId").getAsString())) {
            throw new ApiFailure("orderNotExist", "订单不存在");
        }
        return order;
    }

    /**
     * The order to pay: the caller's order by orderId, or for a product (a productId and no
     * orderId) a new order of productNum pieces at the catalogue's price, or for a doctor's
     * follow-up service (bizType 20 and no orderId) a new order of the service chosen
     * (followupId; nothing to pay before one is chosen), kept only once it is paid for.
     */
    private JsonObject quote(ApiCall call, Account user) throws ApiFailure {
        String orderId = call.param("orderId");
        String productId = call.param("productId");
        if (orderId == null && "20".equals(call.param("bizType"))) {
            JsonObject order = new JsonObject();
            order.addProperty("bizType", "20");
            order.addProperty("orderName", "随诊服务");
            order.addProperty("orderAmount", "0.00");
            order.addProperty("shipping", false);
            String followupId = call.param("followupId");
            if (followupId != null) {
                JsonObject service = server.doctors().followupService(followupId);
                if (service == null) {
                    throw new ApiFailure("followupError", "随诊服务不存在");
                }
                order.addProperty("orderName", service.get("doctorName").getAsString() + "医生随诊服务" + service.get("days").getAsString() + "天");
                order.add("orderAmount", service.get("price"));
                order.add("doctorId", service.get("doctorId"));
                order.addProperty("followupId", followupId);
            }
            return order;
        }
        if (orderId != null || productId == null) {
            JsonObject order = requireOrder(user, call.requireParam("orderId"));
            if ("1".equals(order.get("payStatus").getAsString())) {
                throw new ApiFailure("orderPaid", "订单已支付");
            }
            return order;
        }
        JsonObject product = Lists.find(catalogue(server).getAsJsonArray("products"), "productId", productId);
        int pieces = call.intParam("productNum", 1);
        if (product == null || pieces < 1) {
            throw new ApiFailure("productError", "商品不存在");
        }
        JsonObject order = new JsonObject();
        order.addProperty("bizType", call.requireParam("bizType"));
        order.addProperty("orderName", product.get("productName").getAsString());
        order.addProperty("orderAmount", PharmacyEndpoints.format(PharmacyEndpoints.money(product, "price").multiply(new BigDecimal(pieces))));
        order.addProperty("productId", productId);
        order.addProperty("productNum", String.valueOf(pieces));
        order.add("shipping", product.get("shipping"));
        return order;
    }

    private JsonElement payChannel(ApiCall call) throws ApiFailure {
        Account user = call.requireUser();
        JsonObject order = quote(call, user);
        BigDecimal amount = PharmacyEndpoints.money(order, "orderAmount");
        int coupons = usableCoupons(user.userId, amount).size();
        BigDecimal balance = balance(user.userId);
        JsonObject data = new JsonObject();
        data.addProperty("totalPrice", PharmacyEndpoints.format(amount));
        data.add("type", order.get("bizType"));
        data.addProperty("couponPay", "1");
        data.addProperty("couponNum", String.valueOf(coupons));
        data.addProperty("otherPay", "1");
        data.addProperty("freeMoneyPay", "1");
        data.addProperty("freeMoney", PharmacyEndpoints.format(balance));
        JsonArray cards = memberCards(user, order);
        JsonArray followups = followups(user, order);
        data.addProperty("cardPay", cards.size() > 0 ? "1" : "0");
        data.add("cardList", cards);
        data.addProperty("followupPay", followups.size() > 0 ? "1" : "0");
        data.add("followupList", followups);
        JsonArray titles = new JsonArray();
        titles.add(title("订单", order.get("orderName").getAsString()));
        if (order.has("shippingFee")) {
            titles.add(title("运费", "￥" + order.get("shippingFee").getAsString()));
        }
        titles.add(title("应付金额", "￥" + PharmacyEndpoints.format(amount)));
        data.add("payTitleList", titles);
        if (order.has("shipping") && order.get("shipping").getAsBoolean()) {
            List<JsonObject> addresses = server.addresses(user.userId);
            data.addProperty("showAddressInfo", "1");
            data.addProperty("existAddressInfo", addresses.isEmpty() ? "0" : "1");
            if (!addresses.isEmpty()) {
                data.add("addressInfo", addresses.get(addresses.size() - 1));
            }
            data.addProperty("showRemark", "1");
        }
        return data;
    }

    /** The user's member cards (the pay screen's panel), when the catalogue's memberCardCovers names the order's bizType. */
    private JsonArray memberCards(Account user, JsonObject order) {
        JsonArray list = new JsonArray();
        if (catalogue(server).getAsJsonArray("memberCardCovers").contains(order.get("bizType"))) {
            for (JsonObject card : MallEndpoints.memberCards(server, user.userId)) {
                JsonObject item = new JsonObject();
                item.add("id", card.get("orderId"));
                item.add("title", card.get("orderName"));
                item.addProperty("message", "会员卡支付，本单无需另付");
                item.addProperty("countText", "可用");
                item.addProperty("isSelectable", "1");
                list.add(item);
            }
        }
        return list;
    }

    /** The user's paid follow-up services of the order's doctor (the pay screen's panel); none for a follow-up service itself. */
    private JsonArray followups(Account user, JsonObject order) {
        JsonArray list = new JsonArray();
        for (JsonObject held : server.orders(user.userId)) {
            if (order.has("doctorId") && !"20".equals(order.get("bizType").getAsString()) && "20".equals(held.get("bizType").getAsString())
                    && "1".equals(held.get("payStatus").getAsString()) && order.get("doctorId").equals(held.get("doctorId"))) {
                JsonObject item = new JsonObject();
                item.add("id", held.get("orderId"));
                item.add("title", held.get("orderName"));
                item.addProperty("content", "随诊服务期内，本单无需另付");
                list.add(item);
            }
        }
        return list;
    }

    private static JsonObject title(String left, String right) {
        JsonObject title = new JsonObject();
        title.addProperty("titleLeft", left);
        title.addProperty("titleRight", right);
        return title;
    }

    /**
     * Applies the coupon and the wallet money to the order; what is left goes to the chosen
     * channel (Alipay 11 or WeChat 5) and is settled on its pay notification. Nothing left: the
     * order is paid now and the answer is the success page.
     */
    private JsonElement toPay(ApiCall call) throws ApiFailure {
        Account user = call.requireUser();
        JsonObject order = quote(call, user);
        if (!order.has("orderId")) {
            if ("20".equals(order.get("bizType").getAsString())) {
                call.requireParam("followupId");
            }
            if (order.get("shipping").getAsBoolean()) {
                JsonObject address = new JsonObject();
                for (String field : new String[]{"receiver", "receiverPhone", "regionId", "region", "address"}) {
                    address.addProperty(field, call.requireParam(field));
                }
                order.add("address", address);
            }
            JsonObject created = server.createOrder(user.userId, order.get("bizType").getAsString(), call.param("bizId"),
                    order.get("orderName").getAsString(), order.get("orderAmount").getAsString());
            for (String field : new String[]{"productId", "productNum", "address", "doctorId", "followupId"}) {
                if (order.has(field)) {
                    created.add(field, order.get(field));
                }
            }
            created.addProperty("remark", call.param("description", ""));
            order = created;
        }
        BigDecimal left = PharmacyEndpoints.money(order, "orderAmount");
        JsonObject payment = new JsonObject();
        // a member card or a follow-up service chosen on the pay screen's panel pays it all
        String cover = call.param("cardNo", call.param("followupOrderId"));
        if (cover != null) {
            if (Lists.find(call.param("cardNo") != null ? memberCards(user, order) : followups(user, order), "id", cover) == null) {
                throw new ApiFailure("cardError", "该套餐不能支付此订单");
            }
            left = BigDecimal.ZERO;
            payment.addProperty("cardNo", cover);
        }
        String couponCode = call.param("couponCode");
        if (couponCode != null) {
            JsonObject coupon = requireOwnCoupon(user, couponCode);
            if (left.compareTo(PharmacyEndpoints.money(coupon, "lowerLimit")) < 0) {
                throw new ApiFailure("couponError", "订单金额未达到优惠券使用门槛");
            }
            left = left.subtract(PharmacyEndpoints.money(coupon, "money")).max(BigDecimal.ZERO);
            payment.addProperty("couponCode", couponCode);
        }
        String freeMoney = call.param("freeMoney");
        if (freeMoney != null) {
            BigDecimal wallet = PharmacyEndpoints.parseMoney(freeMoney).min(left);
            if (wallet.signum() < 0 || wallet.compareTo(balance(user.userId)) > 0) {
                throw new ApiFailure("balanceError", "钱包余额不足");
            }
            left = left.subtract(wallet);
            payment.addProperty("freeMoney", PharmacyEndpoints.format(wallet));
        }
        String channel = call.requireParam("payChannel");
        payment.addProperty("payChannel", cover != null ? (call.param("cardNo") != null ? "7" : "12") : left.signum() == 0 ? (freeMoney != null ? "4" : "0") : channel);
        payment.addProperty("online", PharmacyEndpoints.format(left));
        JsonObject data = new JsonObject();
        data.addProperty("orderDetailUrl", call.url("/h5/orderDetail.html?orderId=" + order.get("orderId").getAsString()));
        JsonObject orderInfo = new JsonObject();
        orderInfo.add("id", order.get("orderId"));
        orderInfo.add("orderId", order.get("orderId"));
        orderInfo.add("bizType", order.get("bizType"));
        data.add("bizId", order.get("bizId"));
        data.add("orderInfo", orderInfo);
        data.addProperty("memberProductFlag", "1");
        if (left.signum() == 0) {
            settle(user, order, payment);
            data.addProperty("actionType", "url");
            data.addProperty("content", call.url("/h5/paySuccess.html?orderId=" + order.get("orderId").getAsString()));
        } else if ("11".equals(channel)) {
            order.add("pendingPay", payment);
            data.addProperty("actionType", "alipay");
            // The Alipay order string here has only out_trade_no, subject and total_fee. An order
            // string for the Alipay mobile SDK also carries the merchant's fields and a sign with
            // its sign_type, so Alipay would not accept this one.
            data.addProperty("content", "out_trade_no=\"" + order.get("orderId").getAsString() + "\"&subject=\""
                    + order.get("orderName").getAsString() + "\"&total_fee=\"" + PharmacyEndpoints.format(left) + "\"");
        } else if ("5".equals(channel)) {
            order.add("pendingPay", payment);
            // The appid and partnerid are fixed values, the prepayid is made from the order id,
            // and the sign is only the Java hash code of order id plus amount. A real WeChat Pay
            // APP payment takes a prepayid issued by WeChat Pay's unified order call and a sign
            // made with the merchant key, so WeChat Pay would not accept these parameters.
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx0000000000000000");
            wx.addProperty("partnerid", "1900000109");
            wx.addProperty("prepayid", "wx" + order.get("orderId").getAsString());
            wx.addProperty("packageValue", "Sign=WXPay");
            wx.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", Integer.toHexString((order.get("orderId").getAsString() + left).hashCode()));
            data.addProperty("actionType", "weixin");
            data.add("content", wx);
        } else {
            throw new ApiFailure("payChannelError", "不支持的支付方式");
        }
        return data;
    }

    /** The order becomes paid: its coupon is used up and its wallet money leaves the balance. */
    private void settle(Account user, JsonObject order, JsonObject payment) throws ApiFailure {
        if (payment.has("couponCode")) {
            JsonObject coupon = requireOwnCoupon(user, payment.get("couponCode").getAsString());
            coupon.addProperty("status", USED);
            coupon.addProperty("statusString", "已使用");
            coupon.addProperty("isUseAble", "0");
            coupon.addProperty("isSendAble", "0");
        }
        if (payment.has("freeMoney")) {
            BigDecimal wallet = PharmacyEndpoints.money(payment, "freeMoney");
            if (wallet.compareTo(balance(user.userId)) > 0) {
                throw new ApiFailure("balanceError", "钱包余额不足");
            }
            balances.put(user.userId, balance(user.userId).subtract(wallet));
        }
        order.remove("pendingPay");
        order.add("payment", payment);
        order.addProperty("payStatus", "1");
    }
}

package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the server stand-in for the pharmacy: banners, categories, medical tags and
 * medicines from pharmacy-catalogue.json (searched, filtered, sorted and paged), the user's cart
 * (StubServer.cart), prices, stock, shipping fees, delivery regions, recent addresses
 * (StubServer.addresses) and placed drug orders (StubServer.createOrder) with their goods,
 * address and prescription photos.
 */
final class PharmacyEndpoints {
    private static final String CATALOGUE = "pharmacy-catalogue.json";

    /** Pieces sold per medicine: the catalogue's stock less these is what is left. */
    private final Map<String, Integer> sold = new HashMap<>();
    private final StubServer server;

    private PharmacyEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(final StubServer server) {
        final PharmacyEndpoints pharmacy = new PharmacyEndpoints(server);
        server.register("/api/index_app/Lunbo", call -> {
            if (call.param("source") == null) { // the consult tab's banners, by user type
                return Lists.filter(server.data("doctor-banners.json").getAsJsonArray(), "userType", call.param("userType"));
            }
            JsonElement slides = catalogue(server).getAsJsonObject("lunbo").get(call.param("source", ""));
            return slides == null ? new JsonArray() : slides;
        });
        server.register("/api/video_interrogation/getDrugAuthority", call -> {
            Account user = call.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("isDrug", MallEndpoints.memberCards(server, user.userId).isEmpty() ? "0" : "1");
            data.addProperty("noticeTitle", "温馨提示");
            data.addProperty("noticeContent", "该服务仅限会员使用，开通会员后即可使用。");
            data.addProperty("noticeMemberMallButton", "开通会员");
            data.addProperty("noticeCancelButton", "取消");
            return data;
        });
        server.register("/api/article/getAllKeyWordsNew", call -> catalogue(server).get("hotKeywords"));
        server.register("/api/pharmacy/getCategoryMedicineList", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue(server).getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject();
                JsonArray medicines = Lists.filter(medicines(server), "categoryId", category.get("categoryId").getAsString());
                category.add("medicineList", Lists.page(medicines, 1, 3));
                list.add(category);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.register("/api/pharmacy/searchMedicineList", call -> {
            JsonArray found = pharmacy.search(call.param("categoryId"), call.param("keyword"));
            found = Lists.filter(found, "tagIds", call.param("tagId"));
            JsonObject data = new JsonObject();
            data.add("medicineList", call.page(sort(found, call.param("sort", "0")), 10));
            return data;
        });
        // The tag groups, each with only the tags that the medicines of the category or keyword
        // carry, after a first tag without id that stands for "all".
        server.register("/api/pharmacy/getAllMedicalTags", call -> {
            JsonArray medicines = pharmacy.search(call.param("categoryId"), call.param("keyword"));
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue(server).getAsJsonArray("tags")) {
                JsonObject all = new JsonObject();
                all.addProperty("tagName", "全部");
                JsonArray tags = new JsonArray();
                tags.add(all);
                for (JsonElement tag : element.getAsJsonObject().getAsJsonArray("value")) {
                    if (Lists.filter(medicines, "tagIds", tag.getAsJsonObject().get("tagId").getAsString()).size() > 0) {
                        tags.add(tag);
                    }
                }
                if (tags.size() > 1) {
                    JsonObject group = new JsonObject();
                    group.add("key", element.getAsJsonObject().get("key"));
                    group.add("value", tags);
                    list.add(group);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.register("/api/pharmacy/getMedicalInfo", call -> {
            JsonObject medicine = pharmacy.requireMedicine(call.requireParam("medicineId"));
            medicine.addProperty("shareUrl", call.url("/h5/medicineInfo.html?medicineId=" + medicine.get("medicineId").getAsString()));
            medicine.addProperty("shareContent", medicine.get("medicineName").getAsString() + " ￥" + medicine.get("salePrice").getAsString());
            return medicine;
        });

        server.register("/api/cart/getShoppingCart", call -> {
            Account user = call.requireUser();
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> row : server.cart(user.userId).entrySet()) {
                JsonObject medicine = pharmacy.medicine(row.getKey());
                if (medicine != null) {
                    list.add(pharmacy.cartRow(medicine, row.getValue()));
                }
            }
            JsonObject memberInfo = new JsonObject();
            memberInfo.add("content", server.data("helpwords.json").getAsJsonObject().get("memberCardCenterNoticeText"));
            JsonObject data = new JsonObject();
            data.add("buyMemberCardInfo", memberInfo);
            data.add("list", list);
            return data;
        });
        // operateType 0 adds quantity, 1 takes it off (at least 1 stays), 2 sets it; never more
        // than the stock.
        server.register("/api/cart/addShoppingCart", call -> {
            Account user = call.requireUser();
            JsonObject medicine = pharmacy.requireMedicine(call.requireParam("medicineId"));
            String medicineId = medicine.get("medicineId").getAsString();
            int quantity = call.intParam("quantity", 0);
            if (quantity <= 0) {
                throw new ApiFailure("paramError", "数量错误");
            }
            Map<String, Integer> cart = server.cart(user.userId);
            int had = cart.containsKey(medicineId) ? cart.get(medicineId) : 0;
            int wanted;
            switch (call.requireParam("operateType")) {
                case "0":
                    wanted = had + quantity;
                    break;
                case "1":
                    wanted = Math.max(had - quantity, 1);
                    break;
                case "2":
                    wanted = quantity;
                    break;
                default:
                    throw new ApiFailure("paramError", "操作类型错误");
            }
            int stock = pharmacy.stock(medicine);
            if (stock <= 0) {
                throw new ApiFailure("stockError", "该药品暂时缺货");
            }
            String message = "";
            if (wanted > stock) {
                wanted = stock;
                message = "库存仅剩" + stock + "件";
            }
            cart.put(medicineId, wanted);
            JsonObject row = pharmacy.cartRow(medicine, wanted);
            JsonObject data = new JsonObject();
            data.add("quantity", row.get("quantity"));
            data.addProperty("quantityMsg", message);
            data.add("leftButton", row.get("leftButton"));
            data.add("rightButton", row.get("rightButton"));
            return data;
        });
        server.register("/api/cart/removeShoppingCart", call -> {
            Account user = call.requireUser();
            if (server.cart(user.userId).remove(call.requireParam("medicineId")) == null) {
                throw new ApiFailure("notInCart", "购物车中没有该药品");
            }
            return null;
        });
        server.register("/api/pharmacy/getPrice", call -> {
            BigDecimal original = BigDecimal.ZERO;
            BigDecimal sale = BigDecimal.ZERO;
            for (Map.Entry<JsonObject, Integer> line : pharmacy.lines(call).entrySet()) {
                BigDecimal quantity = new BigDecimal(line.getValue());
                original = original.add(money(line.getKey(), "originalPrice").multiply(quantity));
                sale = sale.add(money(line.getKey(), "salePrice").multiply(quantity));
            }
            JsonObject data = new JsonObject();
            data.addProperty("medicinePrice", format(original));
            data.addProperty("platformDiscountPrice", format(original.subtract(sale)));
            data.addProperty("cardDiscountPrice", format(BigDecimal.ZERO));
            data.addProperty("totalPrice", format(sale));
            data.addProperty("isHascard", "0");
            return data;
        });
        server.register("/api/pharmacy/checkStockNum", call -> {
            StringBuilder lacking = new StringBuilder();
            for (Map.Entry<JsonObject, Integer> line : pharmacy.lines(call).entrySet()) {
                int stock = pharmacy.stock(line.getKey());
                if (line.getValue() > stock) {
                    lacking.append(lacking.length() == 0 ? "" : "\n").append(line.getKey().get("medicineName").getAsString())
                            .append(" 库存不足，仅剩").append(stock).append("件");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("stockStatus", lacking.length() == 0 ? "1" : "0");
            data.addProperty("stockContent", lacking.toString());
            return data;
        });

        server.register("/api/address/recentAddressNew", call -> {
            List<JsonObject> addresses = server.addresses(call.requireUser().userId);
            if (addresses.isEmpty()) {
                throw new ApiFailure("noAddress", "请先添加收货地址");
            }
            return addresses.get(addresses.size() - 1);
        });
        server.register("/api/index_app/getDeliveryArea", call -> {
            JsonArray regions = catalogue(server).getAsJsonArray("deliveryAreas");
            String parentId = call.param("parentId");
            if (parentId != null) {
                List<JsonObject> path = regionPath(regions, parentId);
                if (path == null) {
                    throw new ApiFailure("areaError", "地区不存在");
                }
                JsonElement children = path.get(path.size() - 1).get("children");
                regions = children == null ? new JsonArray() : children.getAsJsonArray();
            }
            JsonArray list = new JsonArray();
            for (JsonElement region : regions) {
                JsonObject item = new JsonObject();
                item.add("regionId", region.getAsJsonObject().get("regionId"));
                item.add("regionName", region.getAsJsonObject().get("regionName"));
                list.add(item);
            }
            return list;
        });
        server.register("/api/order/getShippingFeeWithArea", call -> {
            BigDecimal goodsPrice = parseMoney(call.param("goodsPrice", "0"));
            BigDecimal fee = shippingFee(server, call.requireParam("areaId"), call.param("type", "0"), goodsPrice);
            JsonObject data = new JsonObject();
            data.addProperty("shippingFee", format(fee));
            data.addProperty("goodsPrice", format(goodsPrice));
            data.addProperty("totalPrice", format(goodsPrice.add(fee)));
            data.addProperty("newTotalPrice", format(goodsPrice.add(fee)));
            return data;
        });
        server.register("/api/pharmacy/placeOrder", pharmacy::placeOrder);
        server.register("/api/order/getOrderGoodsList", call -> {
            JsonObject order = server.getOrder(call.requireParam("orderId"));
            if (order == null || !order.has("goods") || !call.requireUser().userId.equals(order.get("userId").getAsString())) {
                throw new ApiFailure("orderNotExist", "订单不存在");
            }
            return order.get("goods");
        });
    }

    /**
     * Makes a drug order (bizType 16 from the cart, 13 for a prescription's drugs) from the listed
     * medicines at their sale prices plus shipping, keeps its address, patient and prescription
     * photos, takes the medicines from the stock and the cart, and keeps the address as the
     * user's recent one.
     */
    private JsonElement placeOrder(ApiCall call) throws ApiFailure {
        Account user = call.requireUser();
        String bizType = call.requireParam("bizType");
        JsonObject address = new JsonObject();
        for (String field : new String[]{"receiver", "receiverPhone", "regionId", "region", "address"}) {
            address.addProperty(field, call.requireParam(field));
        }
        if ("16".equals(bizType)) {
            call.requireParam("patientId");
        }
        Map<JsonObject, Integer> lines = lines(call);
        if (lines.isEmpty()) {
            throw new ApiFailure("paramError", "缺少参数：medicineList");
        }
        BigDecimal goodsPrice = BigDecimal.ZERO;
        JsonArray goods = new JsonArray();
        List<String> names = new ArrayList<>();
        for (Map.Entry<JsonObject, Integer> line : lines.entrySet()) {
            if (line.getValue() > stock(line.getKey())) {
                throw new ApiFailure("stockError", line.getKey().get("medicineName").getAsString() + " 库存不足");
            }
            goodsPrice = goodsPrice.add(money(line.getKey(), "salePrice").multiply(new BigDecimal(line.getValue())));
            goods.add(cartRow(line.getKey(), line.getValue()));
            names.add(line.getKey().get("medicineName").getAsString());
        }
        BigDecimal fee = shippingFee(server, address.get("regionId").getAsString(), "0", goodsPrice);
        JsonObject order = server.createOrder(user.userId, bizType, call.param("bizId"), String.join("、", names), format(goodsPrice.add(fee)));
        String addrId = call.param("addrId");
        address.addProperty("addrId", addrId == null ? "A" + order.get("orderId").getAsString() : addrId);
        order.add("goods", goods);
        order.addProperty("shippingFee", format(fee));
        order.add("address", address);
        order.addProperty("patientId", call.param("patientId", ""));
        order.addProperty("patientName", call.param("patientName", ""));
        order.addProperty("billType", call.param("billType", "0"));
        order.addProperty("remark", call.param("remark", ""));
        JsonArray photos = new JsonArray();
        for (Upload upload : call.files()) {
            if (upload.field.startsWith("userfile")) {
                photos.add(server.storeFile(upload));
            }
        }
        order.add("photos", photos);
        Map<String, Integer> cart = server.cart(user.userId);
        for (Map.Entry<JsonObject, Integer> line : lines.entrySet()) {
            String medicineId = line.getKey().get("medicineId").getAsString();
            sold.merge(medicineId, line.getValue(), Integer::sum);
            cart.remove(medicineId);
        }
        List<JsonObject> addresses = server.addresses(user.userId);
        for (Iterator<JsonObject> it = addresses.iterator(); it.hasNext(); ) {
            if (it.next().get("addrId").getAsString().equals(address.get("addrId").getAsString())) {
                it.remove();
            }
        }
        addresses.add(address);
        JsonObject data = new JsonObject();
        data.add("bizType", order.get("bizType"));
        data.add("bizId", order.get("bizId"));
        data.add("orderId", order.get("orderId"));
        return data;
    }

    private static JsonObject catalogue(StubServer server) {
        return server.data(CATALOGUE).getAsJsonObject();
    }

    /** The catalogue's medicines with their image and page URLs. */
    static JsonArray medicines(StubServer server) {
        JsonArray medicines = catalogue(server).getAsJsonArray("medicines");
        for (JsonElement element : medicines) {
            JsonObject medicine = element.getAsJsonObject();
            medicine.addProperty("medicineImage", server.getBaseUrl() + "/images/drug.png");
            medicine.addProperty("simpleDetailUrl", server.getBaseUrl() + "/h5/medicineInfo.html?medicineId=" + medicine.get("medicineId").getAsString());
        }
        return medicines;
    }

    private JsonObject medicine(String medicineId) {
        return Lists.find(medicines(server), "medicineId", medicineId);
    }

    private JsonObject requireMedicine(String medicineId) throws ApiFailure {
        JsonObject medicine = medicine(medicineId);
        if (medicine == null) {
            throw new ApiFailure("medicineNotExist", "药品不存在");
        }
        return medicine;
    }

    private JsonArray search(String categoryId, String keyword) {
        return Lists.search(Lists.filter(medicines(server), "categoryId", categoryId), keyword, "medicineName", "manufacturer");
    }

    /** sort 1: newest first, 2: dearest first, 3: cheapest first, else the catalogue's order. */
    private static JsonArray sort(JsonArray medicines, String sort) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : medicines) {
            list.add(element.getAsJsonObject());
        }
        Comparator<JsonObject> byPrice = Comparator.comparing(medicine -> money(medicine, "salePrice"));
        if ("1".equals(sort)) {
            list.sort(Comparator.comparing((JsonObject medicine) -> medicine.get("onSale").getAsString()).reversed());
        } else if ("2".equals(sort)) {
            list.sort(byPrice.reversed());
        } else if ("3".equals(sort)) {
            list.sort(byPrice);
        }
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private int stock(JsonObject medicine) {
        Integer gone = sold.get(medicine.get("medicineId").getAsString());
        return medicine.get("stock").getAsInt() - (gone == null ? 0 : gone);
    }

    /**
     * A cart row (the app's RespGoods): the medicine with its quantity; leftButton "1" when the
     * quantity can't go lower, rightButton "1" when the stock allows no more; notices for a
     * prescription drug and for a quantity over the stock.
     */
    private JsonObject cartRow(JsonObject medicine, int quantity) {
        JsonObject row = medicine.deepCopy();
        int stock = stock(medicine);
        row.addProperty("quantity", String.valueOf(quantity));
        row.addProperty("leftButton", quantity <= 1 ? "1" : "");
        row.addProperty("rightButton", quantity >= stock ? "1" : "");
        JsonArray notices = new JsonArray();
        if ("1".equals(medicine.get("drugNatureStatus").getAsString())) {
            notices.add(notice("处方药，下单时请上传处方"));
        }
        if (quantity > stock) {
            notices.add(notice("库存不足，仅剩" + Math.max(stock, 0) + "件"));
        }
        row.add("noticeInfo", notices);
        return row;
    }

    private static JsonObject notice(String content) {
        JsonObject notice = new JsonObject();
        notice.addProperty("content", content);
        return notice;
    }

    /** The call's medicineList ([{medicineId, quantity}]) as medicine -> quantity. */
    private Map<JsonObject, Integer> lines(ApiCall call) throws ApiFailure {
        Map<JsonObject, Integer> lines = new LinkedHashMap<>();
        JsonArray list;
        try {
            list = JsonParser.parseString(call.requireParam("medicineList")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiFailure("paramError", "药品列表格式错误");
        }
        for (JsonElement element : list) {
            JsonObject line = element.getAsJsonObject();
            int quantity;
            try {
                quantity = Integer.parseInt(line.get("quantity").getAsString());
            } catch (RuntimeException e) {
                quantity = 0;
            }
            if (quantity <= 0) {
                throw new ApiFailure("paramError", "数量错误");
            }
            lines.put(requireMedicine(line.get("medicineId").getAsString()), quantity);
        }
        return lines;
    }

    /**
     * type 1 (a sick note): the note fee; goods: free from freeFrom, else the goods fee, and the
     * remote fee in the remote provinces.
     */
    static BigDecimal shippingFee(StubServer server, String regionId, String type, BigDecimal goodsPrice) throws ApiFailure {
        JsonObject shipping = catalogue(server).getAsJsonObject("shipping");
        List<JsonObject> path = regionPath(catalogue(server).getAsJsonArray("deliveryAreas"), regionId);
        if (path == null) {
            throw new ApiFailure("areaError", "该地区暂不支持配送");
        }
        if ("1".equals(type)) {
            return money(shipping, "noteFee");
        }
        for (JsonElement remote : shipping.getAsJsonArray("remoteRegions")) {
            if (remote.getAsString().equals(path.get(0).get("regionId").getAsString())) {
                return money(shipping, "remoteFee");
            }
        }
        return goodsPrice.compareTo(money(shipping, "freeFrom")) >= 0 ? BigDecimal.ZERO : money(shipping, "goodsFee");
    }

    /** The regions from a province down to the one with regionId, or null. */
    private static List<JsonObject> regionPath(JsonArray regions, String regionId) {
        for (JsonElement element : regions) {
            JsonObject region = element.getAsJsonObject();
            if (region.get("regionId").getAsString().equals(regionId)) {
                List<JsonObject> path = new ArrayList<>();
                path.add(region);
                return path;
            }
            if (region.has("children")) {
                List<JsonObject> path = regionPath(region.getAsJsonArray("children"), regionId);
                if (path != null) {
                    path.add(0, region);
                    return path;
                }
            }
        }
        return null;
    }

    static BigDecimal money(JsonObject object, String field) {
        return new BigDecimal(object.get(field).getAsString());
    }

    static BigDecimal parseMoney(String text) throws ApiFailure {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiFailure("paramError", "金额格式错误");
        }
    }

    static String format(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}

package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Map;

/**
 * Endpoints of the server stand-in for the family members (patient cards, the app's ClinicCard)
 * a user keeps, with the pickers of their form: relationships, blood types, living areas and the
 * area at a location. The cards live in StubServer.visitors; the areas in patient-areas.json.
 */
final class PatientEndpoints {
    /** A location farther than this (in degrees) from every city of the catalogue has no area. */
    private static final double MAX_AREA_DISTANCE = 3;
    private static final String[] FIELDS = {"name", "sex", "birthDay", "relationship", "medicareCard", "areaId",
            "areaName", "email", "height", "weight", "bloodType"};
    private static final String[] HISTORIES = {"historyDisease", "familyHistory", "allergies"};

    private PatientEndpoints() {
    }

    static void register(final StubServer server) {
        // status "1": the current members; "0": all of them, the deleted ones too (the record
        // screens pick from these, so records of a deleted member can still be read)
        server.register("/api/visitor/getVisitorListNew", call -> {
            JsonArray list = new JsonArray();
            boolean withDeleted = "0".equals(call.param("status"));
            for (JsonObject card : server.visitors(call.requireUser().userId).values()) {
                if (withDeleted || "1".equals(card.get("status").getAsString())) {
                    list.add(card);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", call.param("page") == null ? list : call.page(list, 100));
            return data;
        });
        server.register("/api/visitor/getVisitorInfo", call -> {
            JsonObject data = new JsonObject();
            data.add("detail", requireCard(call));
            return data;
        });
        server.register("/api/visitor/saveVisitorInfo", call -> {
            Map<String, JsonObject> cards = server.visitors(call.requireUser().userId);
            JsonObject card = call.param("id") == null ? new JsonObject() : requireCard(call);
            String name = call.requireParam("name").trim();
            if (name.isEmpty() || name.length() > 20) {
                throw new ApiFailure("paramError", "请填写正确的姓名");
            }
            for (String field : FIELDS) {
                if (call.param(field) != null) {
                    card.addProperty(field, call.param(field).trim());
                }
            }
            card.addProperty("name", name);
            for (String field : HISTORIES) {
                if (call.param(field) != null) {
                    card.add(field, parseObject(field, call.param(field)));
                }
                if (card.has(field) && card.get(field).isJsonNull()) {
                    card.remove(field);
                }
            }
            card.addProperty("age", age(call.param("birthDay", card.has("birthDay") ? card.get("birthDay").getAsString() : "")));
            if (!card.has("id")) {
                String id = server.newId();
                card.addProperty("id", id);
                card.addProperty("isEdit", "1");
                card.addProperty("status", "1");
                cards.put(id, card);
            }
            return null;
        });
        server.register("/api/visitor/delVisitor", call -> {
            requireCard(call).addProperty("status", "0");
            return null;
        });
        server.register("/api/visitor/getVisitorRalationShip",
                call -> server.data("patient-common.json").getAsJsonObject().get("relationships"));
        server.register("/api/common/commonData", call -> {
            JsonElement items = server.data("patient-common.json").getAsJsonObject().get(call.requireParam("type"));
            if (items == null) {
                throw new ApiFailure("paramError", "没有这类数据：" + call.param("type"));
            }
            return items;
        });
        // the bank variant when a banktype is sent (BankAreaListActivity)
        server.register("/api/index_app/getArea", call -> call.param("banktype") != null
                ? PayEndpoints.bankAreas(server, call) : server.data("patient-areas.json"));
        // The catalogue's city nearest to the location, as "province city".
        server.register("/api/common/getAreaByLocate", call -> {
            double longitude = number(call.requireParam("longitude"));
            double latitude = number(call.requireParam("latitude"));
            JsonObject data = null;
            double nearest = MAX_AREA_DISTANCE;
            for (JsonElement province : server.data("patient-areas.json").getAsJsonArray()) {
                for (JsonElement element : province.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject city = element.getAsJsonObject();
                    double distance = Math.hypot(city.get("longitude").getAsDouble() - longitude,
                            city.get("latitude").getAsDouble() - latitude);
                    if (distance <= nearest) {
                        nearest = distance;
                        data = new JsonObject();
                        data.addProperty("areaId", city.get("id").getAsString());
                        data.addProperty("areaName", province.getAsJsonObject().get("name").getAsString() + " "
                                + city.get("name").getAsString());
                    }
                }
            }
            if (data == null) {
                throw new ApiFailure("noArea", "未能确定您所在的地区");
            }
            return data;
        });
    }

    /** The caller's card named by the id param. */
    private static JsonObject requireCard(ApiCall call) throws ApiFailure {
        JsonObject card = call.server().visitors(call.requireUser().userId).get(call.requireParam("id"));
        if (card == null) {
            throw new ApiFailure("noData", "就诊人不存在");
        }
        return card;
    }

    /** A JSON object, or JSON null (none). */
    private static JsonElement parseObject(String field, String json) throws ApiFailure {
        try {
            JsonElement value = JsonParser.parseString(json);
            if (value.isJsonObject() || value.isJsonNull()) {
                return value;
            }
        } catch (JsonSyntaxException e) {
            // answered below
        }
        throw new ApiFailure("paramError", "格式错误：" + field);
    }

    /** Whole years since a yyyy-MM-dd birthday; "" without one. */
    private static String age(String birthDay) throws ApiFailure {
        if (birthDay.isEmpty()) {
            return "";
        }
        try {
            LocalDate birth = LocalDate.parse(birthDay);
            if (birth.isAfter(LocalDate.now())) {
                throw new ApiFailure("paramError", "出生日期有误");
            }
            return String.valueOf(Period.between(birth, LocalDate.now()).getYears());
        } catch (DateTimeParseException e) {
            throw new ApiFailure("paramError", "出生日期有误");
        }
    }

    private static double number(String value) throws ApiFailure {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiFailure("paramError", "坐标有误");
        }
    }
}

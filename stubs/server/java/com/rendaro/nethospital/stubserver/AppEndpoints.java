package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Endpoints of the server stand-in for the app's start, main screen and configuration: the help
 * words, the splash ad, the home activity, tab and cart badges, the user, and the app's reports.
 */
final class AppEndpoints {
    private AppEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/api/common/appNoteService", call -> server.data("helpwords.json"));
        server.register("/api/index_app/getAppAdvertisement", call -> server.data("advertisement.json"));
        server.register("/api/index_app/getActivityInfo", call -> server.data("activity.json"));

        server.register("/api/common/saveAppChannel", call -> {
            server.record(call);
            return null;
        });
        server.register("/api/common/saveAppActive", call -> {
            server.record(call);
            return null;
        });
        // The app's log collector (LogController): another host in the app, reached through the
        // HTTP proxy setting that points it at this server.
        server.register(StubServer.LOG_COLLECTOR_PATH, call -> {
            call.requireParam("log");
            server.record(call);
            return null;
        });
        server.register("/api/common/updateClientId", call -> {
            String clientId = call.requireParam("clientId");
            server.record(call);
            if (call.session() != null) {
                call.session().clientId = clientId;
            }
            if (call.user() != null) {
                call.user().clientId = clientId;
            }
            return null;
        });

        server.register("/api/user_passport/getUserInfo", call -> {
            Account user = call.requireUser();
            if (call.param("clientId") != null) {
                user.clientId = call.param("clientId");
            }
            return user.toJson();
        });

        server.register("/api/cart/getShoppingCartNum", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("shoppingCartNum", String.valueOf(cartCount(call)));
            return data;
        });

        // One count per bottom tab of the help words; the cart's comes from the user's cart.
        server.register("/api/index_app/getBottomMenuNum", call -> {
            JsonArray counts = new JsonArray();
            for (JsonElement menu : server.data("helpwords.json").getAsJsonObject().getAsJsonArray("indexBottomMenu")) {
                String jumpType = menu.getAsJsonObject().get("jumpType").getAsString();
                JsonObject count = new JsonObject();
                count.addProperty("jumpType", jumpType);
                count.addProperty("num", String.valueOf("shoppingCart".equals(jumpType) ? cartCount(call) : 0));
                counts.add(count);
            }
            JsonObject data = new JsonObject();
            data.add("indexBottomMenu", counts);
            return data;
        });
    }

    /** Pieces in the caller's cart; 0 before a login. */
    private static int cartCount(ApiCall call) {
        Account user = call.user();
        return user == null ? 0 : call.server().cartCount(user.userId);
    }
}

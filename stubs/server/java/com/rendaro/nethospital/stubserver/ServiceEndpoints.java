package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Endpoints of the server stand-in for the app's service: the service agreement and its approval,
 * the app version (update check and the package to download), the hospital Wi-Fi list and the
 * hospitals' Wi-Fi portal, my QR code and the food report's share image. The agreement and the
 * version start from service.json; a test publishes a new one with publishAgreement/publishVersion.
 */
public final class ServiceEndpoints {
    /** The hospitals' Wi-Fi portal: a host of its own that the HTTP proxy setting sends here. */
    public static final String WIFI_PORTAL_PATH = "/wifi/portal";

    private static final Map<StubServer, ServiceEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, ServiceEndpoints>());

    private final StubServer server;
    private int agreementVersion;
    /** userId -> the agreement version the user agreed to (registration agrees to the current one). */
    private final Map<String, Integer> agreedVersions = new HashMap<>();
    private JsonObject latestVersion;
    private String packageUrl;

    private ServiceEndpoints(StubServer server) {
        this.server = server;
    }

    /** Reads service.json on first use (the data files need the started server's address). */
    private synchronized void load() {
        if (latestVersion == null) {
            JsonObject service = server.data("service.json").getAsJsonObject();
            agreementVersion = service.get("agreementVersion").getAsInt();
            latestVersion = service.getAsJsonObject("version");
        }
    }

    /** The service state of a server. */
    public static ServiceEndpoints of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** A changed agreement: every user must agree to it again. */
    public synchronized void publishAgreement() {
        load();
        agreementVersion++;
    }

    /** A new app version; users below minVersion must update. */
    public synchronized void publishVersion(String version, String minVersion, String msg) {
        load();
        latestVersion = new JsonObject();
        latestVersion.addProperty("version", version);
        latestVersion.addProperty("minVersion", minVersion);
        latestVersion.addProperty("msg", msg);
    }

    /** Whether the user agreed to the current agreement. */
    public synchronized boolean hasAgreed(String userId) {
        load();
        Integer agreed = agreedVersions.get(userId);
        return agreed == null || agreed == agreementVersion;
    }

    static void register(final StubServer server) {
        final ServiceEndpoints service = new ServiceEndpoints(server);
        BY_SERVER.put(server, service);

        server.register("/api/common/serviceAgreement", call -> {
            Account user = call.requireUser();
            JsonObject data = new JsonObject();
            synchronized (service) {
                service.load();
                if (!service.agreedVersions.containsKey(user.userId)) {
                    service.agreedVersions.put(user.userId, service.agreementVersion);
                }
                data.addProperty("serviceAgreement", service.hasAgreed(user.userId) ? "1" : "0");
            }
            return data;
        });
        server.register("/api/user_passport/approveServiceAgreement", call -> {
            Account user = call.requireUser();
            synchronized (service) {
                service.load();
                service.agreedVersions.put(user.userId, service.agreementVersion);
            }
            if (call.param("clientId") != null) {
                user.clientId = call.param("clientId");
            }
            return null;
        });

        // updatestatus: "0" up to date, "1" a newer version, "2" below the lowest supported one
        server.register("/api/common/getVersion", call -> {
            String version = call.requireParam("version");
            JsonObject latest;
            synchronized (service) {
                service.load();
                latest = service.latestVersion;
            }
            String newest = latest.get("version").getAsString();
            if (!"2".equals(call.param("type"))) {
                throw new ApiFailure("getAppVersionNull", "没有该类型的版本");
            }
            String status = compareVersions(version, newest) >= 0 ? "0"
                    : compareVersions(version, latest.get("minVersion").getAsString()) < 0 ? "2" : "1";
            JsonObject data = new JsonObject();
            data.addProperty("updatestatus", status);
            data.addProperty("version", newest);
            data.addProperty("msg", latest.get("msg").getAsString());
            data.addProperty("url", service.packageUrl(newest));
            return data;
        });

        // the list of hospital Wi-Fi networks; the device's MAC address is kept
        server.register("/api/common/wifi", call -> {
            call.requireParam("openId");
            server.record(call);
            JsonObject data = new JsonObject();
            data.add("list", server.data("service.json").getAsJsonObject().getAsJsonArray("wifi"));
            return data;
        });
        // what the app's GET of a hospital's portal URL sends
        server.register(WIFI_PORTAL_PATH, call -> {
            call.requireParam("hospital");
            server.record(call);
            return null;
        });

        server.register("/api/common/getQRCode", call -> {
            Account user = call.requireUser();
            String type = call.requireParam("type");
            JsonObject data = new JsonObject();
            data.addProperty("type", type);
            data.addProperty("generateUrl", call.url("/h5/invite.html?inviter=" + user.userId));
            return data;
        });

        // data is the image's URL itself (a JSON string)
        server.register("/api/foods/getReportShareImageUrl", call -> {
            String id = call.requireParam("foodAnalysisId");
            if (!id.matches("\\d+")) {
                throw new ApiFailure("reportNotFound", "报告不存在");
            }
            return new JsonPrimitive(call.url("/images/food_report.png?foodAnalysisId=" + id));
        });
    }

    /** The package of a version, kept on the server as a file the app downloads. */
    private synchronized String packageUrl(String version) {
        if (packageUrl == null || !packageUrl.contains(version)) {
            byte[] bytes = ("package of version " + version).getBytes(StandardCharsets.UTF_8);
            packageUrl = server.storeFile(new Upload("package", "nethospital-" + version + ".apk",
                    "application/vnd.android.package-archive", bytes));
        }
        return packageUrl;
    }

    /** Compares dotted versions number by number ("1.10.0" > "1.9.2"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

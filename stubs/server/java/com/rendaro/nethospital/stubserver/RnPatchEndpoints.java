/*
 * Answers the patch-version call: it takes the client's bundle version from the last
 * underscore-separated part of appInfo. If rn-bundles.json lists that version but it is not the
 * last entry, it builds a diff-match-patch from that bundle to the last one. It stores the patch
 * and the full bundle as zip files once per version pair, and returns both URLs with the newest
 * bundle's MD5.
 */
package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The React Native bundle updates of the server stand-in: rn-bundles.json lists the bundle
 * versions with their text; a client on an older version gets the newest as a diff-match-patch
 * patch (patch.zip holding patch.pat) and as a full bundle zip, both made from the texts.
 */
final class RnPatchEndpoints {
    private final StubServer server;
    /** "from>to" -> {patch_url, bundle_url}, made once. */
    private final Map<String, String[]> made = new HashMap<>();

    private RnPatchEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(final StubServer server) {
        final RnPatchEndpoints patches = new RnPatchEndpoints(server);
        server.register("/api/patchs/getPatchVersion", call -> patches.patchVersion(call));
    }

    /** appInfo is "1_<appCode>_<bundle version>"; an up-to-date or unknown version gets {}. */
    private JsonObject patchVersion(ApiCall call) throws ApiFailure {
        String[] appInfo = call.requireParam("appInfo").split("_");
        String clientVersion = appInfo[appInfo.length - 1];
        JsonArray bundles = server.data("rn-bundles.json").getAsJsonObject().getAsJsonArray("bundles");
        JsonObject from = Lists.find(bundles, "version", clientVersion);
        JsonObject newest = bundles.get(bundles.size() - 1).getAsJsonObject();
        String newestVersion = newest.get("version").getAsString();
        if (from == null || clientVersion.equals(newestVersion)) {
            return null;
        }
        String newText = newest.get("bundle").getAsString();
        String[] urls = made.get(clientVersion + ">" + newestVersion);
        if (urls == null) {
            DiffMatchPatch dmp = new DiffMatchPatch();
            String patch = dmp.patchToText(dmp.patchMake(from.get("bundle").getAsString(), newText));
            urls = new String[]{
                    server.storeFile(new Upload("patch", "patch-" + newestVersion + ".zip", "application/zip",
                            zip("patch.pat", patch))),
                    server.storeFile(new Upload("bundle", "full-bundle-" + newestVersion + ".zip", "application/zip",
                            zip("bundle/index.android.bundle", newText)))};
            made.put(clientVersion + ">" + newestVersion, urls);
        }
        JsonObject info = new JsonObject();
        info.addProperty("patch_version", newestVersion);
        info.addProperty("md5_bundle", md5(newText));
        info.addProperty("patch_url", urls[0]);
        info.addProperty("bundle_url", urls[1]);
        info.addProperty("content", newest.get("content").getAsString());
        info.addProperty("status", "1");
        info.addProperty("update_time", newest.get("updateTime").getAsString());
        return info;
    }

    /** A zip with one text file; a bundle zip also gets its (empty) bundle/res/ folder. */
    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            if (name.startsWith("bundle/")) {
                zip.putNextEntry(new ZipEntry("bundle/res/"));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules of the server stand-in that the app's jobs rest on. */
public class StubServerTest {
    private StubServer server;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void startServer() throws IOException {
        server = new StubServer();
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void everyEnvelopeHasFiveKeysAndFailuresACode() throws IOException {
        JsonObject ok = post("/api/common/saveAppActive", form("", "phoneModel", "x_y"));
        assertEnvelope(ok, true);
        assertEquals("x_y", server.getRecords("/api/common/saveAppActive").get(0).get("phoneModel"));

        JsonObject wrongToken = call("/api/common/saveAppActive",
                new FormBody.Builder().add("time", "1700000000").add("token", "0000000000000000").build());
        assertEnvelope(wrongToken, false);
        assertEquals("tokenError", wrongToken.get("code").getAsString());

        JsonObject missing = post("/api/common/updateClientId", form("", "clientId", ""));
        assertEnvelope(missing, false);
        assertEquals("paramError", missing.get("code").getAsString());
    }

    @Test
    public void userInfoNeedsAValidSession() throws IOException {
        assertEquals("loginFail", post("/api/user_passport/getUserInfo", form("")).get("code").getAsString());

        Account user = server.createUser("86", "13800000001");
        String sessionId = server.openSession(user.userId).id;
        JsonObject reply = post("/api/user_passport/getUserInfo", form(sessionId));
        assertEnvelope(reply, true);
        assertEquals(user.userId, reply.getAsJsonObject("data").get("userId").getAsString());
        assertEquals(sessionId, reply.get("sessionId").getAsString());

        server.setSessionTimeout(-1);
        assertEquals("loginFail", post("/api/user_passport/getUserInfo", form(sessionId)).get("code").getAsString());
    }

    @Test
    public void multipartStringAndFileParts() throws IOException {
        server.register("/api/test/echo", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("note", call.param("note"));
            data.addProperty("empty", call.param("empty", "absent"));
            data.addProperty("size", call.file("userfile0").size());
            data.addProperty("url", server.storeFile(call.file("userfile0")));
            return data;
        });
        long time = System.currentTimeMillis() / 1000;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("time", String.valueOf(time))
                .addFormDataPart("token", Token.of(String.valueOf(time)).toLowerCase())
                .addFormDataPart("note", "头痛 & 发热")
                .addFormDataPart("empty", "")
                .addFormDataPart("userfile0", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build();
        JsonObject data = call("/api/test/echo", body).getAsJsonObject("data");
        assertEquals("头痛 & 发热", data.get("note").getAsString());
        assertEquals("absent", data.get("empty").getAsString());
        assertEquals(3, data.get("size").getAsInt());
        assertEquals(3, server.getFile(data.get("url").getAsString()).size());
    }

    @Test
    public void listsArePagedFilteredAndSearched() {
        JsonArray all = JsonParser.parseString("[{\"id\":\"1\",\"name\":\"Aspirin\",\"tags\":[\"t1\"]},"
                + "{\"id\":\"2\",\"name\":\"Ibuprofen\",\"tags\":[\"t2\"]},{\"id\":\"3\",\"name\":\"aspirin C\",\"tags\":[\"t1\",\"t2\"]}]").getAsJsonArray();
        assertEquals(2, Lists.page(all, 1, 2).size());
        assertEquals("3", Lists.page(all, 2, 2).get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, Lists.page(all, 3, 2).size());
        assertEquals(2, Lists.filter(all, "tags", "t2").size());
        assertEquals(3, Lists.filter(all, "tags", null).size());
        assertEquals(2, Lists.search(all, "ASPIRIN", "name").size());
        assertEquals("2", Lists.find(all, "id", "2").get("id").getAsString());
    }

    private static void assertEnvelope(JsonObject envelope, boolean result) {
        for (String key : new String[]{"result", "code", "error", "sessionId", "data"}) {
            assertTrue("missing " + key + " in " + envelope, envelope.has(key) && !envelope.get(key).isJsonNull());
        }
        assertEquals(result, envelope.get("result").getAsBoolean());
        if (!result) {
            assertFalse(envelope.get("code").getAsString().isEmpty());
        }
    }

    /** A form with the app's common params time, token and sessionId, then the pairs given. */
    private static FormBody form(String sessionId, String... pairs) {
        long time = System.currentTimeMillis() / 1000;
        FormBody.Builder builder = new FormBody.Builder()
                .add("appId", "androidV2")
                .add("time", String.valueOf(time))
                .add("token", Token.of(String.valueOf(time)).toLowerCase())
                .add("sessionId", sessionId);
        for (int i = 0; i < pairs.length; i += 2) {
            builder.add(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    private JsonObject post(String path, FormBody body) throws IOException {
        return call(path, body);
    }

    private JsonObject call(String path, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(server.getBaseUrl() + path).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            assertNotNull(response.body());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}

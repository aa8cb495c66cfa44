/*
 * Robolectric tests of the app's request layer against the stub server. They cover: a closed
 * session clearing the login and opening the login screen, a form post and a multipart post both
 * landing in the server's records, and an unreachable host giving the caller code "-1" and a
 * toast. post sends through BaseRequest and waits until the callback has delivered the answer,
 * returning the first one.
 */
package com.rendaro.nethospital.net;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.activity.myinfo.UserLogonActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the app talks to its server: envelope, session loss, both encodings, network failure. */
@RunWith(RobolectricTestRunner.class)
public class ServerTalkTest {

    /**
     * Set once in startServer and used to create users and sessions and to read request records.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    private HttpRequestResponse post(String url, Map<String, String> params) {
        // The callback may run on another thread, so answers are collected in a list and read only
        // after waitUntil sees one.
        final List<HttpRequestResponse> answers = new ArrayList<>();
        new BaseRequest().post(url, params, new ResponseCallback() {
            @Override
            public void onResponse2(@NonNull HttpRequestResponse response) {
                answers.add(response);
            }
        });
        AppHost.waitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void lostSessionDropsTheLoginAndOpensTheLoginScreen() {
        Account user = server.createUser("86", "13800000005");
        String sessionId = server.openSession(user.userId).id;
        MyApplication.setSessionId(sessionId);
        // Fetching the user info with the new session makes the app count as logged in.
        AppApi.fetchUserInfo(null);
        AppHost.settle();
        assertTrue(MyApplication.checkLogin(false));

        // Closing the session on the server makes the next request come back as a login failure.
        server.closeSession(sessionId);
        HttpRequestResponse answer = post("/api/user_passport/getUserInfo", null);
        assertFalse(answer.result);
        assertEquals(HttpRequestResponse.CODE_LOGIN_FAILED, answer.code);
        assertTrue(answer.data.isJsonObject());
        assertFalse(MyApplication.checkLogin(false));
        // The lost session clears the stored session id to "" and starts the login screen.
        assertEquals("", MyApplication.getSessionId());
        Intent login = AppHost.nextStarted();
        assertEquals(UserLogonActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void formAndMultipartPostsBothReachTheServer() throws Exception {
        // Counts earlier records, so the two posts below can be found at indexes before and before
        // + 1.
        int before = server.getRecords("/api/common/updateClientId").size();
        assertTrue(post("/api/common/updateClientId", Collections.singletonMap("clientId", "form-cid")).result);

        File photo = new File(AppHost.app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a three-byte file to send as the multipart file part userfile0.
            out.write(new byte[]{1, 2, 3});
        }
        Map<String, String> params = new HashMap<>();
        params.put("clientId", "multipart-cid");
        // An empty value is sent along with the other parameter, and the request still succeeds.
        params.put("empty", "");
        final List<String> bodies = new ArrayList<>();
        List<HttpParseListener> listeners = new ArrayList<>();
        // The listener receives the raw response body; parseResponse below turns it into a
        // response.
        listeners.add(bodies::add);
        new BaseRequest().requestMultipart("/api/common/updateClientId", params,
                Collections.singletonMap("userfile0", photo), listeners);
        AppHost.waitUntil(() -> !bodies.isEmpty());
        assertTrue(new BaseRequest().parseResponse(bodies.get(0)).result);

        List<Map<String, String>> records = server.getRecords("/api/common/updateClientId");
        assertEquals(before + 2, records.size());
        assertEquals("form-cid", records.get(before).get("clientId"));
        // The form post's clientId is recorded first and the multipart post's second.
        assertEquals("multipart-cid", records.get(before + 1).get("clientId"));
    }

    @Test
    public void unreachableServerGivesTheCallerANetworkFailure() {
        // Port 1 on the local host is used as a host that cannot be reached.
        HttpRequestResponse answer = post("http://127.0.0.1:1/api/common/saveAppActive", null);
        assertFalse(answer.result);
        assertEquals("-1", answer.code);
        // The failure also shows a toast starting with 网络繁忙.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络繁忙"));
    }
}

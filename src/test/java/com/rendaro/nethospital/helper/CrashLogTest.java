/*
 * One Robolectric test of crash handling. It checks that the app installs its CrashHandler as the
 * default handler, then calls the handler's private handleCrash step by reflection. It then checks
 * that a crash file and an error log are written to the cache. Calling the application's onCreate
 * again stands for the next start, which must send one "error" log holding the message to the stub
 * server's log collector and delete the error log.
 */
package com.rendaro.nethospital.helper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A crash is written to the crash log and the error log, which the next start uploads. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Set once in startServer and used to count the log collector's records.
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    @Test
    public void crashIsLoggedAndUploadedOnTheNextStart() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // uncaughtException ends the process after its toast; its handling step runs on its own here
        Method handleCrash = CrashHandler.class.getDeclaredMethod("handleCrash", Throwable.class);
        // handleCrash is not public, so reflection has to open it before the call.
        handleCrash.setAccessible(true);
        // handleCrash returns true for this exception.
        assertTrue((Boolean) handleCrash.invoke(CrashHandler.getInstance(), new IllegalStateException("boom in test")));

        File[] crashes = new File(StorageHelper.getCacheDir(AppHost.app(), "crash")).listFiles();
        assertNotNull(crashes);
        // Exactly one crash file, containing the version code line and the exception message.
        assertEquals(1, crashes.length);
        String crashLog = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(crashLog.contains("versionCode=") && crashLog.contains("boom in test"));
        File errorLog = new File(StorageHelper.getCacheDir(AppHost.app()) + "error_log");
        assertTrue(errorLog.exists());

        // Counts earlier uploads, so that only the one from this start is checked.
        int uploads = server.getRecords(StubServer.LOG_COLLECTOR_PATH).size();
        AppHost.app().onCreate(); // the next start
        AppHost.settle();
        List<Map<String, String>> logs = server.getRecords(StubServer.LOG_COLLECTOR_PATH);
        // The next start adds exactly one upload.
        assertEquals(uploads + 1, logs.size());
        // The newest record's "log" field is parsed as JSON; its action is "error" and its
        // errorstr contains the message.
        JsonObject log = new JsonParser().parse(logs.get(logs.size() - 1).get("log")).getAsJsonObject();
        assertEquals("error", log.get("action").getAsString());
        assertTrue(log.getAsJsonObject("param").get("errorstr").getAsString().contains("boom in test"));
        assertFalse("uploaded log is removed", errorLog.exists());
    }
}

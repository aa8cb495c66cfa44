package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (not served): starts the app's push service, keeps
 * one client id per install (made once, kept in SharedPreferences) and hands it to the app's
 * GTIntentService subclass. There is no push server: the host delivers a message through
 * {@link #deliverMessage}, which reaches that subclass as a pass-through message.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "client_id";

    private Context appContext;
    private Class<?> pushServiceClass;
    private GTIntentService intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        appContext = context.getApplicationContext();
        pushServiceClass = pushService;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            prefs.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        context.startService(new Intent(context, pushService));
        notifyClientId();
    }

    public synchronized void registerPushIntentService(Context context,
                                                       Class<? extends GTIntentService> service) {
        appContext = context.getApplicationContext();
        try {
            intentService = service.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + service.getName(), e);
        }
        notifyClientId();
    }

    /** The client id of this install, or null before the first initialize. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
    }

    public synchronized Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    /**
     * Delivers a pass-through message, as the push server would, to the registered
     * GTIntentService: the payload is the message text in UTF-8 (the app sends JSON).
     */
    public synchronized void deliverMessage(String payload) {
        if (intentService == null) {
            throw new IllegalStateException("No GTIntentService registered");
        }
        String clientId = getClientid(appContext);
        GTTransmitMessage message = new GTTransmitMessage(null, newId(), newId(),
                appContext.getPackageName(), clientId, payload.getBytes(StandardCharsets.UTF_8));
        intentService.onReceiveMessageData(appContext, message);
    }

    private void notifyClientId() {
        String clientId = appContext == null ? null : getClientid(appContext);
        if (intentService != null && clientId != null) {
            intentService.onReceiveServicePid(appContext, Process.myPid());
            intentService.onReceiveClientId(appContext, clientId);
            intentService.onReceiveOnlineState(appContext, true);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

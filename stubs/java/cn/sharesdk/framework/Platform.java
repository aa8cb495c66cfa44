package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's Platform (not served): a sign-in and share service that is always
 * reachable. showUser authorises a stand-in account whose id is stable per platform (derived
 * from the platform name; WeChat also gives it as "unionid") and answers onComplete on the main
 * thread; share answers onComplete on the main thread. Nothing leaves the device.
 */
public class Platform {

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = "";
        db.userName = "";
        db.userIcon = "";
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        // no client app to hand over to
    }

    /** Authorises the stand-in account and reports its profile; account null means the user self. */
    public void showUser(String account) {
        db.userId = UUID.nameUUIDFromBytes(("sharesdk:" + name).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        db.userName = name + " user";
        final HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put("nickname", db.userName);
        if ("Wechat".equals(name)) {
            profile.put("unionid", db.userId);
        }
        complete(ACTION_USER_INFOR, profile);
    }

    /** Shares the given content. */
    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share: " + params.text + " " + params.imageUrl);
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> result) {
        final PlatformActionListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onComplete(Platform.this, action, result);
                }
            }
        });
    }

    /** What a share carries. */
    public static class ShareParams {
        String text;
        String imageUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}

package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.tencent.av.opengl.GraphicRendererMgr;

/**
 * Stand-in for the Tencent AV SDK's AVContext (not served): a plain call service inside this
 * process. start answers on the main thread; enterRoom puts the started identity into an
 * in-process room (see AVRoomMulti), so every context that enters the same room id sees the
 * others come and go. No audio or video is carried.
 */
public class AVContext {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private StartParam startParam;
    private AVRoomMulti room;

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    public static String getVersion() {
        return "stand-in";
    }

    public int start(final StartParam param, final AVCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (param == null || TextUtils.isEmpty(param.identifier)) {
                    callback.onComplete(1, "no identifier");
                } else {
                    startParam = param;
                    callback.onComplete(0, "");
                }
            }
        });
        return 0;
    }

    public int stop() {
        if (room != null) {
            exitRoom();
        }
        startParam = null;
        return 0;
    }

    public void destroy() {
        stop();
    }

    public int enterRoom(AVRoomMulti.EventListener listener, AVRoomMulti.EnterParam param) {
        if (startParam == null) {
            return 1;
        }
        room = new AVRoomMulti(param, startParam.identifier, listener);
        room.enter();
        return 0;
    }

    /** Returns 0 and reports onExitRoomComplete later, or 1 at once when not in a room. */
    public int exitRoom() {
        if (room == null) {
            return 1;
        }
        AVRoomMulti leaving = room;
        room = null;
        leaving.exit();
        return 0;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public void setRenderMgrAndHolder(GraphicRendererMgr renderMgr, SurfaceHolder holder) {
        // nothing is captured or rendered here
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    /** Who logs into the service. */
    public static class StartParam {
        public int sdkAppId;
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
    }
}

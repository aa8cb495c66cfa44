/*
 * Rooms live in a static map in this process, keyed by room id, not on a server, so only contexts
 * in the same process meet; callbacks are posted to the main looper, and a member event is dropped
 * if its receiver has left before it runs.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent AV SDK's AVRoomMulti (not served): one member's view of a room of the
 * in-process call service. Rooms are kept by id; whoever enters is told of the members already
 * there (event 1 in, 3 camera video, 5 audio), and those members are told of the newcomer. Leaving
 * sends event 2 to the others. All callbacks arrive on the main thread.
 */
public class AVRoomMulti {

    private static final Map<Integer, List<AVRoomMulti>> ROOMS = new HashMap<Integer, List<AVRoomMulti>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EnterParam param;
    private final AVEndpoint self;
    private final EventListener listener;
    private int netType;

    AVRoomMulti(EnterParam param, String identifier, EventListener listener) {
        this.param = param;
        this.self = new AVEndpoint(identifier, param.enableMic);
        this.listener = listener;
    }

    void enter() {
        final List<AVRoomMulti> others;
        boolean exists;
        synchronized (ROOMS) {
            List<AVRoomMulti> members = ROOMS.get(param.roomId);
            exists = members != null;
            if (!exists && !param.autoCreateRoom) {
                others = null;
            } else {
                if (!exists) {
                    members = new ArrayList<AVRoomMulti>();
                    ROOMS.put(param.roomId, members);
                }
                others = new ArrayList<AVRoomMulti>(members);
                members.add(this);
            }
        }
        if (others == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEnterRoomComplete(1, "room " + param.roomId + " does not exist");
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnterRoomComplete(0, "");
            }
        });
        if (!others.isEmpty()) {
            notifyArrival(this, others);
        }
        List<AVRoomMulti> me = new ArrayList<AVRoomMulti>();
        me.add(this);
        for (AVRoomMulti other : others) {
            notifyArrival(other, me);
        }
    }

    void exit() {
        List<AVRoomMulti> others;
        synchronized (ROOMS) {
            List<AVRoomMulti> members = ROOMS.get(param.roomId);
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(param.roomId);
            }
            others = new ArrayList<AVRoomMulti>(members);
        }
        for (AVRoomMulti other : others) {
            other.post(2, new String[]{self.getInfo().openId});
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExitRoomComplete();
            }
        });
    }

    /** Tells receiver that the given members are in the room, with camera video and, if on, audio. */
    private static void notifyArrival(AVRoomMulti receiver, List<AVRoomMulti> arrived) {
        List<String> ids = new ArrayList<String>();
        List<String> withAudio = new ArrayList<String>();
        for (AVRoomMulti member : arrived) {
            ids.add(member.self.getInfo().openId);
            if (member.self.hasAudio()) {
                withAudio.add(member.self.getInfo().openId);
            }
        }
        receiver.post(1, ids.toArray(new String[ids.size()]));
        receiver.post(3, ids.toArray(new String[ids.size()]));
        if (!withAudio.isEmpty()) {
            receiver.post(5, withAudio.toArray(new String[withAudio.size()]));
        }
    }

    /** Delivers a member event, unless this member has left the room by then. */
    private void post(final int eventId, final String[] ids) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (members().contains(AVRoomMulti.this)) {
                    listener.onEndpointsUpdateInfo(eventId, ids);
                }
            }
        });
    }

    private List<AVRoomMulti> members() {
        synchronized (ROOMS) {
            List<AVRoomMulti> members = ROOMS.get(param.roomId);
            return members == null ? new ArrayList<AVRoomMulti>() : new ArrayList<AVRoomMulti>(members);
        }
    }

    public AVEndpoint getEndpointById(String identifier) {
        List<AVRoomMulti> members = members();
        if (members.contains(this)) {
            for (AVRoomMulti member : members) {
                if (member.self.getInfo().openId.equals(identifier)) {
                    return member.self;
                }
            }
        }
        return null;
    }

    public int getEndpointCount() {
        List<AVRoomMulti> members = members();
        return members.contains(this) ? members.size() : 0;
    }

    /**
     * netType only shows up in getQualityParam and changes nothing else.
     */
    public void setNetType(int netType) {
        this.netType = netType;
    }

    /**
     * Only checks that each of the first count identifiers is a member; the views come back
     * unchanged and no video is ever received.
     */
    public void requestViewList(final String[] identifiers, final AVView[] views, final int count,
                                final RequestViewListCompleteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                for (int i = 0; i < count; i++) {
                    if (getEndpointById(identifiers[i]) == null) {
                        result = 1;
                    }
                }
                callback.OnComplete(identifiers, views, count, result, result == 0 ? "" : "member not in room");
            }
        });
    }

    /**
     * Always reports success, as no views are held.
     */
    public void cancelAllView(final AVCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(0, "");
            }
        });
    }

    /**
     * Returns a short text of this stub's own making, not the SDK's quality statistics.
     */
    public String getQualityParam() {
        return "room=" + param.roomId + ",endpoints=" + getEndpointCount() + ",netType=" + netType;
    }

    /** What a room is entered with. */
    public static class EnterParam {
        final int roomId;
        boolean autoCreateRoom;
        boolean enableMic;

        EnterParam(int roomId) {
            this.roomId = roomId;
        }

        /** Builds an EnterParam. */
        public static class Builder {
            private final EnterParam param;

            public Builder(int roomId) {
                param = new EnterParam(roomId);
            }

            public Builder auth(long authBits, byte[] authBuffer) {
                // the stand-in room grants every right
                return this;
            }

            public Builder autoCreateRoom(boolean autoCreateRoom) {
                param.autoCreateRoom = autoCreateRoom;
                return this;
            }

            public Builder audioCategory(int audioCategory) {
                // no audio engine here
                return this;
            }

            public Builder isEnableMic(boolean enableMic) {
                param.enableMic = enableMic;
                return this;
            }

            public Builder isEnableSpeaker(boolean enableSpeaker) {
                // no audio engine here
                return this;
            }

            public EnterParam build() {
                return param;
            }
        }
    }

    /** Room events. */
    public interface EventListener {
        /**
         * Of these callbacks the stub room only ever calls onEndpointsUpdateInfo,
         * onEnterRoomComplete and onExitRoomComplete; disconnects, room switches, custom data and
         * the rest never arrive.
         */
        void onEndpointsUpdateInfo(int eventId, String[] identifiers);

        void onEnterRoomComplete(int result, String error);

        void onExitRoomComplete();

        void onSwitchRoomComplete(int result, String error);

        void onRoomDisconnect(int reason, String error);

        void onRoomEvent(int eventId, int param1, Object param2);

        void onPrivilegeDiffNotify(int privilege);

        void onSemiAutoRecvCameraVideo(String[] identifiers);

        void onSemiAutoRecvScreenVideo(String[] identifiers);

        void onSemiAutoRecvMediaFileVideo(String[] identifiers);

        void onCameraSettingNotify(int status, int resolution, int frameRate);

        void onDisableAudioIssue();

        void onHwStateChangeNotify(boolean speakerOn, boolean cameraOn, boolean cameraInUse, String type);

        void onRecvCustomData(AVCustomData data, String userData);
    }

    /** Answer of requestViewList. */
    public interface RequestViewListCompleteCallback {
        void OnComplete(String[] identifiers, AVView[] views, int count, int result, String msg);
    }

    /** Custom data sent through the room; the stand-in carries none. */
    public static class AVCustomData {
    }
}

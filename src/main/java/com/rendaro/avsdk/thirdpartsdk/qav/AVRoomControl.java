/*
 * Manages entry into and exit from one engine room and keeps mMemberList, a local list of at most
 * two members, in step with the engine's endpoint events. Events arrive in eventListener, which
 * filters them and runs onMemberChange. That step drops members whose endpoint has gone, then
 * adds, removes or refreshes entries. Afterwards the listener forwards an Intent carrying eventid
 * and updateList to QavsdkControl. Endpoint data is always looked up through qavsdkControl, which
 * also supplies the AVContext. The entering and closing flags are raised when a request starts and
 * cleared by the matching completion callback.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.avsdk.util.LOG;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 对房间的一些操作
 *
 */
class AVRoomControl {
    private static final String TAG = "AVRoomControl";
    private boolean mIsInEnterRoom = false;
    private boolean mIsInCloseRoom = false;
    private Context mContext;
    private ArrayList<QavMemberInfo> mMemberList = new ArrayList<QavMemberInfo>();
    private final QavsdkControl qavsdkControl;
    /**
     * Audio category handed to EnterParam on the next enterRoom; it starts at 1 and changes only
     * through setAudioCat.
     */
    private int audioCat = 1;

    AVRoomControl(Context ctx,QavsdkControl qavsdkControl) {
        this.mContext = ctx;
        this.qavsdkControl = qavsdkControl;
    }
    void setAudioCat(int cat) {
        audioCat = cat;
    }
    /**
     * Each id that is already listed gets refreshed. An unlisted id is added only while the list
     * holds fewer than two entries and the engine has an endpoint for it. For example, with self
     * already listed, the remote user is added (size 1 < 2), but a third id is then ignored. Both
     * id and name are taken from the endpoint openId, so later lookups match on openId.
     */
    private void onMemberEnterRoom(String[] ids) {
        LOG.d(TAG, "onMemberEnterRoom() " + Arrays.toString(ids));
        for (String id : ids) {
            if (isMemberInRoom(id)) {  //已经在房间内
                updateMemberInfo(id);
            } else {         //不在房间内
                if (mMemberList.size() < 2) {  //最多只能加入两个人
                    AVEndpoint avEndpoint = qavsdkControl.getAVEndpoint(id);
                    if (avEndpoint != null) {
                        QavMemberInfo memberInfo = new QavMemberInfo();
                        AVEndpoint.Info endPointInfo = avEndpoint.getInfo();
                        memberInfo.setId(endPointInfo.openId);
                        memberInfo.setName(endPointInfo.openId);
                        memberInfo.setHasVideo(avEndpoint.hasCameraVideo());
                        memberInfo.setHasAudio(avEndpoint.hasAudio());
                        mMemberList.add(memberInfo);
                        if (!qavsdkControl.isSelfId(id)) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Skips empty ids and never removes the local user's own entry.
     */
    private void onMemberExitRoom(String[] ids) {
        LOG.d(TAG, "onMemberExitRoom() " + Arrays.toString(ids));
        for (String id : ids) {
            if (!TextUtils.isEmpty(id) && !id.equals(qavsdkControl.getSelfIdentifier()))
                removeMember(id);
        }
    }

    /**
     * Member change types compared directly against the engine's raw eventid. getHJeventId maps
     * engine ids 1 to 6 onto the first six; 7 and 8 have no mapping there.
     */
    public static final int TYPE_MEMBER_CHANGE_IN = 1;
    public static final int TYPE_MEMBER_CHANGE_OUT = 2;
    public static final int TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = 3;
    public static final int TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = 4;
    public static final int TYPE_MEMBER_CHANGE_HAS_AUDIO = 5;
    public static final int TYPE_MEMBER_CHANGE_NO_AUDIO = 6;
    public static final int TYPE_MEMBER_CHANGE_HAS_SCREEN_VIDEO = 7;
    public static final int TYPE_MEMBER_CHANGE_NO_SCREEN_VIDEO = 8;

    /**
     * 成员信息变化处理
     */
    private void onMemberChange(int type, String[] idlist) {

        // idlist must be non-null here because its length is read; the listener checks for null
        // before calling.
        LOG.d(TAG, "onMemberChange eventid " + type + " updateList.length " + idlist.length + " updateList " + Arrays.toString(idlist));
        removeUnexitMember(idlist);  //列表中移除掉丢失的user
        switch (type) {
            case TYPE_MEMBER_CHANGE_IN :   //进入房间
                onMemberEnterRoom(idlist);
                break;
            case TYPE_MEMBER_CHANGE_OUT :   //退出房间
                onMemberExitRoom(idlist);
                break;
            default:
                onMemberEnterRoom(idlist);
                onMemberUpdate(idlist);
                break;
        }
        getMemberList();
    }

    private void onMemberUpdate(String[] idlist) {
        for (String id : idlist) {
            updateMemberInfo(id);
        }
    }

    /**
     * Only refreshes an entry that already exists; unknown ids, and ids whose endpoint is gone,
     * are left unchanged.
     */
    private void updateMemberInfo(String id) {  //更新endpoint
        QavMemberInfo info = getMemberInfo(id);
        if (info != null) {
            AVEndpoint avEndpoint = qavsdkControl.getAVEndpoint(id);
            if (avEndpoint != null) {
                AVEndpoint.Info endPointInfo = avEndpoint.getInfo();
                info.setId(endPointInfo.openId);
                info.setName(endPointInfo.openId);
                info.setHasVideo(avEndpoint.hasCameraVideo());
                info.setHasAudio(avEndpoint.hasAudio());
            }
        }
    }

    private void removeMember(String id) {
        if (qavsdkControl.isRemoteId(id)) {//远端id
        }
        // Iterating over a copy lets matches be removed from mMemberList without disturbing the
        // iterator; every entry with the id is removed, duplicates included.
        ArrayList<QavMemberInfo> cachelist = new ArrayList<QavMemberInfo>();
        cachelist.addAll(mMemberList);
        Iterator<QavMemberInfo> iterator = cachelist.iterator();
        while (iterator.hasNext()) {
            QavMemberInfo info = iterator.next();
            if (id.equals(info.getId())) {
                mMemberList.remove(info);
            }
        }
    }

    private boolean isMemberInRoom(String id) {
        // A null or empty id returns false without scanning the list.
        if (!TextUtils.isEmpty(id)) {
            Iterator<QavMemberInfo> iterator = mMemberList.iterator();
            while (iterator.hasNext()) {
                QavMemberInfo info = iterator.next();
                if (id.equals(info.getId())) return true;
            }
        }
        return false;
    }

    private QavMemberInfo getMemberInfo(String id) {
        // Returns the first entry whose id matches, or null for an empty id or no match.
        if (!TextUtils.isEmpty(id)) {
            Iterator<QavMemberInfo> iterator = mMemberList.iterator();
            while (iterator.hasNext()) {
                QavMemberInfo info = iterator.next();
                if (id.equals(info.getId())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 保证本地成员列表与Avsdk库里面维护的成员同步
     */
    private void removeUnexitMember(String[] idlist) {
        ArrayList<QavMemberInfo> cachelist = new ArrayList<QavMemberInfo>(mMemberList);
        for (String id : idlist) {
            AVEndpoint avEndpoint = qavsdkControl.getAVEndpoint(id);
            if (avEndpoint == null) {  //未找到,则说明可能断开连接
                Iterator<QavMemberInfo> iterator = cachelist.iterator();
                while (iterator.hasNext()) {
                    QavMemberInfo qmi = iterator.next();
                    if (qmi.getId().equals(id)) {
                        mMemberList.remove(qmi);
                        break;  //发现了id丢失，直接移除，并跳出本次循环
                    }
                }
            }
        }
    }

    /**
     * 进入音视频通话房间
     */
    void enterRoom(int roomID) {
        LOG.d(TAG, "enterRoom roomId = " + roomID);
        // Raised before the asynchronous request and cleared in onEnterRoomComplete; isInEnterRoom
        // exposes it while entry is pending.
        mIsInEnterRoom = true;
        AVContext avcontext = qavsdkControl.getAVContext();
        // The room is created on entry if it does not exist, mic and speaker start enabled, and
        // the audio category comes from setAudioCat.
        AVRoomMulti.EnterParam param = new AVRoomMulti.EnterParam.Builder(roomID)
                .auth(-1L, null)
                .autoCreateRoom(true)
                .audioCategory(audioCat)
                .isEnableMic(true)
                .isEnableSpeaker(true)
                .build();
        // The outcome arrives later in eventListener.onEnterRoomComplete, not as a return value.
        avcontext.enterRoom(eventListener, param);
    }

    /**
     * 离开房间
     */
    int exitRoom() {
        // Returns 0 without calling the engine while a close is pending, 1 when there is no
        // context, and otherwise the engine's exitRoom result. The pending flag is raised whatever
        // that result is, and is cleared only by onExitRoomComplete or setCloseRoomStatus.
        LOG.d(TAG, "exitRoom");
        int ret = 1;
        if (mIsInCloseRoom)
            return 0;
        else {
            AVContext avcontext = qavsdkControl.getAVContext();
            if (avcontext != null) {
                ret = avcontext.exitRoom();
                mIsInCloseRoom = true;
            }
        }
        return ret;
    }

    ArrayList<QavMemberInfo> getMemberList() {
        LOG.d(TAG, "getMemberList");
        // Logs each entry, then returns the live list itself rather than a copy, so changes made
        // by callers alter the tracked members.
        Iterator<QavMemberInfo> iterator = mMemberList.iterator();
        QavMemberInfo memberInfo;
        while (iterator.hasNext()) {
            memberInfo = iterator.next();
            LOG.d(TAG, memberInfo.toString());
        }
        return mMemberList;
    }

    void clearMember() {
        mMemberList.clear();
    }

    /**
     * 是否处于进入房间状态
     */
    boolean isInEnterRoom() {
        return mIsInEnterRoom;
    }

    boolean isInCloseRoom() {
        return mIsInCloseRoom;
    }

    void setCreateRoomStatus(boolean status) {
        // Writes the same flag that enterRoom raises and onEnterRoomComplete clears.
        mIsInEnterRoom = status;
    }

    void setCloseRoomStatus(boolean status) {
        mIsInCloseRoom = status;
    }

    void setNetType(int netType) {
        LOG.d(TAG, "setNetType");
        // Dereferences the context without a check; before entry the room can be null, in which
        // case the net type is not applied.
        AVRoomMulti room = qavsdkControl.getAVContext().getRoom();
        if (room != null)
            room.setNetType(netType);
    }

    /**
     * 离开房间与进入房间消息监听
     */
    private AVRoomMulti.EventListener eventListener = new AVRoomMulti.EventListener() {
        /**
         * 成员变化了
         * @param eventid ，成员变化的事件
         * @param idlist ，变化的成员id列表
         */
        @Override
        public void onEndpointsUpdateInfo(int eventid, String[] idlist) {

            LOG.d(TAG, "mRoomDelegate.onEndpointsUpdateInfo eventid " + eventid
                    + " updateList " + (idlist == null ? " NULL" : Arrays.toString(idlist)));
            // A null list is dropped without notifying the owner.
            if (idlist != null) {
                // These values detect a remote user who vanished without an OUT event: the engine
                // counts one member and has no endpoint for the remote id, yet the local list
                // still holds it.
                String remoteid = qavsdkControl.getRemoteIdentifier();
                int count = qavsdkControl.getMemberCount();  //总的成员个数
                AVEndpoint remoteAVEndpoint = qavsdkControl.getAVEndpoint(remoteid);  //获取远端终端
                boolean hasRemoteAVE = (remoteAVEndpoint != null);
                boolean hasRemoteInList = isMemberInRoom(remoteid);
                //远端终端已不存在但仍在本地列表中，按退出房间处理
                if (count == 1 && !hasRemoteAVE && hasRemoteInList) { //只有一人在房间
                    // The incoming list is replaced, so the ids it carried are not processed in
                    // this call. It is handled here as OUT for the remote id.
                    idlist = new String[]{remoteid};
                    onMemberChange(TYPE_MEMBER_CHANGE_OUT, idlist);
                    Intent it = new Intent();
                    it.putExtra("eventid", TYPE_MEMBER_CHANGE_OUT);
                    it.putExtra("updateList", idlist);
                    qavsdkControl.onMemberChanged(it);
                    eventid = TYPE_MEMBER_CHANGE_OUT;
                    return;
                }
                // With fewer than two members only IN and OUT events pass; for example, count 1
                // with eventid 3 is dropped and the owner hears nothing.
                if (count < 2) {
                    if ((eventid != TYPE_MEMBER_CHANGE_OUT) &&
                            (eventid != TYPE_MEMBER_CHANGE_IN)) {
                        LOG.e(TAG, "onEndpointsUpdateInfo 未收到某人进入事件之前，不处理他的其他事件.");
                        return;
                    }
                }
                // The local list is updated before the Intent goes out, and the Intent carries the
                // engine's eventid and list unchanged.
                onMemberChange(eventid, idlist);
                Intent it = new Intent();
                it.putExtra("eventid", eventid);
                it.putExtra("updateList", idlist);
                qavsdkControl.onMemberChanged(it);
            }
        }

        /**
         *  进房间回调
         * @param result，进入房间结果
         * @param error，如果进入失败，error代表了错误信息。
         */
        @Override
        public void onEnterRoomComplete(int result, String error) {
            LOG.d(TAG, "mRoomDelegate.onEnterRoomComplete result = " + result);
            // The entering flag is cleared and the local user added to the list whatever the
            // result, before the result is passed on.
            mIsInEnterRoom = false;
            onMemberEnterRoom(new String[]{qavsdkControl.getSelfIdentifier()});
            qavsdkControl.onEnterRoomCompleted(result);

        }

        /**
         * 退出房间回调
         *
         */
        @Override
        public void onExitRoomComplete() {
            LOG.d(TAG, "mRoomDelegate.onExitRoomComplete result ");
            // Clears the close flag and the member list before reporting, and reports code 0 in
            // every case.
            mIsInCloseRoom = false;
            mMemberList.clear();
            qavsdkControl.onExitRoomCompleted(0);


        }
        /**
         * 请求切换房间的回调
         */
        @Override
        public void onSwitchRoomComplete(int result, String error) {

        }

        /**
         * 房间异常中断回调
         */
        @Override
        public void onRoomDisconnect(
                int reason, String error) {
        }

        // 以下回调无需处理，传空方法
        @Override
        public void onRoomEvent(int iEventID,
                                int iParam1, Object iParam2) {
        }

        @Override
        public void onPrivilegeDiffNotify(int event) {
        }

        @Override
        public void onSemiAutoRecvCameraVideo(String[] identifierList) {

        }

        @Override
        public void onSemiAutoRecvScreenVideo(String[] identifierList) {

        }

        @Override
        public void onSemiAutoRecvMediaFileVideo(String[] identifierList) {

        }

        @Override
        public void onCameraSettingNotify(int status, int resolution, int framerate) {

        }

        @Override
        public void onDisableAudioIssue() {
        }

        @Override
        public void onHwStateChangeNotify(boolean speakerOnOff,
                                          boolean cameraOnOff, boolean cameraIsUsing, String type) {
        }

        @Override
        public void onRecvCustomData(AVRoomMulti.AVCustomData data, String userData) {
        }
    };

    /**
     * 将原sdk的EventID（1-6），转为对应的hj_eventId，其他值返回0
     */
    static int getHJeventId(int eventId) {
        // Values 1 to 6 map onto constants with the same values, so the output equals the input in
        // that range; for example, 4 gives TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO and 7 gives 0.
        int hjEventId = 0;
        switch (eventId) {
            case 1:
                hjEventId = TYPE_MEMBER_CHANGE_IN;
                break;
            case 2:
                hjEventId = TYPE_MEMBER_CHANGE_OUT;
                break;
            case 3:
                hjEventId = TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO;
                break;
            case 4:
                hjEventId = TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO;
                break;
            case 5:
                hjEventId = TYPE_MEMBER_CHANGE_HAS_AUDIO;
                break;
            case 6:
                hjEventId = TYPE_MEMBER_CHANGE_NO_AUDIO;
                break;
        }
        return hjEventId;
    }
}

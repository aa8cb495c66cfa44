package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/** Stand-in for the Umeng feedback SDK's SyncListener (not served): the result of a conversation sync. */
public interface SyncListener {

    void onSendUserReply(List<Reply> replies);

    void onReceiveDevReply(List<Reply> replies);
}

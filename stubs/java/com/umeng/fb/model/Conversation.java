package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Umeng feedback SDK's Conversation (not served): an in-memory reply list. A user
 * reply is "sending" until the next sync marks it "sent"; no developer replies arrive, as there is
 * no feedback server.
 */
public class Conversation {

    private final List<Reply> replies = new CopyOnWriteArrayList<>();

    public void addUserReply(String content) {
        replies.add(new Reply("user_reply", content, "sending", System.currentTimeMillis()));
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    /** Reports the replies sent and the developer replies received, on the main thread. */
    public void sync(final SyncListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Reply> sent = new ArrayList<>();
                for (Reply reply : replies) {
                    if ("sending".equals(reply.status)) {
                        reply.status = "sent";
                        sent.add(reply);
                    }
                }
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }
}

package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not served): one in-memory conversation and
 * the user's contact info for this process (its phone kept in the "umeng_feedback_user_info"
 * preferences once updated); no feedback server is reached.
 */
public class FeedbackAgent {

    private static final Conversation DEFAULT_CONVERSATION = new Conversation();
    private static UserInfo userInfo;
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return DEFAULT_CONVERSATION;
    }

    public UserInfo getUserInfo() {
        synchronized (FeedbackAgent.class) {
            return userInfo;
        }
    }

    public void setUserInfo(UserInfo info) {
        synchronized (FeedbackAgent.class) {
            userInfo = info;
        }
    }

    /** Stores the user info set last; true when there was one to store. */
    public boolean updateUserInfo() {
        synchronized (FeedbackAgent.class) {
            if (userInfo != null && userInfo.getContact() != null) {
                SharedPreferences stored = context.getSharedPreferences("umeng_feedback_user_info", Context.MODE_PRIVATE);
                stored.edit().putString("phone", userInfo.getContact().get("phone")).commit();
            }
            return userInfo != null;
        }
    }
}

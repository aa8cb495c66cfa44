/*
 * Shows a chat-style feedback thread backed by the Umeng feedback SDK's default conversation, and
 * lets the user post new messages to it. onCreate binds the views, takes the default Conversation
 * and attaches ReplyAdapter, which reads the conversation's reply list directly on every call,
 * then syncs once. Sending runs SendReplyTask, which first writes the stored phone number into the
 * feedback user info off the main thread and, on success, adds the text as a user reply and syncs
 * again. Sync callbacks and sends refresh the list through the shared Handler, which only calls
 * notifyDataSetChanged on the main thread; swipe-to-refresh also triggers a sync.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class CustomActivity extends BaseActivity
{
    /**
     * Kept for inflating row layouts inside ReplyAdapter.
     */
    private Context context;

    /**
     * Two row layouts, one per value getItemViewType can return; ListView requires every returned
     * type to be below this count.
     */
    private final int viewTypeCount = 2;

    /**
     * The two type indices must stay distinct and both below viewTypeCount.
     */
    private final int userReplyType = 0;

    private final int devReplyType = 1;

    private ListView replyListView;

    private Button sendButton;

    private EditText contentEditText;

    /**
     * Assigned in onCreate after setupViews; the adapter and the sync calls read it, so it must be
     * set before either runs.
     */
    private Conversation conversation;

    private ReplyAdapter replyAdapter;

    /**
     * Replaced with a fresh agent on every send in SendReplyTask.
     */
    private FeedbackAgent feedbackAgent;

    /**
     * Created in setupViews on the main thread, so messages sent from SDK callbacks or the send
     * task run notifyDataSetChanged there.
     */
    private Handler handler;

    private TextView titleView;

    private SwipeRefreshLayout refreshLayout;

    private final String logTag = CustomActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_custom);
        super.onCreate(savedInstanceState);
        context = this;
        setupViews();
        // 开始使用反馈默认对话框
        conversation = new FeedbackAgent(this).getDefaultConversation();

        // Created only after conversation is set, because getCount reads the conversation's reply
        // list.
        replyAdapter = new ReplyAdapter();
        replyListView.setAdapter(replyAdapter);

        // 先触发
        syncReplies();
    }

    @Override
    protected void initViews()
    {

    }

    private void setupViews()
    {
        // An anonymous Handler bound to the looper of the thread running onCreate; any message,
        // whatever its content, triggers a list refresh.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                replyAdapter.notifyDataSetChanged();
            }

        };
        replyListView = (ListView) findViewById(R.id.fb_reply_list);
        sendButton = (Button) findViewById(R.id.fb_send_btn);
        contentEditText = (EditText) findViewById(R.id.fb_send_content);
        titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        // 声明SwipeRefreshLayout对象
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        titleView.setText("意见反馈");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The text is captured before the task runs because onSendResult clears the field
                // before the reply is added.
                String message = contentEditText.getText().toString();

                // 发送消息
                new SendReplyTask(message).execute();
            }
        });
        // 刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Each pull re-syncs; onReceiveDevReply turns the spinner off again.
                syncReplies();
            }
        });
    }


    /***
     * 发送消息
     */
    class SendReplyTask extends AsyncTask
    {
        /**
         * An empty message still updates the user info but adds no reply.
         */
        String message = "";

        SendReplyTask(String mes)
        {
            message = mes;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The Boolean result comes back as Object and onPostExecute casts it back.
            return sendInBackground(params);
        }

        /***
         * 发送之前获取手机号
         * 
         * @param params
         * @return
         */
        protected Boolean sendInBackground(Object[] params)
        {
            Boolean sendFlag = false;
            // 实例化对象
            feedbackAgent = new FeedbackAgent(MyApplication.getInstance());
            // 设置自定义用户信息
            UserInfo info = feedbackAgent.getUserInfo();

            // 获取采集的UserInfo
            if (info == null)
            {
                info = new UserInfo();
            }
            // An existing contact map is reused so its other entries survive; only the phone key
            // is overwritten.
            Map<String, String> contact = info.getContact();
            if (contact == null)
            {
                contact = new HashMap<String, String>();
            }
            // 获取手机号
            String phone = PreferenceHelper.getPreferences().getString("key_user_mobile",
                    "");
            // An empty string is stored when no mobile number is saved in preferences.
            contact.put("phone", phone);

            info.setContact(contact);
            // Age group and gender are fixed values on every send.
            info.setAgeGroup(1);
            info.setGender("male");

            feedbackAgent.setUserInfo(info); // 将info设置进入umeng
            // Compares the phone kept in the umeng_feedback_user_info preferences with the one
            // just set, ignoring case; with nothing stored the text "phone Default" is compared
            // instead. A match counts as success without calling updateUserInfo; a mismatch lets
            // updateUserInfo decide. E.g. stored "123" against contact "123" gives true with no
            // update call.
            boolean updateResult = MyApplication.getInstance()
                    .getSharedPreferences("umeng_feedback_user_info", Context.MODE_PRIVATE)
                    .getString("phone", "phone Default")
                    .equalsIgnoreCase(contact.get("phone"));
            if (updateResult)
            {
                sendFlag = true;
            } else
            {
                sendFlag = feedbackAgent.updateUserInfo();
            }
            return sendFlag;
        }

        /***
         * 根据消息是否发送成功,做相应处理
         * 
         * @param success
         */
        protected void onSendResult(Boolean success)
        {
            super.onPostExecute(success);
            // Runs on the main thread; the reply is added only after the user info step succeeded.
            if (success.equals(true))
            {
                // The field is cleared even when the captured text was empty.
                contentEditText.getEditableText().clear();
                if (!TextUtils.isEmpty(message))
                {
                    // 真正的发送
                    conversation.addUserReply(message);
                    // Refreshes the list at once so the new reply appears before the sync answers.
                    handler.sendMessage(new Message());
                    syncReplies();
                }
            } else
            {
                // On failure the typed text is kept in the field for another try.
                ToastUtil.showToast("发送失败");
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onSendResult((Boolean) result);
        }
    };

    /**
     * Starts an SDK sync of the default conversation; only the developer-reply callback acts,
     * stopping the refresh spinner and refreshing the list through handler.
     */
    private void syncReplies()
    {
        SyncListener listener = new SyncListener()
        {
            @Override
            public void onSendUserReply(List<Reply> replyList)
            {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList)
            {
                refreshLayout.setRefreshing(false); // 取消刷新
                handler.sendMessage(new Message());// 触发notifyDataSetChanged
                if (replyList != null && replyList.size() < 1)
                {
                }
            }
        };
        // 只能同步,不能真正的发消息. 真正发消息用:addUserReply()
        conversation.sync(listener);
        // Refreshes immediately as well, independent of when the sync callback arrives.
        replyAdapter.notifyDataSetChanged();
    }

    class ReplyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Reads the live reply list each time, so the count follows whatever addUserReply or a
            // sync put there.
            return conversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position)
        {
            return conversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position)
        {
            // dev_reply maps to devReplyType; any other type, including null, is treated as a user
            // reply.
            String replyType = ((Reply) conversation.getReplyList().get(position)).type;
            if ("dev_reply".equals(replyType))
            {
                return devReplyType;
            } else
            {
                return userReplyType;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Reply reply = (Reply) conversation.getReplyList().get(position);
            ReplyViewHolder holder = null;
            // A new row inflates the layout for the reply type; recycled rows come from the pool
            // of the same view type, so their layout already matches.
            if (convertView == null)
            {
                if ("dev_reply".equals(reply.type))
                {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.custom_fb_dev_reply, null);
                } else
                {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.custom_fb_user_reply, null);
                }
                holder = new ReplyViewHolder();
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.fb_reply_content);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.fb_reply_progressBar);
                holder.failedIcon = (ImageView) convertView
                        .findViewById(R.id.fb_reply_state_failed);
                holder.dateView = (TextView) convertView.findViewById(R.id.fb_reply_date);
                convertView.setTag(holder);
            } else
            {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            holder.contentView.setText(reply.content);
            // Status indicators apply to user replies only: not_sent shows the failed icon,
            // sending shows the progress bar, and each is hidden for any other status.
            if (!"dev_reply".equals(reply.type))
            {
                if ("not_sent".equals(reply.status))
                {
                    holder.failedIcon.setVisibility(View.VISIBLE);
                } else
                {
                    holder.failedIcon.setVisibility(View.GONE);
                }

                if ("sending".equals(reply.status))
                {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else
                {
                    holder.progressBar.setVisibility(View.GONE);
                }

            }
            // The date is shown only when the next reply's created_at is more than 100000 later,
            // which java.sql.Date reads as milliseconds (100 seconds). E.g. 1,000,000 followed by
            // 1,150,000 shows the date; the last reply has no successor and never gets one here.
            if (position + 1 < conversation.getReplyList().size())
            {
                Reply nextReply = (Reply) conversation.getReplyList().get(position + 1);
                if (nextReply.created_at - reply.created_at > 100000)
                {
                    Date temp_date = new Date(reply.created_at);
                    SimpleDateFormat time_format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    holder.dateView.setText(time_format.format(temp_date));
                    holder.dateView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        class ReplyViewHolder
        {
            TextView contentView;

            ProgressBar progressBar;

            ImageView failedIcon;

            TextView dateView;
        }

    }

}

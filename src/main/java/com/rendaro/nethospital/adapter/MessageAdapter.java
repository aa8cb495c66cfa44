/*
 * Displays message groups, each row holding a title and a variable number of message entries
 * stacked in a LinearLayout. getView inflates and tags a MessageViewHolder once per row. bind then
 * grows or trims the container's MessageItemView children to the group's message count, so
 * recycled rows reuse existing item views instead of rebuilding them. Each item view shows the
 * message text, an optional image and a detail hint. Taps are forwarded to the
 * OnMessageClickListener set through setListener.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Messages;
import com.rendaro.nethospital.data.MyMessage;
import com.rendaro.nethospital.helper.IntentRouter;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private final List<Messages> messages;
    /**
     * Read at click time, not at bind time, so a listener set after rows are drawn still receives
     * taps; while it is null, taps do nothing.
     */
    private OnMessageClickListener listener;

    public MessageAdapter(Context context, List<Messages> datas) {
        this.context = context;
        messages = datas;
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_activity_my_message_list, null);
            // The holder keeps the context so bind can create new item views when a group needs
            // more than the row already holds.
            holder.init(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        holder.bind(messages.get(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MessageViewHolder {
        Context context;
        TextView titleView;
        LinearLayout messagesContainer;

        void init(Context context, View convertView) {
            this.context = context;
            titleView = (TextView) convertView.findViewById(R.id.tv_my_message_title);
            messagesContainer = (LinearLayout) convertView.findViewById(R.id.layout_mymessage_messages);
        }

        /**
         * Reconciles child views with the group: if the container holds 3 item views and the group
         * has 1 message, removeViews(1, 2) drops the surplus; if it holds 1 and needs 3, views are
         * added at indexes 1 and 2. Afterwards child k of the container lines up with entry k of
         * getFullList.
         */
        void bind(Messages holder) {
            titleView.setText(holder.getTitle());

            int extraCount = messagesContainer.getChildCount();
            int requiredCount = holder.getMessageCount();
            if (extraCount > requiredCount) {
                messagesContainer.removeViews(requiredCount, extraCount - requiredCount);
            } else {
                for (int j = extraCount; j < requiredCount; j++) {
                    MessageItemView itemView = new MessageItemView(context);
                    messagesContainer.addView(itemView, j);
                }
            }

            for (int k = 0; k < requiredCount; k++) {
                MessageItemView view = (MessageItemView) messagesContainer.getChildAt(k);
                // Relies on the full list holding MyMessage objects and at least getMessageCount
                // entries.
                final MyMessage message = (MyMessage) holder.getFullList().get(k);
                view.bindMessage(message);
                // Only the last entry hides its divider: with 3 messages, entries 0 and 1 show it
                // and entry 2 hides it.
                view.setDividerVisible(k < (requiredCount - 1));
                view.setClickable(true);
                // A new listener replaces the previous one on the reused view, so a tap reports
                // the message bound most recently.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMessageClick(message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Row for one message that inflates layout_mymessage_item into itself and looks up its child
     * views once, in the constructor.
     */
    public class MessageItemView extends LinearLayout {

        private TextView contentView;
        private ImageView imageView;
        private View detailView;
        private View dividerView;

        public MessageItemView(Context context) {
            this(context, null);
        }

        public MessageItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.layout_mymessage_item, this, true);
            bindViews(this);
        }

        private void bindViews(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_item_mymessage_content);
            imageView = (ImageView) view.findViewById(R.id.iv_item_mymessage_image);
            detailView = view.findViewById(R.id.layout_item_mymessage_show_detail);
            dividerView = view.findViewById(R.id.iv_item_mymessage_divider_bottom);
        }

        public void bindMessage(MyMessage message) {
            contentView.setText(message.getContent());

            // A reused item view with no image is hidden explicitly so an earlier message's
            // picture does not stay visible.
            if (TextUtils.isEmpty(message.getImage())) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                new BaseRequest().loadImage(MyApplication.getInstance(), message.getImage(), imageView, 0, 0);
            }

            // The detail hint is hidden for the "articleDetail" jump type and otherwise shown only
            // when IntentRouter reports it can handle the message.
            if ("articleDetail".equals(message.getJumpType())) {
                detailView.setVisibility(View.GONE);
            } else if (IntentRouter.canHandle(message)) {
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }
        }

        public void setDividerVisible(boolean visible) {
            if (visible) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(MyMessage message);
    }
}

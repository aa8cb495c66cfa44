/*
 * Keeps a chat history of Reversion messages sorted by request time and binds each one to a left
 * or right ChatMessageView chosen by message type. Messages arrive through addReversion,
 * addReversions (which skips ones already held) and updateReversions (which replaces them). Each
 * of these calls the overridden notifyDataSetChanged, which sorts before the list redraws. Taps
 * inside a row go to an OnReversionActionListener with the message, and a selected position marks
 * the playing voice message. syncReversions copies fields onto matching held messages in place,
 * without sorting or notifying.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.helper.DownloadHelper;
import com.rendaro.nethospital.view.ChatMessageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReversionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: incoming lists are read element by element and never stored.
     * Duplicates are detected with Reversion.equals.
     */
    private List<Reversion> reversions = new ArrayList<>();
    private OnReversionActionListener listener;

    /**
     * Index of the playing voice message in the sorted list, or -1 when none; getView compares it
     * with each row's position.
     */
    private int selectedPosition = -1;
    private String recommendDoctorTip = "";// 推荐医生的文字提示
    private String recommendDrugTip = "";

    /**
     * Callbacks for taps inside a message row; every call site checks for a null listener first.
     */
    public interface OnReversionActionListener {
        void onHeadImageClick(Reversion reversion);

        void onVoiceClick(Reversion reversion, int position);

        void onReSendClick(Reversion reversion);

        void onRecordImageClick(Reversion reversion);

        void onTextMsgLongClick(Reversion reversion);
    }

    public ReversionAdapter(Context context, OnReversionActionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows themselves are never selectable or clickable in the list; all interaction goes
        // through the child-view listeners set in getView.
        return false;
    }

    public void addReversions(List<Reversion> reversions) {
        if (reversions == null || reversions.isEmpty()) return;

        for (Reversion reversion : reversions) {
            // A linear scan per incoming item, so adding m items to n held ones costs about n*m
            // equals calls.
            if (findReversionIndex(reversion, this.reversions) == -1)
                this.reversions.add(reversion);
        }
        this.notifyDataSetChanged();
    }

    public void updateReversions(List<Reversion> reversions) {
        if (reversions == null || reversions.isEmpty()) return;

        for (Reversion reversion : reversions) {
            // A message already held (by equals) is replaced at its index, and a new one is
            // appended. Either way, the re-sort in notifyDataSetChanged places it by its current
            // request time.
            int index = findReversionIndex(reversion, this.reversions);
            if (index == -1)
                this.reversions.add(reversion);
            else
                this.reversions.set(index, reversion);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Matches each held message against every target by equals and overwrites its ids, content,
     * times, type, files, doctor, icon and audio duration with the target's values. The held
     * message's request content string is saved before the overwrite. If it and the target's are
     * both non-empty and a file exists at the saved path, that file is renamed to the cache path
     * built from the target's content. Neither sorting nor notifyDataSetChanged runs here, so
     * callers refresh the list themselves.
     */
    public void syncReversions(List<Reversion> targetReversions) {
        for (Reversion reversion : this.reversions) {
            for (Reversion targetReversion : targetReversions) {
                if (reversion.equals(targetReversion)) {
                    reversion.setId(targetReversion.getId());
                    reversion.setUuid(targetReversion.getUuid());
                    reversion.setInterrogationId(targetReversion.getInterrogationId());
                    reversion.setConsultId(targetReversion.getConsultId());
                    String newFileName = reversion.getRequestContentString();
                    reversion.setRequestContent(targetReversion.getRequestContent());
                    reversion.setRequestTime(targetReversion.getRequestTime());
                    reversion.setType(targetReversion.getType());
                    reversion.setCheckReport(targetReversion.getCheckReport());
                    reversion.setImgfile(targetReversion.getImgfile());
                    reversion.setFilePath(targetReversion.getFilePath());
                    reversion.setFilePath(targetReversion.getFilePath());
                    reversion.setRequestTimeFormat(targetReversion.getRequestTimeFormat());
                    reversion.setDoctorId(targetReversion.getDoctorId());
                    reversion.setUserIcon(targetReversion.getUserIcon());
                    reversion.setAudioDuration(targetReversion.getAudioDuration());
                    String oldFileName = targetReversion.getRequestContentString();
                    if (!TextUtils.isEmpty(oldFileName) && !TextUtils.isEmpty(newFileName)) {
                        File oldFile = new File(newFileName);
                        if (oldFile.exists()) {
                            oldFile.renameTo(new File(DownloadHelper.getCachePath(oldFileName)));
                        }
                    }
                }
            }
        }
    }

    private void sortByRequestTime(List<Reversion> reversions) {
        if (reversions == null || reversions.isEmpty()) return;
        // Sorts ascending by the request time's compareTo. Collections.sort is stable, so messages
        // with equal times keep their insertion order.
        Collections.sort(reversions, new Comparator<Reversion>() {
            @Override
            public int compare(Reversion lhs, Reversion rhs) {
                return lhs.getRequestTime().compareTo(rhs.getRequestTime());
            }
        });
    }

    private int findReversionIndex(Reversion reversion, List<Reversion> reversions) {
        if (reversion == null || reversions == null || reversions.isEmpty())
            return -1;
        for (int i = 0; i < reversions.size(); i++) {
            if (reversion.equals(reversions.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here, before the base notify, means every path that refreshes the list sees it
        // in time order, including setItemDownloading.
        sortByRequestTime(this.reversions);
        super.notifyDataSetChanged();
    }

    public void addReversion(Reversion reversion) {
        this.reversions.add(reversion);
        this.notifyDataSetChanged();
    }

    /**
     * The position must refer to the current sorted order; the call re-sorts and redraws
     * afterwards.
     */
    public void setItemDownloading(int position, boolean isdownloading) {
        Reversion reversion = reversions.get(position);
        reversion.setDownloading(isdownloading);
        notifyDataSetChanged();
    }

    /**
     * Only stores the index. Row playing flags change on the next getView, so the caller must
     * trigger a redraw.
     */
    public void setPlayingPosition(int position) {
        this.selectedPosition = position;
    }

    public void clearPlayingPosition() {
        this.selectedPosition = -1;
    }

    @Override
    public boolean isEmpty() {
        // Reporting non-empty keeps the AdapterView from switching to its empty view, even when no
        // messages are held.
        return false;
    }

    @Override
    public int getCount() {
        return reversions.size();
    }

    @Override
    public Object getItem(int position) {
        return reversions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder chatViewHolder;
        // Fetched before the holder so the click closures below can capture it as a final
        // variable.
        final Reversion reversion = reversions.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_netconsult, null);
            chatViewHolder = new ChatViewHolder();
            chatViewHolder.initViews(convertView);
            convertView.setTag(chatViewHolder);
        } else {
            chatViewHolder = (ChatViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled or re-sorted row shows as playing only when its
        // position equals selectedPosition.
        reversion.setPlaying(selectedPosition == position);

        View.OnClickListener onHeadIconClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Head taps reach the listener only for type "1" messages.
                if ("1".equals(reversion.getType())) {
                    if (listener != null) {
                        listener.onHeadImageClick(reversion);
                    }
                }
            }
        };

        View.OnClickListener onRecordImageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecordImageClick(reversion);
                }
            }
        };

        View.OnClickListener onVoiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceClick(reversion, position);
                }
            }
        };

        View.OnClickListener onReSendClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReSendClick(reversion);
                }
            }
        };

        View.OnLongClickListener onTextMsgLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTextMsgLongClick(reversion);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        };

        // Both sides are hidden first because a recycled row may have shown the other side last
        // time.
        chatViewHolder.rightView.setVisibility(View.GONE);
        chatViewHolder.leftView.setVisibility(View.GONE);
        ChatMessageView messageView;
        // types "1" and "3" are shown on the left, all others on the right
        if ("1".equals(reversion.getType()) || "3".equals(reversion.getType())) {
            messageView = chatViewHolder.leftView;
        } else {
            messageView = chatViewHolder.rightView;
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setOnHeadImageClick(onHeadIconClick);
        messageView.setOnRecordImageClick(onRecordImageClick);
        messageView.setOnVoiceClick(onVoiceClick);
        messageView.setOnReSendClick(onReSendClick);
        messageView.setOnTextMsgLongClick(onTextMsgLongClick);
        messageView.setTipsRecommendDoctor(recommendDoctorTip);
        messageView.setTipsRecommendDrug(recommendDrugTip);
        // Listeners and tips are set before bind, so bind sees the current values.
        messageView.bind(reversion);

        return convertView;
    }

    class ChatViewHolder {
        public ChatMessageView rightView;
        public ChatMessageView leftView;

        public void initViews(View convertView) {
            rightView = (ChatMessageView) convertView.findViewById(R.id.chateview_right);
            leftView = (ChatMessageView) convertView.findViewById(R.id.chateview_left);
        }
    }

    public void setRecommendDoctorTip(String recommendDoctorTip) {
        this.recommendDoctorTip = recommendDoctorTip;
    }

    public void setRecommendDrugTip(String recommendDrugTip) {
        this.recommendDrugTip = recommendDrugTip;
    }
}

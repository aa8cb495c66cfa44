/*
 * Backs a consultation chat list whose messages sit in the adapter's own list, ordered by request
 * time with duplicates judged by Reversion.equals. The replace, append, update and add methods
 * change that list and then call the overridden notifyDataSetChanged, which re-sorts before the
 * ListView redraws, so positions follow request time. getView picks a left or right
 * ChatMessageView by message type and writes the playing flag and the doctor-change divider into
 * the message. It then wires each click back to the OnReversionActionListener and binds the
 * message. mergeReversions instead copies fields into stored entries in place and may move a
 * cached file, leaving the refresh to the caller.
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

/**
 * 问诊消息列表适配器
 */
public class ReversionAdapter2 extends BaseAdapter {

    private OnReversionActionListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the adapter's own entries: incoming lists are read and their elements added here, so
     * later changes to a caller's list do not alter this one.
     */
    private List<Reversion> reversions = new ArrayList<>();

    private int selectedPosition = -1;
    private View.OnClickListener onHeadClickListener = null;

    /**
     * Position of the voice message being played, or -1 for none; it is only read in getView, so
     * callers need a redraw after changing it.
     */
    private int playingPosition = -1;// 正在播放的语音
    /**
     * When "1", the changed-doctor-group tip is set; when empty or "2", divider lines are
     * suppressed.
     */
    private String consultType; // 咨询类型


    private String recommendDoctorTips = "";
    private String recommendDrugTips = "";

    public ReversionAdapter2(Context context, OnReversionActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setOnHeadClickListener(View.OnClickListener onHeadClickListener) {
        this.onHeadClickListener = onHeadClickListener;
    }

    public void setConsultType(String type) {
        this.consultType = type;
        notifyDataSetChanged();
    }

    /**
     * Always reporting non-empty keeps a ListView from swapping in its empty view, even when there
     * are no messages.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * A null list is ignored, but an empty one clears every message; duplicates within the new
     * list keep only their first occurrence.
     */
    public void replaceReversions(List<Reversion> newReversions) {
        if (newReversions != null) {
            reversions.clear();
            for (Reversion reversion : newReversions) {
                if (indexOfReversion(reversion, reversions) == -1) {
                    reversions.add(reversion);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Entries already present are skipped rather than updated; null or empty input changes nothing
     * and triggers no redraw.
     */
    public void appendReversions(List<Reversion> moreReversions) {
        if (moreReversions != null && !moreReversions.isEmpty()) {
            for (Reversion reversion : moreReversions) {
                if (indexOfReversion(reversion, reversions) == -1) {
                    reversions.add(reversion);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * An equal entry replaces the stored one at its index and any other is appended; order is then
     * restored by the sort in notifyDataSetChanged.
     */
    public void updateReversions(List<Reversion> newReversions) {
        if (newReversions != null && !newReversions.isEmpty()) {
            for (Reversion reversion : newReversions) {
                int position = indexOfReversion(reversion, reversions);
                if (position == -1) {
                    reversions.add(reversion);
                } else {
                    reversions.set(position, reversion);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Each stored message equal to an incoming one takes the incoming fields in place, so the
     * stored instance stays in the list; nothing here triggers a redraw.
     */
    public void mergeReversions(List<Reversion> newReversions) {
        for (Reversion older : reversions) {
            for (Reversion newer : newReversions) {
                if (older.equals(newer)) {
                    older.setId(newer.getId());
                    older.setUuid(newer.getUuid());
                    older.setInterrogationId(newer.getInterrogationId());
                    // Captured before setRequestContent overwrites it, because this is the path of
                    // the file that may need moving.
                    String oldFilePath = older.getRequestContentString();
                    older.setRequestContent(newer.getRequestContent());
                    older.setRequestTime(newer.getRequestTime());
                    older.setType(newer.getType());
                    older.setCheckReport(newer.getCheckReport());
                    older.setImgfile(newer.getImgfile());
                    older.setFilePath(newer.getFilePath());
                    older.setFilePath(newer.getFilePath());
                    older.setRequestTimeFormat(newer.getRequestTimeFormat());
                    older.setDoctorId(newer.getDoctorId());
                    older.setUserIcon(newer.getUserIcon());
                    older.setAudioDuration(newer.getAudioDuration());

                    // When the newer entry carries request content and a file exists at the path
                    // the older entry reported before the merge, that file is moved to
                    // DownloadHelper's cache path for the content.
                    String newFilePath = newer.getRequestContentString();
                    if (!TextUtils.isEmpty(newFilePath) && !TextUtils.isEmpty(oldFilePath)) {
                        File oldFile = new File(oldFilePath);
                        if (oldFile.exists()) {
                            File newFile = new File(DownloadHelper.getCachePath(newFilePath));
                            oldFile.renameTo(newFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts ascending by request time, e.g. stored times 3, 1, 2 become 1, 2, 3; Collections.sort
     * is stable, so equal times keep their order.
     */
    private void sortByRequestTime(List<Reversion> list) {
        if (list == null || list.isEmpty())
            return;

        Collections.sort(list, new Comparator<Reversion>() {
            @Override
            public int compare(Reversion lhs, Reversion rhs) {
                return lhs.getRequestTime().compareTo(rhs.getRequestTime());
            }
        });
    }

    /**
     * Linear search using Reversion.equals; returns -1 for a null message, a null list or an empty
     * list.
     */
    private int indexOfReversion(Reversion reversion, List<Reversion> list) {
        if (reversion == null || list == null || list.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            if (reversion.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        sortByRequestTime(reversions);
        super.notifyDataSetChanged();
    }

    /**
     * Appends even when an equal message is already present, unlike the other adding methods.
     */
    public void addReversion(Reversion msg) {
        reversions.add(msg);
        notifyDataSetChanged();
    }

    /**
     * The position counts in the sorted list; one outside it makes List.get throw.
     */
    public void setDownloading2(int position, boolean isDownloading) {
        Reversion msg = reversions.get(position);
        msg.setDownloading(isDownloading);
        notifyDataSetChanged();
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void clearPlayingPosition() {
        playingPosition = -1;
    }

    /**
     * Every row reports disabled so the ListView itself does not handle taps; interaction goes
     * through the listeners set on each ChatMessageView.
     */
    @Override
    public boolean isEnabled(int position) {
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

        ReversionViewHolder holder;
        final Reversion reversion = reversions.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_netconsult, null);
            holder = new ReversionViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReversionViewHolder) convertView.getTag();
        }

        // These flags are written into the message itself on each bind, so they follow the current
        // playing position and neighbours after a re-sort.
        reversion.setPlaying(playingPosition == position);
        reversion.setShowCutoffLine(shouldShowCutoffLine(position));

        // Head taps act only for type "1" messages, and a listener from setOnHeadClickListener
        // takes precedence over the action listener.
        View.OnClickListener onHeadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(reversion.getType())) {
                    if (ReversionAdapter2.this.onHeadClickListener != null) {
                        ReversionAdapter2.this.onHeadClickListener.onClick(v);
                    } else if (listener != null) {
                        listener.onHeadImageClick(reversion);
                    }
                }
            }
        };
        View.OnClickListener onRecordImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecordImageClick(reversion);
                }
            }
        };
        View.OnClickListener onVoiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured when the row was bound, so it refers to the
                    // sorted list as it was then.
                    listener.onVoiceClick(reversion, position);
                }
            }
        };
        View.OnClickListener onReSendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReSendClick(reversion);
                }
            }
        };
        View.OnLongClickListener onTextMsgLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTextMsgLongClick(reversion);
                }
                return true;
            }
        };

        // Both bubbles are hidden first so a recycled row never keeps showing the side used by its
        // previous message.
        holder.rightView.setVisibility(View.GONE);
        holder.leftView.setVisibility(View.GONE);

        ChatMessageView messageView;
        // Types "1" and "3" use the left bubble; every other type, including null, uses the right
        // one.
        if ("1".equals(reversion.getType()) || "3".equals(reversion.getType())) {
            messageView = holder.leftView;
        } else {
            messageView = holder.rightView;
        }

        // 转诊集团咨询显示更换医生集团的提示
        if (TextUtils.equals("1", consultType)) {
            messageView.setTipsChanged("您已更换医生集团");
        }

        messageView.setVisibility(View.VISIBLE);

        messageView.setOnHeadImageClick(onHeadClickListener);
        messageView.setOnRecordImageClick(onRecordImageClickListener);
        messageView.setOnVoiceClick(onVoiceClickListener);
        messageView.setOnReSendClick(onReSendClickListener);
        messageView.setOnTextMsgLongClick(onTextMsgLongClickListener);
        // Tip texts are read at bind time, and their setters trigger no redraw, so new tips appear
        // only on rows drawn afterwards.
        messageView.setTipsRecommendDoctor(recommendDoctorTips);
        messageView.setTipsRecommendDrug(recommendDrugTips);
        messageView.bind(reversion);

        return convertView;
    }

    /**
     * 设置推荐医生的提示消息
     */
    public void setRecommendDoctorTips(String recommendDoctorTips) {
        this.recommendDoctorTips = recommendDoctorTips;
    }

    public void setRecommendDrugTips(String recommendDrugTips) {
        this.recommendDrugTips = recommendDrugTips;
    }

    /**
     * 获取是否显示集团消息分割线
     */
    private boolean shouldShowCutoffLine(int position) {

        // Dividers are off when the consult type is empty or "2", and for type "3" messages.
        // Otherwise a message gets one only if the next message has a different doctor id: with
        // ids A, A, B the first gets none, the second gets one, and the last never does.
        if (TextUtils.isEmpty(consultType) || TextUtils.equals("2", consultType)) {
            return false;
        }
        if (position < 0 || position > reversions.size()) {
            return false;
        }

        Reversion thisMessage = reversions.get(position);
        if (TextUtils.equals(thisMessage.getType(), "3")) {
            return false;
        }
        // 最后一条不显示分割线
        if (position == reversions.size() - 1) {
            return false;
        }
        // 与下一条的医生不同时显示分割线
        Reversion nextMessage = reversions.get(position + 1);

        return !TextUtils.equals(thisMessage.getDoctorId(), nextMessage.getDoctorId());
    }

    public interface OnReversionActionListener {

        void onHeadImageClick(Reversion reversion);

        void onVoiceClick(Reversion reversion, int position);

        void onReSendClick(Reversion reversion);

        void onRecordImageClick(Reversion reversion);

        void onTextMsgLongClick(Reversion reversion);
    }

    /**
     * Holds both chat bubbles of item_netconsult; getView shows one of them for each message.
     */
    class ReversionViewHolder {
        ChatMessageView rightView;
        ChatMessageView leftView;

        public void bindViews(View convertView) {
            rightView = (ChatMessageView) convertView.findViewById(R.id.chateview_right);
            leftView = (ChatMessageView) convertView.findViewById(R.id.chateview_left);
        }
    }

}

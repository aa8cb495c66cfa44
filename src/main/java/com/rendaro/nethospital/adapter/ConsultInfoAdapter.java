/*
 * Keeps its own copy of the replies and builds each row from item_netconsult, which holds a left
 * and a right ChatMessageView. The reply type decides which of the two is shown and bound. Doctor
 * rows with no icon take the image URL given at construction. Their head image forwards taps to
 * the listener set through setOnDoctorClickListener.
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
import com.rendaro.nethospital.view.ChatMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of the older consult-info screen: the doctor's (types "1" and "3") on the left with
 * the doctor's image, the patient's on the right, in the chat row the newer screens use.
 */
public class ConsultInfoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String imageUrl;
    /**
     * Filled only by setData, so later changes to the caller's list do not show until setData is
     * called again.
     */
    private final List<Reversion> reversions = new ArrayList<Reversion>();
    private View.OnClickListener doctorClickListener;

    public ConsultInfoAdapter(Context context, String imageUrl) {
        this.inflater = LayoutInflater.from(context);
        this.imageUrl = imageUrl;
    }

    public void setOnDoctorClickListener(View.OnClickListener listener) {
        this.doctorClickListener = listener;
    }

    /**
     * A null list just clears the rows. Either way the view is told to redraw.
     */
    public void setData(List<Reversion> reversions) {
        this.reversions.clear();
        if (reversions != null) {
            this.reversions.addAll(reversions);
        }
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so both chat views are looked up and both
        // visibilities are set on every call. Skipping either would let a reused row show the
        // wrong side.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_netconsult, parent, false);
        }
        Reversion reversion = reversions.get(position);
        boolean fromDoctor = "1".equals(reversion.getType()) || "3".equals(reversion.getType());
        ChatMessageView left = (ChatMessageView) convertView.findViewById(R.id.chateview_left);
        ChatMessageView right = (ChatMessageView) convertView.findViewById(R.id.chateview_right);
        left.setVisibility(fromDoctor ? View.VISIBLE : View.GONE);
        right.setVisibility(fromDoctor ? View.GONE : View.VISIBLE);
        ChatMessageView messageView = fromDoctor ? left : right;
        if (fromDoctor) {
            if (TextUtils.isEmpty(reversion.getUserIcon())) {
                // The fallback is written into the Reversion itself, so it stays in the list. For
                // example, a type "3" reply with an empty icon keeps imageUrl from then on.
                reversion.setUserIcon(imageUrl);
            }
            // Set on every bind so a recycled row carries the current listener, which is null if
            // none was set.
            messageView.setOnHeadImageClick(doctorClickListener);
        }
        messageView.bind(reversion);
        return convertView;
    }
}

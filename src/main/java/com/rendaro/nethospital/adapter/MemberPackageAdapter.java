/*
 * Shows member packages as single-choice rows with a check icon and tracks one selected index,
 * with -1 meaning none. Selection goes through selectPosition: an out-of-range or non-selectable
 * index becomes -1, then the list redraws and OnItemCheckedListener gets the chosen package, or
 * null. getView sends row clicks back to selectPosition. It also clears the selection when it
 * draws a selected package that is no longer selectable. A null package list is treated as empty.
 */
package com.rendaro.nethospital.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.MemberPackage;

import java.util.List;

/**
 * 会员套餐
 *
 */
public class MemberPackageAdapter extends BaseAdapter {

    private List<MemberPackage> packages;
    /**
     * -1 means no package is selected, which is also the starting state.
     */
    private int selectedPosition = -1;
    private OnItemCheckedListener listener;

    @Override
    @Nullable
    public Object getItem(int position) {
        return getPackage(position);
    }

    public MemberPackageAdapter(List<MemberPackage> packages) {
        this.packages = packages;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return packages == null ? 0 : packages.size();
    }

    @Nullable
    public MemberPackage getPackage(int position) {
        // Returns null instead of throwing: with 3 packages, positions -1 and 3 both give null, so
        // getSelectedPackage returns null when nothing is selected.
        if (packages == null || position < 0 || position > packages.size() - 1) return null;
        return packages.get(position);
    }

    /**
     * Acts only when the selection changes. With index 2 selected, selectPosition(2) does nothing;
     * selectPosition(9) maps to -1, clears the selection, redraws, and passes null to the
     * listener.
     */
    public void selectPosition(int position) {
        if (packages != null) {
            if (position < 0 || position > packages.size() - 1 || !packages.get(position).isSelectable())
                position = -1;
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemChecked(getPackage(position));
            }
        }
    }

    /**
     * Unlike the one-argument form, this always stores the index and redraws, even when it is
     * unchanged, and calls the listener only when notifyListener is true.
     */
    public void selectPosition(int position, boolean notifyListener) {
        if (packages != null) {
            if (position < 0 || position > packages.size() - 1 || !packages.get(position).isSelectable())
                position = -1;
            selectedPosition = position;
            notifyDataSetChanged();
            if (notifyListener) {
                if (listener != null)
                    listener.onItemChecked(getPackage(position));
            }
        }
    }


    @Nullable
    public MemberPackage getSelectedPackage() {
        return getPackage(selectedPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and false uses the parent's layout params without
            // attaching the row yourself, as ListView expects.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_memberpackage, parent, false);
            holder.layoutView = ((LinearLayout) convertView.findViewById(R.id.layout_item_pay_memberpackage));
            holder.titleView = ((TextView) convertView.findViewById(R.id.tv_memberpackage_title));
            holder.messageView = ((TextView) convertView.findViewById(R.id.tv_memberpackage_message));
            holder.countView = ((TextView) convertView.findViewById(R.id.tv_memberpackage_count));
            holder.checkIcon = ((ImageView) convertView.findViewById(R.id.rbtn_memberpackage));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Not null here because position is below getCount.
        final MemberPackage mp = getPackage(position);
        holder.titleView.setText(mp.getTitle());
        holder.messageView.setText(mp.getMessage());
        if (TextUtils.isEmpty(mp.getMessage())) {//没有信息就把TextView隐藏了
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
        }
        if (mp.isSelectable()) {
            holder.countView.setText(mp.getCountText());
            // The filled check marks the selected row and the empty check marks every other
            // selectable row.
            holder.checkIcon.setImageResource(selectedPosition == position ? R.drawable.ico_gou : R.drawable.ico_konggou);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.layoutView.setClickable(true);
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != position) {
                        selectPosition(position);
                    }
                }
            });
        } else {
            // Unselectable rows show "不可用", hide the check, and lose their click listener, so a
            // recycled row can't keep one bound to an old position.
            holder.countView.setText("不可用");
            holder.checkIcon.setVisibility(View.GONE);
            holder.checkIcon.setSelected(false);
            if (selectedPosition == position) {
                // Clearing a selection from inside getView triggers notifyDataSetChanged and
                // passes null to the listener.
                selectPosition(-1);
            }
            holder.layoutView.setClickable(false);
            holder.layoutView.setOnClickListener(null);
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout layoutView;
        private TextView titleView;
        private TextView messageView;
        private TextView countView;
        private ImageView checkIcon;
    }

    /**
     * Receives the newly selected package, or null when the selection is cleared.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(MemberPackage mp);
    }
}

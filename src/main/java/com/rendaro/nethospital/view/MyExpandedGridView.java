/*
 * Grid of text cells whose selection is kept as a list of item strings shared with an inner
 * adapter. setData must be called first, because it creates the adapter that the other methods
 * use. The adapter inflates a new cell per position, styles it from ItemStyle by whether its text
 * is selected, and toggles the selection on click. In single mode a click replaces the selection;
 * otherwise clicks add or remove items. The optional listener is told the new state after the grid
 * is redrawn.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyExpandedGridView extends ExpandedGridView {
    /**
     * Holds item text rather than positions. setSelectedItemContents swaps in the caller's own
     * list, so later changes the caller makes to that list appear on the next redraw.
     */
    private List<String> selectedItemContents = new ArrayList<>();
    private ItemAdapter adapter;

    public MyExpandedGridView(Context context) {
        super(context);
    }

    public MyExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null list leaves any previous adapter in place. Each non-null call creates a new adapter,
     * which resets style, single mode and listener to their defaults.
     */
    public void setData(Context context, List<String> itemContents) {
        if (itemContents != null) {
            adapter = new ItemAdapter(context, itemContents);
            setAdapter(adapter);
        }
    }

    /**
     * Dereferences the adapter, so setData must come first.
     */
    public void setSingleMode(boolean isSingleMode) {
        adapter.setSingleMode2(isSingleMode);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (adapter == null) {
            throw new NullPointerException("必须先调用setData方法");
        }
        adapter.setOnItemClickListener2(onItemClickListener);
    }

    public void setItemStyle(@NonNull ItemStyle style) {
        if (adapter == null) {
            throw new NullPointerException("必须先调用setData方法");
        }
        adapter.setStyle(style);
        adapter.notifyDataSetChanged();
    }

    public List<String> getSelectedItemContents() {
        return selectedItemContents;
    }

    /**
     * A null list is ignored; a non-null one needs the adapter from setData for the redraw.
     */
    public void setSelectedItemContents(List<String> itemContents) {
        if (itemContents != null) {
            this.selectedItemContents = itemContents;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null until setData has run.
     */
    @Override
    public ItemAdapter getAdapter() {
        return adapter;
    }

    private class ItemAdapter extends BaseAdapter {
        private final List<String> items;
        private Context context;
        private OnItemClickListener itemClickListener;
        private ItemStyle style;
        private boolean singleMode;

        ItemAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
            applyDefaultStyle();
        }

        /**
         * Defaults: minimum height 15 dp, converted in getView; minimum width and text size stay
         * 0, so the layout's own values are kept.
         */
        private void applyDefaultStyle() {
            style = new ItemStyle();
            style.minHeight = 15;
            style.textColorSelected = R.color.white;
            style.backgroundSelected = R.drawable.bg_textview_myexpgrdiview_selected;
            style.textColorNormal = R.color.dark_grey;
            style.backgroundNormal = R.drawable.bg_textview_myexpgrdiview;
        }

        public void setStyle(@NonNull ItemStyle style) {
            this.style = style;
            notifyDataSetChanged();
        }

        /**
         * Turning single mode on discards the selection and selects the first item. For example,
         * items [A, B, C] with B and C selected become [A]. Turning it off keeps the current
         * selection.
         */
        public void setSingleMode2(boolean isSingleMode) {
            singleMode = isSingleMode;
            if (singleMode) {
                selectedItemContents.clear();
                if (items != null && !items.isEmpty()) {
                    selectedItemContents.add(items.get(0));
                }
            }
            notifyDataSetChanged();
        }

        public void setOnItemClickListener2(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public String getItemText(int position) {
            // Positions past the end give "" instead of throwing.
            return (items != null && items.size() > position) ? items.get(position) : "";
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, and convertView is not reused. Style sizes of
            // 0 or less are skipped, and the minimums are converted from dp to px.
            View view = LayoutInflater.from(context).inflate(R.layout.item_myexpgrid, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_user_rating_title);
            if (style.textSize > 0) {
                tv.setTextSize(style.textSize);
            }
            if (style.minWidth > 0) {
                tv.setMinWidth((int) DensityUtil.dpToPx(getContext(), style.minWidth));
            }
            if (style.minHeight > 0) {
                tv.setMinHeight((int) DensityUtil.dpToPx(getContext(), style.minHeight));
            }
            if (items != null && items.size() > position) {
                bindItem(position, tv);
            }
            return view;
        }

        private void bindItem(final int position, TextView titleView) {
            titleView.setText(items.get(position));
            if (isItemSelected(position)) {
                titleView.setTextColor(getResources().getColor(style.textColorSelected));
                titleView.setBackgroundDrawable(getResources().getDrawable(style.backgroundSelected));
            } else {
                titleView.setTextColor(getResources().getColor(style.textColorNormal));
                titleView.setBackgroundDrawable(getResources().getDrawable(style.backgroundNormal));
            }
            bindClickListener(position, titleView);
        }

        /**
         * Toggle rules: clicking an unselected cell adds its text, and in single mode clears the
         * others first. Clicking a selected cell removes it in multi mode, while in single mode
         * the cell stays selected.
         */
        private void bindClickListener(final int position, TextView titleView) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isItemSelected(position)) {
                        if (!singleMode) {
                            selectedItemContents.remove(getItemText(position));
                        }
                    } else {
                        if (singleMode) {
                            selectedItemContents.clear();
                        }
                        selectedItemContents.add(getItemText(position));
                    }
                    // Redraws every cell before the callback, so the isSelected value passed to
                    // the listener reflects the state after the toggle.
                    ItemAdapter.this.notifyDataSetChanged();

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, isItemSelected(position), getItemText(position));
                    }
                }
            });
        }

        /**
         * Matching is by text, so duplicate strings in the items are selected and deselected
         * together.
         */
        private boolean isItemSelected(int position) {
            return selectedItemContents.contains(getItemText(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isSelected, String content);
    }

    /**
     * Colour and drawable fields hold resource ids, and bindItem resolves all four for each cell,
     * so each must name a real resource. minWidth and minHeight are in dp; textSize goes to
     * TextView.setTextSize, which uses sp. Values of 0 or less leave the layout's own setting.
     */
    public static class ItemStyle {
        @DrawableRes
        public int backgroundSelected;
        @DrawableRes
        public int backgroundNormal;

        @ColorRes
        public int textColorNormal;
        @ColorRes
        public int textColorSelected;

        public int minWidth;
        public int minHeight;
        public int textSize;
    }
}

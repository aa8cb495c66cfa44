/*
 * An ExpandableListView that keeps every group expanded and paints a pinned section title over its
 * top edge. setAdapter and the adapter's refresh both expand all groups and then recompute the
 * header. onScroll and onLayout recompute it as well. updateHeader binds the topmost visible
 * group's title into one reused header view and sizes it to the list width. When the next group's
 * title row comes within the header's height of the top, it gives the header a negative offset,
 * and dispatchDraw paints the header after the rows at that offset. Group and child clicks are
 * both consumed and sent to a single listener.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Grouped list (letter sections) whose groups always stay expanded; the title of the section at
 * the top is pinned there while the list scrolls. Clicks on a row or a section title go to one
 * ItemClickListener.
 */
public class CountryListEvents extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * childPosition is -1 when a section title was clicked.
     */
    public interface ItemClickListener {
        void onItemClick(CountryListEvents parent, View view, int groupPosition, int childPosition);
    }

    /**
     * Adapter of the sections: one title per group (getGroup), bound into the pinned header by
     * bindHeader.
     */
    public abstract static class ExpandableAdapterBase extends BaseExpandableListAdapter {

        /**
         * Kept so refresh can re-expand groups after a data change; it must be the same list this
         * adapter is installed on.
         */
        private final CountryListEvents listView;

        public ExpandableAdapterBase(CountryListEvents listView) {
            this.listView = listView;
        }

        @Override
        public abstract String getGroup(int groupPosition);

        public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

        public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

        /**
         * Shows the section title in the pinned header (a view made by getGroupView).
         */
        public abstract void bindHeader(View header, String title);

        /**
         * Final so subclasses implement the shorter overload; isExpanded is dropped because groups
         * are always expanded.
         */
        @Override
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return getGroupView(groupPosition, convertView, parent);
        }

        /**
         * Final for the same reason; isLastChild is dropped.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getChildView(groupPosition, childPosition, convertView, parent);
        }

        /**
         * Ids are plain positions, so they are not tied to an item once the data changes, which is
         * why hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 数据变化后刷新列表
         */
        public void refresh() {
            notifyDataSetChanged();
            // notifyDataSetChanged alone would leave newly added groups collapsed; expanding them
            // also refreshes the pinned header.
            listView.expandAllGroups();
        }
    }

    private ExpandableAdapterBase adapter;
    private ItemClickListener itemClickListener;
    private View header;
    private int headerTop;

    public CountryListEvents(Context context) {
        super(context);
        // No expand arrow, since groups never collapse.
        setGroupIndicator(null);
        // The list listens to its own scrolling so every scroll step recomputes the header.
        setOnScrollListener(this);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(CountryListEvents.this, v, groupPosition, -1);
                }
                // consumed, so a section never collapses
                return true;
            }
        });
        setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(CountryListEvents.this, v, groupPosition, childPosition);
                }
                // Consumed like group clicks, so the default child-click handling does not run.
                return true;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAdapter(ExpandableAdapterBase adapter) {
        this.adapter = adapter;
        // Dropping the old header makes updateHeader build a new one from the new adapter's
        // getGroupView.
        header = null;
        super.setAdapter(adapter);
        expandAllGroups();
    }

    /**
     * Scrolls to the given section (its index in the letter bar).
     */
    @Override
    public void setSelection(int groupPosition) {
        // Unlike ListView.setSelection, the argument here is a group index, not a flat list
        // position.
        setSelectedGroup(groupPosition);
    }

    private void expandAllGroups() {
        // Needs adapter to be set; the null check in updateHeader does not cover this loop.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
        updateHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }

    /**
     * Binds the title of the topmost section into the header, and pushes the header up while the
     * next section's title reaches it.
     */
    private void updateHeader() {
        // A width of 0 means the list has not been laid out yet; onLayout calls this again once it
        // has a width.
        if (adapter == null || adapter.getGroupCount() == 0 || getWidth() == 0) {
            header = null;
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        // Flat position to packed position to group index; the group is -1 when the first visible
        // row is neither a group nor a child, for example a list header.
        int group = getPackedPositionGroup(getExpandableListPosition(firstPosition));
        if (group < 0) {
            header = null;
            return;
        }
        // One header view is created and reused; each later call only rebinds its title.
        if (header == null) {
            header = adapter.getGroupView(group, null, this);
        }
        adapter.bindHeader(header, adapter.getGroup(group));
        // Exactly the list's width, with an unconstrained height so the header takes its natural
        // height.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = header.getMeasuredHeight();
        headerTop = 0;
        // Example: header 40 px tall, next group's title row top at 25 px, so headerTop = 25 - 40
        // = -15 and the header is drawn 15 px higher, pushed up by the next title. With that row
        // at 40 px or lower, headerTop stays 0.
        if (group + 1 < adapter.getGroupCount()) {
            int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
            // getChildAt counts from the first visible row; it gives null when the next title is
            // off screen, and the header then stays at 0.
            View next = getChildAt(nextFlat - firstPosition);
            if (next != null && next.getTop() < headerHeight) {
                headerTop = next.getTop() - headerHeight;
            }
        }
        // Laid out at the origin; the vertical push is applied by translating the canvas in
        // dispatchDraw.
        header.layout(0, 0, getWidth(), headerHeight);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so it covers whatever row is at the top.
        super.dispatchDraw(canvas);
        if (header != null) {
            canvas.save();
            canvas.translate(0, headerTop);
            header.draw(canvas);
            canvas.restore();
        }
    }
}

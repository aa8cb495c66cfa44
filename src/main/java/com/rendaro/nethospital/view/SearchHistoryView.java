/*
 * Shows the saved search history for one type as a tappable list with a clear button. setType
 * stores the type and loads entries from HistoryStore into a LinkedList that the adapter holds by
 * reference, so refilling that list in place and calling notifyDataSetChanged is how the rows
 * update. Tapping a row passes its trimmed text to the HistoryClickListener. The clear button asks
 * for confirmation through DialogHelper before wiping the store and the list, and any open dialog
 * is dismissed when the view leaves its window.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HistoryStore;
import com.rendaro.nethospital.util.AppUtils;

import java.util.LinkedList;

public class SearchHistoryView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shared with HistoryAdapter by reference and only mutated in place, never reassigned, so the
     * adapter always reads the current entries.
     */
    private final LinkedList<String> history = new LinkedList<>();
    private HistoryAdapter historyAdapter;
    private HistoryClickListener historyClickListener;
    /**
     * Stays null until setType is called; while it is null or empty, confirming the clear dialog
     * removes nothing.
     */
    private String historyType;
    private View headerDivider;
    private View footerDivider;
    private DialogHelper dialogHelper = new DialogHelper();


    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true adds the layout's children directly to this view, which
        // initViews then looks up by id.
        LayoutInflater.from(context).inflate(R.layout.layout_search_history, this, true);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        headerDivider = ViewUtils.findView(this, R.id.view_search_history_header_divider);
        footerDivider = ViewUtils.findView(this, R.id.view_search_history_footer_divider);

        ListView listView = (ListView) findViewById(R.id.list_search_history);
        historyAdapter = new HistoryAdapter(getContext(), history);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_search_history_clear).setOnClickListener(this);
    }

    /**
     * The list stays empty until this or refreshHistory loads entries for the type.
     */
    public void setType(String type) {
        this.historyType = type;
        refreshHistory();
    }

    /**
     * 更新历史记录
     */
    public void refreshHistory() {
        // Clearing and then adding keeps the same list object the adapter reads, instead of
        // handing the adapter a new one.
        history.clear();
        history.addAll(HistoryStore.getHistory(historyType));

        if (history.isEmpty()) {
            // INVISIBLE rather than GONE keeps the divider's space, so the layout doesn't shift
            // when the history becomes empty.
            footerDivider.setVisibility(View.INVISIBLE);
        } else {
            footerDivider.setVisibility(View.VISIBLE);
        }
        historyAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes any confirmation dialog still showing so it does not outlive the view.
        dialogHelper.dismissAllDialogs();
    }

    public void setHistoryClickListener(HistoryClickListener listener) {
        this.historyClickListener = listener;
    }

    public interface HistoryClickListener {
        void onHistoryClick(@NonNull String query);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (historyClickListener != null) {
            // getItemText runs the entry through AppUtils.nullToEmpty and then trims it, so the
            // listener gets the text without surrounding spaces.
            historyClickListener.onHistoryClick(historyAdapter.getItemText(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_history_clear:
                // With no entries the tap is ignored and no dialog appears.
                if (historyAdapter.getCount() > 0) {
                    showClearConfirmDialog();
                }
                break;
        }
    }

    /**
     * 显示清除历史记录的确认对话框
     */
    private void showClearConfirmDialog() {
        // Dismissing earlier dialogs first means repeated taps leave only one confirmation on
        // screen.
        dialogHelper.dismissAllDialogs();
        dialogHelper.showConfirmDialog(getContext(),
                "确定清除搜索历史吗？", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(historyType)) {
                            HistoryStore.clearHistory(historyType);
                            // The in-memory list and divider are reset directly rather than
                            // reloaded from HistoryStore.
                            history.clear();
                            footerDivider.setVisibility(View.INVISIBLE);
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }, null);
    }

    /**
     * Reads the list it was given without copying or changing it; the owning view does all
     * updates.
     */
    private static class HistoryAdapter extends BaseAdapter {
        private final LinkedList<String> history;
        private Context context;

        HistoryAdapter(Context context, @NonNull LinkedList<String> history) {
            this.context = context;
            this.history = history;
        }

        public int getCount() {
            return history.size();
        }

        public
        @NonNull
        String getItemText(int position) {
            return AppUtils.nullToEmpty(history.get(position)).trim();
        }

        @NonNull
        public Object getItem(int position) {
            return getItemText(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position only.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so the text view is looked
            // up only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_search_history, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(getItemText(position));
            return convertView;
        }

        private static class ViewHolder {
            private TextView titleView;

            ViewHolder(View view) {
                titleView = (TextView) ViewUtils.findView(view, R.id.tv_item_search_history);
            }
        }
    }

}

/*
 * Base screen that shows a paged, pull-to-refresh list of items of type T loaded over HTTP.
 * Subclasses supply the request URL, extra request parameters, the JSON-to-list parser and an
 * ItemHolder that inflates and fills each row. setupViews wires an adapter onto the items list and
 * starts the first load. loadData builds the parameters and sends the request, and handleResponse
 * appends parsed results, advances the page counter and switches between the list and the
 * empty-text view. The activity owns the items list; the adapter reads the same list in place.
 */
package com.rendaro.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用这个基类来规范我们的数据表单列表项.
 */
public abstract class BaseListActivity<T> extends BaseActivity {

    private ItemAdapter<T> adapter;
    /**
     * Count of non-empty pages loaded so far; reset to 0 by a refresh, and the next request asks
     * for page + 1.
     */
    private int page;
    /**
     * Shared by reference with the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private final List<T> items = new ArrayList<>();
    private PullToRefreshListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it already exists while the base class
        // initializes.
        setContentView(R.layout.activity_base_list);
        super.onCreate(savedInstanceState);
        setupViews();
        initOptions(false);
    }

    @CallSuper
    protected void setupViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_base_list);
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        // Stays hidden until loadData(true, ...) shows it.
        listView.setVisibility(View.GONE);

        // The factory defers to createItemHolder, so a new holder is made for every row view that
        // gets inflated, not once per list.
        adapter = new ItemAdapter<>(this, items, new HolderFactory<T>() {
            @Override
            public ItemHolder<T> createHolder() {
                return createItemHolder();
            }
        });
        ListView list = listView.getRefreshableView();
        registerForContextMenu(list);
        list.setAdapter(adapter);
        listView.setAdapter(adapter);

        // The first load runs as a refresh with a progress indicator from inside setupViews; a
        // subclass overriding setupViews must call super, which also sends this request.
        loadData(true, true);
    }

    protected abstract ItemHolder<T> createItemHolder();

    @NonNull
    protected abstract String getRequestUrl();

    protected abstract void fillParams(@NonNull Map<String, String> params);

    public interface HolderFactory<T> {
        ItemHolder<T> createHolder();
    }

    /**
     * Row holder: getLayoutId names the layout to inflate, initItemView runs once per inflated
     * view, and bind runs each time that view shows a position.
     */
    public abstract static class ItemHolder<T> {
        protected abstract void initItemView(View itemView);

        protected abstract void bind(int position, T object);

        @LayoutRes
        protected abstract int getLayoutId();
    }

    private static class ItemAdapter<T> extends BaseAdapter {
        private final Context context;
        private final List<T> items;
        private final HolderFactory<T> factory;

        ItemAdapter(@NonNull Context context, @NonNull List<T> entityList
                , @NonNull HolderFactory<T> factory) {
            this.context = context;
            this.items = entityList;
            this.factory = factory;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder<T> holder;
            // A fresh view gets a new holder stored as its tag; a recycled view reuses the holder
            // from its tag, so row setup is not repeated on scrolling.
            if (convertView == null) {
                holder = factory.createHolder();
                convertView = LayoutInflater.from(context).inflate(holder.getLayoutId(), parent, false);
                holder.initItemView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder<T>) convertView.getTag();
            }

            T object = items.get(position);
            holder.bind(position, object);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * With refresh true the list and page counter are cleared before page 1 is requested; with
     * refresh false the next page is requested and current items stay.
     */
    protected final void loadData(final boolean refresh, boolean showProgress) {
        if (refresh) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            page = 0;
            items.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        if (isPagingEnabled()) {
            // Example: after two non-empty pages page is 2, so this sends page=3 with pageSize=10.
            params.put("page", String.valueOf(page + 1));
            params.put("pageSize", String.valueOf(10));
        }
        // Runs after the paging keys are set, so a subclass can add keys or overwrite page and
        // pageSize.
        fillParams(params);

        sendRequest(getRequestUrl(), params, new ResponseCallback() {
            @Override
            public void onResponse2(@NonNull HttpRequestResponse requestResponse) {
                // refresh is carried into the handler so the retry view knows whether a retry
                // applies.
                handleResponse(requestResponse, refresh);
            }
        }, showProgress);
    }

    /**
     * Returning false sends neither page nor pageSize; the counter still advances on non-empty
     * results but is not sent.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    private void handleResponse(@NonNull HttpRequestResponse requestResponse, final boolean refresh) {
        hideLoading();
        listView.j();

        // On failure the retry click reloads only when the failed call was a refresh; a failed
        // next-page load leaves items and page unchanged.
        if (!requestResponse.result) {
            showRetryView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refresh) {
                        loadData(true, true);
                    }
                }
            });
        } else {
            List<T> list = parseList(requestResponse.data);

            // page advances only on a non-empty result, so a null or empty response leaves the
            // counter alone and the next load asks for the same page again.
            if (list != null && !list.isEmpty()) {
                page++;
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }

            // Decided from all accumulated items, not just this response, so an empty later page
            // keeps the list visible.
            if (items.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * May return null or an empty list; both count as no new items.
     */
    protected abstract List<T> parseList(JsonElement jsonElement);

}

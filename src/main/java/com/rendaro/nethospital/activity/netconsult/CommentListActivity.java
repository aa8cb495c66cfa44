/*
 * Shows a doctor's reviews in a pull-to-refresh list, ten per page. initViews builds the list and
 * adapter around one shared commentList and starts the first load. Pulling down calls
 * loadComments(true) to start again from the first page, and pulling up calls loadComments(false)
 * for the next one. Each request passes this activity as its listener, so replies arrive in
 * onParseHttpResponse. That method appends the page, switches between the list and the empty view,
 * and writes the review count into the title.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.CommentAdapter;
import com.rendaro.nethospital.data.CommentInfo;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部评价
 */
public class CommentListActivity extends BaseActivity {

    private PullToRefreshListView refreshView;
    private View emptyView;
    private CommentAdapter adapter;
    /**
     * The one list object shared with the adapter. A fresh load empties it, and each page that
     * comes back is appended, so the adapter and the activity hold the same rows.
     */
    private List<CommentInfo.ListEntity> commentList;
    private String doctorId;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept ahead of super.onCreate because initViews finds its views by id, and they only exist
        // once this layout is set.
        setContentView(R.layout.activity_comment_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        //设置标题栏
        TextView tvTitleBarText = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitleBarText.setText("用户评价");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.tv_listview_no_data);
        // Read before the adapter is built, because the adapter and every request use it.
        doctorId = getIntent().getStringExtra("doctorId");
        commentList = new ArrayList<>();
        refreshView = (PullToRefreshListView) findViewById(R.id.lv_comment_list);
        // BOTH turns on both pull directions: down reloads from the first page, up fetches the
        // next.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments(false);
            }
        });

        adapter = new CommentAdapter(this, commentList);
        adapter.setDoctorId(doctorId);
        ListView refreshableView = refreshView.getRefreshableView();
        refreshableView.setAdapter(adapter);
        loadComments(true);
    }

    /**
     * When initial is true, page goes back to 0 and the list is emptied. Because page is
     * incremented before it is sent, the first request asks for page 1. After two pull-ups, the
     * next request asks for page 4. page grows even when a request returns nothing; a failed
     * request gives its page number back.
     */
    private void loadComments(boolean initial) {
        if (initial) {
            page = 0;
            commentList.clear();
            adapter.setComments(commentList);
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", doctorId);
        params.put("page", Integer.toString(++page));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoadingDialog("/api/review/getReviewList", params, CommentListActivity.this);
    }

    public static void start(Context context, String doctorId) {
        Intent intent = new Intent(context, CommentListActivity.class);
        // Concatenating with "" keeps the extra a String, so a null id arrives as the text "null".
        intent.putExtra("doctorId", "" + doctorId);
        context.startActivity(intent);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        // Stops the refresh spinner for every response, success or failure, so the list never
        // stays in its refreshing state.
        refreshView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonObject result = responseData.getAsJsonObject();
            CommentInfo commentInfo = new BaseRequest().parseElement(result, CommentInfo.class);
            List<CommentInfo.ListEntity> list = commentInfo.getList();
            // An empty or missing page leaves the rows untouched, but page has still moved on.
            if (list != null && !list.isEmpty()) {
                commentList.addAll(list);
                adapter.setComments(commentList);
                adapter.notifyDataSetChanged();
            }

            // Checked on the whole list, not on the page. An empty later page keeps the earlier
            // rows visible, and the empty view shows only when nothing has loaded at all.
            if (commentList.isEmpty()) {
                refreshView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                refreshView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            //标题
            TextView tvTitleBarText = (TextView) findViewById(R.id.tv_title_bar_title);
            // The title shows the server's total review count, e.g. "用户评价(23)", not the number of
            // rows loaded so far.
            tvTitleBarText.setText(String.format("用户评价(%s)", commentInfo.getReviewNum()));
        } else if (!requestSucceeded && page > 0) {
            page--;
        }
    }
}

/*
 * Shows the user's messages in a pull-to-refresh list loaded in pages of 10, where pulling down
 * reloads from the first page and pulling up appends the next one. The fragment acts as its own
 * HTTP listener. loadMessages sends the page request. onParseHttpResponse calls the base handler,
 * then reads its responseResult and responseData, appends the items and toggles between the list
 * and an empty-text view. The login state is recorded in onCreate and compared on each resume, and
 * any change triggers a full reload. Tapping a message opens the intent that IntentRouter builds
 * for it.
 */
package com.rendaro.nethospital.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.MessageAdapter;
import com.rendaro.nethospital.data.Messages;
import com.rendaro.nethospital.data.MyMessage;
import com.rendaro.nethospital.helper.IntentRouter;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, MessageAdapter.OnMessageClickListener {

    private static final String simpleClassName = MessageFragment.class.getSimpleName();

    /**
     * The adapter holds this same list instance, so additions and clears here appear after
     * notifyDataSetChanged.
     */
    private final List<Messages> messages = new ArrayList<Messages>();
    private PullToRefreshListView listView;
    private TextView emptyView;
    private MessageAdapter messageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Baseline that onResume compares against to detect a login or logout.
        isLoggedIn = MyApplication.checkLogin(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        initTitleBar(rootView);
        emptyView = (TextView) rootView.findViewById(R.id.tv_listview_no_data);
        // Created with the application context rather than the activity.
        messageAdapter = new MessageAdapter(MyApplication.getAppContext(), messages);
        messageAdapter.setListener(this);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_activity_list_mymessage);
        // BOTH enables pull-down and pull-up, which map to a reload and to the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(false, false);
            }

        });
        ListView refreshableListView = listView.getRefreshableView();
        // The context menu and the adapter are attached to the inner ListView, not to the
        // pull-to-refresh wrapper.
        registerForContextMenu(refreshableListView);
        refreshableListView.setAdapter(messageAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMessages(true, true);
    }

    @Override
    public void onMessageClick(MyMessage message) {
        // Navigates only when IntentRouter accepts the message and actually returns an intent.
        if (IntentRouter.canHandle(message)) {
            Intent target = IntentRouter.createIntent(getActivity(), message);
            if (target != null) {
                startActivity(target);
            }
        }
    }

    private void initTitleBar(View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title_bar_title);
        tvTitle.setText("消息");

        rootView.findViewById(R.id.iv_title_bar_left).setOnClickListener(
                this);

        Bundle arguments = getArguments();
        // A "hideBackButton" argument set to true hides the back arrow, whose click would
        // otherwise finish the activity.
        if (arguments != null && arguments.getBoolean("hideBackButton")) {
            rootView.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        }
    }

    private boolean isLoggedIn;
    /**
     * Number of pages loaded successfully since the last reload.
     */
    private int pageNumber = 0;

    @Override
    public void onResume() {
        super.onResume();
        boolean isLoggedIn = MyApplication.checkLogin(false);
        // Reloads, with a progress dialog, only when the login state differs from the one last
        // seen, and then records the new state.
        if (this.isLoggedIn != isLoggedIn) {
            this.isLoggedIn = isLoggedIn;
            loadMessages(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finishActivity();
                break;
            default:
                break;
        }
    }

    private Dialog loadingDialog;

    /**
     * A reload resets the counter and empties the list first. Each request asks for the page after
     * the counter, so the first request asks for page 1, and two pull-ups after that ask for page 3.
     * It advances when a successful reply arrives, not when the request is sent.
     */
    private void loadMessages(boolean isReload, boolean isShowProgressDialog) {
        if (isReload) {
            pageNumber = 0;
            messages.clear();
            messageAdapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", String.valueOf(pageNumber + 1));
        // Page size is fixed at 10 and sent as a string, like the page number.
        params.put("pageSize", String.valueOf(10));
        // This fragment is the listener, so the reply arrives in onParseHttpResponse.
        sendRequest("/api/message/getNewMessageList", params, this, isShowProgressDialog);
    }

    @Override
    public void onParseHttpResponse(String result) {
        LogUtil.logInfoWithTag(simpleClassName, result);

        super.onParseHttpResponse(result);
        // The refresh indicator stops before the attachment check, so it stops for every reply.
        listView.onRefreshComplete();
        if (isNotAdded()) {
            return;
        }
        if (responseResult) {
            // The counter advances even when the page is empty. For example, an empty page 2 still
            // makes the next pull-up ask for page 3.
            pageNumber++;
            BaseRequest request = new BaseRequest();
            List<Messages> list = (List<Messages>) request.parseElement(responseData, new TypeToken<List<Messages>>() {
            }.getType());
            if (list != null && !list.isEmpty()) {
                messages.addAll(list);
                messageAdapter.notifyDataSetChanged();
            }

            // Visibility changes only on success, so a failed reply leaves whichever view was
            // showing.
            if (messages.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}

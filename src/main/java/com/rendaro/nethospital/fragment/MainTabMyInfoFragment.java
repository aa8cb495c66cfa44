/*
 * Builds the personal-center tab: it inflates the layout, titles it, shows a message button in the
 * top bar and routes each menu row to its own activity. While logged in, each resume shows the
 * stored mobile number and asks the server for the number of visitors. The reply arrives in
 * onParseHttpResponse, which writes it into the visitor count label. The view fields are filled in
 * onCreateView and later read by onResume and the response handler, so the view must exist before
 * either runs.
 */
package com.rendaro.nethospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.AboutUsActivity;
import com.rendaro.nethospital.activity.EMRListActivity;
import com.rendaro.nethospital.activity.InterrogationListActivity;
import com.rendaro.nethospital.activity.MyCouponActivity;
import com.rendaro.nethospital.activity.MyMessageActivity;
import com.rendaro.nethospital.activity.VideoInterrogationListActivity;
import com.rendaro.nethospital.activity.myinfo.ClinicCardListActivity;
import com.rendaro.nethospital.activity.myinfo.MyInfoActivity;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.util.AppUtils;

public class MainTabMyInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * These view references are only valid after onCreateView has inflated the layout; onResume
	 * and onParseHttpResponse read them.
	 */
	private TextView nameView;
	private TextView phoneView;
	private ImageView avatarView;
	private TextView visitorCountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        ((TextView) view.findViewById(R.id.top_bar_title_text)).setText("个人中心");
        
		// The shared top bar's right button is reused here as the entry point to the message
		// screen.
		Button msgBtn = (Button) view.findViewById(R.id.top_right_btn);
        msgBtn.setText("消息");
        msgBtn.setVisibility(View.VISIBLE);
        msgBtn.setOnClickListener(this);
        
		nameView = (TextView) view.findViewById(R.id.name_view);
		phoneView = (TextView) view.findViewById(R.id.mobile_view);
		avatarView = (ImageView) view.findViewById(R.id.avatar_view);
		
		// The left top-bar button is hidden and the avatar is shown, so this tab has no back
		// control.
		view.findViewById(R.id.top_left_btn).setVisibility(View.GONE);
		avatarView.setVisibility(View.VISIBLE);
		
		visitorCountView = (TextView) view.findViewById(R.id.visitor_count_view);

		// 注册button监听事件
		view.findViewById(R.id.menu_card).setOnClickListener(this);
		view.findViewById(R.id.menu_video).setOnClickListener(this);
		view.findViewById(R.id.menu_interrogation).setOnClickListener(this);
		view.findViewById(R.id.menu_details).setOnClickListener(this);
		view.findViewById(R.id.menu_coupon).setOnClickListener(this);
		view.findViewById(R.id.menu_about).setOnClickListener(this);
		view.findViewById(R.id.my_info_layout).setOnClickListener(this);
        return view;
    }

    // 处理就诊人人数的返回结果
    @Override
    public void onParseHttpResponse(String data) {
    	// The result flag and the parsed data read below are inherited fields, and they are
    	// checked only after the superclass has handled the raw string.
    	super.onParseHttpResponse(data);
    	if (responseResult && responseData != null){
    		int count = 0;
			
			if (responseData != null) {
				JsonObject visitorJson = responseData.getAsJsonObject();
				// Expects a "count" member in the response object. A reply of {"count":3} gives 3
				// and the label shows "3人".
				count = visitorJson.get("count").getAsInt();
			}
			
			// Zero or a negative count shows the prompt to add a visitor instead of a number.
			if (count > 0) {
				visitorCountView.setText(count + "人");
			} else {
				visitorCountView.setText("尚未添加就诊人");
			}
    	}
    }
    
	@Override
	public void onResume() {
		if (MyApplication.checkLogin(true)) {
			
			// Falls back to an empty string when no mobile number is stored, and that value is
			// still passed to maskMiddle.
			String mobile = PreferenceHelper.getPreferences().getString("key_user_mobile", "");
			phoneView.setText(AppUtils.maskMiddle(mobile));
			// Runs on every resume while logged in, so visitors added on other screens show up on
			// return. The reply comes back through onParseHttpResponse because this fragment is passed as
			// the callback.
			requestVisitorsNum();
		}
		// The superclass resume runs after the label update and the request have been issued.
		super.onResume();
	}

    // 请求就诊人人数，在第一次进入和返回进入刷新
    private void requestVisitorsNum() {
    	// No parameters are sent. This fragment is the handler, so the count lands in
    	// onParseHttpResponse.
    	sendRequest("/api/visitor/getVisitorsNum", null, this);
    }
    
    @Override
    public void onClick(View v) {
        // Each known id opens one activity, and ids not listed fall to default and do nothing.
        switch (v.getId()) {
        case R.id.top_right_btn:// 消息
            // Only the message button checks login before opening. The menu rows below start their
            // activities without this check.
            if (MyApplication.checkLogin(true)) {
                startActivity(new Intent(MyApplication.getInstance(), MyMessageActivity.class));
            }
            break;
        case R.id.menu_card: // 卡类管理
                startActivity(new Intent(MyApplication.getInstance(), ClinicCardListActivity.class));
            break;
            // 视频问诊
        case R.id.menu_video:		
                startActivity(new Intent(MyApplication.getInstance(), VideoInterrogationListActivity.class));
            break;
            // 图文问诊
        case R.id.menu_interrogation:		
                startActivity(new Intent(MyApplication.getInstance(), InterrogationListActivity.class));
            break;
            // 电子病历
        case R.id.menu_details:		
                startActivity(new Intent(MyApplication.getInstance(), EMRListActivity.class));
            break;
            // 优惠卷	
        case R.id.menu_coupon:	
            startActivity(new Intent(MyApplication.getInstance(), MyCouponActivity.class));
            break;
            // 关于我们
        case R.id.menu_about:		
            startActivity(new Intent(MyApplication.getInstance(), AboutUsActivity.class));
            break;
            // 个人信息
        case R.id.my_info_layout:		
            startActivity(new Intent(MyApplication.getInstance(),MyInfoActivity.class));
            break;
        default:
            break;
        }
    }
}

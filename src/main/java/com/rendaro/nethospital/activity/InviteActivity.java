/*
 * Lets the signed-in user share an invitation link through the share SDK's one-key dialog, which
 * adds copy-link and face-to-face QR entries. The invite data is fetched once at start and cached
 * in invitePatient; a button tap either shows the share dialog from the cache or fetches it again
 * and then shows it. A nickname is required first: if none is stored, the user is asked for one,
 * it is saved on the server and in preferences, and the invite load then continues straight to the
 * share dialog. Share results come back through the PlatformActionListener callbacks as toasts.
 */
package com.rendaro.nethospital.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.InvitePatient;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发展客户
 */
public class InviteActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener{

	private Button inviteButton;
	private TextView explainText;
	/**
	 * Stays null until a load succeeds, and is reset at the start of every load.
	 */
	private InvitePatient invitePatient;//分享信息
	private DialogHelper nicknameDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invite);
		super.onCreate(savedInstanceState);
		// The first load only fills the explanation text and does not open the share dialog.
		loadInvitePatient(false);
	}
	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		setTitleText("邀请");
		
		inviteButton=(Button) findViewById(R.id.btn_invite);
		explainText=(TextView) findViewById(R.id.tv_explain);
		inviteButton.setOnClickListener(this);
		
		nicknameDialog = new DialogHelper();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the nickname dialog so it does not outlive the visible activity.
		if(nicknameDialog != null) {
			nicknameDialog.dismissAllDialogs();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite:
			String nickname = PreferenceHelper.getPreferences().getString(
					"key_user_nickname", "");
			if (TextUtils.isEmpty(nickname)) {
				showNicknameDialog();
			} else {
				showLoading();
				// If the cached invite data is missing, it is fetched again with isGo true so the
				// dialog opens when it arrives.
				if(invitePatient == null){
					loadInvitePatient(true);
				}else{
					dismissLoading();
					showShareDialog(invitePatient);
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	
	private void showNicknameDialog() {
		nicknameDialog.showEditNameDialog(InviteActivity.this, "", new DialogHelper.NameListener() {
			@Override
			public void onNameEntered(String nickname) {
				setNickname(nickname);
			}
		});
	}
	
	private void setNickname(final String nickname) {
		Map<String, Object> p = new HashMap<>();
		p.put("nickname", nickname);
	
		sendLegacyRequestWithLoadingDialog("/api/user_passport/setNickName", p, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String value) {
				dismissLoading();
				HttpRequestResponse response = new BaseRequest().parseResponse(value);
				// Only on success is the nickname stored locally, so the next tap skips the
				// dialog; the invite then loads and opens the share dialog.
				if (response.result) {
					// 修改成功后
					PreferenceHelper.setString("key_user_nickname", nickname);
					loadInvitePatient(true);
				}
			}
		});
	}
	
	private void showShareDialog(final InvitePatient patient) {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// With null data, no share dialog is shown.
		if (patient != null) {
			oks.setTitle(patient.getTitle());
			oks.setTitleUrl(patient.getLongurl()); // 标题的超链接
			oks.setText(patient.getUrlContent());
			oks.setUrl(patient.getLongurl());
			oks.setImageUrl("https://patientapi.share-host.example/images/nethosiptallogshare.jpg");
			oks.setSilent(true);
			Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
					R.drawable.ico_copy);
			Bitmap disabledLogo = BitmapFactory.decodeResource(getResources(),
					R.drawable.ico_copy);
			
			Bitmap enableLogo2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ico_erweima);
			Bitmap disabledLogo2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ico_erweima);
			
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(patient.getLongurl());
					ToastUtil.showToast("复制成功");
				}
			};
			
			View.OnClickListener qrcodeListener = new View.OnClickListener() {
				public void onClick(View v) {
					Intent intentQrcode = new Intent(MyApplication.getAppContext(),QRCodeShowActivity.class);
					startActivity(intentQrcode);
				}
			};
			
			// Adds two custom entries: one copies the long URL to the clipboard and one opens the
			// QR code screen.
			oks.setCustomerLogo(enableLogo, "复制链接", listener);
			oks.setCustomerLogo(enableLogo2, "面对面邀请", qrcodeListener);
			
			oks.setCallback(this);
			// 按平台定制分享内容
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				public void onShare(Platform platform,Platform.ShareParams paramsToShare) {
					// Sina Weibo gets the URL added to the text. SMS gets an empty image URL and
					// the SMS-specific text instead.
					if ("SinaWeibo".equals(platform.getName())) {
						String text = patient.getUrlContent()
								+ patient.getLongurl();
						paramsToShare.setText(text);
					} else if ("ShortMessage".equals(platform.getName())) {
						paramsToShare.setImageUrl("");
						paramsToShare.setText(patient.getSmsContent());
					}
				}
			});
			// 隐藏不可用的平台
			if(!AppUtils.isAppEnabled(getApplicationContext(),"com.tencent.mm")){
				oks.addHiddenPlatform(Wechat.NAME);
				oks.addHiddenPlatform(WechatMoments.NAME);
			}
			if(!AppUtils.isAppEnabled(getApplicationContext(),"com.tencent.mobileqq")){
				oks.addHiddenPlatform(QZone.NAME);
				oks.addHiddenPlatform(QQ.NAME);
			}
			
			oks.show(this);
		}
	}
	
	private void loadInvitePatient(final boolean isGo) {
		// Clearing first means a failed or empty response leaves invitePatient null, so the next
		// tap fetches it again.
		invitePatient = null;
		
		sendLegacyRequestWithLoadingDialog("/api/invite/getInviteRewardPatient", null, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String value) {
				dismissLoading();
				
				HttpRequestResponse response = new BaseRequest().parseResponse(value);
				if (response.result && response.data != null) {
					JsonObject data = response.data.getAsJsonObject();
					if(data != null && data.has("urlPatient")){
						//获取有效的邀请信息
						InvitePatient model = (InvitePatient) new BaseRequest().parseElement(data.get("urlPatient"), InvitePatient.class);
						if(model!=null){
							invitePatient=model;
							explainText.setText(model.getPatientInviteInfoShow());
							// The share dialog opens only for loads started by a tap or a nickname
							// change.
							if(isGo){
								showShareDialog(model);
							}
						}
					}
				}
			}
		});
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// SMS completions show no success toast and are not reported through
		// ShareUtil.onShareSuccess.
		if (!"ShortMessage".equals(platform.getName())) {
			// The toast is posted to the UI thread, so it works whatever thread delivers the
			// callback. Duration 0 is Toast.LENGTH_SHORT.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(InviteActivity.this, "发送成功", 0).show();
					ShareUtil.onShareSuccess("", "");
				}
			});
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(InviteActivity.this, "发送失败", 0).show();
			}
		});
	}
	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(InviteActivity.this, "取消了发送", 0).show();
			}
		});
	}
	
}

/*
 * Hosts an online customer-service web page and connects it to native screens. onCreate registers
 * a local broadcast receiver and asks HelpWordsLoader for service data; when non-null data arrives
 * it is stored and the service URL is loaded into the HJWebView. Links with the sjkb scheme are
 * intercepted and turned into native actions such as consultation, video diagnosis, appointment,
 * doctor detail or a phone call. File inputs on the page open an image chooser, whose result comes
 * back through onActivityResult to the pending WebView callback matching the request code.
 * Broadcasts run JavaScript functions in the loaded page, and the receiver is unregistered in
 * onDestroy.
 */
package com.rendaro.nethospital.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.IndexInterrogation;
import com.rendaro.nethospital.data.IndexVideoInterrogation;
import com.rendaro.nethospital.data.UriBean;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceOnlineActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Convenience launcher that passes no extras, because everything the screen shows comes from
	 * fetchServiceInfo.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, ServiceOnlineActivity.class));
	}

	private HJWebView webView;
	/**
	 * Pending single-Uri upload callback from openFileChooser, answered under request code 2 and
	 * cleared once answered.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending Uri[] callback from onShowFileChooser, answered under request code 1; a new request
	 * first answers any older one with null, so at most one of each kind is held.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;

	// register the broadcast receiver
	private ServiceReceiver receiver;
	/**
	 * Set by openImageChooser to "file:" plus the temp photo path, so Uri.parse yields a file URI;
	 * onActivityResult falls back to it when the result Intent carries no data string, such as
	 * after a camera capture that saved to EXTRA_OUTPUT.
	 */
	private String cameraPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in before the base onCreate so that initViews, which looks views up by
		// id, finds them whenever that hook runs.
		setContentView(R.layout.activity_service_online);
		super.onCreate(savedInstanceState);
		registerReceiver2();
		// The receiver is registered first; the page itself loads only after the service data
		// arrives.
		fetchServiceInfo();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
		webView = (HJWebView) findViewById(R.id.wv_service_online_webview);
		webView.setEnabledRefresh(false);
		setupWebView(webView);
	}

	@SuppressLint("JavascriptInterface")
	private void setupWebView(HJWebView webView) {
		webView.setWebViewClient(new HJWebViewClient(this, webView) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells WebView the link was handled and it should not navigate.
				// Any sjkb link counts as handled, even one with an unknown host, while other
				// schemes return false and load normally.
				boolean success = true;
				UriBean uri = UriBean.parse(url);
				if ("sjkb".equals(uri.getScheme())) {
					if ("toConsult".equals(uri.getHost())) {
						// Needs both the fetched service data and MyApplication.checkLogin(true);
						// until fetchServiceInfo's callback sets indexInterrogation, tapping this
						// link does nothing.
						if (indexInterrogation != null && MyApplication.checkLogin(true)) {
							ApplyServiceActivity.startWithSource(ServiceOnlineActivity.this, indexInterrogation.getTitle(),
									3011, "2");
						}
					} else if ("toDiagnosis".equals(uri.getHost())) {
						if (indexVideoInterrogation != null && MyApplication.checkLogin(true)) {
							ApplyServiceActivity.startWithDoctorTeam(ServiceOnlineActivity.this, indexVideoInterrogation.getTitle(),
									3012, null, null);
						}
					} else if ("toAppoint".equals(uri.getHost())) {
						Intent intent2 = new Intent(new Intent(ServiceOnlineActivity.this, FindDoctorActivity.class));
						intent2.putExtra("from", 2222);
						startActivity(intent2);
					} else if ("feedbackToPresident".equals(uri.getHost())) {
						// Example: a link with scheme sjkb, host feedbackToPresident and query
						// doctorId=42 opens DoctorDetailActivity with the extra doctorId set to
						// "42".
						String doctorId = uri.getQueryParameter("doctorId");

						Intent intent2 = new Intent(ServiceOnlineActivity.this, DoctorDetailActivity.class);
						intent2.putExtra("doctorId", doctorId);
						startActivity(intent2);
					} else if ("tel".equals(uri.getHost())) {
						// telNum may be absent or empty; callCustomerService still shows its
						// dialog but dials only when a number is present.
						String tel = uri.getQueryParameter("telNum");
						callCustomerService( tel);
					}
				} else {
					success = false;
				}
				return success;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				// The title is set both here and in onReceivedTitle, so the bar follows the page
				// whichever callback comes first.
				setTitleText(webView.getTitle());
			}
		});

		webView.setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a chooser whose main option is picking an image file and whose extra option is a
	 * camera capture saved into a fresh temp file; requestCode decides which pending callback
	 * onActivityResult answers.
	 */
	private void openImageChooser(int requestCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
				takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
			} catch (IOException ex) {
				// Error occurred while creating the File
			}

			// Continue only if the File was successfully created
			if (photoFile != null) {
				// Kept in a field because the capture result may come back without a data string,
				// and onActivityResult then uses this path.
				cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			} else {
				// If the photo file could not be created, the capture intent is dropped and the
				// chooser offers only content selection.
				takePictureIntent = null;
			}
		}

		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[] { takePictureIntent };
		} else {
			intentArray = new Intent[0];
		}

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		startActivityForResult(chooserIntent, requestCode);
	}

	/**
	 * Creates an empty .jpg in the public Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
	 * timestamp and an underscore, with createTempFile adding a unique part before the suffix. A
	 * failure surfaces as IOException, which openImageChooser catches.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);
		return imageFile;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 belongs to openFileChooser's single-Uri callback; the method returns
		// early when no callback is pending.
		if (requestCode == 2) {

			if (null == uploadMessage)
				return;
			Uri result = null;
			// Any result other than RESULT_OK leaves result null, and null is still delivered so
			// the callback gets its answer.
			if (resultCode == RESULT_OK) {
				if (data == null || data.getDataString() == null) {
					if (cameraPhotoPath != null) {
						result = Uri.parse(cameraPhotoPath);
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						result = Uri.parse(dataString);
					}
				}
			}
			uploadMessage.onReceiveValue(result);
			// Cleared so each callback is answered once; a later result with no pending callback
			// hits the early return.
			uploadMessage = null;
		}

		else if (requestCode == 1) {
			// Request code 1 belongs to onShowFileChooser and follows the same rules, with the Uri
			// wrapped in a one-element array.
			if (null == uploadMessageAboveL)
				return;
			Uri[] results = null;
			if (resultCode == RESULT_OK) {
				if (data == null || data.getDataString() == null) {
					if (cameraPhotoPath != null) {
						results = new Uri[] { Uri.parse(cameraPhotoPath) };
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
			}
			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
		}
	}

	/**
	 * Filled together by fetchServiceInfo's callback; all three stay null until it delivers
	 * non-null data.
	 */
	private String customerServiceUrl;
	private IndexInterrogation indexInterrogation;
	private IndexVideoInterrogation indexVideoInterrogation;

	private void loadCustomerService() {
		webView.loadUrlWithParams(customerServiceUrl, true, null);
	}

	/**
	 * Sends page file inputs to openImageChooser and copies page titles into the title bar.
	 */
	private class MyWebChromeClient extends WebChromeClient implements NoProguard {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitleText(title);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// An earlier request that is still pending is answered with null before it is
			// replaced, so it is not left waiting.
			if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
			}
			uploadMessageAboveL = filePathCallback;
			openImageChooser(1);
			// True means this client now owns filePathCallback and must call it, which
			// onActivityResult does under request code 1.
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
			}
			uploadMessage = uploadMsg;
			openImageChooser(2); //requestCode 取 2
		}

	}

	@Override
	public void onBackPressed() {
		// Back steps through the web history first; the activity handles back only when
		// HJWebView.goBack reports false.
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches service data through HelpWordsLoader; a null result leaves the fields unset and no
	 * page is loaded.
	 */
	private void fetchServiceInfo() {
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

			@Override
			public void whenHelpWordsGeted(DailPurchasingService data) {
				if (data != null) {
					indexInterrogation = data.getIndexInterrogation();
					indexVideoInterrogation = data.getIndexVideoInterrogation();
					customerServiceUrl = data.getCustomerServiceUrl();
					loadCustomerService();
				}
			}
		});
	}

	/**
	 * 注册广播 :: 直接在Activity中操作LocalBroadcastManager
	 */
	private class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast runs a JavaScript function defined by the loaded page: one refreshes
			// the record list, the other closes the session.
			if ("action_service_online".equals(intent.getAction())) { // 在线客服消息
				webView.loadUrl("javascript:getRecordList()");
			} else if ("action_exit_service_online".equals(intent.getAction())) { // 关闭客服消息
				webView.loadUrl("javascript:manualCloseSession()");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver2 in onCreate so the receiver stops getting broadcasts once
		// the activity is gone.
		unregisterReceiver2();
	}

	/**
	 * register BroadcastReceiver
	 */
	private void registerReceiver2() {
		// The receiver is created once and reused if registration runs again.
		if (receiver == null) {
			receiver = new ServiceReceiver();
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_service_online");
		myIntentFilter.addAction("action_exit_service_online");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, myIntentFilter);
	}

	private void unregisterReceiver2() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	/**
	 * 拨打客服电话
	 */
	private void callCustomerService(final String phoneNumber) {
		final DialogHelper dialog = new DialogHelper();
		// Example: phoneNumber "400123" puts the number into the prompt; a null or empty number
		// gives the generic prompt.
		String title = TextUtils.isEmpty(phoneNumber) ? "确定拨打客服电话？" : "确定拨打客服电话 " + phoneNumber + "？";
		dialog.showTitledConfirmDialog(this, title, "服务时间：周一至周五\t9:00-18:00", "确定", "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismissAllDialogs();
				// ACTION_CALL places the call directly instead of opening the dialer, and it runs
				// only when a number is present; with none, confirming just closes the dialog.
				if (!TextUtils.isEmpty(phoneNumber)) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					startActivity(intent);
				}
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismissAllDialogs();
			}
		});
	}

}

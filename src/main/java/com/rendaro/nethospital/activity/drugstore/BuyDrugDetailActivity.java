/*
 * Shows a medicine order page for the "orderId" extra, at an address that HelpWordsLoader supplies
 * asynchronously. The page reloads on each resume except the first one and the return from the
 * image chooser. Uploads are handled for both WebView callback styles: a chooser offers the
 * gallery and, where possible, the camera, and onActivityResult hands the chosen or captured image
 * back to the waiting callback. The home icon returns to the main screen.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 购药详情
 * 
 */
public class BuyDrugDetailActivity extends BaseActivity implements View.OnClickListener {
	private HJWebView webView;
	private ImageView rightIcon;
	private String photoPath;
	/**
	 * Pending upload callbacks: the single-Uri one comes from openFileChooser (request code 2),
	 * the array one from onShowFileChooser (request code 1). Each is answered once and then
	 * cleared.
	 */
	private ValueCallback<Uri> uploadCallback;
	private ValueCallback<Uri[]> uploadCallbacks;
	/**
	 * loadMedicineOrder and onActivityResult clear this so the first resume after onCreate and the
	 * return from the chooser skip the reload. onResume sets it back to true: onCreate sets false,
	 * the first resume skips and sets true, the next resume reloads.
	 */
	private boolean shouldReload = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_buydrug_detail);
		super.onCreate(savedInstanceState);
		loadMedicineOrder();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		rightIcon = (ImageView) findViewById(R.id.iv_title_bar_right);
		rightIcon.setImageResource(R.drawable.ico_huishouye);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setOnClickListener(this);

		webView = (HJWebView) findViewById(R.id.wv_buy_drug_detail);
		webView.setWebChromeClient(new MyWebChromeClient(this, webView));
		webView.setWebViewClient(new HJWebViewClient(this, webView) {
			@Override
			public void onPageFinished(WebView view, String url) {
				String t = view.getTitle();
				if (t == null) {
					t = "";
				}
				super.onPageFinished(view, url);
				setTitleText(t);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldReload) {
			webView.reload();
		}
		shouldReload = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_right:
			Intent intent = new Intent(this, MainDrawerActivity.class);
			// CLEAR_TOP returns to an existing main screen by removing what sits above it, and
			// finish also closes this page.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}

	private void loadMedicineOrder() {
		shouldReload = false;
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

			@Override
			public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
				// If the loader yields null, no page is loaded.
				if (dailPurchasingService != null) {
					String url = dailPurchasingService.getMedicineOrderUrl();
					Map<String, String> params = new HashMap<String, String>();
					params.put("orderId", getIntent().getStringExtra("orderId"));
					webView.loadUrlWithParams(url, true, params);
				}
			}
		});
	}

	private class MyWebChromeClient extends HJWebChromeClient implements
			NoProguard {

		public MyWebChromeClient(Context context, HJWebView webView) {
			super(context, webView);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitleText(title);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			if (uploadCallbacks != null) {
				// A request still waiting is answered with null first, which releases it before
				// the new callback is stored.
				uploadCallbacks.onReceiveValue(null);
			}
			uploadCallbacks = filePathCallback;
			openImageChooser(1);
			// Returning true tells WebView that the app will answer the callback.
			return true;

		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(null);
			}
			uploadCallback = uploadMsg;
			openImageChooser(2);
		}
	}

	private void openImageChooser(int requestCode) {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera option is offered only when some app handles image capture and a temp file
		// could be created; otherwise only the picker is shown.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File imageFile = null;
			try {
				imageFile = createImageFile();
				takePictureIntent.putExtra("PhotoPath", photoPath);
			} catch (IOException e) {
			}

			if (imageFile != null) {
				// The file: prefix makes Uri.parse give a file URI for the camera result in
				// onActivityResult.
				photoPath = "file:" + imageFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));
			} else {
				takePictureIntent = null;
			}
		}

		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[]{takePictureIntent};
		} else {
			intentArray = new Intent[0];
		}

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
		// The picker is the chooser's main intent, and the camera intent, if any, is added as an
		// extra entry.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		startActivityForResult(chooserIntent, requestCode);
	}

	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile adds its own unique suffix after the timestamped prefix, so two photos
		// taken in the same second get different names.
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 2) {
			shouldReload = false;
			if (uploadCallback != null) {
				Uri result = null;
				if (resultCode == RESULT_OK) {
					// No data string means the camera wrote to photoPath, so that path is
					// returned; otherwise the picked content URI is used. A cancelled result
					// leaves null.
					if (intent == null || intent.getDataString() == null) {
						if (photoPath != null) {
							result = Uri.parse(photoPath);
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							result = Uri.parse(dataString);
						}
					}
				}
				// The callback is answered even with null and then cleared, so the next chooser
				// request starts fresh.
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
			}
		} else if (requestCode == 1) {
			shouldReload = false;
			if (uploadCallbacks != null) {
				Uri[] result = null;
				if (resultCode == RESULT_OK) {
					if (intent == null || intent.getDataString() == null) {
						if (photoPath != null) {
							result = new Uri[]{Uri.parse(photoPath)};
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							result = new Uri[]{Uri.parse(dataString)};
						}
					}
				}

				uploadCallbacks.onReceiveValue(result);
				uploadCallbacks = null;
			}
		}
	}
}

/*
 * Shows a sick-note page, taken from the "url" extra, in an HJWebView and turns sjkb links from
 * that page into native actions: sharing the note, opening NoteAddressActivity to send it, or
 * showing an image in a dialog. initViews reads the URL, sets up the web view and loads it, and
 * the title bar follows the page title. When NoteAddressActivity returns RESULT_OK under request
 * 151 the page is reloaded. Share outcomes are reported as toasts on the UI thread.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.util.HashMap;

public class SickNoteDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Starts empty and is replaced in initViews by the "url" extra, which is null if the extra is
     * missing.
     */
    private String noteUrl = "";

    private  HJWebView webView;
    /**
     * Created on the first image link and reused for later ones.
     */
    private DialogHelper imageHelper;// 控制图片显示
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The layout is set before the base onCreate so initViews can find the title button and
    	// web view by id.
    	setContentView(R.layout.activity_sick_note_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        noteUrl = getIntent().getStringExtra("url");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        webView = (HJWebView) findViewById(R.id.wv_note_webview);
        setupWebView(webView);
        loadUrl();
    }
    
    private void loadUrl() {
        webView.loadUrlWithParams(noteUrl, true, null);
    }
    
    private void setupWebView(HJWebView webView) {
        webView.setWebViewClient(new HJWebViewClient(this, webView) {
          
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url){
                // sjkb links are handled here and return true so WebView does not navigate; other
                // schemes return false and load normally. An sjkb link with any other host is
                // still consumed.
                boolean success = true;
                LogController.logMessage("shouldOverrideUrlLoading=" + url);
                Uri uri = Uri.parse(url);
                if("sjkb".equals(uri.getScheme())){
                	if ("shareLeavePage".equals(uri.getHost())) { // 分享请假条
                		String title = uri.getQueryParameter("title");
                		String content = uri.getQueryParameter("content");
                		// The flag is joined with "&". Example: shareUrl "page?x=1" and flag "2"
                		// give "page?x=1&flag=2".
                		String linkUrl = uri.getQueryParameter("shareUrl") + "&flag="+ uri.getQueryParameter("flag");
                		String imageUrl = "http://patientapi.hospital.example/images/nethosiptallogshare.jpg";
						ShareUtil.share(title, linkUrl, content, imageUrl, createShareListener(), true);
					}else if("sendLeavePage".equals(uri.getHost())){
						String sickLeaveId = uri.getQueryParameter("sickLeaveId");
						String price = uri.getQueryParameter("price");
						Intent intent = new Intent(SickNoteDetailActivity.this, NoteAddressActivity.class);
						intent.putExtra("sickLeaveId", sickLeaveId);
						intent.putExtra("price", price);
						// Request code 151 is matched in onActivityResult to reload this page
						// after a successful send.
						startActivityForResult(intent,151);
					}else if("image".equals(uri.getHost())){
						String imageUrl = uri.getQueryParameter("imageUrl");
						if (imageHelper == null) {
        		    		imageHelper = new DialogHelper();
        		        }
        		        imageHelper.showImageDialog(SickNoteDetailActivity.this, imageUrl);
					}
                }else{
                	success = false;
                }
                return success;
            }
            
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	setTitleText(view.getTitle());
            }
            
        });
        
        webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title);
			}
        	
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a RESULT_OK return from NoteAddressActivity reloads the page; a cancelled send
    	// leaves it as it is.
    	if (151 == requestCode && resultCode == Activity.RESULT_OK) {
    		webView.reload();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Web history is unwound before the activity itself handles back.
    	if (!webView.goBack()) {
    		super.onBackPressed();
    	}
    }
    
    /**
     * Each share gets a new listener, and its toasts are posted through runOnUiThread so they show
     * on the UI thread whichever thread calls back.
     */
    private PlatformActionListener createShareListener() {
    	return new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				throwable.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SickNoteDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				// A completed share through ShortMessage gets no success toast; every other
				// platform does.
				if (!"ShortMessage".equals(platform.getName())) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SickNoteDetailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			@Override
			public void onCancel(Platform platform, int i) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SickNoteDetailActivity.this, "取消了发送", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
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
	
}

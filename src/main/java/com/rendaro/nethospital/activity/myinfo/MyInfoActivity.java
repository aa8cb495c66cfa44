/*
 * Shows and edits the signed-in user's profile: avatar, nickname and masked mobile number, plus a
 * logout action. Cached preference values fill the views in initViews, and each onResume fetches
 * fresh user info through AppApi. An avatar goes from the photo picker through onActivityResult
 * into a crop. handleCropResult then rewrites the cropped file upright, and uploadHeadImage posts
 * it and reloads user info. Nickname edits and logout are legacy requests: the logout reply comes
 * back to this activity's own onParseHttpResponse, while the other requests pass their own
 * listeners.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.UploadWithPhotoBaseActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.PatientInfo;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResultCallback;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfoActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener {

	private Context context = this;
	private String mobile;
	/**
	 * Last known nickname, set only by loadUserInfo and updateNickname, and passed as the starting
	 * text of the edit dialog; it stays null until one of them succeeds.
	 */
	private String nickname;
	private TextView nicknameView;
	private ImageView headImageView;
	private Dialog logoutDialog;
	private TextView headImageHintView;

	private DialogHelper dialogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the views are already inflated when the
		// base class setup runs.
		setContentView(R.layout.activity_my_info);

		super.onCreate(savedInstanceState);
		dialogHelper = new DialogHelper();

		loadHelpWords();
	}

	@Override
	protected void initViews() {
		setTitleText("个人信息");
		setBackButtonVisible(true);

		headImageHintView = (TextView) findViewById(R.id.tv_headimage_hint);
		nicknameView = (TextView) findViewById(R.id.tv_my_info_nickname);
		headImageView = (ImageView) findViewById(R.id.iv_my_info_headimg);

		findViewById(R.id.layout_my_info_headimg).setOnClickListener(this);
		findViewById(R.id.layout_my_info_nickname).setOnClickListener(this);
		findViewById(R.id.btn_my_info_logout).setOnClickListener(this);

		String headImg = PreferenceHelper.getString("key_user_head_img");
		// Only values starting with "http" are loaded; any other cached value leaves the layout's
		// default image in place.
		if (!TextUtils.isEmpty(headImg) && headImg.startsWith("http"))
			new BaseRequest().loadImage(this, headImg, headImageView, R.drawable.ico_hzmr, R.drawable.ico_hzmr);

		// This local shadows the field, so the cached name only fills the view and the field stays
		// unset until loadUserInfo.
		String nickname = PreferenceHelper.getString("key_user_nickname");
		if (!TextUtils.isEmpty(nickname)) {
			nicknameView.setText(nickname);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reread on every resume; an absent key yields an empty string, which is still passed to
		// maskMiddle.
		mobile = PreferenceHelper.getPreferences().getString("key_user_mobile", "");
		((TextView) findViewById(R.id.tv_my_info_mobile)).setText(AppUtils.maskMiddle(mobile));

		// Refreshes silently each time the screen returns; the loading dialog appears only for the
		// reload after an avatar upload.
		loadUserInfo(false);
	}

	@Override
	protected void onPause() {
		// Both kinds of dialog belong to this activity's window, so they are closed before it
		// leaves the foreground.
		if (logoutDialog != null) {
			logoutDialog.dismiss();
		}

		if (dialogHelper != null) {
			dialogHelper.dismissAllDialogs();
		}

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A crop result passes even when it is not RESULT_OK, so handleCropResult can report
		// Crop.RESULT_ERROR; the two picker codes need RESULT_OK.
		if (resultCode == Activity.RESULT_OK || requestCode == Crop.REQUEST_CROP) {
			switch (requestCode) {
			case 113:
			case 1006: {
				// Cropping starts only when the photo list holds exactly two entries; the first
				// entry is the source, and the destination is a file named avatar_crop plus the
				// current millisecond time in the avatar_crop cache directory.
				if (photos.size() == 2) {
					String timestamp = "avatar_crop" + String.valueOf(Calendar.getInstance().getTimeInMillis());
					String outPath = StorageHelper.getCacheDir(this, "avatar_crop") + timestamp;
					Uri destination = Uri.fromFile(new File(outPath));
					cropPhoto(Uri.fromFile(new File(photos.get(0).path)), destination);
				}
				break;
			}

			case Crop.REQUEST_CROP: {
				handleCropResult(resultCode, data, headImageView);
				break;
			}
			}
		}
	}

	@Override
	protected void onPhotosProcessed(List<String> photos) {

	}

	@Override
	protected void onPhotoListUpdated() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_my_info_headimg:	//头像
			// Single-choice mode with keyCount 1 limits the picker to one image; the loop removes
			// entries from the front until at most one is left, so with three entries only the
			// last survives.
			singleChoice = true;
			MenuLabels.keyCount = 1;
			while (photos.size() > 1) {
				photos.remove(0);
			}
			showPhotoPicker();

			break;
		case R.id.layout_my_info_nickname: // 昵称
			// The dialog starts from the current nickname field; the entered name is shown only
			// after the server accepts it.
			dialogHelper.showEditNameDialog(this, nickname, new DialogHelper.NameListener() {
				@Override
				public void onNameEntered(String name) {
					updateNickname(name);
				}
			});

			break;
		case R.id.btn_my_info_logout: // 注销
			showLogoutDialog();

			break;
		default:
			break;
		}
	}

	private void logout() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientId", AppUtils.getPushClientId());
		// The activity itself is the listener, so the reply arrives in onParseHttpResponse below.
		sendLegacyRequestWithLoadingDialog("/api/user_passport/logout", params, this);
	}

	@Override
	public void onParseHttpResponse(String result) {
		super.onParseHttpResponse(result);

		// Only the logout reply reaches here, because the nickname and avatar requests pass their
		// own listeners; login info is cleared before MainDrawerActivity is started.
		if (requestSucceeded) {
			MyApplication.clearLoginInfo();

			finish();
			// 清理MainDrawerActivity之上的Activity栈
			Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		}
	}

	private void updateNickname(final String nickname) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickname", nickname);
		sendLegacyRequestWithLoadingDialog("/api/user_passport/setNickName", params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String result) {
				// This listener stands in for the activity's handler, so it must close the loading
				// dialog itself; on failure the preference, field and view keep the old name.
				dismissLoading();

				if (new BaseRequest().parseResponse(result).result) {
					PreferenceHelper.setString("key_user_nickname", nickname);
					MyInfoActivity.this.nickname = nickname;
					nicknameView.setText(nickname);
				}
			}
		});
	}

	private void showLogoutDialog() {
		// Built once and reused on later clicks; onPause only dismisses it.
		if (logoutDialog == null) {
			logoutDialog = new AlertDialog.Builder(context).setMessage("是否要退出当前账号？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logoutDialog.dismiss();
				}
			}).create();
		}

		logoutDialog.show();
	}

	/**
	 * Overwrites the cropped file in place with an upright JPEG at quality 80, resets its EXIF
	 * orientation, shows the bitmap and uploads the file. EXIF is read before the file is
	 * rewritten, so decodeRotatedBitmap gets the cropper's orientation. Any exception is only
	 * logged and skips the remaining steps. A result that is neither OK nor an error does nothing.
	 */
	protected void handleCropResult(int resultCode, Intent result, final ImageView imageView) {
		if (resultCode == Activity.RESULT_OK) {
			// 裁剪照片
			Uri croppedUri = Crop.getOutput(result);
			String outPath = croppedUri.getPath();

			try {
				ExifInterface exif = new ExifInterface(croppedUri.getPath());

				// 根据URI获取方向正确的图片
				Bitmap croppedBitmap = decodeRotatedBitmap(croppedUri, exif);
				FileOutputStream out = new FileOutputStream(new File(outPath));
				try {
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					// Closed in finally so the file handle is released even if compress throws.
					out.close();
				}

				// 图片已按方向处理，方向信息复位
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
				exif.saveAttributes();

				imageView.setImageBitmap(croppedBitmap);
				uploadHeadImage(outPath);
			} catch (Exception e) {
				LogUtil.logDebug(e.toString());
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	protected void uploadHeadImage(String path) {
		// An empty path or a missing file sends nothing.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (!file.exists()) {
				LogUtil.logDebug(path + " is not exist.");
				return;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userIcon", file);
			sendLegacyRequestWithLoadingDialog("/api/user_passport/modifyUserIcon", params, new HttpParseListener() {
				@Override
				public void onParseHttpResponse(String result) {
					dismissLoading();
					if (new BaseRequest().parseResponse(result).result) {
						// On success user info is fetched again with a loading dialog, so the
						// server's icon URL replaces the locally decoded bitmap.
						loadUserInfo(true);
					}
				}
			});
		}
	}

	private void loadUserInfo(final boolean showLoading) {
		if (showLoading) {
			dialogHelper.showLoading(this);
		}

		AppApi.fetchUserInfo(new ResultCallback<User>() {
			@Override
			public void onResult(@Nullable User user) {
				if (showLoading) {
					dialogHelper.dismissAllDialogs();
				}

				// With a null user every view keeps what it showed before.
				if (user != null) {
					nickname = user.getNickname();
					nicknameView.setText(nickname);
					if (TextUtils.isEmpty(user.getUserIcon())) {
						headImageHintView.setVisibility(View.VISIBLE);
						headImageView.setImageResource(R.drawable.ico_hzmr);
					} else {
						// INVISIBLE keeps the hint's space in the layout, unlike GONE.
						headImageHintView.setVisibility(View.INVISIBLE);
						new BaseRequest().loadImage(MyInfoActivity.this, user.getUserIcon(), headImageView, R.drawable.ico_hzmr, R.drawable.ico_hzmr);
					}
				}
			}
		});
	}

	private void loadHelpWords() {
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService data) {
				// The hint text comes from the help words; when PatientInfo is missing, the
				// layout's own hint stays.
				PatientInfo info = data.getPatientInfo();
				if (info != null) {
					AppUtils.setTextIfNotEmpty(headImageHintView, info.getNoImageNoticeInfo());
				}
			}
		});
	}

}

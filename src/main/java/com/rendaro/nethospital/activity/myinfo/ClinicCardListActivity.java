/*
 * Shows a pull-to-refresh list of visitor cards fetched from the server. The launching intent
 * decides whether deleted or active entries load, whether an all button appears, and whether
 * tapping a row selects it or opens it for editing. Each fresh load empties the shared cards list,
 * and the response handler refills it; the adapter and the long-click handler read that same list.
 * In select mode (from equal to 5000) a tap fetches the card's full details and returns them as
 * the activity result, and otherwise a tap opens the edit screen. Deletions go through a confirm
 * dialog, update the list locally and clear the stored default card when it was the one removed.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.PatientListAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClinicCardListActivity extends BaseActivity implements View.OnClickListener, PatientListAdapter.OnPatientActionListener {

	private PullToRefreshListView listView;
	private PatientListAdapter adapter;
	private ImageView noDataImage;

	/**
	 * Backing list shared with the adapter, so every change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private List<ClinicCard> cards = new ArrayList<ClinicCard>();
	/**
	 * Reset to 1 on each fresh load and raised by one for each non-empty page received.
	 */
	private int page = 1;
	/**
	 * Holds the delete confirmation so its own buttons and onPause can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Read once from the intent; 5000 switches the screen into select mode, both here and in the
	 * adapter.
	 */
	private int from;
	/**
	 * Picks the status value sent with every list request.
	 */
	boolean showDeletedPatient;
	/**
	 * Default-card name read once in onCreate and later compared with the name of a deleted card.
	 */
	private String defaultCardName;
	private String defaultCardId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		from = this.getIntent().getIntExtra("from", 0);
		showDeletedPatient = this.getIntent().getBooleanExtra("showDeletedPatient", false);
		defaultCardName = PreferenceHelper.getPreferences().getString("default_clinicCard_name", "");
		defaultCardId = PreferenceHelper.getPreferences().getString("default_clinicCard_id", "");
		setContentView(R.layout.activity_clinic_card_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// Both flags come from the launching intent and are false when absent, so the all button
		// stays hidden unless the caller asks for it.
		boolean canSelectAll = this.getIntent().getBooleanExtra("canSelectAll", false);
		boolean editable = this.getIntent().getBooleanExtra("editable", false);
		setBackButtonVisible(true);
		setTitleText("家庭成员");

		if (canSelectAll) {
			Button btnAll = (Button) findViewById(R.id.btn_clinic_card_all);
			btnAll.setOnClickListener(this);
			btnAll.setVisibility(View.VISIBLE);
		}

		listView = (PullToRefreshListView) findViewById(R.id.lv_clinic_card_list);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void a(PullToRefreshBase<ListView> refreshView) {
				// Reloads from the first page, emptying the list before the request goes out.
				loadList(true);
			}
			@Override
			public void b(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// The adapter reads cards directly and gets the select-mode flag and the editable extra.
		adapter = new PatientListAdapter(MyApplication.getAppContext(), cards, from == 5000, editable);
		adapter.setOnPatientActionListener(this);
		ListView listViewReal = listView.getRefreshableView();
		// The footer carries the add button and the empty-state image, so both appear below the
		// rows even when there are none.
		View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_patient_list, null);
		footerView.findViewById(R.id.btn_patient_list_add).setOnClickListener(this);
		noDataImage = (ImageView) footerView.findViewById(R.id.iv_listview_no_data);
		listViewReal.addFooterView(footerView);
		listViewReal.setAdapter(adapter);
		listViewReal.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Position p maps to cards[p - 1]; any p whose index falls outside cards, such as
				// a footer row past the last card, returns false and leaves the press unhandled.
				if (position - 1 < 0 || position - 1 >= cards.size()) {
					return false;
				}
				final ClinicCard card = cards.get(position - 1);
				showDeleteDialog(card);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// Every resume reloads from scratch, so cards added or edited on another screen show up on
		// return.
		loadList(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the delete dialog from staying up after the activity leaves the
		// foreground.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void loadList(boolean isGetHead) {
		// A head load discards the current rows at once, before the response arrives.
		if (isGetHead) {
			page = 1;
			cards.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Status "0" asks for deleted entries and "1" for active ones.
		params.put("status", showDeletedPatient ? "0" : "1");
		// source is passed on from the intent, or 0 when absent.
		params.put("source", String.valueOf(this.getIntent().getIntExtra("source", 0)));
		sendLegacyRequestWithLoadingDialog("/api/visitor/getVisitorListNew", params, this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		// The base class runs first and sets requestSucceeded and responseData, which are read
		// below.
		super.onParseHttpResponse(response);
		listView.j();
		if (requestSucceeded && responseData != null) {
			JsonObject data = responseData.getAsJsonObject();
			if (data.has("list")) {
				List<ClinicCard> list = (List<ClinicCard>) new BaseRequest().parseElement(data.get("list"),
						new TypeToken<List<ClinicCard>>() {
						}.getType());
				// A missing or empty page adds nothing and leaves page unchanged.
				if (list != null && !list.isEmpty()) {
					page++;
					cards.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// The empty image is updated only when the response has a list field; otherwise it
				// keeps its last state.
				if (cards.isEmpty()) {
					noDataImage.setVisibility(View.VISIBLE);
				} else {
					noDataImage.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showDeleteDialog(final ClinicCard card) {
		// Both buttons dismiss through the field rather than the callback argument, and only the
		// positive one goes on to delete.
		dialog = new AlertDialog.Builder(this).setTitle("提示：").setMessage("确认删除成员？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClinicCardListActivity.this.dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClinicCardListActivity.this.dialog.dismiss();
				deleteCard(card);
			}
		}).create();
		dialog.show();
	}

	private void deleteCard(final ClinicCard card) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", card.getId());
		sendLegacyRequestWithLoadingDialog("/api/visitor/delVisitor", params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				// This handler dismisses the loading dialog itself and parses the raw response;
				// nothing changes locally unless the server reports success.
				dismissLoading();
				HttpRequestResponse resp = new BaseRequest().parseResponse(response);
				if (resp.result) {
					cards.remove(card);
					// The stored count follows the local list after the removal.
					PreferenceHelper.setInt("user_clinicCardCount", cards.size());
					// The default card is matched by name, using the value read in onCreate, and
					// both stored default fields are cleared together.
					if (defaultCardName.equals(card.getName())) {
						PreferenceHelper.setString("default_clinicCard_name", "");
						PreferenceHelper.setString("default_clinicCard_id", "");
					}
					adapter.notifyDataSetChanged();
					// When the last card is gone, a fresh load runs so the response handler can
					// update the empty image.
					if (cards.isEmpty()) {
						loadList(true);
					}
				}
			}
		});
	}

	/**
	 * Fetches the full detail for an id and returns it as the result; if the request fails or no
	 * detail parses, the activity stays open.
	 */
	private void loadCard(String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		sendLegacyRequestWithLoadingDialog("/api/visitor/getVisitorInfo", params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				dismissLoading();
				HttpRequestResponse resp = new BaseRequest().parseResponse(response);
				if (resp.result) {
					JsonObject jsonData = resp.data.getAsJsonObject();
					JsonObject detail = jsonData.getAsJsonObject("detail");
					ClinicCard card = (ClinicCard) new BaseRequest().parseElement(detail,
							new TypeToken<ClinicCard>() {
							}.getType());
					if (card != null) {
						finishWithCard(card);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_clinic_card_all:
				// Returns a blank card as the result for the all choice.
				finishWithCard(new ClinicCard());
				break;
			case R.id.btn_patient_list_add:
				Intent intent = new Intent(MyApplication.getAppContext(), PatientModifyActivity.class);
				// isfirstadd is true only when no card is listed.
				intent.putExtra("isfirstadd", cards.isEmpty());
				startActivity(intent);
				break;
		}
	}

	private boolean isSelectMode() {
		return from == 5000;
	}

	/**
	 * 创建返回数据
	 */
	private Intent buildResultIntent(@NonNull ClinicCard card) {
		// The card goes out both as separate extras and whole under clinicCard, and openModify
		// reuses this same intent for the edit screen.
		Intent intent = new Intent();
		intent.putExtra("id", card.getId());
		intent.putExtra("name", card.getName());
		intent.putExtra("sex", card.getSex());
		intent.putExtra("age", card.getAge());
		intent.putExtra("birthday", card.getBirthDay());
		intent.putExtra("mobile", card.getMobile());
		intent.putExtra("relationship", card.getRelationship());
		intent.putExtra("clinicCard", card);
		return intent;
	}

	/**
	 * 返回所选结果，结束此页面
	 */
	private void finishWithCard(@NonNull ClinicCard card) {
		setResult(Activity.RESULT_OK, buildResultIntent(card));
		finish();
	}

	/**
	 * 打开修改就诊人页面
	 */
	private void openModify(ClinicCard card) {
		Intent intent = buildResultIntent(card);
		intent.setClass(MyApplication.getAppContext(), PatientModifyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onPatientClick(ClinicCard card) {
		// In select mode the card is fetched again before returning, so the result carries the
		// server's detail rather than the list entry.
		if (isSelectMode()) {
			loadCard(card.getId());
		} else {
			openModify(card);
		}
	}

	@Override
	public void onPatientLongClick(ClinicCard card) {
		// Long presses do nothing in select mode.
		if (!isSelectMode()) {
			showDeleteDialog(card);
		}
	}

	@Override
	public void onEditClick(ClinicCard card) {
		openModify(card);
	}
}

/*
 * Shows the user's favourited articles in a pull-to-refresh list, ten per request, and lets them
 * open or remove one. initViews builds the list and adapter over one shared items list and starts
 * the first load. Pulling down reloads from page 1, and pulling up fetches the next page.
 * onParseHttpResponse appends each parsed page and switches between the list and an empty image. A
 * long press asks for confirmation and sends a cancel request; on success the entry is removed and
 * the list reloads from page 1.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.data.HealthInformation.ListEntity;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends BaseActivity {
	private static final String TAG = MyCollectionActivity.class.getName();
	private PullToRefreshListView listView;
	private ImageView emptyImage;
	private CollectionAdapter adapter;
	private List<ListEntity> items;
	/**
	 * Number of the last page requested, where 0 means none yet, so the next request asks for page
	 * 1.
	 */
	private int page;
	/**
	 * Kept in a field so the cancel button can dismiss the dialog currently showing.
	 */
	private Dialog dialog;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycollection);
		super.onCreate(savedInstanceState);
	}

	private void loadData(boolean initload) {

		// A fresh load empties the shared list and the visible rows before sending, so older pages
		// never mix with the new page 1.
		if (initload) {
			page = 0;
			items.clear();
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}

		Map<String, Object> paras = new HashMap<String, Object>();
		// The page advances when the request is sent and steps back if the request fails.
		paras.put("page", Integer.toString(++page));
		paras.put("pageSize", String.valueOf(10));

		sendLegacyRequestWithLoadingDialog("/api/article/getFavoriteList", paras, this);
	}

	@Override
	public void onParseHttpResponse(String json) {
		// requestSucceeded and responseData, read below, come from the base class after this call.
		super.onParseHttpResponse(json);

		listView.j();

		if (requestSucceeded && responseData != null) {
			JsonObject object = responseData.getAsJsonObject();

			BaseRequest request = new BaseRequest();
			HealthInformation healthInfo = (HealthInformation) request.parseElement(object, HealthInformation.class);

			if (healthInfo != null) {
				List<ListEntity> articles = healthInfo.getList();
				// An empty page adds nothing but still reaches the visibility check, so a first
				// load with no favourites shows the empty image.
				if (articles != null && !articles.isEmpty()) {
					items.addAll(articles);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}

				if (items.isEmpty()) {
					listView.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyImage.setVisibility(View.GONE);
				}
			}

		} else {
			// Undoing the increment means the next pull-up asks for the same page again.
			page--;
		}
	}

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.tv_title_bar_title)).setText("我的收藏");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		emptyImage = (ImageView) findViewById(R.id.iv_listview_no_data);

		items = new ArrayList<HealthInformation.ListEntity>();
		listView = (PullToRefreshListView) findViewById(R.id.lv_mycollection_list);
		// BOTH enables pull-down to refresh and pull-up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		// The adapter receives the same list object that loadData and the response handler change.
		adapter = new CollectionAdapter(this, items);
		ListView list = ((ListView) listView.getRefreshableView());
		registerForContextMenu(list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here run one ahead of items, so position 1 maps to the first article.
				ListEntity item = items.get(position - 1);
				Intent intent = new Intent(MyCollectionActivity.this, ArticleInfoActivity.class);
				intent.putExtra("articleId", item.getArticleId());
				startActivity(intent);
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final ListEntity entity = items.get(position - 1);
				showDeleteDialog(entity);
				// Returning true consumes the long press, so it is not also handled as a click.
				return true;
			}
		});

		loadData(true);
	}
	
	private void showDeleteDialog(final ListEntity entity){
		dialog = new AlertDialog.Builder(MyCollectionActivity.this).setTitle("删除收藏?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener's own parameter named dialog hides the field, hence the
						// qualified reference.
						MyCollectionActivity.this.dialog.dismiss();
					}
					
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelFavorite(entity);
					}
					
				}).create();
		
		dialog.show();
	}
	
	private void cancelFavorite(final ListEntity entity){
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("articleId", entity.getArticleId());
		
		sendLegacyRequestWithLoadingDialog("/api/article/cancelFavorite", paras, new HttpParseListener() {
			
			@Override
			public void onParseHttpResponse(String json) {
				// The loading indicator is dismissed before the result is checked, so it closes on
				// failure as well.
				dismissLoading();
				
				BaseRequest request = new BaseRequest();
				if(request.parseResponse(json).result){
					// The entity is the same object the long press took from items, so it is found
					// and removed there.
					items.remove(entity);
					
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					
					// After a removal the list is fetched again from page 1, so later pages line up
					// with the server's offsets.
					loadData(true);
				}
				
			}
		});
	}

	private class CollectionAdapter extends BaseAdapter {

		private Context context;
		private List<ListEntity> items;

		public CollectionAdapter(Context context, List<ListEntity> items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Callers pass the activity's own list, which keeps the adapter reading the same object.
		 */
		public void setItems(List<ListEntity> items) {
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_mycollection, null);

				holder.titleView = (TextView) convertView.findViewById(R.id.tv_mycollection_articlename);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_mycollection_listimage);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			ListEntity item = items.get(position);
			holder.titleView.setText(item.getArticleName());

			// Only http URLs are loaded, and any other value shows the placeholder image.
			if (!TextUtils.isEmpty(item.getListImage()) && item.getListImage().startsWith("http")) {
				BaseRequest request = new BaseRequest();
				request.loadImage(MyApplication.getAppContext(), item.getListImage(), holder.imageView, R.drawable.ico_hzysmr,
						R.drawable.ico_hzysmr);
			} else {
				holder.imageView.setImageResource(R.drawable.ico_hzysmr);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// The count follows the shared list, so calling notifyDataSetChanged after any change
			// to items refreshes the rows.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ItemViewHolder {
			TextView titleView;
			ImageView imageView;
		}

	}
}

/*
 * Binds HealthInformation.ListEntity items to item_health_information rows and caches each row's
 * views in a ViewHolder stored in its tag. Each row shows the title, summary, announce time and
 * read count, a video marker for video items, a "new" marker, and a list image. The image is
 * loaded through BaseRequest only when its value starts with "http"; otherwise a placeholder is
 * shown. setData swaps the backing list but does not redraw it.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class HealthInformationAdapter extends BaseAdapter {

	private static final String TAG = HealthInformationAdapter.class.getName();

	private Context context;

	private List<HealthInformation.ListEntity> items;

	public HealthInformationAdapter(Context context,
			List<HealthInformation.ListEntity> items) {
		super();
		this.context = context;
		this.items = items;
	}

	/**
	 * Only replaces the list reference; callers must call notifyDataSetChanged afterwards for the
	 * list to redraw.
	 */
	public void setData(List<HealthInformation.ListEntity> items) {
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_health_information, null);
			holder.videoIcon = ((ImageView) convertView
					.findViewById(R.id.iv_health_information_type_video));
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.tv_health_information_title));
			holder.abstractView = ((TextView) convertView
					.findViewById(R.id.tv_health_information_abstract));
			holder.timeView = ((TextView) convertView
					.findViewById(R.id.tv_health_information_time));
			holder.popularityView = ((TextView) convertView
					.findViewById(R.id.tv_health_information_popularity));
			holder.imageView = ((ImageView) convertView
					.findViewById(R.id.iv_health_information));
			holder.newIcon = ((ImageView) convertView
					.findViewById(R.id.iv_health_new));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HealthInformation.ListEntity item = items.get(position);
		// Both branches set visibility because the row may be recycled from a video item.
		if (item.typeIsVideo()) {
			holder.videoIcon.setVisibility(View.VISIBLE);
		}else{
			holder.videoIcon.setVisibility(View.GONE);
		}
		holder.titleView.setText(item.getArticleName());
		holder.abstractView.setText(item.getSummary());
		holder.timeView.setText(item.getAnnounceTime());
		holder.popularityView.setText(item.getReadCount());

		// Only a non-empty value starting with "http" is loaded, using the application context.
		// Anything else gets the placeholder set directly, which also clears an image left by a
		// recycled row.
		if (!TextUtils.isEmpty(item.getListImage())
				&& item.getListImage().startsWith("http")) {
			new BaseRequest().loadImage(
					MyApplication.getAppContext(),
					item.getListImage(), holder.imageView, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
		} else {
			holder.imageView.setImageResource(R.drawable.ico_hzysmr);
		}

		// Comparing with "1" as the receiver avoids a null check; null or any other value hides
		// the marker.
		if("1".equals(item.getIsNew())) {
			holder.newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.newIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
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

	static class ViewHolder {
		ImageView videoIcon, imageView, newIcon;
		TextView titleView, abstractView, timeView, popularityView;
	}

}

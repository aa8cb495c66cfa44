/*
 * Lists doctor filter groups, each row a title followed by a grid of options driven by its own
 * FindDoctorFilterSubItemAdapter. Rows are recycled through a holder kept in the row tag, which
 * creates the grid's adapter once per inflated row; each bind hands that adapter the current
 * group's options.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.FindDoctorFilter;
import com.rendaro.nethospital.data.FindDoctorFilterSubItem;

import java.util.List;

public class FindDoctorFilterAdapter extends BaseAdapter {
	private Context context;
	private List<FindDoctorFilter> filters;

	public FindDoctorFilterAdapter(List<FindDoctorFilter> filters,
			Context context) {
		super();
		this.filters = filters;
		this.context = context;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so the list itself never selects or clicks rows; option taps are
		// handled inside each grid.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FindDoctorFilterViewHolder holder = null;
		if (convertView == null) {
			holder = new FindDoctorFilterViewHolder();
			convertView = View.inflate(context, R.layout.item_finddoctor_filter,
					null);
			convertView.setTag(holder);
			holder.initViews(convertView, context);
		} else {
			holder = (FindDoctorFilterViewHolder) convertView.getTag();
		}

		FindDoctorFilter filter = filters.get(position);
		List<FindDoctorFilterSubItem> subItems = filter.getValue();
		// A full-width colon is appended, so a title T shows as T：.
		holder.titleView.setText(filter.getTitle() + "：");
		// updateItems copies the group's options into the grid adapter and notifies it, so a
		// recycled row redraws with the new group.
		holder.subItemAdapter.updateItems(subItems);

		return convertView;
	}

	private class FindDoctorFilterViewHolder {
		TextView titleView;
		GridView gridView;
		FindDoctorFilterSubItemAdapter subItemAdapter;

		private void initViews(View convertView, Context context) {
			titleView = (TextView) convertView
					.findViewById(R.id.item_finddoctor_filter_itemname);
			gridView = (GridView) convertView
					.findViewById(R.id.nsgv_finddoctor_filter_items);
			subItemAdapter = new FindDoctorFilterSubItemAdapter(context);
			gridView.setAdapter(subItemAdapter);
		}

	}
}

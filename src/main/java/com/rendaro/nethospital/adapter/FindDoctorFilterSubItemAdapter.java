/*
 * Shows one filter group's options as a grid of text cells that can be selected. Selection is
 * stored on the option objects, which updateItems copies by reference into this adapter's own
 * list, so it stays on those objects after the grid is rebound.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.FindDoctorFilterSubItem;

import java.util.ArrayList;
import java.util.List;

public class FindDoctorFilterSubItemAdapter extends BaseAdapter {
	private List<FindDoctorFilterSubItem> subItems = new ArrayList<FindDoctorFilterSubItem>();
	private Context context;

	public FindDoctorFilterSubItemAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Replaces the contents rather than the list reference, so later changes to the caller's list
	 * do not reach the grid; a null argument makes addAll throw NullPointerException.
	 */
	public void updateItems(List<FindDoctorFilterSubItem> subItems) {
		this.subItems.clear();
		this.subItems.addAll(subItems);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subItems.size();
	}

	@Override
	public Object getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FindDoctorFilterSubItemViewHolder holder = null;
		if (convertView == null) {
			holder = new FindDoctorFilterSubItemViewHolder();
			convertView = View.inflate(context,
					R.layout.item_finddoctor_filter_subitem, null);
			convertView.setTag(holder);
			holder.initView(convertView);
		} else {
			holder = (FindDoctorFilterSubItemViewHolder) convertView.getTag();
		}
		final FindDoctorFilterSubItem subItem = subItems.get(position);

		holder.itemNameView.setText(subItem.getValue());
		// Both branches set colour, background and enabled state, so a recycled cell never keeps a
		// previous option's look; a selected option's view is disabled.
		if (subItem.isSelected()) {
			holder.itemNameView.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.itemNameView
					.setBackgroundResource(R.drawable.side_green_solid);
			holder.itemNameView.setEnabled(false);
		} else {
			holder.itemNameView.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			holder.itemNameView.setBackgroundResource(R.drawable.side_green);
			holder.itemNameView.setEnabled(true);
		}

		holder.itemNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an unselected option clears every option and then selects it: with A
				// selected, a tap on B leaves only B selected. Tapping a selected one just
				// deselects it. The whole grid then redraws.
				boolean isSelected = subItem.isSelected();
				if (!isSelected) {
					for (FindDoctorFilterSubItem item : subItems) {
						item.setSelected(false);
					}
				}
				subItem.setSelected(!isSelected);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class FindDoctorFilterSubItemViewHolder {
		TextView itemNameView;

		void initView(View convertView) {
			itemNameView = (TextView) convertView
					.findViewById(R.id.item_finddoctor_filter_subitem_itemname);
		}

	}
}

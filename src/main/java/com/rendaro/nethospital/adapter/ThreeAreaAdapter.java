/*
 * Shows region names in a list view, one text row per ThreeArea, and reuses row views through a
 * holder kept in each view's tag.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ThreeArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区列表adapter
 *
 */
public class ThreeAreaAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so the list shows no rows until setAreas is called.
	 */
	private List<ThreeArea> areas = new ArrayList<>();
	
	public ThreeAreaAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Replaces the list reference without notifying; the caller must call notifyDataSetChanged for
	 * the new regions to appear.
	 */
	public void setAreas(List<ThreeArea> areas) {
		this.areas = areas;
	}
	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHolder holder = null;
		if(convertView == null){
			holder = new AreaViewHolder();
			// Inflated with a null parent, so layout_ attributes on the row layout's root are not
			// applied.
			convertView = View.inflate(context, R.layout.listview_item_area, null);
			
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_area);
			convertView.setTag(holder);
		}else{
			holder = (AreaViewHolder) convertView.getTag();
		}
		ThreeArea area = areas.get(position);
		holder.nameView.setText(area.getRegionName());
		return convertView;
	}

	class AreaViewHolder{
		TextView nameView; 
	}

}

/*
 * A generic list that shows each item's toString() in an item_hdl_right_list row. Views are cached
 * in a holder kept in the row's tag. Unlike LeftListAdapter it keeps no selection. setData swaps
 * the backing list without redrawing.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;

import java.util.List;

public class RightListAdapter<T> extends BaseAdapter{

	private Context context;
	private List<T> items;
	
	public RightListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Only replaces the reference; callers must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<T> items) {
		this.items = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hdl_right_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_hdlchild_list_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// The text comes from toString(), so a null item throws NullPointerException here.
		holder.nameView.setText(items.get(position).toString());
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView;
	}
}

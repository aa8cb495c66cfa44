/*
 * A generic list that shows each item's toString() and highlights one selected row with a white
 * background and a visible arrow. Other rows get the btn_grey_selector background and a hidden
 * arrow. The selection starts at index 0; setSelectedPosition changes it without redrawing, so
 * callers follow it with notifyDataSetChanged. getSelectedItem reads the item at the stored index.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.R;

import java.util.List;

public class LeftListAdapter<T> extends BaseAdapter{

	private Context context;
	private List<T> items;
	/**
	 * An index into items; it is never checked against the list size.
	 */
	private int selectedPosition;
	
	public LeftListAdapter(Context context, List<T> items) {
		this.selectedPosition = 0;
		this.context = context;
		this.items = items;
	}
	
	public void setData(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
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
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hdl_left_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_hdlgroup_list_name);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_listview_item_hdlgroup_list_arrow);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
				
		holder.nameView.setText(items.get(position).toString());
		
		// Both branches set the background and the arrow because recycled rows keep the look of
		// their previous position.
		if (selectedPosition==position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.arrowView.setVisibility(View.VISIBLE);
		} else{
			// Unselected rows get the btn_grey_selector drawable as their background, while the
			// selected row uses a plain white color.
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.color.btn_grey_selector));
			holder.arrowView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView;
		ImageView arrowView;
	}
	
	/*
	 * 当选
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	/*
	 * 当选项
	 */
	public T getSelectedItem() {
		// Throws IndexOutOfBoundsException when the list is empty or the stored index is past its
		// end, for example after setData with a shorter list.
		return items.get(selectedPosition);
	}
}

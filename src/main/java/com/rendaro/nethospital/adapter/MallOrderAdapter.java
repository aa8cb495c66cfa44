/*
 * Backs a list view with the caller's order list as given. getView inflates the platform's
 * one-text row only when no recycled view is passed in, then sets that row's text to the order's
 * id.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.data.MallOrders;

import java.util.List;

/**
 * List adapter for the member mall orders (getOrdersList) over the caller's list: one row per
 * order, showing its order number.
 */
public class MallOrderAdapter extends BaseAdapter {

	private Context context;
	private List<MallOrders> orders;

	public MallOrderAdapter(Context context, List<MallOrders> orders) {
		this.context = context;
		this.orders = orders;
	}

	/**
	 * Only swaps the list reference; nothing here redraws the list, so notifyDataSetChanged must
	 * follow.
	 */
	public void setData(List<MallOrders> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		// A null list throws here, so the constructor and setData need a non-null list.
		return orders.size();
	}

	@Override
	public Object getItem(int i) {
		return orders.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(orders.get(i).getOrderId());
		return view;
	}
}

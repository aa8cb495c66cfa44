/*
 * Binds mall products to list rows with an image, title, summary, sale price and a struck-through
 * old price. getView reuses rows through a holder kept in the view's tag. setData swaps the list
 * without notifying the view, so the caller must call notifyDataSetChanged.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.VipMall;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class VipMallAdapter extends BaseAdapter {

	private Context context;
	private List<VipMall> mallItems;

	public VipMallAdapter(Context context, List<VipMall> mallItems) {
		this.context = context;
		this.mallItems = mallItems;
	}

	/**
	 * Only replaces the reference; rows refresh after the caller notifies the view.
	 */
	public void setData(List<VipMall> mallItems) {
		this.mallItems = mallItems;
	}

	class VipMallViewHolder {
		ImageView image;
		TextView title;
		TextView message;
		TextView price;
		TextView oldPrice;
	}

	@Override
	public int getCount() {
		return this.mallItems.size();
	}

	@Override
	public Object getItem(int i) {
		return this.mallItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		VipMallViewHolder viewHolder2 = null;
		if (view == null) {
			viewHolder2 = new VipMallViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_vip_mall,
					null);
			viewHolder2.image = (ImageView) view
					.findViewById(R.id.iv_vip_mall);
			viewHolder2.title = (TextView) view
					.findViewById(R.id.tv_vipmall_title);
			viewHolder2.message = (TextView) view
					.findViewById(R.id.tv_vipmall_message);
			viewHolder2.price = (TextView) view
					.findViewById(R.id.tv_vipmall_money);
			viewHolder2.oldPrice = (TextView) view
					.findViewById(R.id.tv_vipmall_old_money);
			view.setTag(viewHolder2);
		} else {
			viewHolder2 = (VipMallViewHolder) view.getTag();
		}

		VipMall item = mallItems.get(i);
		//加载图片
		if(!TextUtils.isEmpty(item.getProductImage())){
			// Only a non-empty image value is requested. Otherwise the default drawable is set
			// directly, which also replaces a product image left on a recycled row.
			BaseRequest request = new BaseRequest();
			request.loadImage(MyApplication.getInstance(), item.getProductImage(), viewHolder2.image, R.drawable.ico_morenchanpin,R.drawable.ico_morenchanpin);
		} else {
			viewHolder2.image.setImageResource(R.drawable.ico_morenchanpin);
		}
		
		
		viewHolder2.title.setText(item.getProductName());
		viewHolder2.message.setText(item.getSummary());
		viewHolder2.price.setText(item.getSalePrice());
		if(!TextUtils.isEmpty(item.getOldPrice())){
			// The old price gets the 元 unit suffix, so 99 shows as 99元. setFlags replaces all the
			// paint's flags with strike-through plus anti-aliasing.
			viewHolder2.oldPrice.setText(item.getOldPrice()+"元");
			viewHolder2.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置删除线
			
		} else {
			// An empty old price clears the text, so a recycled row shows no old price; the strike
			// flag can stay on the paint, but there is no text for it to cross.
			viewHolder2.oldPrice.setText("");
		}
		return view;
	}

}

/*
 * Renders a drug list. Each row shows an image loaded from the drug's URL or a default picture,
 * plus the name, sale price, member price, a struck-through original price and an optional notice.
 * Whether the member price applies decides the colours of the two prices and which member icon is
 * shown. Because views are cached in a holder and recycled, every bind sets each state-dependent
 * property in both branches.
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
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class DrugAdapter extends BaseAdapter 
{

	private Context context;
	/**
	 * Held by reference with no setter, so the list passed to the constructor is the one shown.
	 */
	private List<Drug> drugs;
	
	public DrugAdapter(Context context,List<Drug> drugs){
		this.context=context;
		this.drugs=drugs;
	}
	
	@Override
	public int getCount() {
		return drugs.size();
	}

	@Override
	public Object getItem(int position) {
		return drugs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrugViewHolder drugViewHolder;
		{
			if(convertView == null){
				drugViewHolder = new DrugViewHolder();
				// Inflated against the parent without attaching, so the row keeps its XML layout
				// params.
				convertView=LayoutInflater.from(context).inflate(R.layout.item_drug_layout,parent, false);
				drugViewHolder.drugImage = (ImageView) convertView.findViewById(R.id.iv_drug);
				drugViewHolder.introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
				drugViewHolder.price = (TextView) convertView.findViewById(R.id.tv_money);
				drugViewHolder.memberPrice = (TextView) convertView.findViewById(R.id.tv_member_price);
				drugViewHolder.noticeContent = (TextView) convertView.findViewById(R.id.tv_noticecontent);
				drugViewHolder.noticePlaceholder = (TextView) convertView.findViewById(R.id.tv_noticecontent_placeholder);
				drugViewHolder.originalPrice = (TextView) convertView.findViewById(R.id.tv_sale_originalPrice);
				//添加原价的中划线
				drugViewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				// setFlags above replaced every paint flag with only the strike-through, so
				// anti-aliasing is turned back on here. Both are done once at inflation, since the
				// TextView stays with the recycled row.
				drugViewHolder.originalPrice.getPaint().setAntiAlias(true);
				drugViewHolder.memberIcon =(ImageView) convertView.findViewById(R.id.iv_huiyuan);
				convertView.setTag(drugViewHolder);
			}else {
				drugViewHolder = (DrugViewHolder) convertView.getTag();
			}
			Drug drug = drugs.get(position);
			// A drug with an image URL goes through BaseRequest, with the default drawable given
			// for both drawable arguments. Without a URL the default is set directly, so a
			// recycled row never keeps another drug's picture.
			if (!TextUtils.isEmpty(drug.getMedicineImage())) {
				new BaseRequest().loadImage(MyApplication.getInstance(), drug.getMedicineImage(), drugViewHolder.drugImage, R.drawable.ico_morentu_sslb, R.drawable.ico_morentu_sslb);
			}else {
				drugViewHolder.drugImage.setImageResource(R.drawable.ico_morentu_sslb);
			}
			drugViewHolder.introduction.setText(drug.getMedicineName());
			// Prices are strings from the data object and are shown exactly as given.
			drugViewHolder.price.setText(drug.getSalePrice());
			// "0" and "1" swap which price gets the highlight colour and which member icon is
			// shown. Any other value is shown the same as "0".
			if (!"1".equals(drug.getCanUseMemberPrice())) {
				drugViewHolder.memberIcon.setImageResource(R.drawable.maimiaohuiyuan_hui);
				drugViewHolder.price.setTextColor(context.getResources().getColor(R.color.drug_price));
				drugViewHolder.memberPrice.setText(drug.getMemberPrice());
				drugViewHolder.memberPrice.setTextColor(context.getResources().getColor(R.color.drug));
			}else if ("1".equals(drug.getCanUseMemberPrice())) {
				drugViewHolder.memberIcon.setImageResource(R.drawable.maimiaohuiyuan);
				drugViewHolder.price.setTextColor(context.getResources().getColor(R.color.drug));
				drugViewHolder.memberPrice.setText(drug.getMemberPrice());
				drugViewHolder.memberPrice.setTextColor(context.getResources().getColor(R.color.color_333333));
			}
			drugViewHolder.originalPrice.setText(drug.getOriginalPrice());
			// After each bind exactly one of the notice and its placeholder is visible.
			if (!TextUtils.isEmpty(drug.getNoticeContent())) {
				drugViewHolder.noticeContent.setVisibility(View.VISIBLE);
				drugViewHolder.noticePlaceholder.setVisibility(View.GONE);
				drugViewHolder.noticeContent.setText(drug.getNoticeContent());
			}else {
				drugViewHolder.noticeContent.setVisibility(View.GONE);
				drugViewHolder.noticePlaceholder.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	static class DrugViewHolder
	{
		ImageView drugImage;
		ImageView memberIcon;
		TextView introduction;
		TextView price;
		TextView memberPrice;
		TextView originalPrice;
		TextView noticeContent;
		TextView noticePlaceholder;
	}
}

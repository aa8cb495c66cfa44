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
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class DrugAdapter2 extends BaseAdapter {

    private Context context;
    private List<Drug> drugs;

    public DrugAdapter2(Context context, List<Drug> drugs) {
        this.context = context;
        this.drugs = drugs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows share one layout, so a view is inflated only when none is recycled, and its holder
        // is reused as is.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_medicine_layout, parent, false);
            holder.drugImage = (ImageView) convertView.findViewById(R.id.iv_drug);
            holder.groupBadge = (ImageView) convertView.findViewById(R.id.iv_drug_pintuan_jiaobiao);
            holder.introText = (TextView) convertView.findViewById(R.id.tv_introduction);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_money);
            holder.memberPriceText = (TextView) convertView.findViewById(R.id.tv_member_price);
            holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_huiyuan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Drug drug = drugs.get(position);
        // With no image URL the placeholder is set directly, so a recycled row never keeps the
        // previous drug's picture.
        if (!TextUtils.isEmpty(drug.getMedicineImage())) {
            BaseRequest baseRequest=new BaseRequest();
            baseRequest.loadImage(MyApplication.getInstance(), drug.getMedicineImage(), holder.drugImage,
                    R.drawable.ico_morentu_sslb,R.drawable.ico_morentu_sslb);
        } else {
            holder.drugImage.setImageResource(R.drawable.ico_morentu_sslb);
        }

        holder.introText.setText(drug.getMedicineName());
        holder.priceText.setText(drug.getSalePrice());
        BaseRequest baseRequest=new BaseRequest();
        // The price icon is requested for every row, passing 0 as both placeholder and error
        // resource.
        baseRequest.loadImage(MyApplication.getInstance(), drug.getPriceIconUrl(),holder.memberIcon, 0,0);

        // In the group-buy case the group price goes into the same text view that otherwise holds
        // the member price.
        if ("1".equals(drug.getShowGroupPrice())) {//显示团购价
            holder.groupBadge.setVisibility(View.VISIBLE);
            setPriceStyle(holder.priceText, holder.memberPriceText,
                    drug.getGroupPrice(), context.getResources().getColor(R.color.drug),
                    context.getResources().getColor(R.color.color_333333));
        } else {//非团购价
            // Hiding the badge here matters because a recycled view may come from a group-buy row.
            holder.groupBadge.setVisibility(View.GONE);
            // "0" and "1" give two colour schemes for the same member price; any other value
            // is shown the same as "0".
            if (!"1".equals(drug.getCanUseMemberPrice())) {//会员价是否可用
                setPriceStyle(holder.priceText, holder.memberPriceText,
                        drug.getMemberPrice(), context.getResources().getColor(R.color.drug_price),
                        context.getResources().getColor(R.color.drug));
            } else if ("1".equals(drug.getCanUseMemberPrice())) {
                setPriceStyle(holder.priceText, holder.memberPriceText,
                        drug.getMemberPrice(), context.getResources().getColor(R.color.drug),
                        context.getResources().getColor(R.color.color_333333));
            }
        }
        return convertView;
    }

    /**
     * Colours the sale price, then sets both the text and the colour of the second price line, so
     * every bind overwrites all three and a recycled row keeps no old style.
     */
    private void setPriceStyle(TextView priceText, TextView memberPriceText, String memberPrice,
                               int priceColor, int memberPriceColor) {
        priceText.setTextColor(priceColor);
        memberPriceText.setText(memberPrice);
        memberPriceText.setTextColor(memberPriceColor);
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
        // The id is just the position, so ids are not stable if the list changes.
        return position;
    }

    /**
     * Caches the row views found once at inflation.
     */
    static class ViewHolder {
        ImageView drugImage;//药品图片
        private ImageView groupBadge;//团购角标
        TextView introText;//药品名称
        TextView priceText;//药品原价
        TextView memberPriceText;//药品优惠价
        ImageView memberIcon;//是否优惠标志
    }

}

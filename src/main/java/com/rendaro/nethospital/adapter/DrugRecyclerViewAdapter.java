/*
 * Shows a list of drugs in a RecyclerView, with an optional trailing row. Positions below
 * drugs.size() are view type 1 and are bound to a Drug through DrugViewHolder. Every later
 * position is type 2, a "see all" row built from R.layout.see_all. That extra row is counted only
 * once setFooterView has been given a non-null view, and that view is never placed in the list
 * itself. Clicks on a drug row go to the item listener and clicks on the see-all row go to the
 * see-all listener, each with the holder's position.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

/**
 * 功能描述：药品列表适配器
 *
 */
public class DrugRecyclerViewAdapter extends RecyclerView.Adapter {

    //数据源
    private List<Drug> drugs;
    /**
     * Only whether this is null matters: it decides whether getItemCount adds one see-all row.
     */
    private View footerView;
    /**
     * Read when a DrugViewHolder is created, so a listener set later reaches only holders created
     * afterwards.
     */
    private OnItemClickListener itemClickListener;
    private OnSeeAllClickListener seeAllClickListener;
    /**
     * Used to look up the price text colours in DrugViewHolder.bind.
     */
    private Context context;

    public DrugRecyclerViewAdapter(Context context,List<Drug> drugs) {
        this.context=context;
        this.drugs = drugs;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new SeeAllViewHolder(R.layout.see_all, parent, viewType, seeAllClickListener);
            } else {
                return new DrugViewHolder(R.layout.item_medicine_layout, parent, viewType, itemClickListener);
            }
    }


    /**
     * Type 2 rows have no drug behind them, so drugs.get is reached only for positions below
     * drugs.size().
     */
    public void bindViewHolder(BaseHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
                break;
            default:
                holder.bind(drugs.get(position),position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: five drugs with a footer view give six items; positions 0 to 4 are type 1 and
        // position 5 is type 2.
        return position >= drugs.size() ? 2 : 1;
    }


    @Override
    public int getItemCount() {
        return drugs.size() + getFooterCount();
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnSeeAllClickListener{
        void onSeeAllClick(View view,int position);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }


    /**
     * priceText only changes colour here, since bind has already set its text; memberPrice gets
     * both the given price and a colour.
     */
    private void setPriceText(TextView priceText,TextView memberPrice,String price,int priceTextColor,int memberPriceColor ){
        priceText.setTextColor(priceTextColor);
        memberPrice.setText(price);
        memberPrice.setTextColor(memberPriceColor);
    }

    /**
     * 点击事件处理接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 设置点击事件
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSeeAllClickListener(OnSeeAllClickListener seeAllClickListener){
        this.seeAllClickListener=seeAllClickListener;
    }

    /**
     * 药品ViewHolder
     */
    private class DrugViewHolder extends BaseHolder<Drug> {

        /**
         * Taken from the constructor, so it stays fixed for this holder's lifetime.
         */
        private OnItemClickListener clickListener;
        private ImageView drugImage,groupBadge,memberIcon;
        private TextView introText,priceText,memberPriceText;

        public DrugViewHolder(int layoutId, ViewGroup parent, int itemViewType, OnItemClickListener listener) {
            super(layoutId, parent, itemViewType);
            this.clickListener=listener;
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.item_drug);
            drugImage = (ImageView) itemView.findViewById(R.id.iv_drug);
            groupBadge = (ImageView) itemView.findViewById(R.id.iv_drug_pintuan_jiaobiao);
            introText = (TextView) itemView.findViewById(R.id.tv_introduction);
            priceText = (TextView) itemView.findViewById(R.id.tv_money);
            memberPriceText = (TextView) itemView.findViewById(R.id.tv_member_price);
            memberIcon = (ImageView) itemView.findViewById(R.id.iv_huiyuan);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read when the click happens, not captured at bind time.
                        clickListener.onItemClick(v, getPosition());
                    }
                }
            });
        }

        @Override
        public void bind(Drug data, int position) {
            super.bind(data, position);
            // With an empty image URL no load starts, and the view shows the default drug image.
            if(!TextUtils.isEmpty(data.getMedicineImage())) new BaseRequest().loadImage(MyApplication.getInstance(),data.getMedicineImage(),drugImage, R.drawable.ico_yaopinmoren, R.drawable.ico_yaopinmoren);
            else drugImage.setImageResource(R.drawable.ico_yaopinmoren);
            //设置药品名称
            introText.setText(data.getMedicineName());
            //设置药品销售价格
            priceText.setText(data.getSalePrice());
            //会员价格图标
            new BaseRequest().displayImage(MyApplication.getInstance(), data.getPriceIconUrl(), memberIcon, 0, 0);

            //判断是否是拼团的商品
            if("1".equals(data.getShowGroupPrice()) ){
                // Group-buy items show the badge and put the group price in the second price text;
                // the else branch puts the member price there instead.
                groupBadge.setVisibility(View.VISIBLE);
                setPriceText(priceText,memberPriceText,data.getGroupPrice(),context.getResources().getColor(R.color.drug),context.getResources().getColor(R.color.color_333333));
            }else{
                groupBadge.setVisibility(View.GONE);
                // "0" and "1" differ only in colours. Any other value is shown the same as "0".
                if(!"1".equals(data.getCanUseMemberPrice())){//0：非会员权益价
                    setPriceText(priceText,memberPriceText,data.getMemberPrice(),context.getResources().getColor(R.color.drug_price),context.getResources().getColor(R.color.drug));
                }else if("1".equals(data.getCanUseMemberPrice())){//1：会员权益价
                    setPriceText(priceText,memberPriceText,data.getMemberPrice(),context.getResources().getColor(R.color.drug),context.getResources().getColor(R.color.color_333333));
                }
            }
        }
    }

    /**
     * Built by createHolder for view type 2; it binds no data and only handles the click.
     */
    public class SeeAllViewHolder extends BaseHolder{

        /**
         * The listener argument is written back to the adapter field; createHolder passes that
         * same field, so the value does not change.
         */
        public SeeAllViewHolder(int layoutId, ViewGroup parent, int itemViewType, OnSeeAllClickListener seeAllClickListener) {
            super(layoutId, parent, itemViewType);
            DrugRecyclerViewAdapter.this.seeAllClickListener=seeAllClickListener;
            LinearLayout linearLayout=(LinearLayout) itemView.findViewById(R.id.see_all);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after the row was created
                    // still receives the click.
                    if(DrugRecyclerViewAdapter.this.seeAllClickListener!=null){
                        DrugRecyclerViewAdapter.this.seeAllClickListener.onSeeAllClick(v,getPosition());
                    }
                }
            });
        }
    }
}

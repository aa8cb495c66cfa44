/*
 * Renders coupon rows in a ListView for one of three list modes fixed at construction, and the
 * mode decides both which rows are enabled and how each row is styled. getView inflates
 * item_coupon once per recycled row and caches its child views in a CouponViewHolder. It then
 * formats the amount, text lines and validity range before applying the mode's colours and badges.
 * In the UseCoupon mode, the coupon whose code equals the keyword from setKeyword is drawn as
 * checked. setKeyword does not refresh the list itself, so rows redraw only when the list does.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Coupon;

import java.util.List;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> coupons;
    /**
     * Fixed for the adapter's life with no setter, so every row, new or recycled, is styled under
     * the same mode.
     */
    private CouponType couponType;
    /**
     * Coupon code of the currently chosen coupon; null or empty means no row is checked.
     */
    private String keyword;

    /**
     * @param type       优惠券列表的类型
     */
    public CouponAdapter(Context context, List<Coupon> coupons, CouponType type) {
        this.context = context;
        this.coupons = coupons;
        this.couponType = type;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Enablement follows the mode: in UseCoupon a row is tappable only if its coupon is usable, in
     * MyCoupon only if it can be sent, and in HistoryCoupon every row falls to the default branch
     * and is disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enable = false;
        switch (couponType) {
            case UseCoupon:
                enable = coupons.get(position).isUseAble();
                break;
            case MyCoupon:
                enable = coupons.get(position).isSendAble();
                break;
            default:
                break;
        }
        return enable;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns false whenever no keyword is set, so a coupon with an empty code can never match;
     * otherwise compares keyword and coupon code by content.
     */
    public boolean isSelectedCoupon(Coupon coupon) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        return TextUtils.equals(keyword, coupon.getCouponCode());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child lookups happen only on first inflation; recycled rows get their cached views back
        // from the tag.
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = View.inflate(context, R.layout.item_coupon, null);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_coupon_price);// 价格
            holder.priceSignView = (TextView) convertView.findViewById(R.id.tv_coupon_price_fuhao);// 价格符号
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_coupon_title);// 标题

            holder.lowerLimitView = (TextView) convertView.findViewById(R.id.tv_coupon_text1);// 下限信息
            holder.scopeView = (TextView) convertView.findViewById(R.id.tv_coupon_text2);// 使用范围
            holder.validTimeView = (TextView) convertView.findViewById(R.id.tv_coupon_time);// 有效期

            holder.rightLayout = (ViewGroup) ViewUtils.findView(convertView, R.id.layout_coupon_right);// 整个右侧布局
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.iv_coupon_select_gou);// 选中状态
            holder.unselectedImage = (ImageView) convertView.findViewById(R.id.iv_coupon_select_konggou);// 未选中状态

            holder.sendImage = (ImageView) convertView.findViewById(R.id.iv_coupon_send);// 送人的按钮
            holder.usedView = (TextView) convertView.findViewById(R.id.tv_coupon_used);// 已使用

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        Coupon coupon = coupons.get(position);

        // 价格
        float priceFloat = coupon.getMoney();
        // Whole amounts drop the decimal part: a money value of 10.0 gives priceInt 10 and a
        // difference of 0, so "10" is shown instead of "10.0".
        int priceInt = (int) coupon.getMoney();
        String priceStr = String.valueOf(priceFloat);
        if (priceFloat - priceInt == 0) {
            priceStr = String.valueOf(priceInt);
        }
        // Shorter strings get the larger size: "10" or "100" (under four characters) use 30, while
        // "12.5" or "1000" use 20.
        if (priceStr.length() < 4) {
            holder.priceView.setTextSize(30);
        } else {
            holder.priceView.setTextSize(20);
        }
        holder.priceView.setText(priceStr);

        holder.titleView.setText(coupon.getActivityName());// 标题
        holder.lowerLimitView.setText("· " + coupon.getLowerLimitString());// 门槛
        holder.scopeView.setText("· " + coupon.getScope());// 范围
        holder.validTimeView.setText(String.format("· 有效期:%s—%s", coupon.getValidTimeStartString(),
                coupon.getValidTimeEndString()));// 有效期

        // 不同优惠券显示不同样式
        switch (couponType) {
            // Usable coupons show a red amount and unusable ones grey; the check mark and the
            // empty mark are toggled together so exactly one of them is visible.
            case UseCoupon:
                if (coupon.isUseAble()) {
                    holder.priceView.setTextColor(context.getResources().getColor(R.color.default_red));
                    holder.priceSignView.setTextColor(context.getResources().getColor(R.color.default_red));
                } else {
                    holder.priceView.setTextColor(context.getResources().getColor(R.color.grey));
                    holder.priceSignView.setTextColor(context.getResources().getColor(R.color.grey));
                }

                if (isSelectedCoupon(coupon)) {
                    holder.selectedImage.setVisibility(View.VISIBLE);
                    holder.unselectedImage.setVisibility(View.GONE);
                } else {
                    holder.selectedImage.setVisibility(View.GONE);
                    holder.unselectedImage.setVisibility(View.VISIBLE);
                }
                break;

            // Every history coupon is greyed out and shows its status text in the used badge.
            case HistoryCoupon:
                holder.priceView.setTextColor(context.getResources().getColor(R.color.grey));
                holder.priceSignView.setTextColor(context.getResources().getColor(R.color.grey));
                holder.usedView.setVisibility(View.VISIBLE);
                holder.usedView.setText(coupon.getStatusString());
                break;

            case MyCoupon:
                holder.priceView.setTextColor(context.getResources().getColor(R.color.default_red));
                holder.priceSignView.setTextColor(context.getResources().getColor(R.color.default_red));
                // The whole right-hand area with the send button is hidden when the coupon cannot
                // be sent, the same rows that isEnabled disables in this mode.
                if (coupon.isSendAble()) {
                    holder.rightLayout.setVisibility(View.VISIBLE);
                    holder.sendImage.setVisibility(View.VISIBLE);
                } else {
                    holder.rightLayout.setVisibility(View.GONE);
                    holder.sendImage.setVisibility(View.GONE);
                }
                // The status text is always written, but the used badge is visible only when the
                // status equals "3".
                if ("3".equals(coupon.getStatus())) {
                    holder.usedView.setVisibility(View.VISIBLE);
                    holder.usedView.setText(coupon.getStatusString());
                } else {
                    holder.usedView.setVisibility(View.GONE);
                    holder.usedView.setText(coupon.getStatusString());
                }
                break;
        }

        return convertView;

    }

    /**
     * 优惠券列表的类型
     */
    public enum CouponType {
        UseCoupon, // 使用优惠券
        MyCoupon, // 我的优惠券
        HistoryCoupon, // 优惠券历史
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    class CouponViewHolder {
        TextView priceView;
        TextView priceSignView;
        TextView titleView;

        TextView lowerLimitView; // 使用下限信息
        TextView scopeView; // 优惠券使用范围
        TextView validTimeView; // 有效期

        ViewGroup rightLayout; // 整个右侧布局

        ImageView selectedImage; // 选中状态
        ImageView unselectedImage; // 未选中状态

        ImageView sendImage; // 送人的分享按钮
        TextView usedView; // 已使用
    }

}

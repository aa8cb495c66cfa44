/*
 * Shows a read-only list of goods and the total piece count. The goods come either from cart items
 * passed in the intent or from an order's goods fetched from the server. start puts the items as a
 * Serializable "list" extra, and startByOrder puts an "orderId"; onCreate takes the order path
 * whenever that id is non-empty. Both paths end in showCartItems, which sums the amounts and binds
 * a GoodsAdapter. Fetched RespGoods are first converted to ShoppingCartItem, so the adapter
 * handles a single type.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.model.ShoppingCartItem;
import com.rendaro.nethospital.model.response.RespGoods;
import com.rendaro.nethospital.net.BaseRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShoppingCartGoodsListActivity extends BaseActivity {

    private ListView listView;
    private TextView amountText;

    /**
     * Start a new activity with goods items.
     *
     * @param cxt Caller's context.
     * @param data Cart items.
     */
    public static void start(Context cxt, @NonNull List<ShoppingCartItem> data) {
        Intent intent = new Intent(cxt, ShoppingCartGoodsListActivity.class);
        // The cast needs the list to be Serializable, as ArrayList is; any other List type throws
        // ClassCastException here.
        intent.putExtra("list", (Serializable) data);
        cxt.startActivity(intent);
    }

    /**
     * Start a new activity with specific order's goods.
     *
     * @param cxt Caller's context.
     * @param orderId The order id.
     */
    public static void startByOrder(Context cxt, @NonNull String orderId) {
        Intent intent = new Intent(cxt, ShoppingCartGoodsListActivity.class);
        intent.putExtra("orderId", orderId);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_cart_goods_list);
        super.onCreate(savedInstanceState);

        setTitleText("药品信息");
        setBackButtonVisible(true);


        String orderId = getIntent().getStringExtra("orderId");
        // A missing or empty orderId selects the list extra, which onCreate reads back with
        // getSerializableExtra("list").
        if (TextUtils.isEmpty(orderId)) {
            List<ShoppingCartItem> data =
                    (List<ShoppingCartItem>) getIntent().getSerializableExtra("list");
            showCartItems(data);
        } else {
            loadOrderGoods(orderId);
        }
    }

    /**
     * The total counts pieces, not rows: two rows with amounts 2 and 3 show "共5件".
     */
    private void showCartItems(List<ShoppingCartItem> data) {
        // Goods number.
        int amount = 0;
        for (ShoppingCartItem item : data) {
            amount += item.getAmount();
        }

        amountText.setText(String.format(Locale.CANADA, "共%d件", amount));

        // Show the list.
        GoodsAdapter adapter = new GoodsAdapter(this, data);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {

        listView = ViewUtils.findView(this, R.id.lv_cart_goodslist_list);
        amountText = ViewUtils.findView(this, R.id.tv_cart_goodslist_amount);
    }

    private void loadOrderGoods(String orderId) {

        Map<String, Object> param = new HashMap<>();
        param.put("orderId", orderId);

        // The response comes back to onParseHttpResponse because this activity is passed as the
        // listener.
        sendLegacyRequestWithLoadingDialog("/api/order/getOrderGoodsList", param, this);
    }

    @Override
    public void onParseHttpResponse(String json) {
        super.onParseHttpResponse(json);

        // Verify result.
        if (requestSucceeded) {

            // The response data is parsed as an array of RespGoods; a null parse result leaves the
            // list and the total unset.
            Type type = new TypeToken<List<RespGoods>>() {
            }.getType();
            List<RespGoods> goodsList =
                    (List<RespGoods>) new BaseRequest().parseElement(responseData, type);

            if (goodsList != null) {
                List<ShoppingCartItem> items = new ArrayList<>();
                for (RespGoods goods : goodsList) {
                    items.add(goods.convertToCartItem());
                }

                showCartItems(items);
            }
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy; getItem and getView both read it
     * through getItemAt.
     */
    private static class GoodsAdapter extends BaseAdapter {

        private Context ctx;
        private LayoutInflater inflater;
        private final List<ShoppingCartItem> items;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        GoodsAdapter(Context ctx, @NonNull List<ShoppingCartItem> data) {
            this.ctx = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ShoppingCartItem getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder holder;
            View ret;

            // Initial or reuse.
            if (convertView != null) {
                ret = convertView;
                // A recycled row carries the holder stored in its tag when it was first inflated,
                // so no view lookups are repeated.
                holder = (ItemViewHolder) convertView.getTag();
            } else {

                ret = inflater.inflate(R.layout.item_shopping_cart_goods, parent, false);
                holder = new ItemViewHolder();
                holder.bindViews(ret);
                ret.setTag(holder);
            }

            ShoppingCartItem item = getItemAt(position);
            BaseRequest br = new BaseRequest();
            // Show data in the view.
            br.loadImage(ctx,

                    item.getGoods().getImage(),
                    holder.imageView, 0, 0);
            // String.format turns a null name into the text "null".
            holder.nameText.setText(String.format(Locale.US, "%s", item.getGoods().getName()));
            holder.originalPriceText.setText(String.format("￥%s", item.getGoods().getOriginalPrice()));

            // Exactly one of member price and sale price is shown. The other one is hidden and
            // cleared, because a recycled row still holds the previous item's text and visibility.
            if (item.isCanUseMemberPrice()) {
                holder.memberPriceText.setVisibility(View.VISIBLE);
                holder.memberPriceText.setText(String.format("￥%s", item.getGoods().getMemberPrice()));
                holder.salePriceText.setVisibility(View.GONE);
                holder.salePriceText.setText(null);
            } else {
                holder.memberPriceText.setVisibility(View.GONE);
                holder.memberPriceText.setText(null);
                holder.salePriceText.setVisibility(View.VISIBLE);
                holder.salePriceText.setText(String.format("￥%s", item.getGoods().getSalePrice()));
            }

            // The amount is shown as, for example, "x 3".
            holder.countText.setText(String.format("x %d", item.getAmount()));

            return ret;
        }

        /**
         * To avoid call findViewById for every list item and increase the performance.
         */
        private static class ItemViewHolder {

            ImageView imageView;
            TextView nameText;
            TextView countText;
            TextView originalPriceText;
            TextView salePriceText;
            TextView memberPriceText;

            /**
             * Called once per inflated row; the holder then serves every later reuse of that row.
             */
            void bindViews(View root) {

                this.imageView = ViewUtils.findView(root, R.id.iv_item_shopping_cart_image);
                this.nameText = ViewUtils.findView(root, R.id.tv_item_shopping_cart_name);
                this.originalPriceText =
                        ViewUtils.findView(root, R.id.tv_item_shopping_cart_original_price);

                this.salePriceText = ViewUtils.findView(root, R.id.tv_item_shopping_cart_sale_price);
                this.memberPriceText = ViewUtils.findView(root, R.id.tv_item_shopping_cart_member_price);
                // setPaintFlags replaces all paint flags with anti-alias plus strike-through, so
                // the original price is drawn crossed out on every row.
                this.originalPriceText.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

                this.countText = ViewUtils.findView(root, R.id.tv_item_shopping_cart_count);
            }
        }
    }
}

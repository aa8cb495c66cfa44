/*
 * Shows the user's drug shopping cart as a list and lets the user select rows, change amounts and
 * delete entries, then hands the selected goods to the order confirmation screen. Every change
 * goes through a legacy HTTP call whose listener dismisses the loading dialog, parses the reply
 * and then updates the shared cartItems list, which CartAdapter reads directly. Totals are not
 * summed on the device: refreshPrice posts the selected goods to the price endpoint and
 * updatePriceView shows what comes back, except that an empty selection shows zero locally. Paying
 * needs login first, then a stock check, then a price request that opens the order screen, and
 * that screen's RESULT_OK finishes this one.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.DecimalMath;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.myinfo.UserLogonActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.RichTextHelper;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.model.ShoppingCartItem;
import com.rendaro.nethospital.model.response.RespGoods;
import com.rendaro.nethospital.model.response.RespRichText;
import com.rendaro.nethospital.model.response.RespShoppingCart;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 购物车activity
 * <p/>
 */

@Deprecated
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    /** 登录页面请求码 */
    private static final int REQ_LOGIN = 100;

    /** 确认订单页面请求码 */
    private static final int REQ_SHOPPING_CART_ORDER = 101;

    /** 商品详情页面请求码 */
    private static final int REQ_SHOPPING_CART = 102;

    /** TOP提示信息 */
    private TextView noticeText;

    /** 购物车列表容器 */
    private ListView listView;

    /** 购物车列表项 */
    private final List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();

    /** 空的view */
    private ViewGroup emptyLayout;

    /** 底部容器 */
    private ViewGroup bottomLayout;

    /** 全选框复选框 */
    private CheckBox selectAllBox;

    /** TOP下方非会员提示信息 */
    private TextView notMemberTipsText;

    /** 合计 */
    private TextView totalPriceText;

    /** 底部提示信息文本 */
    private TextView bottomPriceText;

    /** 去下单按钮 */
    private Button toPayButton;

    /** 购物车列表适配器 */
    private CartAdapter adapter;

    /** 当前还有哪些商品，包含服务器返回的标签信息 */
    private RespShoppingCart cart;

    /** 价格信息 */
    private DisplayPrice displayPrice;

    /**
     * Shared helper for the delete confirmation and the out-of-stock dialog.
     */
    private DialogHelper dialogHelper = new DialogHelper();

    /**
     * Opens the cart with no extras, so it always starts from a fresh server load in onCreate.
     */
    public static void start(Context from) {
        from.startActivity(new Intent(from, ShoppingCartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. initViews assigns adapter and selectAllBox, and
        // loadCart below uses both, so they must already be assigned when it runs.
        setContentView(R.layout.activity_shopping_cart);

        super.onCreate(savedInstanceState);

        setBackButtonVisible(true);
        setTitleText("购物车");

        // 加载购物车提示
        HelpWordsLoader.HelpWordsCallback callback = new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService xml) {
                String noticeStr = xml.getShoppingCartNoticeText();
                // An empty notice hides the top banner. A non-empty one replaces its text but
                // leaves its visibility as the layout set it.
                if (TextUtils.isEmpty(noticeStr)) {
                    noticeText.setVisibility(View.GONE);
                } else {
                    noticeText.setText(noticeStr);
                }
            }
        };
        // The notice loads separately from the cart request below, and its callback only touches
        // noticeText.
        HelpWordsLoader.startLoad(callback);

        // Loads with an empty selection, so every row starts unselected and the first price
        // refresh shows zero without a request.
        loadCart();
    }

    /**
     * Fills the non-member banner from the cart reply. A null wrapper or empty content hides it;
     * otherwise RichTextHelper renders the content with its extra info and the banner is shown.
     * The text is cleared first so a hidden banner keeps no old content.
     */
    private void showNotMemberTips(RespRichText richTextWrapper) {
        notMemberTipsText.setText("");
        if ( richTextWrapper == null
                || TextUtils.isEmpty(richTextWrapper.getContent()) ) {
            notMemberTipsText.setVisibility(View.GONE);

        } else {
            // 设置内容
            new RichTextHelper(this, notMemberTipsText, richTextWrapper.getContent(),
                richTextWrapper.getRichTextExtInfo()).applyRichText();
            notMemberTipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before deleting. Only the OK button calls removeItem; the cancel button has no
     * listener.
     */
    private void confirmDelete(final ShoppingCartItem item) {
        final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeItem(item);
            }
        };
        dialogHelper.showTitledConfirmDialog(this, null, "确定删除？",
                "确定", "取消", onOk, null);
    }

    @Override
    protected void initViews() {
        // The adapter built below gets the same cartItems instance the activity changes, so
        // changes show up after notifyDataSetChanged.
        noticeText = (TextView) ViewUtils.findView(this, R.id.tv_shopping_cart_tips);
        listView = (ListView) ViewUtils.findView(this, R.id.lv_shopping_cart_list);
        emptyLayout = (ViewGroup) ViewUtils.findView(this, R.id.layout_shopping_cart_empty);
        bottomLayout = (ViewGroup) ViewUtils.findView(this, R.id.layout_shopping_cart_bottom);
        selectAllBox = (CheckBox) ViewUtils.findView(this, R.id.cbox_shopping_cart_select_all);
        notMemberTipsText = (TextView) ViewUtils.findView(this, R.id.tv_shopping_cart_tips_notmember);
        totalPriceText = (TextView) ViewUtils.findView(this, R.id.tv_shopping_cart_total_price);
        bottomPriceText = (TextView) ViewUtils.findView(this, R.id.tv_shopping_cart_tips_bottom_pirce);
        toPayButton = (Button) ViewUtils.findView(this, R.id.btn_shopping_cart_topay);
        // The pay button starts at a count of zero until updatePriceView fills in the selected
        // amount.
        toPayButton.setText(String.format(Locale.US, getString(R.string.shopping_cart_topay), 0));

        // 商品列表适配器
        CartAdapter adapter = new CartAdapter(this, cartItems);
        this.adapter = adapter;
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all copies the box state onto every item. Checking asks the server for
                // new totals; unchecking zeroes them locally because nothing is selected any more.
                for (ShoppingCartItem i : cartItems) {
                    i.isSelected = selectAllBox.isChecked();
                }
                ShoppingCartActivity.this.adapter.notifyDataSetChanged();
                if (selectAllBox.isChecked()) {
                    refreshPrice();
                } else {
                    updatePriceView(BigDecimal.ZERO, BigDecimal.ZERO);
                }
            }
        });
        toPayButton.setOnClickListener(this);
        // 商品项点击事件
        adapter.setItemListener(new OnCartItemListener() {

            @Override
            public void onSelectChanged(ShoppingCartItem item, boolean isSelected) {
                // The item is updated first so isAllSelected sees the new state. For example,
                // checking the last unchecked one of three rows turns select-all on before the
                // totals are re-requested.
                item.isSelected = isSelected;
                selectAllBox.setChecked(isAllSelected());
                refreshPrice();
            }

            @Override
            public void onItemClick(ShoppingCartItem item) {
                // Returns with REQ_SHOPPING_CART, which reloads the cart and keeps the current
                // selection.
                GoodsDetailActivity.startForResult(ShoppingCartActivity.this, item.getGoodsId(), REQ_SHOPPING_CART);
            }

            @Override
            public void onIncreaseClick(ShoppingCartItem item) {
                // Passes 1 as a delta, so changeAmount sends operateType 0 with quantity 1.
                changeAmount(CartAdapter.ITEM_TAG_INCREASE, item, 1);
            }

            @Override
            public void onDeleteClick(ShoppingCartItem item) {
                // This is reached by tapping the amount text and opens the edit-amount dialog;
                // deletion is done by long press.
                showEditAmountDialog(item);
            }

            @Override
            public void onDecreaseClick(ShoppingCartItem item) {
                // Keeps the minimum of 1 on the device, and changeAmount checks the same rule
                // again. At amount 1 the tap does nothing.
                if (item.amount > 1) {
                    changeAmount(CartAdapter.ITEM_TAG_DECREASE, item, 1);
                }
            }
        });

        // 长按删除
        adapter.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onLongClick2(ShoppingCartItem item) {
                // The adapter does not use this return value; it decides the long-press result
                // itself.
                confirmDelete(item);
                return true;
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Lets the user type a new absolute amount for one row. The field starts with the current
     * amount and accepts digits only.
     */
    private void showEditAmountDialog(final ShoppingCartItem item) {
        final EditText input = new EditText(this);
        input.setHint("请输入数量");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine();
        final String oldAmount = String.valueOf(item.amount);
        input.setText(oldAmount);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(null);
        dialog.setMessage("修改数量");
        dialog.setView(input);
        // The buttons are added with empty messages just so the dialog creates them; their
        // behaviour is set after show() below.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new Message());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new Message());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // getButton returns the button only after show(). Replacing its listener means a value not
        // above zero leaves the dialog open. For example, typing 3 calls changeAmount with
        // ITEM_TAG_CHANGE and 3, then dismisses.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountStr = input.getEditableText().toString().trim();
                int newAmount = CommonUtils.parseInt(amountStr);
                if (newAmount > 0) {
                    changeAmount(CartAdapter.ITEM_TAG_CHANGE, item, newAmount);
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 根据列表数量改变列表状态
     */
    private void refreshCartView(@NonNull List<ShoppingCartItem> list) {
        // Select-all is recomputed from the items. On an empty list isAllSelected returns true, so
        // the box ends up checked while the bottom layout is hidden.
        adapter.notifyDataSetChanged();
        selectAllBox.setChecked(isAllSelected());
        if (list.isEmpty()) {
            // 显示购物车为空
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

        } else {
            // 隐藏购物车为空
            emptyLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the given totals and the count on the pay button. The count is summed locally from the
     * selected items: selected amounts 2 and 3 give 5. The prices come from the caller.
     */
    private void updatePriceView(BigDecimal totalPrice, BigDecimal totalDiscountPrice) {
        int amount = 0;
        for (ShoppingCartItem i : cartItems) {
            if (i.isSelected) {
                amount += i.getAmount();
            }
        }
        // Only a positive combined discount gets the member saving text; 5.5 prints ¥5.50. Zero or
        // less prints only the shipping note.
        if (DecimalMath.isGreaterThan(totalDiscountPrice, BigDecimal.ZERO)) {
            bottomPriceText.setText(String.format(Locale.US, "已享受会员优惠¥%.2f，不含运费",
                    totalDiscountPrice));
        } else {
            bottomPriceText.setText("不含运费");
        }
        // %.2f on a BigDecimal rounds to two places, so 12.5 shows as ￥12.50.
        totalPriceText.setText(String.format(Locale.US, "￥%.2f", totalPrice));
        toPayButton.setText(String.format(Locale.US, getString(R.string.shopping_cart_topay), amount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btn_shopping_cart_topay:
            // When not logged in, this opens login and comes back through REQ_LOGIN, which reloads
            // the cart with the current selection.
            if ( !MyApplication.checkLogin(false) ) {
                startActivityForResult(new Intent(this, UserLogonActivity.class),
                        REQ_LOGIN);
            } else {
                // Collects the selected rows in list order. With none selected only a toast is
                // shown and no request is sent.
                List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
                for (ShoppingCartItem i : cartItems) {
                    if (i.isSelected) {
                        list.add(i);
                    }
                }
                if (list.isEmpty()) {
                    Toast.makeText(MyApplication.getInstance(), "未选择商品", Toast.LENGTH_SHORT).show();
                } else {
                    checkStockAndPay(list);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 构建参数 medicineList，在下单页面和获取价格时提交
     */
    private String buildMedicineJson(List<ShoppingCartItem> list) {
        // Each item becomes a Medicine holding its goods id and its amount as text, and Gson turns
        // the list into one JSON array string. An empty list gives an empty array.
        List<ShoppingCartOrderActivity.Medicine> items = new ArrayList<ShoppingCartOrderActivity.Medicine>();
        for (ShoppingCartItem item : list) {
            ShoppingCartOrderActivity.Medicine m = new ShoppingCartOrderActivity.Medicine(item.getGoodsId(),
                    String.valueOf(item.getAmount()));
            items.add(m);
        }
        return new Gson().toJson(items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from login and from goods detail reload the cart whatever the result code,
        // passing in the selected goods ids so the selection survives. Only the order screen's
        // RESULT_OK closes the cart.
        super.onActivityResult(requestCode, resultCode, data);

        // 从登录页面返回
        if (requestCode == REQ_LOGIN) {
            // 返回后刷新
            loadCartWithSelection(getSelectedGoodsIds());

        } else  if (requestCode == REQ_SHOPPING_CART_ORDER) {
            // 下单成功后，关闭当前界面
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        else if (requestCode == REQ_SHOPPING_CART) {
            loadCartWithSelection(getSelectedGoodsIds());
        }
    }

    /**
     * 检查库存
     */
    private void checkStockAndPay(final List<ShoppingCartItem> items) {
        // Sends the chosen goods to the stock check. If they are reported short, the server's
        // stock text is shown in a dialog and ordering stops; otherwise a price request with
        // shouldGoToOrder true follows. A failed reply or a null parse only closes the loading
        // dialog.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("medicineList", buildMedicineJson(items));
        sendLegacyRequestWithLoadingDialog("/api/pharmacy/checkStockNum", params,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String json) {
                        dismissLoading();

                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse resp = baseRequest.parseResponse(json);
                        if (resp.result) {
                            ResponseCheckStockNum checkResult = (ResponseCheckStockNum) baseRequest.parseElement(resp.data,
                                    ResponseCheckStockNum.class);
                            if (checkResult != null) {
                                if (checkResult.isOutOfStock()) {
                                    dialogHelper.showCloseButtonDialog(ShoppingCartActivity.this,
                                            checkResult.getStockContent());
                                } else {
                                    requestPriceAndOrder(true, items);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 根据当前购物车列表获取已选中的商品编号列表
     */
    @NonNull
    private List<String> getSelectedGoodsIds() {
        // Callers read the ids before calling loadCartWithSelection, because that method clears
        // cartItems before its request goes out.
        List<String> list = new ArrayList<String>();
        for (ShoppingCartItem i : cartItems) {
            if (i.isSelected) {
                list.add(i.getGoodsId());
            }
        }
        return list;
    }

    /**
     * 全选框选择状态是否已全选
     */
    private boolean isAllSelected() {
        // Stops at the first unselected item. An empty list counts as all selected.
        boolean allSelected = true;
        for (ShoppingCartItem i : cartItems) {
            if (!i.isSelected) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    /**
     * 加载购物车列表
     */
    private void loadCart() {
        loadCartWithSelection(new ArrayList<String>());
    }

    /**
     * 加载购物车列表，加载完毕后选中集合中相对应的商品。
     */
    private void loadCartWithSelection(@NonNull final List<String> selectedIds) {
        // Clears the rows and unchecks select-all before the request, so the old list is not shown
        // while the new one loads.
        cartItems.clear();
        adapter.notifyDataSetChanged();
        selectAllBox.setChecked(false);
        sendLegacyRequestWithLoadingDialog("/api/cart/getShoppingCart", null,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String json) {
                        dismissLoading();

                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse resp = baseRequest.parseResponse(json);
                        cart = (RespShoppingCart) baseRequest.parseElement(resp.data, RespShoppingCart.class);

                        // A null cart leaves cartItems empty from the clear above, so
                        // refreshCartView then shows the empty layout.
                        if (cart != null) {
                            showNotMemberTips(cart.getBuyMemberCardInfo());
                            // Cleared again just before refilling, so only this reply's goods end
                            // up in the list.
                            cartItems.clear();
                            for (RespGoods good : cart.getList()) {
                                ShoppingCartItem item = good.convertToCartItem();
                                // Goods with amount zero or less are dropped. Each kept item is
                                // selected only if its goods id is in selectedIds: ids [A] keep A
                                // checked and leave B unchecked.
                                if (item.amount > 0) {
                                    item.setSelected(selectedIds.contains(item.getGoodsId()));
                                    cartItems.add(item);
                                }
                            }
                        }
                        // Runs for a null cart too, so the list, the select-all box and the totals
                        // always end up matching cartItems.
                        refreshCartView(cartItems);
                        refreshPrice();
                    }
                });
    }

    /**
     * 从购物车中删除一个条目
     */
    private void removeItem(final ShoppingCartItem item) {
        Map<String, Object> params = new HashMap<String, Object>();
        // This request identifies the goods by getGoods().getId(), while the amount and price
        // requests use getGoodsId().
        params.put("medicineId", item.getGoods().getId());
        sendLegacyRequestWithLoadingDialog("/api/cart/removeShoppingCart", params,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String json) {
                        dismissLoading();

                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse resp = baseRequest.parseResponse(json);
                        if (resp.result) {
                            // On success the same item object is removed from the list. Totals are
                            // re-requested only if it was selected, since unselected rows never
                            // enter the price request.
                            cartItems.remove(item);
                            refreshCartView(cartItems);
                            if (item.isSelected()) {
                                refreshPrice();
                            }
                        }
                    }
                });
    }

    /**
     * 获取总价并刷新列表价格状态
     */
    private void refreshPrice() {
        // Totals only: false and null mean no order screen is opened.
        requestPriceAndOrder(false, null);
    }

    /**
     * 获取价格（底部合计价格等），如果shouldGoToOrder=true，在获取价格后自动调转到购物车确认订单页面。
     */
    private void requestPriceAndOrder(final boolean shouldGoToOrder, @Nullable final List<ShoppingCartItem> items) {
        // Builds the request from the current selection in cartItems, not from items; items is
        // only passed on to the order screen. With nothing selected, the totals drop to zero
        // without a request.
        List<ShoppingCartOrderActivity.Medicine> medicine = new ArrayList<ShoppingCartOrderActivity.Medicine>();
        for (ShoppingCartItem i : cartItems) {
            if (i.isSelected) {
                medicine.add(new ShoppingCartOrderActivity.Medicine(i.getGoodsId(),
                        String.valueOf(i.getAmount())));
            }
        }
        if ( medicine.isEmpty() ) {
            updatePriceView(BigDecimal.ZERO, BigDecimal.ZERO);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("medicineList", new Gson().toJson(medicine));
            sendLegacyRequestWithLoadingDialog("/api/pharmacy/getPrice", params,
                    new HttpParseListener() {
                        @Override
                        public void onParseHttpResponse(String json) {
                            dismissLoading();

                            BaseRequest baseRequest = new BaseRequest();
                            HttpRequestResponse resp = baseRequest.parseResponse(json);
                            if (resp.result) {
                                // The parsed reply is kept in displayPrice. A failed reply or a
                                // null parse leaves the price view as it was.
                                displayPrice = (DisplayPrice) baseRequest.parseElement(resp.data, DisplayPrice.class);
                                if (displayPrice != null) {
                                    updatePriceView(displayPrice.getTotalPriceNum(),
                                            displayPrice.getTotalDiscountPriceNum());
                                    if (shouldGoToOrder) {
                                        // The order screen gets the chosen rows, the medicine
                                        // price as price0, the platform discount as price1, the
                                        // card discount as price2 and the member card flag, all as
                                        // the server's strings.
                                        ShoppingCartOrderActivity.Params params = new ShoppingCartOrderActivity.Params();
                                        params.setCartItemList(items);
                                        params.setPrice0(displayPrice.getMedicinePrice());
                                        params.setPrice1(displayPrice.getPlatformDiscountPrice());
                                        params.setPrice2(displayPrice.getCardDiscountPrice());
                                        params.setHasMemberCard(displayPrice.getIsHascard());
                                        ShoppingCartOrderActivity.startForResult(ShoppingCartActivity.this, params, REQ_SHOPPING_CART_ORDER);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 根据新的数量改变购物车中一个商品的数量
     * 
     * @param tag
     *            操作类型，见 CartAdapter.ITEM_TAG_*
     * @param item
     *            购物车中的条目
     * @param newAmount
     *            增减时为变化量，修改时为新的数量
     */
    private void changeAmount(int tag, final ShoppingCartItem item,
            int newAmount) {
        // A zero change is ignored before any request.
        if (newAmount == 0) {
            return;
        }
        String operateType;
        // Maps the tag to the server's operateType: increase is 0 and change is 2. Decrease is 1
        // and is sent only if at least 1 would remain: amount 2 minus 1 gives 1 and is sent,
        // amount 1 minus 1 gives 0 and returns. Unknown tags send nothing.
        switch (tag) {

        case CartAdapter.ITEM_TAG_INCREASE:
            operateType = "0";
            break;

        case CartAdapter.ITEM_TAG_DECREASE:
            if ( item.amount - newAmount >= 1 ) {
                operateType = "1";
            } else {
                return; // 减少时，必须留有最小数量1
            }
            break;

        case CartAdapter.ITEM_TAG_CHANGE:
            operateType = "2";
            break;

        default:
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("operateType", operateType);
        params.put("medicineId", item.getGoodsId());
        // quantity is the delta for types 0 and 1, and the new absolute amount for type 2.
        params.put("quantity", String.valueOf(newAmount));
        sendLegacyRequestWithLoadingDialog("/api/cart/addShoppingCart", params,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String json) {
                        dismissLoading();

                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse resp = baseRequest.parseResponse(json);
                        if (resp.result) {
                            ChangeAmount result = (ChangeAmount) baseRequest.parseElement(resp.data, ChangeAmount.class);
                            if (result != null) {

                                // A quantity message from the server is shown as a toast. The item
                                // then takes the amount and the plus/minus states the server
                                // returned instead of working them out locally.
                                if (result.hasExtraMessage()) {
                                    Toast.makeText(MyApplication.getInstance(), result.getQuantityMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // 更新list并刷新界面
                                item.amount = result.getAmountInt();
                                item.setAmountIncreatable(result.isAmountIncreatable());
                                item.setAmountDecreatable(result.isAmountDecreatable());

                                adapter.notifyDataSetChanged();
                                refreshPrice();
                            }
                        }
                    }
                });
    }

    /**
     * Binds the cartItems rows to item_shopping_cart views and forwards taps to the listeners the
     * activity sets. It keeps only the list reference it is given, not a copy.
     */
    private static class CartAdapter extends BaseAdapter {

        public CartAdapter(Context context, @NonNull List<ShoppingCartItem> list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            items = list;
            // TextView.setTextSize(float) takes sp, so the small text dimension, which
            // getDimension returns in pixels, is converted to sp first. The tips margin is 10dp
            // converted to pixels.
            smallTextSize = DensityUtil.pxToSp(context,
                    context.getResources().getDimension(R.dimen.text_size_small));
            mTipsLayoutMargin = (int) DensityUtil.dpToPx(context, 10f);
            lightTextColor = context.getResources().getColor(R.color.text_light);
            darkTextColor = context.getResources().getColor(R.color.color_333333);
            drugTextColor = context.getResources().getColor(R.color.drug);
            // Fallback for price strings that do not parse; being negative, it fails the >= 0
            // tests in getView and hides that price.
            NagitiveOne = DecimalMath.parseDecimal("-1");
        }

        /** 数量增量 */
        public static final int ITEM_TAG_INCREASE = 200;

        /** 数量减量 */
        public static final int ITEM_TAG_DECREASE = 201;

        /** 修改数量 */
        public static final int ITEM_TAG_CHANGE = 202;

        private OnItemLongClickListener longClickListener;

        public void setItemListener(OnCartItemListener itemListener) {
            this.itemListener = itemListener;
        }

        public void setLongClickListener(OnItemLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        private OnCartItemListener itemListener;

        private Context mContext;

        private LayoutInflater mInflater;

        /**
         * Created once by tipsLayoutParams and shared by every tip view of every row.
         */
        private LinearLayout.LayoutParams mTipsLayoutParams;

        private final int mTipsLayoutMargin;

        private final List<ShoppingCartItem> items;

        private final float smallTextSize;

        private final int lightTextColor;

        private final int darkTextColor;

        private final static String noValue = "-1";

        /** 表示无值 */
        private final BigDecimal NagitiveOne;

        private final int drugTextColor;

        @Override
        public int getCount() {
            return items.size();
        }

        public ShoppingCartItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through the ViewHolder kept in the view tag. Every value and listener
            // is set again on each bind, so a recycled row acts on the item now at this position.
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_shopping_cart, parent, false);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }

            final ShoppingCartItem cartItem = getItemAt(position);
            holder.selectBox.setChecked(cartItem.isSelected);
            final ViewHolder finalHolder = holder;
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (longClickListener != null) {
                        itemListener.onSelectChanged(cartItem, finalHolder.selectBox.isChecked());
                    }
                }
            });
            new BaseRequest().loadImage(mContext, cartItem.getGoods().getImage(), holder.image, 0, 0);
            holder.nameText.setText(cartItem.getGoods().getName());

            // Each price is shown only if it parses to zero or more. "12.00" shows as ￥12.00; a
            // value that falls back to NagitiveOne hides the view and clears its text.
            String textContent = cartItem.getGoods().getSalePrice();
            if ( DecimalMath.isGreaterOrEqual( DecimalMath.parseDecimalOrDefault(textContent, NagitiveOne), BigDecimal.ZERO ) ) {
                holder.salePriceText.setText( String.format("￥%s", textContent) );
                holder.salePriceText.setVisibility(View.VISIBLE);
            } else {
                holder.salePriceText.setText(null);
                holder.salePriceText.setVisibility(View.GONE);
            }
            textContent = cartItem.getGoods().getOriginalPrice();
            if ( DecimalMath.isGreaterOrEqual( DecimalMath.parseDecimalOrDefault(textContent, NagitiveOne), BigDecimal.ZERO ) ) {
                holder.originalPriceText.setText( String.format("￥%s", textContent) );
                holder.originalPriceText.setVisibility(View.VISIBLE);
                // The original price is struck through next to the sale price.
                holder.originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originalPriceText.setText(null);
                holder.originalPriceText.setVisibility(View.GONE);
            }
            textContent = cartItem.getGoods().getMemberPrice();
            if ( DecimalMath.isGreaterOrEqual( DecimalMath.parseDecimalOrDefault(textContent, NagitiveOne), BigDecimal.ZERO ) ) {
                int resourceId;
                int textColor;
                // The member price is shown either way; the icon and colour mark whether this item
                // can use it.
                if ( cartItem.isCanUseMemberPrice() ) {
                    resourceId = R.drawable.maimiaohuiyuan;
                    textColor = darkTextColor;
                } else {
                    resourceId = R.drawable.maimiaohuiyuan_hui;
                    textColor = drugTextColor;
                }
                holder.memberPriceText.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
                holder.memberPriceText.setTextColor(textColor);
                holder.memberPriceText.setText( String.format("￥%s", textContent) );
                holder.memberPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.memberPriceText.setText(null);
                holder.memberPriceText.setVisibility(View.GONE);
            }
            holder.amountText.setText(String.valueOf(cartItem.amount));
            holder.amountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( itemListener != null ) {
                        itemListener.onDeleteClick(cartItem);
                    }
                }
            });
            // Plus and minus follow the item's flags, which changeAmount sets from the server
            // reply. A disabled button is also made unclickable.
            holder.increaseButton
                    .setEnabled(cartItem.isAmountIncreatable());
            holder.increaseButton
                    .setClickable(cartItem.isAmountIncreatable());
            holder.increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( itemListener != null ) {
                        itemListener.onIncreaseClick(cartItem);
                    }
                }
            });
            holder.decreaseButton
                    .setEnabled(cartItem.isAmountDecreatable());
            holder.decreaseButton
                    .setClickable(cartItem.isAmountDecreatable());
            holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( itemListener != null ) {
                        itemListener.onDecreaseClick(cartItem);
                    }
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( itemListener != null ) {
                        itemListener.onItemClick(cartItem);
                    }
                }
            });
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when a listener is set, so the long press is consumed only
                    // then.
                    boolean isProceed = false;
                    if ( longClickListener != null ) {
                        longClickListener.onLongClick2(cartItem);
                        isProceed = true;
                    }
                    return isProceed;
                }
            });
            // Tips are rebuilt on every bind from the item's list.
            addTipViews(holder.tipsLayout, cartItem.getTips());

            return convertView;
        }

        /**
         * Removes the old tips first because a recycled row still holds the previous item's views.
         * Null labels and empty content are skipped; the rest become small, light-coloured
         * rich-text views.
         */
        private void addTipViews(LinearLayout layout, @NonNull List<RespRichText> list) {
            layout.removeAllViews();
            for (RespRichText label : list) {
                if ( label != null && ! TextUtils.isEmpty(label.getContent()) ) {
                    TextView text = new TextView(mContext);
                    text.setTextSize(smallTextSize);
                    text.setTextColor(lightTextColor);
                    // 设置内容
                    new RichTextHelper(mContext, text, label.getContent(),
                            label.getRichTextExtInfo()).applyRichText();
                    layout.addView(text, tipsLayoutParams());
                }
            }
        }

        /**
         * Built on first use with wrap-content size and a top margin only, then reused.
         */
        private LinearLayout.LayoutParams tipsLayoutParams() {
            if (mTipsLayoutParams == null) {
                mTipsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mTipsLayoutParams.setMargins(0, mTipsLayoutMargin, 0, 0);
            }
            return mTipsLayoutParams;
        }

        /**
         * Holds a row's child views so they are looked up once per inflated row, not on every
         * bind.
         */
        private static class ViewHolder {

            ViewGroup rootLayout;
            CheckBox selectBox;
            ImageView image;
            TextView nameText;
            TextView salePriceText;
            TextView originalPriceText;
            TextView memberPriceText;
            ImageButton decreaseButton; // 数量减少
            TextView amountText; // 数量文本
            ImageButton increaseButton; // 数量增加

            private LinearLayout tipsLayout;

            void bindViews(View root) {
                rootLayout = (ViewGroup) ViewUtils.findView(root,
                        R.id.layout_item_shopping_cart_root);
                selectBox = (CheckBox) ViewUtils.findView(root,
                        R.id.cbox_item_shopping_cart_select);
                image = (ImageView) ViewUtils.findView(root,
                        R.id.iv_item_shopping_cart_image);
                nameText = (TextView) ViewUtils.findView(root, R.id.tv_item_shopping_cart_name);
                salePriceText = (TextView) ViewUtils.findView(root,
                        R.id.tv_item_shopping_cart_sale_price);
                originalPriceText = (TextView) ViewUtils.findView(root,
                        R.id.tv_item_shopping_cart_original_price);
                memberPriceText = (TextView) ViewUtils.findView(root,
                        R.id.tv_item_shopping_cart_member_price);
                decreaseButton = (ImageButton) ViewUtils.findView(root,
                        R.id.btn_item_shopping_cart_decrease);
                amountText = (TextView) ViewUtils.findView(root, R.id.tv_item_shopping_cart_amount);
                increaseButton = (ImageButton) ViewUtils.findView(root,
                        R.id.btn_item_shopping_cart_increase);
                tipsLayout = (LinearLayout) ViewUtils.findView(root,
                        R.id.layout_item_shopping_cart_tips);
            }
        }
    }

    /**
     * Row events the adapter forwards to the activity. onDeleteClick is fired from the amount
     * text.
     */
    public interface OnCartItemListener {

        void onSelectChanged(ShoppingCartItem item, boolean isSelected);

        void onItemClick(ShoppingCartItem item);

        void onIncreaseClick(ShoppingCartItem item);

        void onDeleteClick(ShoppingCartItem item);

        void onDecreaseClick(ShoppingCartItem item);
    }

    /**
     * Long press on a row. The adapter ignores the returned value.
     */
    public interface OnItemLongClickListener {

        boolean onLongClick2(ShoppingCartItem item);
    }

    /////////////////////////////////////////////////////// JSON对象 ///////////////////////////////////////////////////////

    private class ChangeAmount extends BaseModel {

        /**
         * Reply to the amount change: leftButton and rightButton drive the minus and plus buttons,
         * quantity is the new amount and quantityMsg is an optional notice.
         */
        private String leftButton;
        private String rightButton;
        private String quantity;
        private String quantityMsg;

        public String getLeftButton() {
            return leftButton;
        }

        /**
         * The minus button is enabled when CommonUtils.isBooleanValue rejects leftButton;
         * isAmountIncreatable treats rightButton the same way for the plus button.
         */
        public boolean isAmountDecreatable() {
            return ! CommonUtils.isBooleanValue(leftButton);
        }

        public void setLeftButton(String leftButton) {
            this.leftButton = leftButton;
        }

        public String getRightButton() {
            return rightButton;
        }

        public boolean isAmountIncreatable() {
            return ! CommonUtils.isBooleanValue(rightButton);
        }

        public void setRightButton(String rightButton) {
            this.rightButton = rightButton;
        }

        public String getQuantity() {
            return quantity;
        }

        /**
         * Parsed with CommonUtils.parseInt and stored directly as the row amount.
         */
        public int getAmountInt() {
            return CommonUtils.parseInt(quantity);
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getQuantityMsg() {
            return quantityMsg;
        }

        /**
         * An empty or null message means no toast.
         */
        public boolean hasExtraMessage() {
            return ! TextUtils.isEmpty(quantityMsg);
        }

        public void setQuantityMsg(String quantityMsg) {
            this.quantityMsg = quantityMsg;
        }
    }

    /**
     * Reply to the price request. Every amount arrives as a string, and the Num methods parse it
     * with DecimalMath.
     */
    private static class DisplayPrice extends BaseModel {

        private String totalPrice;
        private String medicinePrice;
        private String platformDiscountPrice; // 优惠折扣金额
        private String cardDiscountPrice; // 会员折扣金额
        private String isHascard;

        public String getTotalPrice() {
            return totalPrice;
        }

        public BigDecimal getTotalPriceNum() {
            return DecimalMath.parseDecimal(getTotalPrice());
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getMedicinePrice() {
            return medicinePrice;
        }

        public BigDecimal getMedicinePriceNum() {
            return DecimalMath.parseDecimal(getMedicinePrice());
        }

        public void setMedicinePrice(String medicinePrice) {
            this.medicinePrice = medicinePrice;
        }

        public String getPlatformDiscountPrice() {
            return platformDiscountPrice;
        }

        public BigDecimal getPlatformDiscountPriceNum() {
            return DecimalMath.parseDecimal(getPlatformDiscountPrice());
        }

        public void setPlatformDiscountPrice(String platformDiscountPrice) {
            this.platformDiscountPrice = platformDiscountPrice;
        }

        public String getCardDiscountPrice() {
            return cardDiscountPrice;
        }

        public BigDecimal getCardDiscountPriceNum() {
            return DecimalMath.parseDecimal(getCardDiscountPrice());
        }

        public void setCardDiscountPrice(String cardDiscountPrice) {
            this.cardDiscountPrice = cardDiscountPrice;
        }

        /**
         * Saving shown under the total: card discount plus platform discount, so 3.00 and 2.50
         * give 5.50.
         */
        public BigDecimal getTotalDiscountPriceNum() {
            return DecimalMath.add(getCardDiscountPriceNum(), getPlatformDiscountPriceNum());
        }

        public String getIsHascard() {
            return isHascard;
        }

        public void setIsHascard(String isHascard) {
            this.isHascard = isHascard;
        }
    }

    /**
     * Reply to the stock check. isOutOfStock is true whenever CommonUtils.isNotTrueValue accepts
     * stockStatus.
     */
    private class ResponseCheckStockNum extends BaseModel {
        private String stockStatus;
        private String stockContent;

        public String getStockStatus() {
            return stockStatus;
        }

        public void setStockStatus(String stockStatus) {
            this.stockStatus = stockStatus;
        }

        public String getStockContent() {
            // Never returns null, so the out-of-stock dialog always gets a string.
            return AppUtils.nullToEmpty(stockContent);
        }

        public void setStockContent(String stockContent) {
            this.stockContent = stockContent;
        }

        public boolean isOutOfStock() {
            return CommonUtils.isNotTrueValue(stockStatus);
        }
    }
}

/*
 * Shows an order confirmation screen for the cart items passed in the launching intent, then
 * submits the order and hands off to payment. onCreate reads the source flag and fills prices,
 * goods thumbnails and the optional prescription photo section from intent extras, then requests
 * the recent address. A valid address shows the address fragment and starts a shipping-fee
 * request, whose result is added to the goods total. Submission checks the address, the patient
 * and the service checkbox, then either confirms the prescription and processes photos or posts
 * the order directly. Results from the address editor, the patient picker and the pay screen come
 * back through onActivityResult under request codes 100, 150 and 101.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.DecimalMath;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ToPayActivity;
import com.rendaro.nethospital.activity.UploadWithPhotoBaseActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.data.ShippingMoney;
import com.rendaro.nethospital.fragment.UserAddressFragment;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.model.ShoppingCartItem;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.ExpandedGridView;
import com.rendaro.nethospital.view.ExpandedGridView_H;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 下单页面
 */
public class ShoppingCartOrderActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener, UserAddressFragment.RegionChangeListener {

  private ViewGroup layoutPrice1;
  private TextView tvPrice1;
  private ViewGroup layoutPrice2;
  private TextView tvPrice2;
  private TextView tvShipFee;
  private TextView tvTotalPrice;
  private Button btnSubmit;

  /**
   * Address from the recent-address request; when it is null or invalid the user is offered retry
   * or back, and the address fragment is created only after a valid one arrives.
   */
  private RecentAddress recentAddress;
  /**
   * Parsed placeOrder response; it stays null when the server returns no order data, and
   * onActivityResult case 101 then finishes with RESULT_OK instead of opening the order page.
   */
  private RespPlaceOrder placeOrderResult;

  /**
   * Set once any cart item reports isRx; decides whether the photo section is shown and whether
   * submission goes through the confirmation dialog.
   */
  private boolean hasPrescription;
  private ClinicCardPicker patientSelector;
  private ClinicCard selectedPatient;
  /**
   * Goods price after both discounts; also sent as goodsPrice in the shipping-fee request and used
   * as the base of the displayed total.
   */
  private BigDecimal goodsTotal;
  /**
   * Value of the from extra, default 0; the value 200 hides the photo and patient inputs, skips
   * the patient check and selects bizType 13 instead of 16.
   */
  private int source;

  /**
   * Assigned only in showAddressFragment; submitOrder does nothing while it is null, and
   * placeOrder and onActivityResult case 100 use it without a null check.
   */
  private UserAddressFragment addressFragment;

  private TextView tvGoodsMessage;
  private ExpandedGridView_H gridGoods;
  private ExpandedGridView gridImages;
  private ViewGroup layoutAddImageBig;

  private ViewGroup layoutPatient;
  private TextView tvPatient;

  private CheckBox billTypeBox, serviceBox;
  private TextView tvPrice0;

  /**
   * Filled from the cartItemList extra; drives the Rx check, the unit count, the thumbnails and
   * the medicineList JSON.
   */
  private final List<ShoppingCartItem> cartItems = new ArrayList<>();
  /**
   * Kept as a field so onPause and a repeated submit can dismiss any confirmation it still shows.
   */
  private DialogHelper confirmDialog = new DialogHelper();

  /**
   * Launches without expecting a result; the extras come from buildIntent.
   */
  public static void start(Context context, @NonNull Params params) {
    Intent intent = buildIntent(context, params);

    context.startActivity(intent);
  }

  /**
   * Variant for callers that need the RESULT_OK this screen sets before it finishes after an order
   * is placed.
   */
  public static void startForResult(Activity activity, @NonNull Params params, int requestCode) {
    Intent intent = buildIntent(activity, params);

    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Copies each Params field into an extra under the key that onCreate and onUploadCleared read
   * back; the cart list goes in as a Serializable, so the list and its items must be serializable
   * for the intent to be delivered.
   */
  private static Intent buildIntent(
      Context context, @NonNull Params params) {
    Intent intent = new Intent(context, ShoppingCartOrderActivity.class);

    intent.putExtra("bizId", params.getBizId());
    intent.putExtra("from", params.getFrom());
    intent.putExtra("cartItemList", (Serializable) params.getCartItemList());
    intent.putExtra("price0", params.getPrice0());
    intent.putExtra("price1", params.getPrice1());
    intent.putExtra("price2", params.getPrice2());
    intent.putExtra("hasMemberCard", params.getHasMemberCard());
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The content view is set ahead of super.onCreate; the view fields that onUploadCleared uses
    // two steps later are assigned only in initViews, which this class does not call itself.
    setContentView(R.layout.activity_shoppingcart_submit_order);

    super.onCreate(savedInstanceState);

    // An absent extra gives 0, which takes the non-200 flow with patient selection and optional
    // prescription photos.
    source = getIntent().getIntExtra("from", 0);

    // Called directly to fill the screen from the intent extras; it also creates the patient
    // picker.
    onUploadCleared();
    // Started last because the address fragment and the shipping fee both depend on its response.
    loadRecentAddress();
  }

  /**
   * Binds the view fields and routes clicks on the large add-image area, the goods list, the
   * submit button and the patient row to onClick.
   */
  @Override
  protected void initViews() {
    setTitle("确认订单");
    setBackButtonVisible(true);

    tvGoodsMessage = (TextView) ViewUtils.findView(this, R.id.tv_cartaddress_goods_message);
    gridGoods = (ExpandedGridView_H) ViewUtils.findView(this, R.id.grid_cartaddress_goods);
    tvPrice0 = (TextView) ViewUtils.findView(this, R.id.tv_cartaddress_goods_price0);
    layoutPrice1 = (ViewGroup) ViewUtils.findView(this, R.id.layout_cartaddress_goods_price1);
    tvPrice1 = (TextView) ViewUtils.findView(this, R.id.tv_cartaddress_goods_price1);
    layoutPrice2 = (ViewGroup) ViewUtils.findView(this, R.id.layout_cartaddress_goods_price2);
    tvPrice2 = (TextView) ViewUtils.findView(this, R.id.tv_cartaddress_goods_price2);
    tvShipFee = (TextView) ViewUtils.findView(this, R.id.tv_cartaddress_ship_fee);
    billTypeBox = (CheckBox) ViewUtils.findView(this, R.id.cbox_cartaddress_billtype);
    serviceBox = (CheckBox) ViewUtils.findView(this, R.id.cbox_cartaddress_service);
    tvTotalPrice = (TextView) ViewUtils.findView(this, R.id.tv_cartaddress_total_price);
    btnSubmit = (Button) ViewUtils.findView(this, R.id.btn_cartaddress_submit);

    layoutAddImageBig = (ViewGroup) ViewUtils.findView(this, R.id.layout_shoppingcart_submit_order_addimage_big);
    gridImages = (ExpandedGridView) ViewUtils.findView(this, R.id.gv_shoppingcart_submit_order_image);

    ViewGroup goodsListLayout = (ViewGroup) ViewUtils.findView(this, R.id.layout_cartaddress_goods_list);
    layoutPatient = (ViewGroup) ViewUtils.findView(this, R.id.layout_cart_order_patient);
    tvPatient = (TextView) ViewUtils.findView(this, R.id.tv_cart_order_patient);

    layoutAddImageBig.setOnClickListener(this);
    goodsListLayout.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);
    layoutPatient.setOnClickListener(this);
  }

  @Override
  protected void onUploadCleared() {
    super.onUploadCleared();

    patientSelector = new ClinicCardPicker(this);

    List<ShoppingCartItem> itemList =
        (List<ShoppingCartItem>) getIntent().getSerializableExtra("cartItemList");
    // A missing cartItemList extra leaves itemList null, and addAll then throws a
    // NullPointerException.
    cartItems.addAll(itemList);

    // Stops at the first Rx item; hasPrescription is only ever set to true in this class.
    for (ShoppingCartItem item : cartItems) {
      if (item.isRx()) {
        hasPrescription = true;
        break;
      }
    }

    String price0Str = getIntent().getStringExtra("price0");
    String price1Str = getIntent().getStringExtra("price1");
    String price2Str = getIntent().getStringExtra("price2");

    // Prices arrive as strings and become BigDecimal values so the subtraction below is exact.
    BigDecimal price0 = DecimalMath.parseDecimal(price0Str);
    BigDecimal price1 = DecimalMath.parseDecimal(price1Str);
    BigDecimal price2 = DecimalMath.parseDecimal(price2Str);

    // Discounts are shown with a leading minus; Locale.US keeps a dot as the decimal separator on
    // any device locale.
    tvPrice0.setText(String.format(Locale.US, "￥%.2f", price0));
    tvPrice1.setText(String.format(Locale.US, "- ￥%.2f", price1));
    tvPrice2.setText(String.format(Locale.US, "- ￥%.2f", price2));

    // Example: price0 100, price1 10 and price2 5 give goodsTotal 85, shown as ￥85.00 until a
    // shipping fee arrives.
    goodsTotal = price0.subtract(price1).subtract(price2);
    tvTotalPrice.setText(String.format(Locale.US, "￥%.2f", goodsTotal));

    // The first discount row appears only for a positive amount, while the member row depends
    // solely on the hasMemberCard flag, so a zero member discount can still show as - ￥0.00.
    if (DecimalMath.isGreaterThan(price1, BigDecimal.ZERO)) {
      layoutPrice1.setVisibility(View.VISIBLE);
    } else {
      layoutPrice1.setVisibility(View.GONE);
    }
    if (CommonUtils.isTrueValue(getIntent().getStringExtra("hasMemberCard"))) {
      layoutPrice2.setVisibility(View.VISIBLE);
    } else {
      layoutPrice2.setVisibility(View.GONE);
    }

    // Labels and hints are replaced only when the help-words callback fires; until then the views
    // keep their layout text.
    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
      @Override
      public void whenHelpWordsGeted(DailPurchasingService model) {
        TextView tvMsg = (TextView) findViewById(R.id.tv_shoppingcart_submit_order_addimage_tips);
        tvMsg.setText(model.getConfirmOrderUploadImageNoticeText());
        tvPatient.setHint(model.getConfirmOrderSelectPatientNoticeText());
        TextView textView = (TextView) findViewById(R.id.tv_cartaddress_service);
        textView.setText(model.getShippingPharmacyNoticeText());
        textView = (TextView) findViewById(R.id.tv_cartaddress_goods_price0_text);
        textView.setText(model.getMedicinePriceText());
        textView = (TextView) findViewById(R.id.tv_cartaddress_goods_price1_text);
        textView.setText(model.getMedicineFavouredPriceText());
        textView = (TextView) findViewById(R.id.tv_cartaddress_goods_price2_text);
        textView.setText(model.getMedicineMemberFavouredPriceText());
        textView = (TextView) findViewById(R.id.tv_cartaddress_goods_ship_fee_text);
        textView.setText(model.getMedicineShippingPriceText());
      }
    });

    // Three layouts: source 200 hides every photo and patient input, a cart with no Rx item hides
    // only the photo section, and otherwise photo upload is prepared and its grid adapter is
    // built.
    if (source == 200) {
      findViewById(R.id.layout_shoppingcart_submit_order_addimage).setVisibility(View.GONE);
      layoutAddImageBig.setVisibility(View.GONE);
      gridImages.setVisibility(View.GONE);
      layoutPatient.setVisibility(View.GONE);
    } else if (!hasPrescription) {
      findViewById(R.id.layout_shoppingcart_submit_order_addimage).setVisibility(View.GONE);
    } else {
      findViewById(R.id.layout_shoppingcart_submit_order_addimage).setVisibility(View.VISIBLE);
      onUploadPrepared();

      // The adapter shares the photos list, so removals here and the reset in onPhotosProcessed
      // show in the grid once it is notified.
      photoAdapter =
          new PhotoGridAdapter(this, photos, R.drawable.globle_btn_add_botton, new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(int position) {
            }

            @Override
            public void onAddClick() {
              showPhotoPicker();
            }

            @Override
            public void onDeleteClick(int position) {
              photos.remove(position);

              photoAdapter.notifyDataSetChanged();

              // photos holds one entry besides the real pictures, since onPhotoListUpdated treats
              // a size of 1 as empty; with 3 entries left, keyCount becomes 8 - 2 = 6.
              MenuLabels.keyCount = 8 - (photos.size() - 1);

              onPhotoListUpdated();
            }
          });

      gridImages.setAdapter(photoAdapter);

      onPhotoListUpdated();
    }

    // One thumbnail per cart line, while sum counts units: two lines with amounts 2 and 3 give two
    // images and the text 共5件.
    List<String> imageUrls = new ArrayList<>();
    int sum = 0;
    for (ShoppingCartItem model : cartItems) {
      imageUrls.add(model.getGoods().getImage());
      sum = model.getAmount() + sum;
    }

    tvGoodsMessage.setText(String.format(Locale.US, "药品信息 共%d件", sum));

    // Tapping any thumbnail opens the full goods list; the add and delete callbacks do nothing in
    // this grid.
    gridGoods.setOnGridItemClick(new PhotoGridAdapter.PhotoActionListener() {
      @Override
      public void onPhotoClick(int position) {
        openGoodsList();
      }

      @Override
      public void onAddClick() {
      }

      @Override
      public void onDeleteClick(int position) {
      }
    });

    gridGoods.showPhotos(imageUrls, this);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Closes the prescription confirmation so it is not left showing when the activity leaves the
    // foreground.
    confirmDialog.dismissAllDialogs();
  }

  @Override
  protected void onPhotoListUpdated() {
    if (photos.size() > 1) {
      layoutAddImageBig.setVisibility(View.GONE);
      gridImages.setVisibility(View.VISIBLE);
    } else {
      layoutAddImageBig.setVisibility(View.VISIBLE);
      gridImages.setVisibility(View.GONE);
    }
  }

  /**
   * Only a successful result is handled; a failed result dismisses the loading dialog and leaves
   * the screen with no address fragment and no fee.
   */
  private void loadRecentAddress() {
    sendLegacyRequestWithLoadingDialog("/api/address/recentAddressNew", null, new HttpParseListener() {
      @Override
      public void onParseHttpResponse(String response) {
        dismissLoading();

        HttpRequestResponse requestResponse = new BaseRequest().parseResponse(response);
        if (requestResponse.result) {
          recentAddress = (RecentAddress) new BaseRequest().parseElement(requestResponse.data, RecentAddress.class);

          // A missing or invalid address offers retry, which sends this same request again, or
          // back, which finishes the activity.
          if (recentAddress == null || !recentAddress.isValid()) {
            DialogHelper dialogHelper = new DialogHelper();

            dialogHelper.showTitledConfirmDialog(ShoppingCartOrderActivity.this,
                null, "获取收货地址失败", "重试", "返回",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    loadRecentAddress();
                  }
                }, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    finish();
                  }
                });
          } else {
            // The fragment is created before the fee request, so later region changes in it reach
            // onRegionChanged.
            showAddressFragment();

            loadShippingFee(recentAddress.getRegionId());
          }
        }
      }
    });
  }

  private void showAddressFragment() {
    // Reached only after loadRecentAddress got a valid address, so editable comes out false on
    // that path and submitOrder then skips address validation.
    boolean editable = recentAddress == null || !recentAddress.isValid();

    UserAddressFragment.UserAddressBuilder builder = new UserAddressFragment.UserAddressBuilder();
    // Request code 100 matches the onActivityResult case that reads the edited address from the
    // address_info extra.
    builder.setEditable(editable)
        .setRemark(true, "")
        .setAddress(recentAddress)
        .setRequestCode(100);

    addressFragment = builder.build();

    addressFragment.setRegionListener(this);

    // replace swaps out whatever fragment already sits in the container, so each call leaves
    // exactly one address fragment there.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_useraddress_edit, addressFragment);
    transaction.commit();
  }

  private void loadShippingFee(String currentRegionId) {
    // An empty region id sends no request and leaves the previous fee and total on screen.
    if (!TextUtils.isEmpty(currentRegionId)) {
      Map<String, Object> params = new HashMap<>();
      params.put("areaId", currentRegionId);
      params.put("type", "0");
      // goodsPrice is the string form of the discounted goods total, for example 85.
      params.put("goodsPrice", String.valueOf(goodsTotal));

      sendLegacyRequestWithLoading("/api/order/getShippingFeeWithArea", params, new HttpParseListener() {
        @Override
        public void onParseHttpResponse(String s) {
          HttpRequestResponse moneyResponse = new BaseRequest().parseResponse(s);
          // Only a successful response with a parsed body updates the display; any failure is
          // ignored without a message.
          if (moneyResponse.result) {
            ShippingMoney money = (ShippingMoney) new BaseRequest().parseElement(moneyResponse.data, ShippingMoney.class);
            if (money != null) {
              showShippingFee(DecimalMath.parseDecimal(money.getShippingFee()));
            }
          }
        }
      }, false);
    }
  }

  /**
   * Total is goodsTotal plus the fee; for example 85 and 8 show ￥8.00 for shipping and ￥93.00
   * overall.
   */
  private void showShippingFee(BigDecimal shippingFee) {
    tvShipFee.setText(String.format(Locale.US, "￥%.2f", shippingFee));
    tvTotalPrice.setText(String.format(Locale.US,
        "￥%.2f", DecimalMath.add(goodsTotal, shippingFee)));
  }

  private void openGoodsList() {
    ShoppingCartGoodsListActivity.start(this, cartItems);
  }

  /**
   * Checks run in order: the fragment exists, the address is valid when editable, a patient is
   * chosen outside source 200, and the service box is checked. Only when all pass is the order
   * routed by hasPrescription; an invalid address returns here with no message from this method.
   */
  private void submitOrder() {
    if (addressFragment != null) {
      RecentAddress address = addressFragment.collectAddress();
      if (!addressFragment.isEditable() || UserAddressFragment.validateAddress(address)) {

        if (source != 200
            && selectedPatient == null) {
          Toast.makeText(MyApplication.getAppContext(), "请选择患者", Toast.LENGTH_SHORT).show();
        } else if (!serviceBox.isChecked()) {
          // Scrolls the page to its bottom before showing the toast.
          ScrollView scrollView = (ScrollView) findViewById(R.id.sv_cart_address_scroll);
          scrollView.fullScroll(ScrollView.FOCUS_DOWN);
          Toast.makeText(MyApplication.getAppContext(), "您必须同意委托我司代为取药配送才能提交订单", Toast.LENGTH_SHORT).show();
        } else {
          if (hasPrescription) {
            confirmPrescription();
          } else {
            placeOrderWithoutPrescription();
          }
        }
      }
    }
  }

  private void confirmPrescription() {
    // Any earlier dialog is closed first, so tapping submit twice does not stack confirmations.
    confirmDialog.dismissAllDialogs();

    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
      @Override
      public void whenHelpWordsGeted(DailPurchasingService model) {
        confirmDialog.showConfirmDialog(ShoppingCartOrderActivity.this,
            model.getPatientConfirmPrescriptionRealNoticeText(),
            "确定提交", "返回修改",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // With photos, processing runs through PhotoProcessTask and the order continues in
                // onPhotosProcessed; without photos the order goes out marked withPhoto but with
                // no file list.
                if (hasPhotos()) {
                  new PhotoProcessTask().execute(photos);
                } else {
                  placeOrder(true, null);
                }
              }
            }, null);
      }
    });
  }

  @Override
  protected void onPhotosProcessed(List<String> photoPaths) {
    if (photoPaths == null || photoPaths.isEmpty()) {
      photos.clear();
      photos.add(new LocalPhotoItem());
      onPhotoListUpdated();

      Toast.makeText(MyApplication.getAppContext(), "处方图片不可用", Toast.LENGTH_SHORT).show();
    } else {
      placeOrder(true, photoPaths);
    }
  }

  private void placeOrderWithoutPrescription() {
    placeOrder(false, null);
  }

  /**
   * The address is read from the fragment at call time, so edits made between validation and
   * confirming the dialog are the ones sent.
   */
  private void placeOrder(boolean withPhoto, List<String> photoList) {
    RecentAddress addr = addressFragment.collectAddress();

    Map<String, Object> params = new HashMap<>();
    // bizType is 13 for source 200 and 16 otherwise.
    if (200 == source) {
      params.put("bizType", "13");
    } else {
      params.put("bizType", "16");
    }
    params.put("bizId", this.getIntent().getStringExtra("bizId"));
    params.put("addrId", addr.getAddrId());
    params.put("receiver", addr.getReceiver());
    params.put("receiverPhone", addr.getReceiverPhone());
    params.put("regionId", addr.getRegionId());
    params.put("region", addr.getRegion());
    params.put("address", addr.getAddress());

    // Files are keyed by their list index; a missing file is skipped without renumbering, so keys
    // can have gaps such as userfile0 and userfile2.
    if (200 != source && withPhoto && photoList != null) {
      for (int i = 0; i < photoList.size(); i++) {
        File photoFile = new File(photoList.get(i));
        if (photoFile.exists()) {
          params.put("userfile" + i, photoFile);
        }
      }
    }
    if (200 != source) {
      // selectedPatient is non-null here in the non-200 flow because submitOrder blocks submission
      // until a patient is chosen.
      params.put("patientId", selectedPatient.getId());
      params.put("patientName", selectedPatient.getName());
    }

    // billType is sent only when the box is checked; an unchecked box leaves the key out rather
    // than sending another value.
    if (billTypeBox.isChecked()) {
      params.put("billType", "1");
    }
    params.put("remark", addressFragment.getRemark());
    params.put("medicineList", toMedicineJson(cartItems));
    sendLegacyRequestWithLoadingDialog("/api/pharmacy/placeOrder", params, new HttpParseListener() {
      @Override
      public void onParseHttpResponse(String s) {
        // Both dialogs are dismissed before parsing, so the loading state clears even when the
        // response reports failure.
        dismissProcessingDialog();
        dismissLoading();

        HttpRequestResponse response = new BaseRequest().parseResponse(s);
        if (response.result) {
          placeOrderResult = (RespPlaceOrder) new BaseRequest().parseElement(response.data, RespPlaceOrder.class);
          // No order data finishes with RESULT_OK; otherwise the pay screen opens with request
          // code 101 and its return is handled in onActivityResult.
          if (placeOrderResult == null) {
            setResult(RESULT_OK);
            finish();
          } else {
            ToPayActivity.ToPayIntentBuilder builder = new ToPayActivity.ToPayIntentBuilder();

            builder.setBizType(placeOrderResult.getBizType());
            builder.setOrderId(placeOrderResult.getOrderId());

            ToPayActivity.start(ShoppingCartOrderActivity.this, builder, 101);
          }
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_cartaddress_submit:
        submitOrder();
        break;
      case R.id.layout_shoppingcart_submit_order_addimage_big:
        showPhotoPicker();
        break;
      case R.id.layout_cart_order_patient:
        // Request code 150 brings the picked card back through onActivityResult.
        patientSelector.launchClinicCardList(this, false, false, true, 150,0);
        break;
      case R.id.layout_cartaddress_goods_list:
        openGoodsList();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 100:
        if (resultCode == RESULT_OK && data != null) {
          // The address from the editor replaces the one in the fragment, and the fee is requested
          // again for its region.
          RecentAddress address = (RecentAddress) data.getSerializableExtra("address_info");
          addressFragment.setAddress(address);

          loadShippingFee(address.getRegionId());
        }
        break;
      case 101:
        // Case 101 ignores resultCode: on return from the pay screen this either finishes or opens
        // the order page, whatever the pay screen reported.
        if (placeOrderResult == null) {
          setResult(RESULT_OK);
          finish();
        } else {
          openPaymentPage(this, placeOrderResult.getOrderId());
        }
        break;
      case 150:
        // The listener stores the chosen card, which later supplies patientId and patientName to
        // placeOrder.
        patientSelector.parseSelectResultAndSave(false, requestCode, resultCode,
            data, new ClinicCardPicker.ClinicCardSelectListener() {
              @Override
              public void onClinicCardSelected(ClinicCard card) {
                selectedPatient = card;
                tvPatient.setText(selectedPatient.getName());
              }
            });
        break;
      default:
        break;
    }
  }

  /**
   * Takes the order page URL from the help words, appends orderId with UrlBuilder.appendParams,
   * opens it in a web view and finishes with RESULT_OK; a null model leaves this screen open.
   */
  private void openPaymentPage(final Activity activity, final String orderId) {
    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
      @Override
      public void whenHelpWordsGeted(DailPurchasingService model) {
        if (model != null) {
          String url = model.getMedicineOrderUrl();
          Map<String, String> params = new HashMap<>();
          params.put("orderId", orderId);
          url = UrlBuilder.appendParams(url, params);
          CommonWebviewActivity.start(activity, url, true);
          setResult(RESULT_OK);
          finish();
        }
      }
    });
  }

  @SuppressWarnings("unused")
  public static class Params implements NoProguard, Serializable {
    private String bizId;
    private int from;
    private List<ShoppingCartItem> cartItemList;
    private String price0;
    private String price1;
    private String price2;
    private String hasMemberCard;

    public String getBizId() {
      return bizId;
    }

    public void setBizId(String bizId) {
      this.bizId = bizId;
    }

    public int getFrom() {
      return from;
    }

    public void setFrom(int from) {
      this.from = from;
    }

    public List<ShoppingCartItem> getCartItemList() {
      return cartItemList;
    }

    public void setCartItemList(List<ShoppingCartItem> cartItemList) {
      this.cartItemList = cartItemList;
    }

    public String getPrice0() {
      return price0;
    }

    public void setPrice0(String price0) {
      this.price0 = price0;
    }

    public String getPrice1() {
      return price1;
    }

    public void setPrice1(String price1) {
      this.price1 = price1;
    }

    public String getPrice2() {
      return price2;
    }

    public void setPrice2(String price2) {
      this.price2 = price2;
    }

    public String getHasMemberCard() {
      return hasMemberCard;
    }

    public void setHasMemberCard(String hasMemberCard) {
      this.hasMemberCard = hasMemberCard;
    }
  }

  /**
   * Maps each cart line to its goods id and its amount as a string, so amount 3 becomes quantity
   * "3"; an empty cart yields [].
   */
  private String toMedicineJson(List<ShoppingCartItem> items) {
    List<Medicine> list = new ArrayList<>();
    for (ShoppingCartItem item : items) {
      list.add(new Medicine(item.getGoodsId(), String.valueOf(item.getAmount())));
    }

    return new Gson().toJson(list);
  }

  @SuppressWarnings("unused")
  public static class Medicine implements NoProguard {
    private String medicineId;
    private String quantity;

    public Medicine() {
    }

    public Medicine(String medicineId, String quantity) {
      this.medicineId = medicineId;
      this.quantity = quantity;
    }

    public String getMedicineId() {
      return medicineId;
    }

    public void setMedicineId(String medicineId) {
      this.medicineId = medicineId;
    }

    public String getQuantity() {
      return quantity;
    }

    public void setQuantity(String quantity) {
      this.quantity = quantity;
    }
  }

  /**
   * Target type for parsing the placeOrder data; only orderId and bizType are read, for the pay
   * screen and the order page.
   */
  private class RespPlaceOrder extends BaseModel {
    private String orderId, bizType, bizId, url;

    public String getOrderId() {
      return AppUtils.nullToEmpty(orderId);
    }

    public void setOrderId(String orderId) {
      this.orderId = orderId;
    }

    public String getBizType() {
      return AppUtils.nullToEmpty(bizType);
    }

    public void setBizType(String bizType) {
      this.bizType = bizType;
    }

    public String getBizId() {
      return AppUtils.nullToEmpty(bizId);
    }

    public void setBizId(String bizId) {
      this.bizId = bizId;
    }

    public String getUrl() {
      return AppUtils.nullToEmpty(url);
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }

  @Override
  public void onRegionChanged(String regionId, String regionName) {
    loadShippingFee(regionId);
  }
}

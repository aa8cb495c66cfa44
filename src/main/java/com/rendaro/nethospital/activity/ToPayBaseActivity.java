/*
 * Base screen for paying an order; subclasses implement onPay, and this class reads fields such as
 * bizType, orderId and doctorId without assigning them. For bizType "20" the flow starts with
 * loadDoctorFollowup, and its success triggers the pay channel request; other flows call
 * loadPayChannelForOrder or loadPayChannel directly. A parsed PayChannelInfo goes to
 * showPayChannel, which renders either the title rows or the doctor info, builds a PayMediator
 * over the total, and attaches the member card, coupon, wallet and online modules. For follow-up
 * orders it also fetches the coupon count. The pay button calls onPay, sometimes after a
 * repurchase dialog; a payment JSON passed to launchPayment ends either in finishWithResult or in
 * a success web page.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.button.ActionButton;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.pay.PaymentCallback;
import com.rendaro.nethospital.pay.PaymentLauncher;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.MemberPackage;
import com.rendaro.nethospital.data.PayChannelInfo;
import com.rendaro.nethospital.data.PayTitle;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.model.FollowupService;
import com.rendaro.nethospital.model.pay.CouponPay;
import com.rendaro.nethospital.model.pay.MemberCardPay;
import com.rendaro.nethospital.model.pay.OnlinePay;
import com.rendaro.nethospital.model.pay.PayMediator;
import com.rendaro.nethospital.model.pay.Paytype;
import com.rendaro.nethospital.model.pay.WalletPay;
import com.rendaro.nethospital.model.response.RespGetFollowup;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.MyExpandedGridView;
import com.rendaro.nethospital.wxapi.WxApiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for the back button, the pay button and the coupon row, but only
 * the coupon row gets this listener inside this class.
 */
public abstract class ToPayBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Follow-up response stored by loadDoctorFollowup; it is read when the doctor block is
     * rendered and again on every service selection.
     */
    private RespGetFollowup followup;
    /**
     * Currently selected follow-up service. showFollowupInfo sets it to the first list item and
     * each grid selection replaces it; in a follow-up order, setupPayModules returns early while
     * it is null.
     */
    private FollowupService followupService;
    /**
     * Set by showPayChannel; the coupon click handler and setupCouponPay read this field rather
     * than payChannelInfo.
     */
    protected PayChannelInfo channelInfo;
    /**
     * Built over totalMoney each time setupPayModules gets past its early returns, so a new
     * mediator replaces the old one; it stays null until then.
     */
    protected PayMediator payCoordinator;
    protected MemberCardPay memberCardPay;
    protected CouponPay couponPay;
    protected WalletPay walletPay;
    protected OnlinePay onlinePay;
    /**
     * Last successfully parsed channel response. In follow-up orders its total price is
     * overwritten with the selected service price, and the coupon query updates its coupon number.
     */
    private PayChannelInfo payChannelInfo;
    protected AlertDialog alertDialog;
    /**
     * Created lazily by the dialog methods below; each of them dismisses all dialogs before
     * showing its own.
     */
    @Nullable
	protected DialogHelper dialogHelper;
    protected WxApiHelper weixinApi;
    protected Button payButton;
    public String doctorId;
    protected String bizType;
    protected String bizId;
    protected String orderId;
    protected String productId;
    protected String channelType;
    protected String sourceType;
    protected String remark;
    protected String payNote;
    protected String payAmount;
    protected String payTitle;
    protected String payDesc;
    protected String orderDetailUrl;
    /**
     * Starts at zero, so the mediator and the coupon URL still get a value when the server sends
     * no total price.
     */
    protected BigDecimal totalMoney = BigDecimal.ZERO;
    protected int resultCode = RESULT_CANCELED;
    /**
     * One intent is reused for every finishWithResult call, and each call overwrites its three
     * extras.
     */
    protected final Intent resultIntent = new Intent();
    
    @Override
    protected void initViews() {
    }
    
    /**
	 * @param doctorId 必须是有值的
	 */
	protected final void loadDoctorFollowup(@NonNull final String doctorId) {
    	Map<String, String> paramMap = new HashMap<String, String>(3);
		paramMap.put("doctorId", doctorId);
		
		sendRequest("/api/doctor/getDoctorFollowup", paramMap, new ResponseCallback() {
			@Override
			public void onResponse2(@NonNull HttpRequestResponse response) {
				// Loading is dismissed on every outcome, before any branch is taken.
				dismissLoading();
				if (!response.result) {
					// The error code is matched ignoring case. Only this code leads to a dialog
					// that closes the screen; any other failure offers a retry with the same
					// doctorId.
					if ("doctorFollowupNotOpen".equalsIgnoreCase(response.code)) {
						// 医生随诊服务未开启 -> 直接拦截
						showFollowupNotOpenDialog();
					} else {
						showFollowupRetry(doctorId);
					}
				} else {
					followup = (RespGetFollowup) new BaseRequest().parseElement(response.data, RespGetFollowup.class);
					// A response marked successful whose data does not parse into RespGetFollowup
					// gets the same retry page as a failure.
					if (followup == null) {
						showFollowupRetry(doctorId);
					} else {
						// 在服务器返回了医生信息(服务列表)后，才查询支付渠道
						loadPayChannelForOrder(bizType, orderId);
					}
				}
			}
		});
    }
	
	/**
	 * Dialog with a single button that closes the screen; the second label and its listener are
	 * null.
	 */
	private void showFollowupNotOpenDialog() {
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper();
		}
		dialogHelper.dismissAllDialogs();
		dialogHelper.showConfirmDialog(this, "医生尚未开启随诊服务", "返回", null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, null
		);
	}

	/**
	 * The retry page reruns the whole follow-up load, and that load requests the pay channel again
	 * after it succeeds.
	 */
	private void showFollowupRetry(@NonNull final String doctorId) {
		showReloadPage(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDoctorFollowup(doctorId);
			}
		});
	}
	
	/**
	 * Order-only variant: all four product fields are null, so none of them is sent.
	 */
	protected void loadPayChannelForOrder(@NonNull String bizType, @NonNull String orderId) {
		loadPayChannel(bizType, orderId, null, null, null, null);
	}
	
	protected void loadPayChannel(@NonNull final String bizType, @NonNull final String orderId, @Nullable final String productId,
			@Nullable final String productNum, @Nullable final String waitingDay, @Nullable final String memberCardInfoType) {
		// The product fields travel together. When productId is empty, productNum, waitingDay and
		// memberCardInfoType are left out even if given; when productId is set, all three are
		// added, null values included.
		Map<String, Object> paramMap = new HashMap<String, Object>(6);
		paramMap.put("bizType", bizType);
		paramMap.put("orderId", orderId);
		if (!TextUtils.isEmpty(productId)) {
			paramMap.put("productId", productId);
			paramMap.put("productNum", productNum);
			paramMap.put("waitingDay", waitingDay);
			paramMap.put("memberCardInfoType", memberCardInfoType);
		}
		
		sendLegacyRequestWithLoadingDialog("/api/order/getPayChannel", paramMap, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String responseText) {
				dismissLoading();
				// This legacy listener receives the body as text, so it is parsed here, unlike the
				// ResponseCallback paths that get a parsed response.
				HttpRequestResponse response = new BaseRequest().parseResponse(responseText);
				
				if (!response.result) {
					showPayChannelRetry(bizType, orderId, productId, productNum, waitingDay, memberCardInfoType);
				} else {
					payChannelInfo = (PayChannelInfo) new BaseRequest().parseElement(response.data, PayChannelInfo.class);
					// A failed result and unparseable data both lead to the same retry page, which
					// repeats the call with the original six arguments.
					if (payChannelInfo == null) {
						showPayChannelRetry(bizType, orderId, productId, productNum, waitingDay, memberCardInfoType);
					} else {
						showPayChannel(payChannelInfo);
					}
				}
			}
		});
    }

    private void showPayChannelRetry(@NonNull final String bizType, @NonNull final String orderId,
    		@Nullable final String productId, @Nullable final String productNum,
    		@Nullable final String waitingDay, @Nullable final String memberCardInfoType) {
		showReloadPage(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPayChannel(bizType, orderId, productId, productNum, waitingDay, memberCardInfoType);
			}
		});
	}

	protected void showPayChannel(PayChannelInfo payChannelInfo) {
		// Null input is ignored entirely, and the pay button keeps its previous visibility.
		if (payChannelInfo != null) {
			this.channelInfo = payChannelInfo;
			
			payButton.setVisibility(View.VISIBLE);
			
			// Order matters here. showPayInfo selects the first follow-up service, and
			// setupPayModules needs that service to price a follow-up order; without it,
			// setupPayModules would return before building the mediator.
			showPayInfo(payChannelInfo);
			setupPayModules(payChannelInfo);
			
			if (isDoctorFollowupBiz()) {
				// 在服务器返回了医生信息(服务列表)并且payChannelInfo也返回了之后，才进行接口"getCouponListForOrder"查询
				loadFollowupCoupons(followup, followupService);
			}
		}
	}
	
	/**
	 * Recomputes the total and rebuilds every module. It runs once per channel response and again
	 * on each follow-up service selection.
	 */
	private void setupPayModules(PayChannelInfo payChannelInfo) {
		if (payChannelInfo == null) {
			return;
		}
		
		if (isDoctorFollowupBiz()) {
			if (followupService == null) {
				return;
			}
			// 在随诊业务支付中，总价按所选随诊服务的价格重新设置
			payChannelInfo.setTotalPrice(followupService.getPrice());
		}
		
		// Example: a selected service priced "199.00" replaces the server total, so totalMoney
		// becomes 199.00; an empty total leaves the previous totalMoney in place.
		String totalPrice = payChannelInfo.getTotalPrice();
		if (!TextUtils.isEmpty(totalPrice)) {
			totalMoney = CommonUtils.parseDecimal(totalPrice);
		}
		payCoordinator = new PayMediator(totalMoney);
		
		// 初始化各支付模块
		setupMemberCardPay(payChannelInfo);
		setupCouponPay(payChannelInfo);
		setupWalletPay(payChannelInfo);
		setupOnlinePay(payChannelInfo);
		
		// Called only after all four modules have been registered with the new mediator.
		payCoordinator.sendPayNotify();
	}

	private void showPayInfo(@NonNull PayChannelInfo payChannelInfo) {
		showFollowupInfo();
		showPayTitles(payChannelInfo);
	}
	
	private void showFollowupInfo() {
		// Does nothing outside follow-up orders or before the follow-up response arrives, and in
		// that case followupService stays unset.
		if (!isDoctorFollowupBiz() || followup == null) {
			return;
		}
		View followupView = findViewById(R.id.ll_pay_follow_up_info);
		followupView.setVisibility(View.VISIBLE);
		
		ImageView iv_doctor_info_img = (ImageView) followupView.findViewById(R.id.iv_doctor_info_img);
		TextView tv_doctor_info_line1 = (TextView) followupView.findViewById(R.id.tv_doctor_info_line1);
		TextView tv_doctor_info_line2 = (TextView) followupView.findViewById(R.id.tv_doctor_info_line2);
		MyExpandedGridView gv_topay_follow_up_services = (MyExpandedGridView) followupView.findViewById(R.id.gv_topay_follow_up_services);
		final TextView tv_topay_follow_up_msg = (TextView) followupView.findViewById(R.id.tv_topay_follow_up_msg);
		RespGetFollowup.DoctorInfo doctorInfo = followup.getDoctorInfo();
		
		BaseRequest request = new BaseRequest();
		// The same drawable is passed for both placeholder arguments of loadImage.
		request.loadImage(this, doctorInfo.getImage(), iv_doctor_info_img, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
		
		tv_doctor_info_line1.setText(String.format("%s/%s", doctorInfo.getDoctorName(), doctorInfo.getDoctorLevel()));
		tv_doctor_info_line2.setText(String.format("%s %s", doctorInfo.getHospitalName(), doctorInfo.getSectionName()));
		
		// 初始化所有随诊服务列表的gridview:
		List<String> list = new ArrayList<String>();
		// Each label is days and price. The replace removes every ".00", so 30 days at "99.00"
		// shows as 30天/99元, while a price of "99.50" is left as it is.
		for (int i = 0; i < followup.getFollowupList().size(); i++) {
			FollowupService item = (FollowupService) followup.getFollowupList().get(i);
			list.add(String.format("%s天/%s元", item.getDays(), item.getPrice())
					.replace(".00", ""));
		}
		gv_topay_follow_up_services.setData(this, list);
		gv_topay_follow_up_services.setSingleMode(true);
		// The first service becomes the default selection before setupPayModules runs.
		followupService = (FollowupService) followup.getFollowupList().get(0);
		
		// 默认展示第一个服务的详情
		showServiceDetail(tv_topay_follow_up_msg, followupService);
		
		MyExpandedGridView.ItemStyle itemStyle = new MyExpandedGridView.ItemStyle();
		itemStyle.textSize = 12;
		itemStyle.textColorSelected = R.color.white;
		itemStyle.backgroundSelected = R.drawable.corner_green_press;
		itemStyle.textColorNormal = R.color.global_green;
		itemStyle.backgroundNormal = R.drawable.corner_green_textview;
		gv_topay_follow_up_services.setItemStyle(itemStyle);
		
		gv_topay_follow_up_services.setOnItemClickListener(new MyExpandedGridView.OnItemClickListener() {
			@Override
			public void onItemClick(int position, boolean isSelected, String text) {
				// Only selections are handled; a deselect keeps the previous service, price and
				// coupon count.
				if (isSelected) {
					followupService = (FollowupService) ToPayBaseActivity.this.followup.getFollowupList().get(position);
					// 1.重新设置支付模块的金额
					if (ToPayBaseActivity.this.payChannelInfo != null) {
						// This swaps the mediator and all four module objects for new instances.
						setupPayModules(ToPayBaseActivity.this.payChannelInfo);
					}
					// 2.切换服务详情的显示
					showServiceDetail(tv_topay_follow_up_msg, followupService);
					// 3.加载该服务优惠券
					loadFollowupCoupons(followup, followupService);
				}
			}
		});
		
		// show followupInfo
		followupView.setVisibility(View.VISIBLE);
	}
    
    /**
     * 显示随诊信息
     * */
	private void showServiceDetail(final TextView textView, @NonNull FollowupService service) {
		textView.setText("");
		int color = getResources().getColor(R.color.red);
		List<ActionButton> actionButtons = new ArrayList<ActionButton>();
		
		actionButtons.add(ActionButton.create("服务内容："));
		actionButtons.add(ActionButton.create(service.getDays() + "天", color).disable());
		actionButtons.add(ActionButton.create("内"));
		// 图文服务项
		if (service.isConsultOpen()) {
			actionButtons.add(ActionButton.create("图文咨询不限次"));
			if (service.isVideoOpen()) {
				// The space separator is added only when consult and video are both open.
				actionButtons.add(ActionButton.create(" "));
			}
		}
		// 视频服务
		if (service.isVideoOpen()) {
			actionButtons.add(ActionButton.create("视频问诊"));
			// A video count of "-99" shows the unlimited label; any other value shows as the count
			// followed by 次, so "3" becomes 3次.
			actionButtons.add(ActionButton.create("-99".equals(service.getVideoCount()) ? "不限次" : service.getVideoCount() + "次", color).disable());
		}
		
		ViewUtils.setActionButtons(textView, actionButtons);
	}
	
	private void showPayTitles(@NonNull PayChannelInfo payChannelInfo) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_pay_title);
		
		// Follow-up orders hide the title list, and the doctor info block is their header instead.
		if (isDoctorFollowupBiz()) {
			linearLayout.setVisibility(View.GONE);
		} else {
            linearLayout.setVisibility(View.VISIBLE);
            
			List<PayTitle> payTitleList = payChannelInfo.getPayTitleList();
			if (payTitleList != null && !payTitleList.isEmpty()) {
                int countOfDeposit = payTitleList.size();
			    for (int i = 0; i < countOfDeposit; i++) {
			        PayTitle payTitle = payTitleList.get(i);
			        
			        // Each title row is inflated with the application context and no parent.
			        View item = View.inflate(MyApplication.getAppContext(), R.layout.layout_pay_title, null);
			        TextView tv_topay_title_left = (TextView) item.findViewById(R.id.tv_topay_title_left);
			        TextView tv_topay_title_right = (TextView) item.findViewById(R.id.tv_topay_title_right);
			        
			        tv_topay_title_left.setText(payTitle.getTitleLeft());
			        tv_topay_title_right.setText(payTitle.getTitleRight());
			        
			        // For bizType "13" or "16" with two or more titles, a divider is added before
			        // the last title and that title's right text turns red. With three titles, the
			        // divider lands between the second and the third.
			        boolean isHealthDeposit = "13".equalsIgnoreCase(bizType);
			        boolean isRefurbishDeposit = "16".equalsIgnoreCase(bizType);
			        boolean isDeposit = isHealthDeposit || isRefurbishDeposit;
			        if (isDeposit) {
			            boolean needProcess = countOfDeposit > 1 && (i == countOfDeposit -1);
			            if (needProcess) {
			                ImageView divider = new ImageView(this);
			                divider.setImageResource(R.color.global_bg);
			                divider.setBackgroundColor(getResources().getColor(R.color.global_bg));
			                
			                // The divider is full width and 2 dp high, with 15 dp margins on the
			                // left, top and right, converted to pixels and truncated to int.
			                final LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(this, 2.0F));
			                int marginNumber = (int) DensityUtil.dpToPx(this, 15.0F);
                            margin.leftMargin = marginNumber;
			                margin.topMargin = marginNumber;
			                margin.rightMargin = marginNumber;
			                linearLayout.addView(divider, margin);
			                
			                tv_topay_title_right.setTextColor(getResources().getColor(R.color.global_text_red));
			            }
			        }
			        linearLayout.addView(item);
			    }
			}
	
			linearLayout.setBackgroundColor(Color.WHITE); 
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupMemberCardPay(@NonNull PayChannelInfo payChannelInfo) {
		memberCardPay = new MemberCardPay();
		payCoordinator.setMemberCardPay(memberCardPay);
		ViewGroup topay_pannel_mcardpay = (ViewGroup) findViewById(R.id.layout_topay_service);

		// The panel shows when either the member channel or the follow-up service is available.
		// Like the other three modules, this one is registered with the mediator even when its
		// panel is hidden.
		if (!payChannelInfo.isMemberChannelAvailable() && !payChannelInfo.isFollowupServiceAvailable()) {
			topay_pannel_mcardpay.setVisibility(View.GONE);
		} else {
			topay_pannel_mcardpay.setVisibility(View.VISIBLE);
			
			List<MemberPackage> serviceList = payChannelInfo.getServiceList();
			
			memberCardPay.initView(serviceList, topay_pannel_mcardpay);
		}
	}
	
	private void setupCouponPay(@NonNull PayChannelInfo payChannelInfo) {
        couponPay = new CouponPay();
		payCoordinator.setCouponPay(couponPay);
		ViewGroup rl_topay_coupon_gotouse = (ViewGroup) findViewById(R.id.rl_topay_coupon_gotouse);
		if (!payChannelInfo.isCouponChannelAvailable()) {
			rl_topay_coupon_gotouse.setVisibility(View.GONE);
        } else {
        	rl_topay_coupon_gotouse.setVisibility(View.VISIBLE);
			// The coupon row is the only view registered with this activity as click listener; the
			// count shown comes from channelInfo, which showPayChannel set just before.
			rl_topay_coupon_gotouse.setOnClickListener(this);

			TextView tv_topay_coupon = (TextView) findViewById(R.id.tv_topay_coupon);
			couponPay.initView(rl_topay_coupon_gotouse, tv_topay_coupon, channelInfo.getCouponNumInt());
		}
	}
	
	private void setupWalletPay(@NonNull PayChannelInfo payChannelInfo) {
		walletPay = new WalletPay();
		payCoordinator.setWalletPay(walletPay);
		ViewGroup wallet = (ViewGroup) findViewById(R.id.ll_topay_wallet);
        if (!payChannelInfo.isWalletPayAvailable()) {
        	wallet.setVisibility(View.GONE);
        } else {
        	wallet.setVisibility(View.VISIBLE);
    		
            TextView tv_topay_wallet_selected_money = (TextView) findViewById(R.id.tv_topay_wallet_selected_money);
            TextView tv_topay_wallet_amount = (TextView) findViewById(R.id.tv_topay_wallet_amount);
            ImageView image_wallet = (ImageView) findViewById(R.id.iv_topay_select_wallet);
            
            // The wallet module receives the free money number from the response together with its
            // three views.
            walletPay.initView(wallet, tv_topay_wallet_selected_money, tv_topay_wallet_amount, image_wallet, payChannelInfo.getFreeMoneyNum());
        }
	}
	
	private void setupOnlinePay(@NonNull PayChannelInfo payChannelInfo) {
		onlinePay = new OnlinePay();
		payCoordinator.setOnlinePay(onlinePay);
		LinearLayout online = (LinearLayout) findViewById(R.id.ll_topay_select_pannel);
        if (!payChannelInfo.isOnlineChannelAvailable()) {
        	online.setVisibility(View.GONE);
        } else {
    		online.setVisibility(View.VISIBLE);
    		
            TextView tv_topay_total_money = (TextView) findViewById(R.id.tv_topay_total_money);
            RelativeLayout weixin = (RelativeLayout) findViewById(R.id.rl_topay_weixin);
            RelativeLayout alipay = (RelativeLayout) findViewById(R.id.rl_topay_alipay);
            ImageView image_weixin = (ImageView) findViewById(R.id.iv_topay_select_weixin);
            ImageView image_alipay = (ImageView) findViewById(R.id.iv_topay_select_alipay);
            
            // The online module receives both payment option rows and their selection images.
            onlinePay.initView(online, tv_topay_total_money, weixin, image_weixin, alipay, image_alipay);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_title_bar_left:
			onBackPressed();
			break;

		case R.id.btn_topay_ok:
			// Follow-up orders opened with the isOnFollowUpService extra wait for the repurchase
			// dialog; every other case goes straight to the onPay hook.
			if (!isDoctorFollowupBiz()) {
				onPay();
			} else {
				if (isFromFollowUpService()) { // 已在随诊服务中的，先提示再次购买，否则直接调用onPay()
					showRepurchaseConfirm(); // 随诊支付冲突控制逻辑
				} else {
					onPay();
				}
			}

			break;

		case R.id.rl_topay_coupon_gotouse:

			// Builds the coupon picker URL. clientToPay is always "1", and type, money, doctorId
			// and couponCode are each left out when absent.
			Map<String, String> paramMap = new HashMap<String, String>(6);

			if (!TextUtils.isEmpty(channelInfo.getType())) {
				paramMap.put("type", channelInfo.getType());
			}

			paramMap.put("clientToPay", "1");

			if (totalMoney == null || TextUtils.isEmpty(totalMoney.toString())) {
				// 注意：totalMoney不作为非空必须校验
			} else {
				paramMap.put("money", totalMoney.toString());
			}
			if (!TextUtils.isEmpty(doctorId)) {
				paramMap.put("doctorId", doctorId);
			}

			// The empty default means no couponCode parameter is sent when no coupon is chosen
			// yet.
			String couponCode = "";
			if (couponPay != null && null != couponPay.getCoupon()) {
				couponCode = couponPay.getCoupon().getCouponCode();
			}

			if (!TextUtils.isEmpty(couponCode)) {
				paramMap.put("couponCode", couponCode);
			}

			HelpWordsLoader helpWrodsLoader = new HelpWordsLoader();
			DailPurchasingService helpWords = helpWrodsLoader.getCachedService();
			String gotoUseCouponUrl = helpWords.getSelectCouponUrl();
			gotoUseCouponUrl = UrlBuilder.appendParams(gotoUseCouponUrl, paramMap);

			// Opened for a result with request code 122.
			CommonWebviewActivity.startForResult(this, gotoUseCouponUrl, 122);

			break;
		default:
			break;
		}
	}

	/**
	 * 随诊支付冲突控制逻辑（已经购买了该医生的随诊服务时，提示再次购买服务时间不累加）
	 */
	private void showRepurchaseConfirm() {
		// "Continue" calls onPay, and "cancel" runs an empty listener.
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper();
		}
		dialogHelper.dismissAllDialogs();
		dialogHelper.showConfirmDialog(this, "您已购买了该医生的随诊服务\n再次购买，服务时间不支持累加", "继续支付", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPay();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}
		);
	}
    
	/** 子类重写这个方法（模板方法） */
	protected void onPay() {
	}
	
	/**
	 * Returns false until setupPayModules has built the mediator, so calling it before the channel
	 * response is harmless.
	 */
	protected boolean isPayTypeEnabled(Paytype payType) {
		return payCoordinator != null && payCoordinator.isPaytypeSelected(payType);
	}
    
	protected void dismissAlertDialog() {
    	// Skipped while the activity is finishing. Clearing the field makes a repeated call a
    	// no-op.
    	if (alertDialog != null && !isFinishing()) {
	    	alertDialog.dismiss();
	    	alertDialog = null;
    	}
    }
    
    @CallSuper
	protected void finishWithResult(int resultCode) {
		// The resultCode parameter, not the field of the same name, goes to setResult. Extras
		// added to resultIntent by subclasses are kept beside these three.
		resultIntent.putExtra("bizType", bizType);
		resultIntent.putExtra("orderId", orderId);
    	resultIntent.putExtra("orderDetailUrl", orderDetailUrl);
    	
    	setResult(resultCode, resultIntent);
    	
		finish();
	}
    
    protected void launchPayment(String json) {
    	dismissAlertDialog();
    	
    	// Any alert dialog is closed first. After that, success opens the success page, pending
    	// ends the screen with -333, and failure and cancel both end it with -1.
    	PaymentCallback callback = new PaymentCallback() {
			@Override
			public void onPending() {
				ToastUtil.showToast("支付完成，支付结果正在确认中。。。");
				finishWithResult(-333);
			}
			@Override
			public void onSuccess() {
				ToastUtil.showToast("支付成功");
				openPaySuccessPage();
			}
			@Override
			public void onError(String code, String desc, String package_) {
				ToastUtil.showToast("支付失败（" + code + ":" + desc + "）");
				finishWithResult(-1);
			}
			@Override
			public void onCancel() {
				ToastUtil.showToast("您取消了支付");
				finishWithResult(-1);
			}
		};
		
		PaymentLauncher pingPayLauncher = new PaymentLauncher(this, callback);
		pingPayLauncher.startPayment(json);
    }
    
    protected void showErrorDialog(String msg) {
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper();
		}
		dialogHelper.dismissAllDialogs();
		// Dialog without a title; its single button closes the screen.
		dialogHelper.showTitledConfirmDialog(this, null, msg, "确定", null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, null
		);
	}
    
    protected void openPaySuccessPage() {
    	// Without an orderId the success page opens at once; otherwise the server is asked to sync
    	// the payment first.
    	if (TextUtils.isEmpty(orderId)) {
    		sendOpenPaySuccessPage();
    	} else {
    		syncPayNotify(orderId);
    	}
    }
    
    private void sendOpenPaySuccessPage() {
        // Waits for HelpWordsLoader to deliver the URLs, and channelType "1" picks between the two
        // success pages. orderId, bizId and bizType are added, plus doctorId for follow-up orders,
        // and the page opens with request code 125.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
            	String baseUrl;
            	if ("1".equals(channelType)) {
    				// 内嵌web支付成功页面
    				baseUrl = helpWords.getPaySuccessUrl();
    			} else {
					// 第三方支付成功页面
					baseUrl = helpWords.getThirdPaySuccessUrl();
    			}
            	
            	Map<String, String> paramMap = new HashMap<String, String>(4);
				paramMap.put("orderId", orderId);
				paramMap.put("bizId", bizId);
				paramMap.put("bizType", bizType);
				
				if (isDoctorFollowupBiz()) {
					paramMap.put("doctorId", doctorId);
				}
				
				String openUrl = UrlBuilder.appendParams(baseUrl, paramMap);
				CommonWebviewActivity.startForResult(ToPayBaseActivity.this, openUrl, 125);
            }
        });
	}
	
	private void syncPayNotify(String orderId) {
		Map<String, Object> paramMap = new HashMap<String, Object>(2);
		paramMap.put("orderId", orderId);
		sendLegacyRequestWithLoadingDialog("/api/order/syncPayNotify", paramMap, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String responseText) {
				dismissLoading();
				// The sync response is not inspected: success and failure both lead to the success
				// page.
				sendOpenPaySuccessPage();
			}
		});
	}
	
	private void loadFollowupCoupons(RespGetFollowup followup, FollowupService followupService) {
		if (followup != null && followupService != null) {
			// Coupon type "7" is requested with the selected service price and the doctor's id;
			// nothing is sent until both follow-up data and a service exist.
			loadCouponList("7", followupService.getPrice(), followup.getDoctorInfo().getDoctorId());
		}
	}
	
	private void loadCouponList(@NonNull String type, @NonNull final String money, @Nullable String doctorId) {
		// 注意：这里有可能couponPay有空指针，这是由于获取支付渠道接口未完成或者服务端获取支付渠道有异常导致，因此这里强烈加了一个空判断
		if (couponPay != null) {
			Map<String, String> paramMap = new HashMap<String, String>(3);
			paramMap.put("type", type);
			paramMap.put("money", money);
			if (!TextUtils.isEmpty(doctorId)) {
				paramMap.put("doctorId", doctorId);
			}
			
			sendRequestWithLoading("/api/coupon/getCouponListForOrder", paramMap, new ResponseCallback() {
				@Override
				public void onResponse2(@NonNull HttpRequestResponse resp) {
					// 随诊业务中只处理当前所选服务价格对应的结果
					if (couponPay == null // 注意：这里有可能couponPay有空指针，这是由于获取支付渠道接口未完成或者服务端获取支付渠道有异常导致，因此这里强烈加了一个空判断
							|| isDoctorFollowupBiz() && !TextUtils.equals(money, followupService.getPrice())) {
						// A reply whose money no longer equals the selected service's price is
						// dropped. For example, switching from 99.00 to 199.00 before the first
						// reply arrives discards that first reply.
						return;
					}
					
					if (resp.result && resp.data != null && resp.data.isJsonObject()) {
						JsonObject jsonObject = resp.data.getAsJsonObject();
						if (jsonObject.has("availableTotal")) {
							JsonElement element = jsonObject.get("availableTotal");
							if (element.isJsonPrimitive()) {
								// -1 means "not parsed". A primitive that getAsInt cannot convert
								// throws NumberFormatException, which is swallowed, so the count
								// stays unchanged.
								int count = -1;
								try {
									count = element.getAsInt();
								} catch (NumberFormatException e) {
								}
								// Zero is accepted, so a count of 0 overwrites both the coupon
								// module and payChannelInfo's coupon number.
								if (count > -1) {
									couponPay.setCount(count);
									if (payChannelInfo != null) {
										payChannelInfo.setCouponNum(String.valueOf(count));
									}
								}
							}
						}
					}
				}
			}, false);
		}
	}
	
	@NonNull
	protected String getIntentString(String name) {
		String value = getIntent().getStringExtra(name);
		// A missing extra is passed through AppUtils.nullToEmpty, matching the non-null
		// annotation.
		return AppUtils.nullToEmpty(value);
	}
	
	/** 是否是随诊支付业务 */
	protected final boolean isDoctorFollowupBiz() {
		// The literal is compared against the field, so a null bizType gives false.
		return "20".equals(bizType);
	}
	
	protected final boolean isFromFollowUpService() {
		// Reads the isOnFollowUpService boolean extra, which defaults to false when absent.
		return getIntent().getBooleanExtra("isOnFollowUpService", false);
	}
    
    /**
     * Payment methods with their server codes and display labels. The codes are not sequential;
     * for example, ALIPAY uses "11" and FOLLOWUP uses "12".
     */
    public static enum PayMethod {
    	OTHER("-1", "其他支付方式"),
    	COUPON("0", "现金券支付"),
    	ALIPAY("11", "支付宝支付"),
    	YINLIAN("2", "银联支付"),
    	KUAIQIAN("3", "快钱支付"),
    	RENDARO("4", "好价钱包支付"),
    	WECHATPAY("5", "微信支付"),
    	MEMBERPACKAGE("7", "会员套餐支付"),
    	FOLLOWUP("12", "随诊服务支付");
    	
    	private String code;
    	private String label;
    	
    	private PayMethod(String code, String label) {
    		this.code = code;
    		this.label = label;
    	}
    	
    	public String getCode() {
    		return code;
    	}
    	
    	public String getLabel() {
    		return label;
    	}
    	
    	public static PayMethod fromCode(String code) {
    		// Linear scan by exact code match; unknown codes and null fall back to OTHER. For
    		// example, fromCode("5") gives WECHATPAY and fromCode("1") gives OTHER.
    		for (PayMethod payMethod : PayMethod.values()) {
    			if (payMethod.getCode().equals(code)) {
    				return payMethod;
    			}
    		}
    		
    		return PayMethod.OTHER;
    	}
    }
    
    public FollowupService getFollowupService() {
		// Null before showFollowupInfo has run, which includes every order that is not a follow-up
		// order.
		return followupService;
	}
}

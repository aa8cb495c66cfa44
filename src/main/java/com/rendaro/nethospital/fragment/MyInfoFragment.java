/*
 * Shows the signed-in user's account page. The layout is inflated once and cached, and the
 * tappable rows are wired to onClick. Order tabs, counts and badges are filled from the
 * user-center response. Each onResume replays a click that was deferred for login, shows stored
 * then fetched user details, checks for unread messages and reloads the counts. Local broadcasts
 * registered between onAttach and onDetach also trigger a count reload. The URLs that clicks open
 * arrive asynchronously, from HelpWordsLoader and from the counts response, so a row whose URL is
 * still empty does nothing when tapped.
 */
package com.rendaro.nethospital.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.AboutUsActivity;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.InviteActivity;
import com.rendaro.nethospital.activity.MyCollectionActivity;
import com.rendaro.nethospital.activity.RetinueDoctorActivity;
import com.rendaro.nethospital.activity.MyMessageActivity;
import com.rendaro.nethospital.activity.RecordActivity;
import com.rendaro.nethospital.activity.myinfo.ClinicCardListActivity;
import com.rendaro.nethospital.activity.myinfo.MyInfoActivity;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HasUnreadMessage;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.data.UserCenterNum;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResultCallback;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Holds the row whose click was blocked because checkLogin(true) returned false. onResume
	 * replays it through onClick once a later login check passes.
	 */
	private View pendingClickView;
	
	private ImageView headImage;
	private TextView mobileText;
	private ImageView messageImage;
	private TextView patientNumText;
	private TextView memberCardNumText;
	private TextView serviceNumText;
	private ImageView couponPointImage;

	/**
	 * The five icon, text and badge fields for the order tabs line up with positions 0 to 4 of
	 * orderInfoList.
	 */
	private ImageView orderTab1Icon;
	private ImageView orderTab2Icon;
	private ImageView orderTab3Icon;
	private ImageView orderTab4Icon;
	private ImageView orderTab5Icon;
	
	private TextView orderTab1Text;
	private TextView orderTab2Text;
	private TextView orderTab3Text;
	private TextView orderTab4Text;
	private TextView orderTab5Text;
	
	private TextView walletCountText;
	private TextView couponCountText;
	private TextView addressNumText;
	private LinearLayout doctorServiceLayout;
	private TextView inviteNoticeText;

	private BadgeView orderTab1Badge;
	private BadgeView orderTab2Badge;
	private BadgeView orderTab3Badge;
	private BadgeView orderTab4Badge;
	private BadgeView orderTab5Badge;
	private BadgeView recordBadge;
	private BadgeView helpBadge;

	private DialogHelper loadingHelper;

	/**
	 * Filled by loadHelpWords and opened by the order-list row. It stays null until that callback
	 * has run.
	 */
	private String orderListUrl;
	// 报销地址
	private String reimbursementUrl;
	// 我的会员卡地址
	private String myMemberCardUrl;
	// 绑定会员卡地址
	private String bindMemberServiceUrl;
	// 我的医疗服务地址
	private String medicalServiceUrl;
	// 我的地址
	private String addressUrl;
	// 我的余额或优惠券
	private String walletUrl;

	/**
	 * Order entries from the last counts response that had at least five entries. The order tab
	 * clicks index into it by position.
	 */
	private List<UserCenterNum.OrderInfoBean> orderInfoList;

	/**
	 * Limits the setup in onViewCreated to once per view lifecycle. onDestroyView resets it, so a
	 * recreated view loads its data again.
	 */
	private boolean initialized = false;

	/**
	 * Reloads the user-center counts when either of the two registered local actions arrives. Null
	 * intents, null actions and any other action are ignored.
	 */
	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action != null) {
				switch (action) {
				case "action_service_online":
				case "action_my_consult_num":
					loadUserCenterNum();
					break;
				}
			}
		}
	}

	/**
	 * Created lazily on the first attach and then reused, so onDetach unregisters the same
	 * instance that onAttach registered.
	 */
	private ActionReceiver actionReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and view lookups run only while rootView is null. Later calls return the
		// cached view, so listeners and badges are set up once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_myinfo, container,
					false);

			rootView.findViewById(R.id.layout_fragment_myinfo_myinfo)
					.setOnClickListener(this);
			messageImage = (ImageView) rootView
					.findViewById(R.id.iv_message);
			mobileText = (TextView) rootView
					.findViewById(R.id.tv_fragment_myinfo_mobile);
			headImage = (ImageView) rootView
					.findViewById(R.id.iv_fragment_myinfo_image);

			patientNumText = (TextView) ViewUtils.findView(rootView, R.id.tv_patient_num);
			memberCardNumText = (TextView) ViewUtils.findView(rootView, R.id.tv_memberCard_num);
			serviceNumText = (TextView) ViewUtils.findView(rootView, R.id.tv_service_num);
			rootView.findViewById(R.id.layout_fragment_myinfo_mycoupon)
					.setOnClickListener(this);
			rootView.findViewById(R.id.layout_fragment_myinfo_balance)
					.setOnClickListener(this);
			rootView.findViewById(R.id.btn_fragment_myinfo_invite)
					.setOnClickListener(this);
			rootView.findViewById(R.id.btn_fragment_myinfo_help)
					.setOnClickListener(this);
			rootView.findViewById(R.id.btn_fragment_myinfo_aboatme)
					.setOnClickListener(this);
			rootView.findViewById(R.id.ll_service_bind).setOnClickListener(
					this);
			doctorServiceLayout = (LinearLayout) rootView.findViewById(R.id.ll_doctor_service);
			doctorServiceLayout.setOnClickListener(this);

			messageImage.setOnClickListener(this);
			rootView.findViewById(R.id.btn_fragment_myinfo_record)
					.setOnClickListener(this);
			rootView.findViewById(R.id.btn_fragment_myinfo_mydoctor)
					.setOnClickListener(this);
			rootView.findViewById(R.id.btn_fragment_myinfo_collect)
					.setOnClickListener(this);
			rootView.findViewById(R.id.layout_fragment_myinfo_orderlist)
					.setOnClickListener(this);
			rootView.findViewById(R.id.layout_fragment_myinfo_membercard)
					.setOnClickListener(this);
			rootView.findViewById(R.id.layout_fragment_myinfo_patient)
					.setOnClickListener(this);
			rootView.findViewById(R.id.layout_fragment_myinfo_address)
					.setOnClickListener(this);

			inviteNoticeText = (TextView) rootView.findViewById(R.id.btn_fragment_myinfo_invite_adv);
			
			// Binds the five order tabs that share a child layout. It must run before any counts
			// response, which writes into these views.
			setupOrderTabs(rootView);

			// 设置消息角标
			TextView recordText = (TextView) rootView.findViewById(R.id.tv_fragment_myinfo_record);
			TextView helpText = (TextView) rootView.findViewById(R.id.tv_fragment_myinfo_help);
			// The record and help badges are anchored to their text views and built with the
			// application context rather than the activity.
			recordBadge = new BadgeView(MyApplication.getAppContext(), recordText);
			helpBadge = new BadgeView(MyApplication.getAppContext(), helpText);

            // The list is created here rather than at its declaration. The counts callback clears
            // and refills this same instance.
            orderInfoList = new ArrayList<>();

			walletCountText = (TextView) ViewUtils.findView(rootView, R.id.tv_fragment_myinfo_wallet_count);
			couponCountText = (TextView) rootView
					.findViewById(R.id.tv_fragment_myinfo_mycoupon_count);
			addressNumText = (TextView) rootView
					.findViewById(R.id.tv_address_num);
			couponPointImage = (ImageView) rootView
					.findViewById(R.id.iv_fragment_myinfo_mycoupon_point);
		}
		return rootView;
	}

	/**
	 * Each tab container reuses the same child ids. The icon, text and badge lookups are therefore
	 * scoped to that tab's view, so each tab's own children are found.
	 */
	private void setupOrderTabs(View rootView) {
		View tab1 = rootView.findViewById(R.id.layout_myinfo_order_tab1);
		tab1.setOnClickListener(this);
		orderTab1Icon = (ImageView) tab1.findViewById(R.id.btn_myinfo_order_tab);
		orderTab1Text = (TextView) rootView.findViewById(R.id.tv_myinfo_order_tab);

		View badge1 = tab1.findViewById(R.id.badge_myinfo_order);
		orderTab1Badge = new BadgeView(MyApplication.getAppContext(), badge1);
		orderTab1Badge.setTextSize(8);
		styleBadge(orderTab1Badge);

		// Tabs 2 to 5 repeat the tab 1 steps: click listener, icon, label, then a BadgeView styled
		// the same way.
		View tab2 = rootView.findViewById(R.id.layout_myinfo_order_tab2);
		tab2.setOnClickListener(this);
		orderTab2Icon = (ImageView) tab2.findViewById(R.id.btn_myinfo_order_tab);
		orderTab2Text = (TextView) tab2.findViewById(R.id.tv_myinfo_order_tab);
		View badge2 = tab2.findViewById(R.id.badge_myinfo_order);
		orderTab2Badge = new BadgeView(MyApplication.getAppContext(), badge2);
		orderTab2Badge.setTextSize(8);
		styleBadge(orderTab2Badge);

		View tab3 = rootView.findViewById(R.id.layout_myinfo_order_tab3);
		tab3.setOnClickListener(this);
		orderTab3Icon = (ImageView) tab3.findViewById(R.id.btn_myinfo_order_tab);
		orderTab3Text = (TextView) tab3.findViewById(R.id.tv_myinfo_order_tab);
		View badge3 = tab3.findViewById(R.id.badge_myinfo_order);
		orderTab3Badge = new BadgeView(MyApplication.getAppContext(), badge3);
		orderTab3Badge.setTextSize(8);
		styleBadge(orderTab3Badge);

		View tab4 = rootView.findViewById(R.id.layout_myinfo_order_tab4);
		tab4.setOnClickListener(this);
		orderTab4Icon = (ImageView) tab4.findViewById(R.id.btn_myinfo_order_tab);
		orderTab4Text = (TextView) tab4.findViewById(R.id.tv_myinfo_order_tab);
		View badge4 = tab4.findViewById(R.id.badge_myinfo_order);
		orderTab4Badge = new BadgeView(MyApplication.getAppContext(), badge4);
		orderTab4Badge.setTextSize(8);
		styleBadge(orderTab4Badge);

		View tab5 = rootView.findViewById(R.id.layout_myinfo_order_tab5);
		tab5.setOnClickListener(this);
		orderTab5Icon = (ImageView) tab5.findViewById(R.id.btn_myinfo_order_tab);
		orderTab5Text = (TextView) tab5.findViewById(R.id.tv_myinfo_order_tab);
		View badge5 = tab5.findViewById(R.id.badge_myinfo_order);
		orderTab5Badge = new BadgeView(MyApplication.getAppContext(), badge5);
		orderTab5Badge.setTextSize(8);
		styleBadge(orderTab5Badge);
	}

	/**
	 * Applies the red point background and red text colour to whichever badge is passed in,
	 * despite the parameter name. It reads resources, so it needs the fragment to be attached.
	 */
	private void styleBadge(BadgeView orderTab1Badge) {
		Resources res = getResources();
		orderTab1Badge.setBackground(res.getDrawable(R.drawable.bg_red_point));
		orderTab1Badge.setTextColor(res.getColor(R.color.global_text_red));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The dialog helper and the two HelpWordsLoader loads are created once per view. Both
		// loads fill fields and views that later clicks and displays depend on.
		if (initialized == false) {
			loadingHelper = new DialogHelper();
			loadHelpWords();
			loadInviteNotice();
			initialized = true;
		}
	}

	@Override
	protected void onFirstResume() {
		super.onFirstResume();
		// Records the UserCenter analytics event from the base class's first-resume hook.
		AnalyticsUtil.trackEvent(getContext(), "UserCenter");
	}

	/**
	 * The badge is hidden first and shown again only for a positive parsed count. So a count that
	 * drops from "3" to "0" clears a badge that was already visible.
	 */
	public void showBadge(String numString, BadgeView badge) {
		int num = CommonUtils.parseInt(numString);
		badge.hide();
		if (num > 0) {
			badge.setText(String.valueOf(num));
			badge.show();
		}
	}

	// 显示带补白的消息角标
	public void showBadgeWithPadding(String numString, BadgeView badge) {
		// Parses the count the same way as showBadge. A count of 7 becomes " 7", a count of 12
		// stays "12", and a count of 0 or below leaves the badge hidden.
		int num = CommonUtils.parseInt(numString);
		badge.hide();
		if (num > 0) {
			if (num < 10) {
                // single-digit counts get a leading space
                badge.setText(" " + String.valueOf(num));
			} else {
                badge.setText(String.valueOf(num));
			}
			badge.show();
		}
	}

	@Override
	public void onDestroyView() {
		// Reset before the super call, so the next onViewCreated repeats the one-time loads for
		// the new view.
		initialized = false;
		super.onDestroyView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registration is paired with unregisterActionReceiver in onDetach. Count-refresh
		// broadcasts are heard for as long as the fragment is attached, even without a view.
		registerActionReceiver();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unregisterActionReceiver();
	}

	@Override
	public void onClick(View view) {
		// Cleared first, so a replayed click that now passes login is not fired again on the next
		// resume. A click that still fails stores itself again below.
		pendingClickView = null;
		switch (view.getId()) {
		case R.id.layout_fragment_myinfo_myinfo:
			// Rows routed through doAfterLogin act in a callback instead of being deferred to
			// onResume. The callback checks getActivity() so it does nothing once the fragment is
			// detached.
			MyApplication.doAfterLogin(new LoginCallback2() {
				@Override
				public void whenLoginBack(boolean isUserLogined) {
					if (isUserLogined && getActivity() != null) {
						startActivity(new Intent(MyApplication.getAppContext(),
								MyInfoActivity.class));
					}
				}
			});
			break;
		case R.id.iv_message:
			if (MyApplication.checkLogin(true)) {
				startActivity(new Intent(MyApplication.getAppContext(),
						MyMessageActivity.class));
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.layout_fragment_myinfo_orderlist:
			if (MyApplication.checkLogin(true)) {
				// An empty or not-yet-loaded orderListUrl makes the tap a no-op, even for a
				// logged-in user.
				if (!TextUtils.isEmpty(orderListUrl)) {
					CommonWebviewActivity.start(getActivity(), orderListUrl, true);
				}
			} else {
				pendingClickView = view;
			}
			break;

		case R.id.layout_myinfo_order_tab1:
            if (MyApplication.checkLogin(true)) {
                // The size check keeps the tab index inside the list. Before the first counts
                // response the list is empty, so tapping a tab does nothing.
                if (CommonUtils.isNotEmpty(orderInfoList) && orderInfoList.size() > 0) {
                    CommonWebviewActivity.start(getActivity(), orderInfoList.get(0).getTargetUrl());
                }
            } else {
                pendingClickView = view;
            }
            break;
		case R.id.layout_myinfo_order_tab2:
            if (MyApplication.checkLogin(true)) {
                if (CommonUtils.isNotEmpty(orderInfoList) && orderInfoList.size() > 1) {
                    CommonWebviewActivity.start(getActivity(), orderInfoList.get(1).getTargetUrl());
                }
            } else {
                pendingClickView = view;
            }
            break;
		case R.id.layout_myinfo_order_tab3:
            if (MyApplication.checkLogin(true)) {
                if (CommonUtils.isNotEmpty(orderInfoList) && orderInfoList.size() > 2) {
                    CommonWebviewActivity.start(getActivity(), orderInfoList.get(2).getTargetUrl());
                }
            } else {
                pendingClickView = view;
            }
            break;
		case R.id.layout_myinfo_order_tab4:
            if (MyApplication.checkLogin(true)) {
                if (CommonUtils.isNotEmpty(orderInfoList) && orderInfoList.size() > 3) {
                    CommonWebviewActivity.start(getActivity(), orderInfoList.get(3).getTargetUrl());
                }
            } else {
                pendingClickView = view;
            }
            break;
		case R.id.layout_myinfo_order_tab5:
            if (MyApplication.checkLogin(true)) {
                if (CommonUtils.isNotEmpty(orderInfoList) && orderInfoList.size() > 4) {
                    CommonWebviewActivity.start(getActivity(), orderInfoList.get(4).getTargetUrl());
                }
            } else {
                pendingClickView = view;
            }
            break;
		case R.id.layout_fragment_myinfo_address:
			if (MyApplication.checkLogin(true)) {
				if (!TextUtils.isEmpty(addressUrl)) {
					CommonWebviewActivity.start(getActivity(), addressUrl);
				}
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.layout_fragment_myinfo_patient:
			if (MyApplication.checkLogin(true)) {
				startActivity(new Intent(MyApplication.getAppContext(),
						ClinicCardListActivity.class));
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.layout_fragment_myinfo_membercard:
			MyApplication.doAfterLogin(new LoginCallback2() {
				@Override
				public void whenLoginBack(boolean isUserLogined) {
					if (isUserLogined && getActivity() != null) {
						Intent intent = new Intent(getActivity(), CommonReactActivity.class);
						intent.putExtra("type", "memberCard");
						intent.putExtra("title", "我的会员卡");
						getActivity().startActivity(intent);
					}
				}
			});
			break;
		case R.id.ll_service_bind:
			MyApplication.doAfterLogin(new LoginCallback2() {
				@Override
				public void whenLoginBack(boolean isUserLogined) {
					if (isUserLogined && getActivity() != null) {
						// Opens the bind-card screen for a result with request code 14. Its result
						// is delivered to the activity.
						CommonReactActivity.startForResult(getActivity(), "bindMemberCard", "绑定会员卡",
								14);
					}
				}
			});
			break;
		case R.id.ll_doctor_service:
            if (MyApplication.checkLogin(true)) {
                if (!TextUtils.isEmpty(medicalServiceUrl)) {
                    CommonWebviewActivity.start(getActivity(), medicalServiceUrl, true);
                }
            } else {
                pendingClickView = view;
            }
            break;
		// The balance and coupon rows both open walletUrl, which comes from the counts response.
		case R.id.layout_fragment_myinfo_balance:
		case R.id.layout_fragment_myinfo_mycoupon:
			if (MyApplication.checkLogin(true)) {
				if (!TextUtils.isEmpty(walletUrl)) {
					CommonWebviewActivity.start(getActivity(), walletUrl);
				}
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.btn_fragment_myinfo_record:
			if (MyApplication.checkLogin(true)) {
				startActivity(new Intent(MyApplication.getAppContext(),
						RecordActivity.class));
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.btn_fragment_myinfo_mydoctor:
			if (MyApplication.checkLogin(true)) {
				startActivity(new Intent(MyApplication.getAppContext(),
						RetinueDoctorActivity.class));
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.btn_fragment_myinfo_collect:
			if (MyApplication.checkLogin(true)) {
				startActivity(new Intent(MyApplication.getAppContext(),
						MyCollectionActivity.class));
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.btn_fragment_myinfo_invite:
			if (MyApplication.checkLogin(true)) {
				startActivity(new Intent(MyApplication.getAppContext(),
						InviteActivity.class));
			} else {
				pendingClickView = view;
			}
			break;
		case R.id.btn_fragment_myinfo_help:
			// Online support opens without a login check, and the activity is started through
			// getActivity() directly.
			Intent intent = new Intent(getActivity(), CommonReactActivity.class);
			intent.putExtra("type", "onlineCS");
			intent.putExtra("title", "在线客服");
			getActivity().startActivity(intent);
			break;
		case R.id.btn_fragment_myinfo_aboatme:
			// The about page is also opened with no login requirement.
			startActivity(new Intent(MyApplication.getAppContext(), AboutUsActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The deferred click is replayed before the refreshes, using checkLogin(false) so no login
		// prompt is forced here.
		if (pendingClickView != null && MyApplication.checkLogin(false)) {
			onClick(pendingClickView);
		}

		if (MyApplication.checkLogin(false)) {
			// The mobile, avatar and nickname stored in preferences are shown at once.
			// loadUserInfo then overwrites them if the server returns a user.
			showUserInfo(PreferenceHelper.getPreferences().getString(
					"key_user_mobile", ""),
					PreferenceHelper.getPreferences().getString(
							"key_user_head_img", ""),
					PreferenceHelper.getPreferences().getString("key_user_nickname", ""));
			loadUserInfo(false);
			// No dialog is shown here. The call requests the unread-message flag and swaps the
			// message icon to match.
			showProgressDialog();
		} else {
			// Logged out, the default avatar and the login/register prompt are shown. The counts
			// below are still requested either way.
			headImage.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_hzmr));
			mobileText.setText("登录/注册");
		}
		loadUserCenterNum();
	
	}

	/**
	 * Sets the message icon to its red-dot variant when the response reports unread messages, and
	 * to the plain one otherwise. A failed or unparsable result leaves the icon unchanged.
	 */
	private void showProgressDialog() {

		sendRequest("/api/message/hasUnReadMessage", null,
				new HttpParseListener() {
					@Override
					public void onParseHttpResponse(String response) {
						// Returns early when the fragment is no longer added, so no views are
						// touched after it has been removed.
						if (isNotAdded()) {
							return;
						}

						HttpRequestResponse comResponse = new BaseRequest()
								.parseResponse(response);

						if (comResponse.result) {
							HasUnreadMessage hasUnreadMessage = (HasUnreadMessage) new BaseRequest()
									.parseElement(comResponse.data,
											HasUnreadMessage.class);
							if (hasUnreadMessage != null) {
								if (hasUnreadMessage.getHasUnRead()) {
									messageImage
											.setImageResource(R.drawable.ico_xiaoxi_hongdain);
								} else {
									messageImage
											.setImageResource(R.drawable.ico_xiaoxi);
								}
							}
						}
					}
				}, false);
	}

	/**
	 * Fetches the user-center numbers and applies them to the tabs, counters, badges and URLs.
	 * Every update sits behind the check for at least five order entries. So a response with fewer
	 * entries leaves all earlier values, including addressUrl and walletUrl, unchanged.
	 */
	private void loadUserCenterNum() {
		sendRequest("/api/user_center/getUserCenterNum", null,
				new HttpParseListener() {
					@Override
					public void onParseHttpResponse(String response) {
						if (isNotAdded()) {
							return;
						}

						HttpRequestResponse comResponse = new BaseRequest()
								.parseResponse(response);

						if (comResponse.result) {
							UserCenterNum userCenterNum = (UserCenterNum) new BaseRequest()
									.parseElement(comResponse.data, UserCenterNum.class);
							if (userCenterNum != null) {
								// orderInfo
								List<UserCenterNum.OrderInfoBean> orderInfoList = userCenterNum
										.getOrderInfo();
								// This local list shadows the field, which is why the copy below
								// qualifies the field with MyInfoFragment.this.
								if (!CommonUtils
										.isNullOrEmpty(orderInfoList)
										&& orderInfoList.size() >= 5) {
									setOrderStatusText(orderTab1Text, orderInfoList.get(0));
									setOrderStatusText(orderTab2Text, orderInfoList.get(1));
									setOrderStatusText(orderTab3Text, orderInfoList.get(2));
									setOrderStatusText(orderTab4Text, orderInfoList.get(3));
									setOrderStatusText(orderTab5Text, orderInfoList.get(4));
									loadOrderIcon(orderTab1Icon, orderInfoList.get(0));
									loadOrderIcon(orderTab2Icon, orderInfoList.get(1));
									loadOrderIcon(orderTab3Icon, orderInfoList.get(2));
									loadOrderIcon(orderTab4Icon, orderInfoList.get(3));
									loadOrderIcon(orderTab5Icon, orderInfoList.get(4));
									showBadgeWithPadding(orderInfoList.get(0).getNum(),
											orderTab1Badge);
									showBadgeWithPadding(orderInfoList.get(1).getNum(),
											orderTab2Badge);
									showBadgeWithPadding(orderInfoList.get(2).getNum(),
											orderTab3Badge);
									showBadgeWithPadding(orderInfoList.get(3).getNum(),
											orderTab4Badge);
									showBadgeWithPadding(orderInfoList.get(4).getNum(),
											orderTab5Badge);

									// The field's contents are replaced in place rather than
									// reassigned, so the list the tab clicks read stays the same
									// object.
									MyInfoFragment.this.orderInfoList.clear();
									MyInfoFragment.this.orderInfoList.addAll(orderInfoList);

									addressUrl = userCenterNum.getAddressUrl();

									walletUrl = userCenterNum.getWalletUrl();
									// The service row appears only for a positive count. Its
									// number uses setCount, which hides a zero, so "0" hides both
									// the row and its number.
									int medicalServiceNum = CommonUtils.parseInt(userCenterNum.getMedicalServicesNum());
									setCount(serviceNumText, userCenterNum.getMedicalServicesNum());
									if (medicalServiceNum > 0) {
										doctorServiceLayout.setVisibility(View.VISIBLE);
									} else {
										doctorServiceLayout.setVisibility(View.GONE);
									}
									// These counters pass showZero true: "0" is displayed as 0,
									// while a negative value hides the text.
									setCountText(patientNumText, userCenterNum.getVisitorNum(), true);
									setCountText(couponCountText, userCenterNum.getCouponNum(), true);
									setCountText(memberCardNumText, userCenterNum.getMemberCardNum(), true);
									// The balance string is inserted as it comes, so "12.50" is
									// shown as "¥12.50".
									walletCountText.setText(String.format("¥%s", userCenterNum.getWalletBalance()));
									setCountText(addressNumText, userCenterNum.getAddressNum(), true);
									showBadge(userCenterNum.getConsultNum(), recordBadge);
	                                showBadge(userCenterNum.getCustomerServiceNum(), helpBadge);

	                                //新增优惠劵小红点
	                                String couponAddedNum = userCenterNum.getCouponAddedNum();
	                                // Defaults to -1 so the coupon dot is hidden for a null or
	                                // non-numeric value. Integer.parseInt throws
	                                // NumberFormatException for both, which is caught here.
	                                int couponAdd = -1;
	                                try {
	                                    couponAdd = Integer.parseInt(couponAddedNum);
	                                } catch (NumberFormatException e) {
	                                }
	                                if (couponAdd > 0) {
	                                    couponPointImage.setVisibility(View.VISIBLE);
	                                } else {
	                                    couponPointImage.setVisibility(View.GONE);
	                                }
								}
							}
						}
					}
				}, false);
	}

	private void setOrderStatusText(TextView textView, UserCenterNum.OrderInfoBean orderInfoBean) {
		textView.setText(orderInfoBean.getOrderStatusName());
	}

	/**
	 * Loads the tab icon from its URL, passing the same default drawable for both image-resource
	 * arguments.
	 */
	private void loadOrderIcon(ImageView iconView, UserCenterNum.OrderInfoBean orderInfoBean) {
		new BaseRequest().loadImage(getActivity(), orderInfoBean.getIconUrl(),
				iconView, R.drawable.gaohangmoren, R.drawable.gaohangmoren);
	}

	private void setCount(TextView desView, String num) {
		setCountText(desView, num, false);
	}

	/**
	 * A positive count is shown, and zero is shown only when showZero is set. Anything else clears
	 * the text and makes the view INVISIBLE, so it keeps its layout space. For example, "5" shows
	 * 5; "0" with showZero false is invisible; "-2" is always invisible. A null view is skipped.
	 */
	private void setCountText(TextView desView, String num, boolean showZero) {
		if (desView != null) {
			int number = CommonUtils.parseInt(num);
			if (number > 0 || (number == 0 && showZero)) {
				desView.setText(String.format("%d", number));
				desView.setVisibility(View.VISIBLE);
			} else {
				desView.setText(null);
				desView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Fetches the current user through AppApi. showLoading decides whether a loading dialog wraps
	 * the request, and the same flag dismisses it in the callback. A null user leaves the details
	 * already on screen in place.
	 */
	private void loadUserInfo(final boolean showLoading) {
		if (showLoading) {
			loadingHelper.showLoading(getActivity());
		}
		AppApi.fetchUserInfo(new ResultCallback<User>() {
			@Override
			public void onResult(@Nullable User user) {
				if (showLoading) {
					loadingHelper.dismissAllDialogs();
				}
				if (user != null) {
					showUserInfo(user.getMobile(), user.getUserIcon(),
							user.getNickname());
				}
			}

		});
	}

	/**
	 * The nickname is preferred. Without one, the mobile number is shown after
	 * AppUtils.maskMiddle. The avatar falls back to the default head drawable.
	 */
	private void showUserInfo(String mobile, String headIcon, String nickName) {
		if (!TextUtils.isEmpty(nickName)) {
			mobileText.setText(nickName);
		} else {
			mobileText.setText(AppUtils.maskMiddle(mobile));
		}

        new BaseRequest()
             .loadImage(getActivity(), headIcon, headImage, R.drawable.ico_hzmr, R.drawable.ico_hzmr);
	}

	/**
	 * Fills the URL fields that onClick opens. Until this callback has run they are null, and the
	 * rows that use them do nothing when tapped.
	 */
	private void loadHelpWords() {
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService service) {
				orderListUrl = service.getOrderListUrl();
				reimbursementUrl = service.getReimbursementUrl();
				myMemberCardUrl = service.getMyMemberCardUrl();
				bindMemberServiceUrl = service.getBindMemberServiceUrl();
				medicalServiceUrl = service.getMyMedicalServiceUrl();
			}
		});
	}

	// 注册广播接收器
	private void registerActionReceiver() {
		// The receiver is created only once, so repeated attaches register the same instance that
		// onDetach removes.
		if (actionReceiver == null) {
			actionReceiver = new ActionReceiver();
		}
		// Only these two actions are subscribed, matching the cases that ActionReceiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_service_online");
		filter.addAction("action_my_consult_num");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				actionReceiver, filter);
	}

	// 取消注册广播接收器
	private void unregisterActionReceiver() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				actionReceiver);
	}

	/**
	 * Sets the invite notice text from the loaded service data. The callback stops when the
	 * fragment is no longer added or the data is null. An empty notice keeps the layout's default
	 * text.
	 */
	private void loadInviteNotice() {
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService service) {
				if (isNotAdded() || service == null) {
					return;
				}

				String notice = service.getInvitePatientNoticeText();
				if (!TextUtils.isEmpty(notice)) {
					inviteNoticeText.setText(notice);
				}
			}
		});
	}
}

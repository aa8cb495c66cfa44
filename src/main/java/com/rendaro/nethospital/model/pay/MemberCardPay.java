/*
 * Member package payment option: it lists packages through MemberPackageAdapter beside an unuse
 * row whose tick means no package is applied. The adapter reports user choices through
 * onItemChecked, which updates the tick and notifies the mediator, while onNotifyReceive picks a
 * package itself and sends nothing back. A selected package pays the whole total taken from the
 * mediator.
 */
package com.rendaro.nethospital.model.pay;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.util.DecimalMath;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.MemberPackageAdapter;
import com.rendaro.nethospital.data.MemberPackage;
import com.rendaro.nethospital.view.ExpandedListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡支付。
 */
public class MemberCardPay extends Paytype implements MemberPackageAdapter.OnItemCheckedListener {
	private final List<MemberPackage> mMemberPackageList;
	private final MemberPackageAdapter adapter;
	private ImageView ivUnuse;

	public MemberCardPay() {
		// The list is created once and handed to the adapter; initView later clears and refills
		// this same instance.
		mMemberPackageList = new ArrayList<>();
		adapter = new MemberPackageAdapter(mMemberPackageList);
		adapter.setOnItemCheckedListener(this);
	}

	public void initView(List<MemberPackage> memberPackageList, @NonNull ViewGroup container) {
		ExpandedListView lvMemberPackages = (ExpandedListView) container.findViewById(R.id.lv_topay_memberpackage);
		TextView tvEmpty = (TextView) container.findViewById(R.id.tv_topay_emptyview);

		View llUnuse = container.findViewById(R.id.ll_topay_memberpackage_unuse);
		ivUnuse = (ImageView) container.findViewById(R.id.iv_topay_memberpackage_unuse);
		// Clicking the unuse row ticks it and asks the adapter to select position -1, meaning no
		// package.
		llUnuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUnuseStatus(true);
				adapter.selectPosition(-1);
			}
		});

		lvMemberPackages.setEmptyView(tvEmpty);
		lvMemberPackages.setAdapter(adapter);
		container.setVisibility(View.VISIBLE);

		mMemberPackageList.clear();
		if (memberPackageList != null && !memberPackageList.isEmpty()) {
			mMemberPackageList.addAll(memberPackageList);
		}
		// An empty list only sets the empty-view text; the adapter is refreshed only when packages
		// exist.
		if (mMemberPackageList.isEmpty()) {
			tvEmpty.setText("没有可用套餐服务");
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNotifyReceive(BigDecimal newLeftMoney) {
		int position = -1;
		// With money still owed, the first package that is both selectable and valid is chosen;
		// otherwise none, and the unuse row is ticked.
		if (DecimalMath.isGreaterThan(newLeftMoney, BigDecimal.ZERO)) {
			position = getFirstValidMemberpackagePosition();
		}
		adapter.selectPosition(position, false);
		updateUnuseStatus(position < 0);
	}

	@Override
	public void onItemChecked(MemberPackage memberPackage) {
		updateUnuseStatus(memberPackage == null || !memberPackage.isValid());
		sendNotify();
	}

	/**
	 * Guarded because it can run before initView has found the tick image.
	 */
	private void updateUnuseStatus(boolean unuse) {
		if (ivUnuse != null) {
			ivUnuse.setImageResource(unuse ? R.drawable.ico_gou : R.drawable.ico_konggou);
		}
	}

	@Override
	public boolean isSelected() {
		MemberPackage memberPackage = getSelectedItem();
		// A package whose id is -1 counts as no selection.
		return memberPackage != null && !"-1".equals(memberPackage.getId());
	}

	@Nullable
	public MemberPackage getSelectedItem() {
		return adapter.getSelectedPackage();
	}

	private int getFirstValidMemberpackagePosition() {
		for (int position = 0; position < mMemberPackageList.size(); ++position) {
			MemberPackage memberPackage = mMemberPackageList.get(position);
			if (memberPackage.isSelectable() && memberPackage.isValid()) {
				return position;
			}
		}
		return -1;
	}

	@Override
	public BigDecimal getMoney() {
		// A chosen package covers the whole order total, not just the remaining amount.
		return isSelected() ? mediator.getTotalAmount() : BigDecimal.ZERO;
	}

}

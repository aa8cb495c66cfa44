/*
 * Splits one order total across member card, coupon, wallet and online payment in that fixed
 * priority, each type seeing only what the types ahead of it leave. Each setter stores a payment
 * type, registers this mediator on it and calls distribute, which pushes recomputed remainders to
 * the types further down the chain through onNotifyReceive. canPay applies per-type availability
 * rules, and sendPayNotify hands the full total to the first configured of member card, wallet or
 * online and triggers its notification.
 */
package com.rendaro.nethospital.model.pay;

import android.support.annotation.NonNull;

import com.rendaro.common.util.DecimalMath;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayMediator extends BasePayMediator {

    private MemberCardPay memberCardPay;
    private CouponPay couponPay;
    private WalletPay walletPay;
    private OnlinePay onlinePay;

    public PayMediator(BigDecimal totalAmount) {
        super(totalAmount);
    }

    /**
     * Reacts to a change in the given type by resetting the amounts of the types it affects, and
     * the notify helpers skip any type not yet set. Downstream types are recomputed in chain
     * order, coupon before wallet before online, since each later remainder subtracts the money of
     * the earlier ones.
     */
    @Override
    public void distribute(Paytype paytype) {
        if (paytype instanceof MemberCardPay) {
            notifyCouponPay(calculateRemaining(couponPay));
            notifyWalletPay(calculateRemaining(walletPay));
            notifyOnlinePay(calculateRemaining(onlinePay));
        } else if (paytype instanceof CouponPay) {
            // 优惠券金额大于0时，会员卡支付金额置0
            if (DecimalMath.isGreaterThan(paytype.getMoney(), BigDecimal.ZERO)) {
                notifyMemberCardPay(BigDecimal.ZERO);
            }

            notifyWalletPay(calculateRemaining(walletPay));
            notifyOnlinePay(calculateRemaining(onlinePay));
        } else if (paytype instanceof WalletPay) {
            // 会员卡支付金额置0
            notifyMemberCardPay(BigDecimal.ZERO);

            notifyOnlinePay(calculateRemaining(onlinePay));
        } else if (paytype instanceof OnlinePay) {
            // 选择了会员卡支付时，会员卡金额置0，全部金额转为在线支付
            if (isPaytypeSelected(memberCardPay)) {
                // With the member card selected, online takes the whole total rather than a
                // remainder, and coupon and wallet are not recalculated in this branch.
                notifyMemberCardPay(BigDecimal.ZERO);
                notifyOnlinePay(getTotalAmount());
            }
        }
    }

    /**
     * Member card and coupon are always allowed. The wallet needs a positive balance, no selected
     * member card and a total above the coupon money, so total 50 with coupon 50 gives false.
     * Online needs a positive amount already assigned to it, and any other type, including null,
     * gives false.
     */
    @Override
    public boolean canPay(Paytype paytype) {
        if (paytype instanceof MemberCardPay || paytype instanceof CouponPay) {
            return true;
        } else if (paytype instanceof WalletPay) {
            // 如果无可使用，则为false
            if (walletPay == null || DecimalMath.isLessOrEqual(walletPay.getWalletAmount(), BigDecimal.ZERO)) {
                return false;
            }

            // 如果选择了会员卡支付，那么钱包不可使用
            if (isPaytypeSelected(memberCardPay)) {
                return false;
            }

            // 如果金额大于优惠券，那么可使用
            return DecimalMath.isGreaterThan(getTotalAmount(), getCouponMoney());
        } else if (paytype instanceof OnlinePay) {
            // 如果金额小于等于0，那么不可使用
            return onlinePay != null && DecimalMath.isGreaterThan(onlinePay.getMoney(), BigDecimal.ZERO);
        }

        return false;
    }

    /**
     * A coupon not yet set counts as zero.
     */
    private BigDecimal getCouponMoney() {
        return couponPay == null ? BigDecimal.ZERO : couponPay.getMoney();
    }

    private void notifyMemberCardPay(BigDecimal outlay) {
        if (memberCardPay != null) {
            memberCardPay.onNotifyReceive(outlay);
        }
    }

    private void notifyCouponPay(BigDecimal outlay) {
        if (couponPay != null) {
            couponPay.onNotifyReceive(outlay);
        }
    }

    private void notifyWalletPay(BigDecimal outlay) {
        if (walletPay != null) {
            walletPay.onNotifyReceive(outlay);
        }
    }

    private void notifyOnlinePay(BigDecimal outlay) {
        if (onlinePay != null) {
            onlinePay.onNotifyReceive(outlay);
        }
    }

    /**
     * Subtracts from the total the money of every set type ahead of the given one and clamps at
     * zero. Example: total 100, member card 0, coupon 20 and wallet 30 give online 50, while
     * coupon 120 gives the wallet 0. A member card, an unknown type or null, as when distribute
     * passes a type not yet set, gets the full total.
     */
    @Override
    public BigDecimal calculateRemaining(Paytype paytype) {
        List<Paytype> paytypes = new ArrayList<>();

        if (paytype instanceof MemberCardPay) {
            // 不需要判断，memberCard本身不受谁的影响
        } else if (paytype instanceof CouponPay) {
            paytypes.add(memberCardPay);
        } else if (paytype instanceof WalletPay) {
            paytypes.add(memberCardPay);
            paytypes.add(couponPay);
        } else if (paytype instanceof OnlinePay) {
            paytypes.add(memberCardPay);
            paytypes.add(couponPay);
            paytypes.add(walletPay);
        }

        BigDecimal paidAmount = BigDecimal.ZERO;

        for (Paytype type : paytypes) {
            // Types not yet set sit in the list as null and are skipped.
            paidAmount = type == null ? paidAmount : DecimalMath.add(paidAmount, type.getMoney());
        }

        BigDecimal remaining = DecimalMath.subtract(totalAmount, paidAmount);

        return DecimalMath.isGreaterThan(remaining, BigDecimal.ZERO) ? remaining : BigDecimal.ZERO;
    }

    /**
     * distribute only notifies types after the one being set, and only those already set, so the
     * newly set type itself receives no amount here and the order of setter calls changes which
     * types get recalculated.
     */
    public void setMemberCardPay(@NonNull MemberCardPay memberCardPay) {
        this.memberCardPay = memberCardPay;
        this.memberCardPay.setMediator(this);

        distribute(memberCardPay);
    }

    public void setCouponPay(@NonNull CouponPay couponPay) {
        this.couponPay = couponPay;
        this.couponPay.setMediator(this);

        distribute(couponPay);
    }

    public void setWalletPay(@NonNull WalletPay walletPay) {
        this.walletPay = walletPay;
        this.walletPay.setMediator(this);

        distribute(walletPay);
    }

    public void setOnlinePay(@NonNull OnlinePay onlinePay) {
        this.onlinePay = onlinePay;
        this.onlinePay.setMediator(this);

        distribute(onlinePay);
    }

    /**
     * Only the first set of member card, wallet and online, in that order, receives the full total
     * and sends; the coupon is never notified here.
     */
    public void sendPayNotify() {
        if (memberCardPay != null) {
            memberCardPay.onNotifyReceive(getTotalAmount());
            memberCardPay.sendNotify();
        } else if (walletPay != null) {
            walletPay.onNotifyReceive(getTotalAmount());
            walletPay.sendNotify();
        } else if (onlinePay != null) {
            onlinePay.onNotifyReceive(getTotalAmount());
            onlinePay.sendNotify();
        }
    }

    /**
     * A type not set counts as not selected.
     */
    public boolean isPaytypeSelected(Paytype paytype) {
        return paytype != null && paytype.isSelected();
    }

}

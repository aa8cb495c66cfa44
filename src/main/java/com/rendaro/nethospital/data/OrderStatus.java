/*
 * Describes one order's state and pricing: ids, coupon and payment values, a status code with its
 * display name, a list of process steps and a receiver address. The nested OrderStatusType
 * interface lists status codes as string constants that orderStatus can be compared with. Prices
 * stay strings, and the int fields couponAvailable and payChannel read 0 when never set.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class OrderStatus {

    /**
     * 订单状态
     */
    public interface OrderStatusType {
        /**
         * 无订单
         */
        String noOrder = "noOrder";

        /**
         * 待支付
         */
        String waitPay = "waitPay";

        /**
         * 买家取消订单
         */
        String buyerCancel = "buyerCancel";

        /**
         * 待发货
         */
        String waitShipping = "waitShipping";

        /**
         * 待确认订单
         */
        String waitConfirmOrder = "waitConfirmOrder";

        /**
         * 商家取消订单
         */
        String sellerCancel = "sellerCancel";

        /**
         * 待确认收货
         */
        String waitConfirmGoods = "waitConfirmGoods";

        /**
         * 交易成功
         */
        String success = "success";

        /**
         * 超时取消
         */
        String timeoutCancel = "timeoutCancel";

        /**
         * 后台强制关闭
         */
        String adminClose = "adminClose";

    }

    private String realOrderId;

    /**
     * realOrderId and orderId are two separate fields; neither is derived from the other.
     */
    private String orderId;
    private int couponAvailable;
    private int payChannel;
    private String couponPrice;
    private String realPrice;
    private String orderStatus;
    private String orderStatusName;

    private List<OrderStatusProcess> orderProcess;

    private OrderStatusAddress receiverAddress;

    public String getRealOrderId() {
        return realOrderId;
    }

    public void setRealOrderId(String realOrderId) {
        this.realOrderId = realOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts any string; nothing checks it against OrderStatusType, so an unlisted code is stored
     * as is and matches none of those constants, and orderStatusName is not updated to follow it.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public int getCouponAvailable() {
        return couponAvailable;
    }

    public void setCouponAvailable(int couponAvailable) {
        this.couponAvailable = couponAvailable;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }


    /**
     * Returns the held list itself, null until set, so changes made through it alter this order.
     */
    public List<OrderStatusProcess> getOrderProcess() {
        return orderProcess;
    }

    public void setOrderProcess(List<OrderStatusProcess> orderProcess) {
        this.orderProcess = orderProcess;
    }

    /**
     * receiverAddress has no setter in this class, so this getter is its only accessor here and
     * returns the held object itself.
     */
    public OrderStatusAddress getReceiverAddress() {
        return receiverAddress;
    }
}

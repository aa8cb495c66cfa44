package com.rendaro.nethospital.pay;

/**
 * Receives the outcome of a payment.
 */
public interface PaymentCallback {

    void onSuccess();

    void onPending();

    void onCancel();

    /**
     * Gets the raw status, memo and result of an unmapped status.
     */
    void onError(String status, String message, String result);

}

/*
 * Abstract base for mediators that share out one fixed total amount among payment types, deciding
 * redistribution, availability and remaining amount for each type.
 */
package com.rendaro.nethospital.model.pay;

import java.math.BigDecimal;

public abstract class BasePayMediator {

    final BigDecimal totalAmount;

    protected BasePayMediator(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public abstract void distribute(Paytype exclude);

    public abstract boolean canPay(Paytype exclude);

    public abstract BigDecimal calculateRemaining(Paytype exclude);

}

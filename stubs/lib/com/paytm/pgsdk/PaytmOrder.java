package com.paytm.pgsdk;

/**
 * Stand-in for the Paytm payment SDK's order, which is not served here: the order a Paytm
 * transaction is made for.
 */
public class PaytmOrder {

    private final String orderId, mid, txnToken, amount, callbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }
}

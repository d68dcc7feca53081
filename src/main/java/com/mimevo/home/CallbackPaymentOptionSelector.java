package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a screen that lets the user pick a payment option answers to the picker.
 */
public interface CallbackPaymentOptionSelector {
    void onPaymentOptionSelected(PaymentOption paymentOption);

    /** Whether the "other ways to pay" gateway may be offered. */
    boolean isRazorpayEnabled();

    /** The option chosen so far, by its code. */
    int getSelectedPaymentOption();

    void setSelectedPaymentOption(int paymentOption);

    /** The picker closes after a choice. */
    void onSelectionFinished();
}

package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a screen that lets the user pick a payment option answers to the picker.
 */
public interface CallbackPaymentOptionSelector {
    void onPaymentOptionSelected(PaymentOption paymentOption);

    void onPaymentOptionUpdated(int paymentOptionOrdinal);

    int getPaymentOptionOrdinal();

    String getPaymentTitle();

    void onPaymentOptionCancelled();

    void onPaymentOptionChanged(PaymentOption paymentOption);

    void onPaymentModeUpdated();

    void onPaymentDialogDismiss();

    boolean isCashAllowed();

    void onPaymentModeConfirmationClicked();
}

package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a screen that lets the user pick a payment option answers to the picker. The pickers
 * differ in what they ask, so every answer but the pick itself has a neutral default.
 */
public interface CallbackPaymentOptionSelector {
    void onPaymentOptionSelected(PaymentOption paymentOption);

    /** Whether the "other ways to pay" gateway may be offered. */
    default boolean isRazorpayEnabled() {
        return false;
    }

    /** The option chosen so far, by its code. */
    default int getSelectedPaymentOption() {
        return getPaymentOptionOrdinal();
    }

    default void setSelectedPaymentOption(int paymentOption) {
        onPaymentOptionUpdated(paymentOption);
    }

    /** The picker closes after a choice. */
    default void onSelectionFinished() {
    }

    default void onPaymentOptionUpdated(int paymentOptionOrdinal) {
    }

    default int getPaymentOptionOrdinal() {
        return PaymentOption.CASH.getOrdinal();
    }

    default String getPaymentTitle() {
        return "";
    }

    default void onPaymentOptionCancelled() {
    }

    default void onPaymentOptionChanged(PaymentOption paymentOption) {
    }

    default void onPaymentModeUpdated() {
    }

    default void onPaymentDialogDismiss() {
    }

    default boolean isCashAllowed() {
        return true;
    }

    default void onPaymentModeConfirmationClicked() {
    }
}

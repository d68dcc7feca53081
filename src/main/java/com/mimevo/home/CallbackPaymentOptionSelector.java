/*
 * Callback that a payment picker calls on its screen. It covers events about the chosen option,
 * queries for the current choice and its texts, and flags that allow or lock options. Every method
 * has a default, so a screen can implement the interface with no body and override only what it
 * uses.
 */
package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a screen that lets the user pick a payment option answers to the picker. Screens answer
 * different parts of it, so every member has a neutral answer that a screen may override.
 */
public interface CallbackPaymentOptionSelector {

    default void onPaymentOptionSelected(PaymentOption paymentOption) {
    }

    default void onPaymentOptionClicked(PaymentOption paymentOption) {
    }

    default void onPaymentOptionChanged(PaymentOption paymentOption) {
    }

    default void onPaymentOptionUpdated(int paymentOptionOrdinal) {
    }

    /**
     * With no override, the choice reads as PaymentOption.NONE.
     */
    default int getSelectedPaymentOption() {
        return PaymentOption.NONE.getOrdinal();
    }

    default void setSelectedPaymentOption(int paymentOption) {
    }

    /**
     * Follows getSelectedPaymentOption unless overridden itself, so overriding that method changes
     * both.
     */
    default int getPaymentOptionOrdinal() {
        return getSelectedPaymentOption();
    }

    default String getPaymentTitle() {
        return "";
    }

    default String getPaymentInfo() {
        return "";
    }

    default String getPaymentLabel() {
        return "";
    }

    default String getDisplayText() {
        return "";
    }

    default void onPaymentModeUpdated() {
    }

    default void onPaymentModeConfirmationClicked() {
    }

    default void onPaymentDialogShown() {
    }

    default void onPaymentDialogDismiss() {
    }

    default void onPaymentOptionCancelled() {
    }

    default void onPaymentOptionsRefreshed() {
    }

    default void onRefreshRequested() {
    }

    default void onSelectionFinished() {
    }

    default boolean isPaymentOptionSelectable() {
        return true;
    }

    default boolean isSelectionLocked() {
        return false;
    }

    /**
     * The defaults allow cash and Razorpay and leave shuttle off.
     */
    default boolean isCashAllowed() {
        return true;
    }

    default boolean isRazorpayEnabled() {
        return true;
    }

    default boolean isShuttleEnabled() {
        return false;
    }
}

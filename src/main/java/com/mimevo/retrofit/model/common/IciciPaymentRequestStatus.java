/*
 * Turns an order's numeric status into a payment state by matching it against each constant's
 * code.
 */
package com.mimevo.retrofit.model.common;

/**
 * Where an order's online payment stands, by the order's status code.
 */
public enum IciciPaymentRequestStatus {
    PENDING(0),
    SUCCESSFUL(1),
    FAILED(2),
    NOT_APPLICABLE(-1);

    private final int code;

    IciciPaymentRequestStatus(int code) {
        this.code = code;
    }

    /** The status of an order's payment; orders paid on delivery (isCod) have none. */
    public static IciciPaymentRequestStatus getPaymentStatus(boolean isMenusOrder, int orderStatus, boolean isCod) {
        // Cash on delivery takes precedence over any status code.
        if (isCod) {
            return NOT_APPLICABLE;
        }
        for (IciciPaymentRequestStatus status : values()) {
            if (status.code == orderStatus) {
                return status;
            }
        }
        // A code with no match, e.g. 5, is also NOT_APPLICABLE.
        return NOT_APPLICABLE;
    }
}

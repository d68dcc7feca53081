package com.paytm.pgsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Paytm payment SDK's payment sheet, which can't be had here: no payment is
 * taken, so every transaction comes back failed, as an unpaid one would.
 */
public class TransactionManager {

    /** The transaction's outcome: a bundle with STATUS ("TXN_SUCCESS" or "TXN_FAILURE") and RESPMSG. */
    public interface Callback {
        void onTransactionResponse(Bundle response);
    }

    private final PaytmOrder order;
    private final Callback callback;

    public TransactionManager(PaytmOrder order, Callback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void startTransaction() {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.getOrderId());
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "The payment was not completed.");
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(response));
    }
}

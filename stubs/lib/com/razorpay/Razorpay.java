package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Stand-in for Razorpay's checkout, which can't be had here: no payment is taken, so every
 * payment comes back failed, as an unpaid one would.
 */
public class Razorpay {

    /** The payment's outcome. */
    public interface PaymentResultListener {
        void onPaymentSuccess(String paymentId);

        void onPaymentError(int code, String description);
    }

    public Razorpay(Activity activity) {
    }

    /** The web view the checkout would show in. */
    public void setWebView(WebView webView) {
    }

    public void submit(JSONObject payment, PaymentResultListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentError(2, "The payment was not completed."));
    }
}

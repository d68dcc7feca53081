/*
 * Wraps DialogPopup's loading dialog so that callers on any thread can show or hide it. A request
 * made on the main thread runs at once; one made from another thread is posted to the main thread.
 */
package com.jugnoo.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import product.clicklabs.jugnoo.utils.DialogPopup;

/**
 * The loading dialog shown while a call is out. Calls may end on any thread, so both steps run
 * on the main thread.
 */
public class CallProgressWheel {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showLoadingDialog(final Activity activity, final String message) {
        if (activity == null) return;
        runOnMain(() -> {
            // Checked when the posted work runs, because the activity may have started finishing
            // after the request was made.
            if (!activity.isFinishing()) DialogPopup.showLoadingDialog(activity, message);
        });
    }

    public static void dismissLoadingDialog() {
        runOnMain(DialogPopup::dismissLoadingDialog);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else MAIN.post(runnable);
    }
}

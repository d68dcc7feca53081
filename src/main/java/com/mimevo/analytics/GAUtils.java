/*
 * Writes each analytics event or screen view as one pipe-joined info line; e.g. event("Home",
 * "Tap", "Pay") logs "Home|Tap|Pay". trackEvent behaves the same as event.
 */
package com.mimevo.analytics;

import product.clicklabs.jugnoo.utils.Log;

/**
 * The app's analytics events. No analytics service is linked in, so each event goes to the log.
 */
public class GAUtils {

    public static void event(String category, String action, String label) {
        Log.i("GAUtils", category + "|" + action + "|" + label);
    }

    public static void trackEvent(String category, String action, String label) {
        event(category, action, label);
    }

    public static void trackScreenView(String screenName) {
        Log.i("GAUtils", "screen|" + screenName);
    }
}

/*
 * Tries three ways in turn: the app's own launch intent, then a market: link for a store app, then
 * the store's web page through Utils.openUrl when starting either intent throws.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens another app of the company by its package name, or its store page when it is not
 * installed.
 */
public class CustomAppLauncher {

    public static void launchApp(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // activity.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Utils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}

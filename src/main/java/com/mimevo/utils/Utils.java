package com.mimevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import product.clicklabs.jugnoo.utils.DialogPopup;

/**
 * Helpers of the app's shared module: comparing amounts, opening links and numbers, messages.
 */
public class Utils {

    /** Compares two amounts to the cent: negative, zero or positive. */
    public static int compare(double first, double second) {
        return Long.compare(Math.round(first * 100), Math.round(second * 100));
    }

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callNumber(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static int dpToPx(Context context, float dp) {
        return product.clicklabs.jugnoo.utils.Utils.dpToPx(context, dp);
    }

    public static void showAlert(Activity activity, String message) {
        DialogPopup.alertPopup(activity, "", message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        product.clicklabs.jugnoo.utils.Utils.hideSoftKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        product.clicklabs.jugnoo.utils.Utils.hideSoftKeyboard(activity);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String formatCurrency(String currency, double amount) {
        return product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency, amount);
    }

    public static String formatAmountWithCurrency(String currency, double amount) {
        return product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency, amount);
    }
}

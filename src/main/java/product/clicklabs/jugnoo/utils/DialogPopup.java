/*
 * Builds and shows the app's dialogs through static helpers that share two slots: loadingDialog
 * holds the one full-screen spinner with a message, and dialog holds the current alert. Each show
 * method first dismisses whatever its slot holds and then stores the new dialog, so opening one
 * alert closes the one before it. Most variants are thin wrappers that pass their arguments to
 * showAlertWithListener or alertPopupTwoButtonsWithListeners. Those two replace the standard
 * button handling after show, so the alert closes before the caller's listener runs.
 * getLoadingDialog returns a dialog that sits outside both slots.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.customer.alfa.R;

/**
 * The app's dialogs: one loading dialog and one alert at a time.
 */
public class DialogPopup {

    /**
     * Kept between calls so dismissLoadingDialog can close it from any screen; null when nothing
     * has been shown since the last dismiss.
     */
    private static Dialog loadingDialog;
    /**
     * The latest alert built here. dismissAlertPopup closes it but keeps the reference, so it may
     * point at an alert that is no longer on screen; isShowing() tells which. It is public, so
     * other code can read or replace it.
     */
    public static Dialog dialog;

    /**
     * Not cancelable: back and outside taps leave it up until dismissLoadingDialog runs.
     */
    public static void showLoadingDialog(Context context, String message) {
        showLoadingDialog(context, message, false);
    }

    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        // Closes any loading dialog still up, so two never stack and the earlier one never loses
        // the only reference that could dismiss it.
        dismissLoadingDialog();
        loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(R.layout.dialog_loading_box);
        ((TextView) loadingDialog.findViewById(R.id.textViewLoading)).setText(message);
        // With cancelable true, back can close it, but the slot keeps it until the next
        // dismissLoadingDialog or show.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        // Dismissing a dialog whose window has gone, as after its activity finished, can throw;
        // the error is only logged.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss failed, so the next show starts from an empty slot.
        loadingDialog = null;
    }

    /**
     * OK only closes the alert, and the builder's default leaves it cancelable.
     */
    public static void alertPopup(Activity activity, String title, String message) {
        dismissAlertPopup();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * An alert with one OK button; cancelable lets back or an outside tap close it, and an html
     * message is shown with its markup applied.
     */
    public static void showAlertPopup(Activity activity, String title, String message, boolean cancelable,
                                      boolean showTitle, boolean html) {
        dismissAlertPopup();
        // With showTitle false the title is an empty string. With html, a null message becomes ""
        // before parsing; without html it is passed on as it is.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(showTitle ? title : "")
                .setMessage(html ? android.text.Html.fromHtml(message == null ? "" : message, android.text.Html.FROM_HTML_MODE_LEGACY) : message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * An alert whose only button runs the listener, then closes.
     */
    public static void showAlertWithListener(Activity activity, String title, String message,
                                             final View.OnClickListener listener) {
        dismissAlertPopup();
        // Built with create() rather than show(), so the show listener can be attached before the
        // buttons exist.
        final AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
        // Stored before show, so a later dismissAlertPopup reaches this alert.
        dialog = alert;
        // The positive button exists only once the alert is shown. Swapping its click listener
        // drops the builder's automatic close, which is why the handler dismisses the alert
        // itself. listener is called unchecked and must not be null.
        alert.setOnShowListener(d -> alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Dismissing first means a listener that opens another alert here finds this one
            // already closed.
            alert.dismiss();
            listener.onClick(v);
        }));
        alert.show();
    }

    /** The terms of use the login screen's check box accepts, with the page that holds them. */
    public static void showTermsDialog(Context context) {
        dismissAlertPopup();
        // A url saved under terms_of_use_url wins; without one, the string resource's value is
        // used.
        final String url = Prefs.with(context).getString("terms_of_use_url", context.getString(R.string.terms_of_use_url));
        // The url is formatted into the terms_dialog_message string.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.login_screen_tv_splash_terms_second)
                .setMessage(context.getString(R.string.terms_dialog_message, url))
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * Play services are missing or out of date: the store page can update them.
     */
    public static void showPlayServicesErrorDialog(final Activity activity) {
        dismissAlertPopup();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.play_services_error)
                .setPositiveButton(R.string.dialog_ok, (d, which) -> {
                    // With no app that handles market: links, startActivity throws
                    // ActivityNotFoundException; it is logged, and the button still closes the
                    // dialog.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Unlike dismissLoadingDialog, this keeps the reference in dialog; it does nothing when no
     * alert is showing.
     */
    public static void dismissAlertPopup() {
        // A failing dismiss is only logged, as in dismissLoadingDialog.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An alert whose button runs the listener: see showAlertWithListener. */
    public static void alertPopupWithListener(Activity activity, String title, String message,
                                              final View.OnClickListener listener) {
        showAlertWithListener(activity, title, message, listener);
    }

    /** Asks the user to confirm; only the positive answer runs the action. */
    public static void confirmPopup(Activity activity, String message, final Runnable onConfirm) {
        // onConfirm must not be null. Both buttons keep the builder's own handling, so either one
        // closes the alert.
        dismissAlertPopup();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, (d, which) -> onConfirm.run())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * A question with two buttons, each running its listener (either may be null) and closing the
     * alert. An empty button text falls back to OK or Cancel.
     */
    public static void alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
                                                         String positiveText, String negativeText,
                                                         final View.OnClickListener positiveListener,
                                                         final View.OnClickListener negativeListener,
                                                         boolean cancelable, boolean showTitle) {
        dismissAlertPopup();
        // With cancelable true, back or an outside tap closes the alert without running either
        // listener.
        final AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(showTitle ? title : "")
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText == null || positiveText.isEmpty()
                        ? activity.getString(R.string.dialog_ok) : positiveText, null)
                .setNegativeButton(negativeText == null || negativeText.isEmpty()
                        ? activity.getString(R.string.dialog_cancel) : negativeText, null)
                .create();
        dialog = alert;
        // Both buttons exist only after show, so their handlers are set here. Each replaces the
        // automatic close, dismisses the alert, then calls its listener with the button's view.
        alert.setOnShowListener(d -> {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                alert.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            });
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                alert.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            });
        });
        alert.show();
    }

    /**
     * The same alert as alertPopupTwoButtonsWithListeners, with every argument passed on
     * unchanged.
     */
    public static void alertPopupTwoButtons(Activity activity, String title, String message,
                                            String positiveText, String negativeText,
                                            View.OnClickListener positiveListener, View.OnClickListener negativeListener,
                                            boolean cancelable, boolean showTitle) {
        alertPopupTwoButtonsWithListeners(activity, title, message, positiveText, negativeText,
                positiveListener, negativeListener, cancelable, showTitle);
    }

    /**
     * Another name for the same call as alertPopupTwoButtons.
     */
    public static void showTwoButtonAlert(Activity activity, String title, String message,
                                          String positiveText, String negativeText,
                                          View.OnClickListener positiveListener, View.OnClickListener negativeListener,
                                          boolean cancelable, boolean showTitle) {
        alertPopupTwoButtonsWithListeners(activity, title, message, positiveText, negativeText,
                positiveListener, negativeListener, cancelable, showTitle);
    }

    /** A loading dialog the caller shows and dismisses itself. */
    public static Dialog getLoadingDialog(Context context, String message) {
        // Same look as showLoadingDialog's, but never cancelable and never stored in
        // loadingDialog, so dismissLoadingDialog does not reach it.
        Dialog loading = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        loading.setContentView(R.layout.dialog_loading_box);
        ((TextView) loading.findViewById(R.id.textViewLoading)).setText(message);
        loading.setCancelable(false);
        return loading;
    }

    /**
     * Why a call failed, with Retry (positive) and Cancel (negative) buttons handed to the
     * callback.
     */
    public static void dialogNoInternet(Activity activity, DialogErrorType errorType,
                                        final Utils.AlertCallBackWithButtonsInterface callback) {
        String message;
        // errorType must not be null, since a switch on a null enum throws. Types other than
        // NO_NET and SERVER_ERROR get the generic try-again text.
        switch (errorType) {
            case NO_NET:
                message = activity.getString(R.string.alert_connection_lost_desc);
                break;
            case SERVER_ERROR:
                message = activity.getString(R.string.alert_server_error_desc);
                break;
            default:
                message = activity.getString(R.string.alert_connection_lost_please_try_again);
        }
        // The method references bind callback at once, so a null callback throws here rather than
        // on a click. With cancelable false and no title, the user has to pick Retry or Cancel.
        alertPopupTwoButtonsWithListeners(activity, "", message, activity.getString(R.string.dialog_retry),
                activity.getString(R.string.dialog_cancel), callback::positiveClick, callback::negativeClick, false, false);
    }

    /** Asks the question with OK and Cancel; only OK runs the listener. */
    public static void showConfirmationDialog(Activity activity, String message, final View.OnClickListener listener) {
        // No negative listener, and cancelable, so Cancel, back and an outside tap all just close
        // it.
        alertPopupTwoButtonsWithListeners(activity, "", message, activity.getString(R.string.dialog_ok),
                activity.getString(R.string.dialog_cancel), listener, null, true, false);
    }

    public static void showAlert(Activity activity, String title, String message) {
        alertPopup(activity, title, message);
    }

    /** An alert without a title whose button runs the listener. */
    public static void alertPopupWithListener(Activity activity, String message, final View.OnClickListener listener) {
        showAlertWithListener(activity, "", message, listener);
    }

    /** Asks to pay the amount now, in the ride: Pay runs payListener, Cancel cancelListener. */
    public static void showInRidePaymentDialog(Activity activity, View.OnClickListener payListener,
                                               View.OnClickListener cancelListener, String amount, String message) {
        // amount serves as the title and is also formatted into the Pay button label through
        // home_screen_btn_pay_amount_format. The alert is cancelable, and closing it with back
        // runs neither listener.
        alertPopupTwoButtonsWithListeners(activity, amount, message, activity.getString(R.string.home_screen_btn_pay_amount_format, amount),
                activity.getString(R.string.dialog_cancel), payListener, cancelListener, true, true);
    }
}

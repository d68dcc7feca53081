/*
 * A carpool help menu shown as a title-less dialog, whose every option is passed to a
 * CallBackCarPool. show() builds a fresh Dialog on each call; each row first dismisses it and then
 * calls its matching callback. Because a dismiss listener is set, any row press, as well as back,
 * also ends in onDialogDismissed. The first row acts as a toggle, decided by the value passed to
 * show().
 */
package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import product.customer.alfa.R;

/**
 * The help menu of a carpool ride: switch emergency mode on (or off while it is on), send the
 * ride's status, report an incident, reach support, call for help, or close.
 */
public class EmergencyDialogOld {

    /**
     * The last three methods have empty defaults, so an implementer only needs the five that the
     * caller must handle.
     */
    public interface CallBackCarPool {
        void onEnableEmergencyModeClick(View view);

        void onInAppSupportClick(View view);

        void onReportIncidentClick(View view);

        void onDisableEmergencyMode(String engagementId);

        void onSendRideStatusClick(View view);

        default void onDialogDismissed() {}

        default void onCloseClick(View view) {}

        default void onEmergencyCallClick(View view) {}
    }

    private final Activity activity;
    private final String engagementId;
    private final CallBackCarPool callBack;

    /**
     * Nothing is shown until show() is called, and each call to show() makes a new dialog.
     */
    public EmergencyDialogOld(Activity activity, String engagementId, CallBackCarPool callBack) {
        this.activity = activity;
        this.engagementId = engagementId;
        this.callBack = callBack;
    }

    /** Shows the menu; emergencyModeEnabled 1 offers to switch emergency mode off. */
    public Dialog show(int emergencyModeEnabled) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_carpool_emergency);
        // Only exactly 1 counts as enabled. Values such as 0 or 2 offer to enable emergency mode.
        boolean enabled = emergencyModeEnabled == 1;
        TextView emergency = dialog.findViewById(R.id.tvEmergencyMode);
        emergency.setText(enabled ? R.string.carpool_emergency_tv_disable_emergency_mode : R.string.carpool_emergency_tv_enable_emergency_mode);
        // The dialog is dismissed before the callback, so a callback that opens another screen or
        // dialog does not stack on top of this menu.
        emergency.setOnClickListener(v -> {
            dialog.dismiss();
            // Switching off passes the engagement id held by this object, not the pressed view.
            if (enabled) callBack.onDisableEmergencyMode(engagementId);
            else callBack.onEnableEmergencyModeClick(v);
        });
        dialog.findViewById(R.id.tvSendRideStatus).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onSendRideStatusClick(v);
        });
        dialog.findViewById(R.id.tvReportIncident).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onReportIncidentClick(v);
        });
        dialog.findViewById(R.id.tvInAppSupport).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onInAppSupportClick(v);
        });
        dialog.findViewById(R.id.tvEmergencyCall).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onEmergencyCallClick(v);
        });
        dialog.findViewById(R.id.tvClose).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onCloseClick(v);
        });
        // This fires on every way the dialog closes, including after each row press above, so the
        // owner hears of the close in addition to the row's own callback.
        dialog.setOnDismissListener(d -> callBack.onDialogDismissed());
        dialog.show();
        return dialog;
    }
}

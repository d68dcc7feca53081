/*
 * Shows a cancelable dialog with a close icon and four service rows. Any of these closes it, and
 * each row then opens its own fixed web page. The dialog field keeps the current Dialog, so a
 * second showDialog call while it is visible does nothing, and so that dismiss and the click
 * handlers can reach it. However the dialog closes, it reports through the Callback given to the
 * showDialog call that built it.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mimevo.utils.Utils
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class NoServiceDialog {

    interface Callback {
        @Suppress("EmptyFunctionBlock")
        fun onDismissed()
    }

    /**
     * Null until the first showDialog. Afterwards it keeps the last Dialog even once that dialog
     * is dismissed.
     */
    private var dialog: Dialog? = null

    fun showDialog(activity: Activity, callback: Callback) {
        try {
            // An already visible dialog is left in place, and the new callback is ignored in that
            // case.
            if (dialog?.isShowing == true) {
                return
            }
            // A new Dialog is created on each show once the previous one is gone. Each
            // findViewById cast below throws if its view is missing, and the catch then leaves no
            // dialog shown.
            dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog?.setContentView(R.layout.dialog_no_service)
            dialog?.window?.attributes?.dimAmount = 0.6f
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back press and outside touch cancel the dialog, and cancelling still triggers the
            // dismiss listener set below.
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)

            (dialog?.findViewById(R.id.ivClose) as AppCompatImageView)
                .setOnClickListener { onCloseClick(this, it) }

            (dialog?.findViewById(R.id.tvNoServiceDiscover) as AppCompatTextView).setTypeface(
                Fonts.headerFont(
                    activity
                )
            )
            (dialog?.findViewById(R.id.tvTaxiServiceHeader) as AppCompatTextView).setTypeface(
                Fonts.headerFont(
                    activity
                )
            )
            (dialog?.findViewById(R.id.tvShuttleServiceHeader) as AppCompatTextView).setTypeface(
                Fonts.headerFont(
                    activity
                )
            )
            (dialog?.findViewById(R.id.tvCarRentalServiceHeader) as AppCompatTextView).setTypeface(
                Fonts.headerFont(
                    activity
                )
            )
            (dialog?.findViewById(R.id.tvAirportTaxiServiceHeader) as AppCompatTextView).setTypeface(
                Fonts.headerFont(
                    activity
                )
            )

            // Runs for every close path: the close icon, a service row, a cancel, or dismiss().
            dialog?.setOnDismissListener { callback.onDismissed() }

            (dialog?.findViewById(R.id.clTaxiServiceParent) as ConstraintLayout)
                .setOnClickListener { onTaxiServiceClick(this, activity, it) }

            (dialog?.findViewById(R.id.clShuttleServiceParent) as ConstraintLayout)
                .setOnClickListener { onShuttleServiceClick(this, activity, it) }

            (dialog?.findViewById(R.id.clCarRentalServiceParent) as ConstraintLayout)
                .setOnClickListener { onCarRentalServiceClick(this, activity, it) }

            (dialog?.findViewById(R.id.clAirportTaxiServiceParent) as ConstraintLayout)
                .setOnClickListener { onAirportTaxiServiceClick(this, activity, it) }
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCloseClick(noServiceDialog: NoServiceDialog, view: View) {
        noServiceDialog.dialog?.dismiss()
    }

    /**
     * Each service handler dismisses first and then hands its fixed link to Utils.openUrl. The
     * view parameter is unused.
     */
    private fun onTaxiServiceClick(noServiceDialog: NoServiceDialog, activity: Activity, view: View) {
        noServiceDialog.dialog?.dismiss()
        Utils.openUrl(activity, "https://company.example/taxi-software/")
    }

    private fun onShuttleServiceClick(noServiceDialog: NoServiceDialog, activity: Activity, view: View) {
        noServiceDialog.dialog?.dismiss()
        Utils.openUrl(activity, "https://company.example/shuttle-software/")
    }

    private fun onCarRentalServiceClick(
        noServiceDialog: NoServiceDialog,
        activity: Activity,
        view: View
    ) {
        noServiceDialog.dialog?.dismiss()
        Utils.openUrl(activity, "https://company.example/car-rental-software/")
    }

    private fun onAirportTaxiServiceClick(
        noServiceDialog: NoServiceDialog,
        activity: Activity,
        view: View
    ) {
        noServiceDialog.dialog?.dismiss()
        Utils.openUrl(activity, "https://company.example/airport-taxi-software/")
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    fun dismiss() {
        dialog?.dismiss()
    }
}

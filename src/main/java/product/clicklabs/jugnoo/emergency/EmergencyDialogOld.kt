package product.clicklabs.jugnoo.emergency

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import product.customer.alfa.R

/**
 * The SOS menu of a ride: activate the emergency (or, while it is on, disable it), send the
 * ride's status, write to support or report an incident. Each choice closes the menu first.
 */
class EmergencyDialogOld(
    private val activity: Activity,
    private val engagementId: String,
    private val callback: CallBackCarPool
) {

    interface CallBackCarPool {
        fun onEmergencyActivate(view: View)
        fun onSupportMail(view: View)
        fun onReportIncident(view: View?)
        fun onCancel()
        fun onDismiss(view: View)
        fun onDisableEmergency(engagementId: String)
        fun onSendRideStatus(view: View)
    }

    /** emergencyMode is 1 while the ride's emergency is on, else 0. */
    fun showDialog(emergencyMode: Int): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_emergency_options)
        val options = dialog.findViewById<LinearLayout>(R.id.llEmergencyOptions)
        fun option(textRes: Int, action: (View) -> Unit) {
            val text = TextView(activity)
            text.setText(textRes)
            text.setPadding(48, 36, 48, 36)
            text.setOnClickListener { view ->
                dialog.dismiss()
                action(view)
            }
            options.addView(text)
        }
        if (emergencyMode == 1) {
            option(R.string.emergency_screen_tv_disable_emergency) { callback.onDisableEmergency(engagementId) }
        } else {
            option(R.string.emergency_screen_tv_activate_emergency) { callback.onEmergencyActivate(it) }
        }
        option(R.string.emergency_screen_tv_send_ride_status) { callback.onSendRideStatus(it) }
        option(R.string.emergency_screen_tv_write_to_support) { callback.onSupportMail(it) }
        option(R.string.emergency_screen_tv_report_incident) { callback.onReportIncident(it) }
        dialog.findViewById<View>(R.id.tvEmergencyClose).setOnClickListener { view ->
            dialog.dismiss()
            callback.onDismiss(view)
        }
        dialog.setOnCancelListener { callback.onCancel() }
        dialog.show()
        return dialog
    }
}

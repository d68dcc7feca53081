/*
 * Handles driver tips through two server calls. openTipDialog collects an amount and editTip sends
 * it with EDIT_TIP, while removeTip sends 0. payTip posts a tip at the ride's end with
 * INITIATE_RIDE_END_PAYMENT. Each successful call writes the amount into Data.autoData before
 * telling the callback, and only the last dialog opened is tracked, which reset drops.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * A tip for the driver: added to the ride under way (or removed) through the server, or paid at
 * the ride's end with a way to pay. The screens hear of the outcome through the callback.
 */
class DriverTipInteractor(private val activity: Activity, private val callback: Callback) {

    /**
     * Every method has an empty default, so an implementer overrides only the outcomes it handles.
     */
    interface Callback {
        /** The ride's tip is now this amount (null: none). */
        fun onTipUpdated(amount: Double?, engagementId: String) {}
        fun onCancel() {}
        fun onTipFailed() {}
        fun onTipPaid(amount: Double?, engagementId: String) {}
    }

    /**
     * The dialog last opened; editTip dismisses it on success and reset forgets it.
     */
    private var dialog: AlertDialog? = null

    /** The tip dialog's button that adds the tip, while the dialog shows. */
    var tipButton: View? = null
        private set

    /** Asks for the tip of the ride, showing the tip given so far. */
    fun openTipDialog(tipAmount: Double?, currency: String?, engagementId: String?) {
        val amount = EditText(activity)
        amount.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        amount.hint = activity.getString(R.string.tip_dialog_et_amount_format, Utils.currencySymbol(currency))
        // A null or zero tip leaves the field empty so the currency hint shows.
        if (tipAmount != null && tipAmount > 0) amount.setText(Utils.getDecimalFormat().format(tipAmount))
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.home_screen_btn_tip_driver)
            .setView(amount)
            .setPositiveButton(R.string.tip_dialog_btn_add_tip, null)
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> callback.onCancel() }
            .create()
        dialog!!.setOnShowListener {
            tipButton = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            tipButton!!.setOnClickListener {
                val value = amount.text.toString().toDoubleOrNull()
                // Blank, non-numeric, zero or negative input shows a toast and keeps the dialog
                // open; "abc" parses to null, for example.
                if (value == null || value <= 0) {
                    Utils.showToast(activity, activity.getString(R.string.ride_end_feedback_screen_alert_please_select_some_amount))
                } else {
                    // Without a passed engagement id, the current ride's id is used.
                    editTip(value, engagementId ?: Data.autoData.getcEngagementId())
                }
            }
        }
        // Clearing the reference keeps tipButton null whenever no dialog is showing.
        dialog!!.setOnDismissListener { tipButton = null }
        dialog!!.show()
    }

    /** Takes the tip off the ride. */
    fun removeTip() {
        editTip(0.0, Data.autoData.getcEngagementId())
    }

    private fun editTip(amount: Double, engagementId: String) {
        // The amount goes as Double.toString, so 20.0 is sent as "20.0" and a removal as "0.0".
        val params = hashMapOf("engagement_id" to engagementId, "tip_amount" to amount.toString())
        ApiCommon<SettleUserDebt>(activity).execute(params, ApiName.EDIT_TIP, object : APICommonCallback<SettleUserDebt>() {
            override fun onSuccess(t: SettleUserDebt?, message: String?, flag: Int) {
                dialog?.dismiss()
                // Zero is stored and reported as null, meaning the ride has no tip.
                val tip = if (amount > 0) amount else null
                Data.autoData.driverInfo?.tipAmount = tip
                callback.onTipUpdated(tip, engagementId)
            }

            override fun onError(t: SettleUserDebt?, message: String?, flag: Int): Boolean = false
        })
    }

    /** Pays the tip at the ride's end, with the way to pay chosen (-1: the ride's own). */
    fun payTip(amount: Double, paymentOption: Int, engagementId: String?) {
        // Without an engagement id there is no call and no callback at all.
        val id = engagementId ?: return
        val params = hashMapOf("engagement_id" to id, "tip_amount" to amount.toString())
        // A negative option leaves the payment mode out, so the ride's own way to pay is used.
        if (paymentOption >= 0) params["preferred_payment_mode"] = paymentOption.toString()
        ApiCommon<PaymentResponse>(activity).execute(params, ApiName.INITIATE_RIDE_END_PAYMENT, object : APICommonCallback<PaymentResponse>() {
            override fun onSuccess(t: PaymentResponse?, message: String?, flag: Int) {
                Data.autoData.endRideData?.driverTipAmount = amount
                callback.onTipPaid(amount, id)
            }

            override fun onError(t: PaymentResponse?, message: String?, flag: Int): Boolean {
                callback.onTipFailed()
                return false
            }
        })
    }

    /** Forgets an open tip dialog. */
    fun reset() {
        dialog?.dismiss()
        dialog = null
        tipButton = null
    }
}

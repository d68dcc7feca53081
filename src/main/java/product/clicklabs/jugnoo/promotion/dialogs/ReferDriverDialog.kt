/*
 * Builds a dimmed full-screen dialog in show and checks the name and phone typed into it. The two
 * are then sent to REFER_DRIVER through ApiCommon, with its loader shown. The built dialog is kept
 * in a field so the success callback can dismiss it. On success the server's message is shown, and
 * closing that alert calls the fragment's closeIfForC2D.
 */
package product.clicklabs.jugnoo.promotion.dialogs

import android.app.Dialog
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.promotion.ShareActivity
import product.clicklabs.jugnoo.promotion.fragments.ReferralsFragment
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Asks for a driver's name and number and refers the driver (REFER_DRIVER). After a referral, a
 * screen opened only to refer a driver closes.
 */
class ReferDriverDialog(private val activity: ShareActivity?, private val fragment: ReferralsFragment) {

    /**
     * Set by show and read by the success callback; it stays null until show has run with an
     * activity.
     */
    private var dialog: Dialog? = null

    fun show() {
        // Without an activity, nothing is built or shown.
        val activity = activity ?: return
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        this.dialog = dialog
        dialog.setContentView(R.layout.dialog_refer_driver)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // With 0.6, the screen behind the dialog is darkened to 60 percent; the FLAG_DIM_BEHIND
        // added above is what makes the amount apply.
        dialog.window?.attributes?.dimAmount = 0.6f
        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(R.id.btnReferDriver).setOnClickListener {
            // Both inputs are trimmed, so a value of only spaces counts as empty.
            val name = dialog.findViewById<EditText>(R.id.etDriverName).text.toString().trim()
            val phone = dialog.findViewById<EditText>(R.id.etDriverPhone).text.toString().trim()
            // The checks run in order, and only the first failing one shows a toast; the call is
            // sent only when all pass. Example: an empty name with a bad number shows just the
            // name message.
            when {
                name.isEmpty() -> Utils.showToast(activity, activity.getString(R.string.referrals_screen_alert_please_enter_driver_name))
                phone.isEmpty() -> Utils.showToast(activity, activity.getString(R.string.referrals_screen_alert_please_enter_phone_number))
                !Utils.isValidPhoneNumber(phone) -> Utils.showToast(activity, activity.getString(R.string.referrals_screen_alert_please_enter_valid_phone))
                else -> referDriver(activity, name, phone)
            }
        }
        dialog.show()
    }

    private fun referDriver(activity: ShareActivity, name: String, phone: String) {
        val params = HashMap<String, String>()
        params["driver_name"] = name
        params["driver_phone_no"] = phone
        // The params map carries exactly the two trimmed inputs under the keys above.
        ApiCommon<FeedCommonResponse>(activity).showLoader(true)
            .execute(params, ApiName.REFER_DRIVER, object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
                    // Closes the input dialog before the alert, so the alert isn't shown over it.
                    dialog?.dismiss()
                    // A null message shows as empty alert text, and closeIfForC2D runs only once
                    // the user closes the alert.
                    DialogPopup.showAlertWithListener(activity, "", message ?: "") { fragment.closeIfForC2D() }
                }

                override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean = false
            })
    }
}

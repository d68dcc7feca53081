/*
 * Builds an alert from the debt amount and optional message, and routes its positive button to
 * settle. settle posts the amount with the user's access token to the SETTLE_USER_DEBT API,
 * showing ApiCommon's loader. Only onSuccess changes anything: it zeroes the debt in UserData and
 * then calls onSettled. Cancel only closes the alert, and settle is reached only through
 * showUserDebtDialog.
 */
package product.clicklabs.jugnoo.wallet

import android.app.Activity
import android.app.AlertDialog
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Tells the user what they owe from earlier rides and offers to settle it. Once the server has
 * settled it, onSettled gets the amount that was owed.
 */
class UserDebtDialog(
    private val activity: Activity,
    private val userData: UserData,
    private val onSettled: (Double) -> Unit
) {

    fun showUserDebtDialog(userDebt: Double, message: String) {
        // An empty server message falls back to the format string filled with the amount in the
        // current currency. A non-empty message is shown as given, without the amount put into it.
        val text = message.ifEmpty {
            activity.getString(R.string.user_debt_dialog_message_format, Utils.formatCurrencyAmount(Data.autoData.currency, userDebt))
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.user_debt_dialog_title)
            .setMessage(text)
            .setPositiveButton(R.string.user_debt_dialog_btn_settle) { _, _ -> settle(userDebt) }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun settle(userDebt: Double) {
        val params = HashMap<String, String>()
        params["access_token"] = userData.accessToken
        // The amount goes as Double.toString, so 120.5 is sent as "120.5" and 120 as "120.0".
        params["amount"] = userDebt.toString()
        ApiCommon<SettleUserDebt>(activity).showLoader(true)
            .execute(params, ApiName.SETTLE_USER_DEBT, object : APICommonCallback<SettleUserDebt>() {
                override fun onSuccess(t: SettleUserDebt?, message: String?, flag: Int) {
                    // The local debt is cleared before onSettled runs, so the callback already
                    // sees zero.
                    userData.userDebt = 0.0
                    onSettled(userDebt)
                }

                // On an error the debt in UserData stays as it was and onSettled is not called.
                override fun onError(t: SettleUserDebt?, message: String?, flag: Int): Boolean = false
            })
    }
}

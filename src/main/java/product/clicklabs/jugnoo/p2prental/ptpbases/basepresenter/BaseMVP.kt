/*
 * Implementers supply onSuccess and inherit onError; showError ends in onError too. onError alerts
 * on whichever activity the application reports as current, and it always logs the message.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.utiles.P2PRentalUtils
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

/**
 * What a rental presenter reports to: a reply without an error goes to onSuccess, anything else
 * to onError with the reply's flag.
 */
interface BaseMVP {

    fun onSuccess(pResponse: Any)

    /**
     * Shown on the current activity: the server's message for a failed action, a logout for an
     * expired session, and the connection-lost text for anything else.
     */
    fun onError(pResponse: String?, pErrorCode: Int) {
        val activity = MyApplication.getInstance()?.getCurrentActivity()
        // runOnUiThread lets callers on any thread reach this; the dialog or the logout runs on
        // the main thread.
        activity?.runOnUiThread {
            when (pErrorCode) {
                ApiResponseFlags.INVALID_ACCESS_TOKEN.getKOrdinal() -> P2PRentalUtils().logout(activity)
                ApiResponseFlags.ACTION_FAILED.getKOrdinal(),
                ApiResponseFlags.SHOW_MESSAGE.getKOrdinal(),
                ApiResponseFlags.SHOW_ERROR_MESSAGE.getKOrdinal() -> DialogPopup.alertPopup(activity, "", pResponse)
                else -> DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_desc))
            }
        }
        // Logged at once on the calling thread, tagged with the implementing class's simple name,
        // even when no activity is current.
        Log.e(this::class.java.simpleName, pResponse ?: "")
    }

    fun showError(message: String, code: Int) {
        onError(message, code)
    }
}

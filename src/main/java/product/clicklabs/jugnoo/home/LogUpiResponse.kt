/*
 * Logs what a UPI app returned for a ride's payment as a single line, then calls the callback with
 * the ride's engagement id.
 */
package product.clicklabs.jugnoo.home

import android.app.Activity
import android.os.Bundle
import product.clicklabs.jugnoo.utils.Log

/**
 * Keeps what a UPI app answered for a ride's payment, then lets the caller go on with the
 * ride's payment.
 */
object LogUpiResponse {

    interface LogUpiCallback {
        fun onResponseLogged(engagementId: String)
    }

    @JvmStatic
    fun logResponse(activity: Activity, engagementId: String, upiId: String?, response: Bundle?, callback: LogUpiCallback) {
        // Each bundle key becomes "key=value", comma-joined; a null bundle logs an empty answer.
        val answer = response?.keySet()?.joinToString(", ") { "$it=${response.get(it)}" } ?: ""
        Log.i("LogUpiResponse", "ride $engagementId paid to $upiId: $answer")
        callback.onResponseLogged(engagementId)
    }
}

/*
 * Sends the emergency/disable request for an engagement and reports the outcome through Callback.
 * When offline, it shows an alert and fails without sending a request. On a success flag it saves
 * sp_emergency_mode_enabled as 0 before calling onSuccess. Any other flag shows the server's text
 * and fails. A network error offers retry and cancel buttons and fails at once.
 */
package product.clicklabs.jugnoo.apis

import android.app.Activity
import android.view.View
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Switches emergency mode off for a ride. On success the saved flag goes back to 0.
 */
class ApiEmergencyDisable(private val activity: Activity, private val callback: Callback) {

    interface Callback {
        fun onSuccess()
        fun onFailure()
        fun onRetry(view: View)
        /**
         * This has a default, so hosts without a cancel action need not implement it.
         */
        fun onCancelled(view: View) {}
    }

    /** isDriver says the engagement id is the driver's carpool session. */
    fun disableEmergencyMode(engagementId: String, showLoader: Boolean, isDriver: Boolean) {
        if (!MyApplication.getInstance().isOnline) {
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_desc))
            callback.onFailure()
            return
        }
        // The loader is optional, but both response paths dismiss the loading dialog anyway.
        if (showLoader) DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading))
        // The request is always marked as a carpool ride. is_cp_driver is 1 only when isDriver is
        // set, and a missing user sends an empty token.
        val params = hashMapOf(
                "access_token" to (Data.userData?.accessToken ?: ""),
                "engagement_id" to engagementId,
                "is_cp_ride" to "1",
                "is_cp_driver" to if (isDriver) "1" else "0")
        RestClient.getApiService().apiCommon("emergency/disable", params, object : retrofit.Callback<Response> {
            override fun success(result: Response, response: Response) {
                DialogPopup.dismissLoadingDialog()
                val answer = JSONObject(String((result.body as TypedByteArray).bytes, Charsets.UTF_8))
                if (answer.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    Prefs.with(activity).save("sp_emergency_mode_enabled", 0)
                    callback.onSuccess()
                } else {
                    DialogPopup.alertPopup(activity, "", answer.optString("error", answer.optString("message")))
                    callback.onFailure()
                }
            }

            override fun failure(error: RetrofitError) {
                DialogPopup.dismissLoadingDialog()
                DialogPopup.showTwoButtonAlert(activity, "", activity.getString(R.string.alert_connection_lost_desc),
                        activity.getString(R.string.splash_screen_btn_retry), activity.getString(R.string.dialog_cancel),
                        { callback.onRetry(it) }, { callback.onCancelled(it) }, false, false)
                // onFailure fires right away, before the user picks retry or cancel, so onRetry
                // and onCancelled arrive after it.
                callback.onFailure()
            }
        })
    }
}

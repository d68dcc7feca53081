/*
 * Checks the network, optionally shows a loader, and posts the token with the location, device
 * token and optional client id. It then reads the raw reply as JSON and passes the outcome to
 * Callback. A success flag leads to onboarding or parsed login data. Any other flag leads to
 * onFailure and an alert. A parse error or network failure opens a retry dialog, whose buttons
 * hand control back to the caller. Each reply path dismisses the loader before acting.
 */
package product.clicklabs.jugnoo.apis

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Signs in again with the saved access token. A user whose sign-up is not finished comes back as
 * a failure of the onboarding flow; a refused token signs the user out.
 */
class ApiLoginUsingAccessToken(private val activity: Activity) {

    /**
     * Each login ends in one of these: onNoNetwork before any request, onSuccess or onFailure from
     * a parsed reply, or onRetryClick or onCancelClick from the retry dialog.
     */
    interface Callback {
        fun onCancelClick(view: View)
        fun onRetryClick(view: View)
        fun onSuccess(clientId: String)
        fun onFailure(onboardingFlow: Boolean, response: String?, loginResponse: LoginResponse?)
        fun onNoNetwork()
    }

    /**
     * fromDeepLink is never read here, so the warning is suppressed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun login(accessToken: String, latitude: Double, longitude: Double, clientId: String?,
              fromDeepLink: Boolean, callback: Callback, showLoader: Boolean) {
        // When offline, no loader is shown and no request is sent.
        if (!MyApplication.getInstance().isOnline()) {
            callback.onNoNetwork()
            return
        }
        if (showLoader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading))
        }
        // device_token is sent empty when the preference was never saved.
        val params = hashMapOf(
            "access_token" to accessToken,
            "latitude" to latitude.toString(),
            "longitude" to longitude.toString(),
            "device_token" to Prefs.with(activity).getString("sp_device_token", "")
        )
        // client_id is sent only when the caller gives one.
        clientId?.let { params["client_id"] = it }

        RestClient.getApiService().loginUsingAccessToken(params, object : retrofit.Callback<LoginResponse> {
            override fun success(loginResponse: LoginResponse, response: Response) {
                DialogPopup.dismissLoadingDialog()
                // The body is decoded as UTF-8 text so that fields the LoginResponse model lacks,
                // such as signup_onboarding and error, can be read from the JSON.
                val responseStr = String((response.body as TypedByteArray).bytes, Charsets.UTF_8)
                try {
                    val jObj = JSONObject(responseStr)
                    val flag = jObj.getInt("flag")
                    if (flag == ApiResponseFlags.AUTH_LOGIN_SUCCESSFUL.getOrdinal()) {
                        val userData = jObj.optJSONObject("user_data")
                        // A user whose onboarding is pending gets onFailure with onboardingFlow
                        // true. The login data is not parsed in that case.
                        if (userData != null && userData.optInt("signup_onboarding", 0) == 1) {
                            callback.onFailure(true, responseStr, loginResponse)
                        } else {
                            // Login data is stored with the coordinates that were sent. The
                            // reported client id is the server's, else the caller's, else empty.
                            JSONParser().parseLoginData(activity, responseStr, loginResponse, LatLng(latitude, longitude))
                            callback.onSuccess(jObj.optString("client_id", clientId ?: ""))
                        }
                    } else {
                        // A rejected token is replaced by an empty saved key.
                        if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                            AccessTokenGenerator.saveAuthKey(activity, "")
                        }
                        callback.onFailure(false, responseStr, loginResponse)
                        // The alert shows "error", or "message" when "error" is absent.
                        DialogPopup.alertPopup(activity, "", jObj.optString("error", jObj.optString("message")))
                    }
                } catch (e: Exception) {
                    // Malformed JSON or a missing flag is treated like a network failure.
                    e.printStackTrace()
                    showRetry(callback)
                }
            }

            override fun failure(error: RetrofitError) {
                Log.e("ApiLoginUsingAccessToken", "error=$error")
                DialogPopup.dismissLoadingDialog()
                showRetry(callback)
            }
        })
    }

    /**
     * Builds a retry dialog that cannot be cancelled, so the user must choose retry or cancel.
     */
    private fun showRetry(callback: Callback) {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.alert_connection_lost_please_try_again)
            .setCancelable(false)
            .setPositiveButton(R.string.splash_screen_btn_retry, null)
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
        // The buttons exist only once the dialog is shown, so their listeners are attached here.
        // Because these listeners replace the default handling, each one closes the dialog itself
        // before calling back.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dialog.dismiss(); callback.onRetryClick(it) }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss(); callback.onCancelClick(it) }
        }
        dialog.show()
    }
}

/*
 * Runs one of two emergency actions for a ride, chosen by an intent extra: switching emergency
 * mode on, or sending the ride's status to a phone number the user types. onCreate reads the mode
 * once, sets up the title and phone field to match, and points the confirm button at
 * enableEmergencyMode or sendRideStatus. Both actions build the same base request from params()
 * and go through call(), which shows a loading dialog, posts to the given path and runs the
 * action's own follow-up only when the server answers with ACTION_COMPLETE. Any other answer, or a
 * network failure, ends in an alert and leaves the screen open.
 */
package product.clicklabs.jugnoo.emergency

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.json.JSONObject
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Emergency help for a ride (extras: emergency_activity_mode, engagement_id, driver_id,
 * is_cp_ride, is_cp_driver): switch emergency mode on, which alerts the operator, or send the
 * ride's status to a phone number.
 */
class EmergencyActivity : BaseAppCompatActivity() {

    /**
     * The code is the value passed in the emergency_activity_mode extra, and getOrdinal returns
     * that code rather than the enum's own ordinal. The two happen to match here (0 and 1).
     */
    enum class EmergencyActivityMode(private val code: Int) {
        EMERGENCY_ACTIVATE(0),
        SEND_RIDE_STATUS(1);

        fun getOrdinal(): Int = code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency)
        // If the extra is missing, it defaults to activate. Any value other than 1, such as 0 or
        // 5, also means activate, so sendStatus is true only for 1.
        val sendStatus = intent.getIntExtra("emergency_activity_mode", EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal()) ==
                EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal()
        findViewById<TextView>(R.id.tvEmergencyTitle).setText(
                if (sendStatus) R.string.carpool_emergency_tv_send_ride_status else R.string.carpool_emergency_tv_enable_emergency_mode)
        // In activate mode the phone field is not shown, and nothing reads it on that path.
        findViewById<EditText>(R.id.etPhoneNumber).visibility = if (sendStatus) View.VISIBLE else View.GONE
        findViewById<View>(R.id.imageViewBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.bEmergencyConfirm).setOnClickListener {
            if (sendStatus) sendRideStatus() else enableEmergencyMode()
        }
    }

    /**
     * Builds a new map on each call, so sendRideStatus can add phone_no without touching later
     * requests. A missing token, engagement_id or driver_id is sent as an empty string, and the
     * two flags are sent as "1" or "0".
     */
    private fun params(): HashMap<String, String> = hashMapOf(
            "access_token" to (Data.userData?.accessToken ?: ""),
            "engagement_id" to (intent.getStringExtra("engagement_id") ?: ""),
            "driver_id" to (intent.getStringExtra("driver_id") ?: ""),
            "is_cp_ride" to if (intent.getBooleanExtra("is_cp_ride", false)) "1" else "0",
            "is_cp_driver" to if (intent.getBooleanExtra("is_cp_driver", false)) "1" else "0")

    private fun enableEmergencyMode() {
        call("emergency/alert", params()) {
            // The flag is saved only after the server confirms. A failed request leaves the stored
            // state as it was.
            Prefs.with(this).save("sp_emergency_mode_enabled", 1)
            finish()
        }
    }

    private fun sendRideStatus() {
        val phone = findViewById<EditText>(R.id.etPhoneNumber).text.toString().trim()
        // The input is trimmed first, so a field holding only spaces counts as empty and no
        // request is sent.
        if (phone.isEmpty()) {
            DialogPopup.alertPopup(this, "", getString(R.string.carpool_emergency_alert_enter_phone_number))
            return
        }
        // The server's success message is shown, and the screen closes only when that alert's
        // button is pressed.
        call("emergency/send_ride_status", params().apply { put("phone_no", phone) }) { message ->
            DialogPopup.showAlertWithListener(this, "", message) { finish() }
        }
    }

    /**
     * Every path dismisses the loading dialog shown here, whether the request succeeds or fails.
     * onDone receives the response's "message", which is an empty string when that key is missing.
     */
    private fun call(path: String, params: HashMap<String, String>, onDone: (String) -> Unit) {
        DialogPopup.showLoadingDialog(this, getString(R.string.progress_wheel_loading))
        RestClient.getApiService().apiCommon(path, params, object : retrofit.Callback<Response> {
            override fun success(result: Response, response: Response) {
                DialogPopup.dismissLoadingDialog()
                // The raw response bytes are decoded as UTF-8 and parsed as a JSON object.
                val answer = JSONObject(String((result.body as TypedByteArray).bytes, Charsets.UTF_8))
                // Only the ACTION_COMPLETE flag counts as success. A missing flag reads as 0
                // through optInt.
                if (answer.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    onDone(answer.optString("message"))
                } else {
                    // Shows "error" if present, otherwise "message", otherwise an empty text.
                    DialogPopup.alertPopup(this@EmergencyActivity, "", answer.optString("error", answer.optString("message")))
                }
            }

            override fun failure(error: RetrofitError) {
                DialogPopup.dismissLoadingDialog()
                // No retry is made here; the user has to press confirm again.
                DialogPopup.alertPopup(this@EmergencyActivity, "", getString(R.string.alert_connection_lost_desc))
            }
        })
    }
}

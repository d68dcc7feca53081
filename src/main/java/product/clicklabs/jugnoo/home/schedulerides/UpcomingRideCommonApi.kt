/*
 * Cancels a shuttle booking for the upcoming-ride screens and reports the outcome through
 * Callback. The request is built and sent only inside the confirm dialog's action. It carries the
 * booking id, the shuttle engagement id and a fixed-route flag. A loader shows while it runs, and
 * onSuccess reports true while onError reports false.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.app.Activity
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

/**
 * The calls the upcoming-ride screens share. A shuttle booking is cancelled, after the user
 * confirms, through the schedule deletion call with its booking and engagement ids.
 */
object UpcomingRideCommonApi {

    interface Callback {
        /** true when the booking is gone, so the screens showing it refresh or close. */
        fun onResult(isRideFinished: Boolean?)
    }

    /**
     * JvmStatic lets Java code call this as a plain static method, without going through INSTANCE.
     */
    @JvmStatic
    fun deleteShuttleRide(activity: Activity?, upcomingRide: UpcomingRide, callback: Callback) {
        // With no activity there is nothing to show the dialog on, so the method returns at once
        // and the callback is never called.
        val host = activity ?: return
        DialogPopup.confirmPopup(host, host.getString(R.string.upcoming_rides_screen_alert_are_you_sure_cancel_shuttle_ride)) {
            val params = HashMap<String, String>()
            params["booking_id"] = upcomingRide.bookingId.toString()
            // A null shuttle engagement id is sent as an empty string rather than being left out
            // of the request.
            params["engagement_id"] = upcomingRide.shuttleEngagementId ?: ""
            params["is_fixed_route"] = "1"
            ApiCommon<FeedCommonResponse>(host).showLoader(true)
                .execute(params, ApiName.DELETE_SCHEDULE_RIDE, object : APICommonCallback<FeedCommonResponse>() {
                    override fun onSuccess(response: FeedCommonResponse?, message: String?, flag: Int) {
                        callback.onResult(true)
                    }

                    override fun onError(response: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                        callback.onResult(false)
                        return false
                    }
                })
        }
    }
}

/*
 * Holds one ride at a time, set by withRide, and turns each menu action into a server call or a
 * schedule screen for it. Cancels go through cancel, which may ask first and then calls the given
 * API behind a loader. On success, rideChanged runs the callback and has the tagged ride list
 * fetch again. The scheduling actions hand a copy of the ride to RecurringOnceFragment or
 * RecurringActivities. While no ride is set, every action does nothing.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.Constants.Recurring
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.RecurringOnceFragment
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.RecurringActivities
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

/**
 * What a carpool ride's menu in the ride list does, for the ride set by withRide: a driver
 * cancels the whole ride, a passenger their request; a ride is repeated once or every week,
 * rescheduled, or its return scheduled (the carpool's schedule dialogs, given the ride). The
 * ride list is fetched again after a change; onRideChanged, when given, is told too.
 */
class CarPoolPopUpMenuHandler(
    private val activity: Activity,
    private val onRideChanged: Runnable?,
    private val userLocations: UserLocations?
) {
    private var ride: HistoryResponse.Datum? = null
    /**
     * Starts as the constructor's location; withUserLocation replaces it for later driver cancels.
     */
    private var location: UserLocations? = userLocations

    fun withRide(ride: HistoryResponse.Datum): CarPoolPopUpMenuHandler = apply { this.ride = ride }

    fun withUserLocation(location: UserLocations): CarPoolPopUpMenuHandler = apply { this.location = location }

    fun cancelAsDriver(confirm: Boolean) {
        val ride = ride ?: return
        val params = hashMapOf("session_id" to ride.sessionId.toString())
        // The location goes as JSON only when known; without it, the cancel carries the session id
        // alone.
        location?.let { params["driver_location"] = Gson().toJson(it) }
        cancel(confirm, params, ApiName.CANCEL_REQUEST_BY_DRIVER)
    }

    fun cancelAsCustomer(confirm: Boolean) {
        val ride = ride ?: return
        // A passenger's cancel names the engagement, not the session.
        cancel(confirm, hashMapOf("engagement_id" to ride.engagementId.toString()), ApiName.CANCEL_REQUEST_BY_CUSTOMER)
    }

    private fun cancel(confirm: Boolean, params: HashMap<String, String>, apiName: ApiName) {
        // Kept as a function so the same request can run at once or from the dialog's Yes button.
        val send = {
            ApiCommon<FeedCommonResponse>(activity).showLoader(true)
                .execute(params, apiName, object : APICommonCallback<FeedCommonResponse>() {
                    override fun onSuccess(response: FeedCommonResponse?, message: String?, flag: Int) {
                        DialogPopup.alertPopup(activity, "", message)
                        rideChanged()
                    }

                    override fun onError(response: FeedCommonResponse?, message: String?, flag: Int): Boolean = false
                })
        }
        // With confirm, nothing is sent until Yes is pressed; Cancel has no listener, so it sends
        // nothing.
        if (confirm) {
            DialogPopup.alertPopupTwoButtonsWithListeners(activity, "",
                activity.getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_cancel_this_ride),
                activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_cancel), { send() }, null, true, false)
        } else {
            send()
        }
    }

    fun repeatRide(recurring: Recurring) {
        val ride = ride ?: return
        when (recurring) {
            Recurring.RECURRINGONCE -> showScheduleDialog(RecurringOnceFragment.newInstance(), ride)
            // The weekly schedule is a plain fragment: the carpool's recurring screen hosts it.
            Recurring.RECURRINGWEEK -> {
                val bundle = Bundle().apply {
                    putSerializable(Recurring::class.java.name, recurring)
                    // The ride is copied by the same Gson round trip as in showScheduleDialog, and
                    // stored under RecurringOnceFragment's class name.
                    putSerializable(RecurringOnceFragment::class.java.name,
                        Gson().fromJson(Gson().toJson(ride), HistoryResponse.Datum::class.java))
                }
                activity.startActivity(Intent(activity, RecurringActivities::class.java)
                    .putExtra(RecurringActivities::class.java.name, bundle))
            }
        }
    }

    /** The same ride at another date and time. */
    fun rescheduleRide() {
        val ride = ride ?: return
        showScheduleDialog(RecurringOnceFragment.newInstance(), ride, RecurringOnceFragment.RESCHEDULE)
    }

    /** The way back: a ride from the drop to the pickup. */
    fun scheduleReturnRide() {
        val ride = ride ?: return
        // Only the session id, the swapped addresses and the trip time go into the new ride.
        showScheduleDialog(RecurringOnceFragment.newInstance(),
            HistoryResponse.Datum(ride.sessionId, ride.dropAddress, ride.pickupAddress, ride.tripTime), RecurringOnceFragment.RETURN_RIDE)
    }

    /** The schedule dialogs read the ride from their arguments, under their class name, and what to do with it under MODE. */
    private fun showScheduleDialog(dialog: DialogFragment, ride: HistoryResponse.Datum, mode: String? = null) {
        // A Gson round trip copies the ride, so anything the dialog changes stays off the list's
        // own item.
        val copy = Gson().fromJson(Gson().toJson(ride), HistoryResponse.Datum::class.java)
        dialog.arguments = Bundle().apply {
            putSerializable(dialog.javaClass.name, copy)
            // MODE is null for a plain repeat, and RESCHEDULE or RETURN_RIDE otherwise.
            putString(RecurringOnceFragment.MODE, mode)
        }
        dialog.show((activity as FragmentActivity).supportFragmentManager, dialog.javaClass.name)
    }

    private fun rideChanged() {
        // The callback runs before the refresh, whether or not a list is found.
        onRideChanged?.run()
        // The list is found by the tag RideTransactionsActivity gives it; without that fragment,
        // only onRideChanged runs.
        val list = (activity as? FragmentActivity)?.supportFragmentManager
            ?.findFragmentByTag(RideTransactionsFragment::class.java.name) as? RideTransactionsFragment
        list?.fetchRecentRides(activity, true)
    }
}

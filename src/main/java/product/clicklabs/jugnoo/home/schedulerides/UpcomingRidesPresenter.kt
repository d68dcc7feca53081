/*
 * Loads the user's upcoming rides from the recent-rides call and pushes them to the view. The last
 * successful list stays in rides, so a failed refresh shows it again. Creating the presenter binds
 * it to the view. start, loadUpcomingRides and fetchRides all run the same request, and row taps
 * are passed on to the view.
 */
package product.clicklabs.jugnoo.home.schedulerides

import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue

/**
 * Fetches the user's rides yet to come (the history's upcoming entries: rides scheduled for later
 * and shuttle bookings) and hands them to its screen. The buttons of a shuttle row go to the
 * screen when it takes them.
 */
class UpcomingRidesPresenter(
    private val view: UpcomingRidesContract.View,
    private val apiCommon: ApiCommon<FeedCommonResponse>
) : UpcomingRidesContract.Presenter, UpcomingRidesAdapter.OnClickFixed {

    /** The rides of the last answer; null before the first. */
    var rides: List<UpcomingRide>? = null

    /**
     * Binding happens during construction, so the view must already be able to accept the
     * presenter when this object is created.
     */
    init {
        view.bindPresenter(this)
    }

    fun start() {
        fetchRides(true)
    }

    fun loadUpcomingRides() {
        fetchRides(true)
    }

    override fun fetchRides(showLoader: Boolean) {
        // Asks from offset 0 for upcoming entries only, with no past ones.
        val params = hashMapOf("start_from" to "0", "show_upcoming" to "1", "show_past" to "0")
        apiCommon.showLoader(showLoader).execute(params, ApiName.GET_RECENT_RIDES, object : APICommonCallback<HistoryResponse>() {
            override fun onSuccess(response: HistoryResponse?, message: String?, flag: Int) {
                // A null response or null data gives an empty list, not null. Only entries with
                // upcomingRideFlag 1 are kept, and each one is marked as shuttle when its rideType
                // equals the SHUTTLE service type.
                rides = response?.data.orEmpty()
                    .filter { it.upcomingRideFlag == 1 }
                    .map { it.toUpcomingRide(it.rideType == ServiceTypeValue.SHUTTLE.type) }
                view.showRides(rides)
            }

            override fun onError(response: HistoryResponse?, message: String?, flag: Int): Boolean {
                // On failure the previous list is shown again, which is null if no request has
                // succeeded yet.
                view.showRides(rides)
                return false
            }

            // Tells the view the refresh has ended once the call completes.
            override fun onFinish() {
                view.onRidesRefreshDone()
            }
        })
    }

    /**
     * Taps reach the view only if it also implements OnClickFixed; otherwise they are dropped
     * silently.
     */
    override fun onViewDetails(item: UpcomingRide) {
        (view as? UpcomingRidesAdapter.OnClickFixed)?.onViewDetails(item)
    }

    override fun onModifyRide(item: UpcomingRide) {
        (view as? UpcomingRidesAdapter.OnClickFixed)?.onModifyRide(item)
    }
}

/*
 * Pairs a view that shows ride lists or one ride's details with a presenter that fetches rides.
 */
package product.clicklabs.jugnoo.home.schedulerides

import product.clicklabs.jugnoo.home.BaseView

interface UpcomingRidesContract {
    interface View : BaseView<Presenter> {
        fun showRides(upcomingRides: List<UpcomingRide>?)
        fun showRideDetails(upcomingRide: UpcomingRide)
    }

    interface Presenter {
        fun fetchRides(showLoader: Boolean)
    }
}

/*
 * Walks the shuttle flow from the home screen. openRoutes picks the shuttle service, searches for
 * the airport and picks the first place, which brings up the route list. The tests open a route's
 * stops, choose seats and book them, or fail on an empty seat choice or a declined card. Each
 * stage replaces the fragment in flShuttle, which top reads, so every step waits until top is the
 * expected fragment and has a view. shown measures and lays out a RecyclerView first, because
 * getChildAt returns nothing for rows that were never laid out.
 */
package product.clicklabs.jugnoo.fixedRoute

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.fixedRoute.fragments.ReviewRequestFragment
import product.clicklabs.jugnoo.fixedRoute.fragments.RouteStopsDetail
import product.clicklabs.jugnoo.fixedRoute.fragments.SelectSeatFragment
import product.clicklabs.jugnoo.home.HomeActivity
import product.customer.alfa.R

/** Shuttle routes from the home screen's shuttle service: routes, stops, seats, review, booking. */
class ShuttleRoutesTest : AppTest() {

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0, so the list takes its natural size. It is
     * then laid out in a 1000 by 4000 box, which is tall enough for the rows read here.
     */
    private fun shown(list: RecyclerView): RecyclerView = list.apply { measure(0, 0); layout(0, 0, 1000, 4000) }

    /** A signed-up user at Sector 17 picks the shuttle service and a trip to the airport. */
    private fun openRoutes(phone: String): HomeActivity {
        val home = openHome(phone)
        waitUntil("the services") { Data.autoData.serviceTypes.size == 5 }
        val services = shown(home.findViewById(R.id.rvServices))
        // The third service row is the shuttle, as the next assertion checks.
        click(services.getChildAt(2).findViewById(R.id.clRoot))
        assertTrue(Data.autoData.selectedServiceType.isShuttle)
        click(home.findViewById(R.id.tvWhereToGo))
        home.findViewById<EditText>(R.id.etSearch).setText("airport")
        // A missing adapter counts as zero results, so the wait keeps polling.
        waitUntil("the places") { (home.findViewById<RecyclerView>(R.id.rvSearchResults).adapter?.itemCount ?: 0) > 0 }
        click(shown(home.findViewById(R.id.rvSearchResults)).getChildAt(0))
        waitUntil("the routes") { (home.findViewById<RecyclerView>(R.id.rvRoutesList)?.adapter?.itemCount ?: 0) > 0 }
        return home
    }

    /**
     * The fragment shown in the shuttle panel, or null if there is none.
     */
    private fun top(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.flShuttle)

    /** Chooses seats 1 and 2 of the route's first journey and reaches the review. */
    private fun chooseTwoSeats(home: HomeActivity) {
        click(shown(home.findViewById(R.id.rvRoutesList)).getChildAt(0).findViewById(R.id.btnSelectSeats))
        waitUntil("the seats") { top(home) is SelectSeatFragment && top(home)!!.view != null }
        // A lambda, so each use finds the seat list again and lays it out afresh after clicks may
        // have rebound it.
        val seats = { shown(top(home)!!.requireView().findViewById(R.id.rvSeats)) }
        assertEquals(15, seats().adapter!!.itemCount)
        click(seats().getChildAt(0).findViewById(R.id.ivSeat))
        click(seats().getChildAt(1).findViewById(R.id.ivSeat))
        // Two seats are chosen, so Done moves on to the review rather than showing a toast.
        click(top(home)!!.requireView().findViewById(R.id.btnSeatsDone))
        waitUntil("the review") { top(home) is ReviewRequestFragment && top(home)!!.view != null }
    }

    @Test
    fun aShuttleTripListsItsRoutesAndARoutesStops() {
        val home = openRoutes("+16505550701")
        val route = shown(home.findViewById(R.id.rvRoutesList)).getChildAt(0)
        assertEquals(1, home.findViewById<RecyclerView>(R.id.rvRoutesList).adapter!!.itemCount)
        assertEquals("Route #11", text(route, R.id.tvRouteId))
        assertEquals("Sector 17 Bus Stand", text(route, R.id.tvPickupStopAddress))
        assertEquals("3 bus timings", text(route, R.id.tvNoOfBusTiming))
        assertEquals(7, home.findViewById<RecyclerView>(R.id.rvRoutesDates).adapter!!.itemCount)

        click(route.findViewById(R.id.tvViewStops))
        waitUntil("the stops") { top(home) is RouteStopsDetail }
        val stops = shown(top(home)!!.requireView().findViewById(R.id.rvRouteDetails))
        // The route has four stops: the first is tagged as the pickup and the last as the drop.
        assertEquals(4, stops.adapter!!.itemCount)
        assertEquals("Pickup stop", text(stops.getChildAt(0), R.id.tvStopTag))
        assertEquals("Drop stop", text(stops.getChildAt(3), R.id.tvStopTag))
        click(top(home)!!.requireView().findViewById(R.id.btCloseRouteStopsDetail))
        assertTrue(top(home) !is RouteStopsDetail)

        // Back closes the shuttle panel and brings the initial drop panel back.
        home.onBackPressed()
        assertEquals(View.GONE, home.findViewById<View>(R.id.flShuttle).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.flInitialDrop).visibility)
    }

    @Test
    fun seatsChosenOnAJourneyAreReviewedAndBooked() {
        val home = openRoutes("+16505550702")
        chooseTwoSeats(home)
        val review = top(home)!!.requireView()
        // The review joins seat numbers with a bare comma, while the confirmation later uses a
        // comma and a space.
        assertEquals("1,2", text(review, R.id.tvSeatNumbers))
        // The payable text doubles as the failure message.
        assertTrue(text(review, R.id.tvPayableAmountValue), text(review, R.id.tvPayableAmountValue).contains("80"))
        waitUntil("the policy") { review.findViewById<View>(R.id.cvPolicys).visibility == View.VISIBLE }

        click(review.findViewById(R.id.btnDone))
        waitUntil("the booking") { server.shuttle.bookings.isNotEmpty() }
        val booking = server.shuttle.bookings.single()
        // The booking must carry the ids of the two chosen seats and of the journey.
        assertEquals(listOf(1101, 1102), booking.seatIds)
        assertEquals(1101, booking.journeyId)
        waitUntil("the confirmation") { latestDialog()?.findViewById<TextView>(R.id.tvBookingSuccessDetails)?.text?.contains("1, 2") == true }
        // The ride keeps where the trip starts, from which tracking reckons the walk to the stop.
        val ride = server.history.ridesByUser.values.single().single { it.get("ride_type").asInt == 5 }.getAsJsonObject("route")
        // Compared as strings, so the stored value must match the search latitude's toString
        // exactly.
        assertEquals(Data.autoData.searchLatLng.latitude.toString(), ride.get("request_pickup_latitude").asString)
        click(latestDialog()!!.findViewById(R.id.btnBookingSuccessOk))
        assertEquals(View.GONE, home.findViewById<View>(R.id.flShuttle).visibility)
    }

    @Test
    fun reviewingWithoutASeatAsksForOneAndACardPaymentThatFailsBooksNothing() {
        val home = openRoutes("+16505550703")
        click(shown(home.findViewById(R.id.rvRoutesList)).getChildAt(0).findViewById(R.id.btnSelectSeats))
        waitUntil("the seats") { top(home) is SelectSeatFragment && top(home)!!.view != null }
        // Done with no seat chosen stays on the seat screen and shows a toast.
        click(top(home)!!.requireView().findViewById(R.id.btnSeatsDone))
        assertEquals("Please select a seat", ShadowToast.getTextOfLatestToast())

        chooseTwoSeats(home)
        (top(home) as ReviewRequestFragment).paymentPreference = product.clicklabs.jugnoo.datastructure.PaymentOption.STRIPE_CARDS.getOrdinal()
        click(top(home)!!.requireView().findViewById(R.id.btnDone))
        waitUntil("the payment's answer") { alertMessage() == "Your payment could not be completed. Please try again." }
        // A failed payment leaves the server without any booking.
        assertTrue(server.shuttle.bookings.isEmpty())
    }
}

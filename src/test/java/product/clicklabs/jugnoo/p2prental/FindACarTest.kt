/*
 * Covers the customer's search for a car: filling in the form, reading the results, narrowing them
 * with the filters screen, and requesting a car that is paid for in cash once the owner accepts.
 * search, listing and detail build on one another, each waiting for its screen's content and then
 * returning the next activity, so a test can begin at whichever step it needs. Activities started
 * for a result are only recorded by Robolectric, so the test builds each reply itself and hands it
 * back with receiveResult.
 */
package product.clicklabs.jugnoo.p2prental

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.activites.FiltersActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarVehicleListing
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.activities.P2PPaymentActivity
import product.customer.alfa.R

class FindACarTest : P2PTest() {

    /** The search form filled in as a user would: the place from the place search, then both times. */
    private fun search(): FindACarActivity {
        val activity = start(FindACarActivity::class.java).get()
        click(activity.findViewById(R.id.tvPickupLocation))
        // The place search is recorded but not run; its intent is kept so the reply can be matched
        // to it.
        val placeSearch = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PlaceSearchActivty::class.java.name, placeSearch.intent.component!!.className)
        // The reply carries mode 0 and a UserLocations under userLocation, wrapped in a data
        // extra, which is the shape the form reads.
        val bundle = Bundle().apply {
            putInt("mode", 0)
            putParcelable("userLocation", UserLocations(30.741, 76.779, "Sector 17, Chandigarh"))
        }
        shadowOf(activity).receiveResult(placeSearch.intent, Activity.RESULT_OK, Intent().putExtra("data", bundle))
        click(activity.findViewById(R.id.tvPickUpTime))
        // Pickup is tomorrow at 10 and drop-off at 14, a four-hour rental.
        pickTomorrowAt(activity, 10)
        // The wait lets the pickup time land before the drop-off picker opens.
        waitUntil("the pickup time") { activity.findViewById<TextView>(R.id.tvPickUpTime).text.isNotEmpty() }
        click(activity.findViewById(R.id.tvDropoffTime))
        pickTomorrowAt(activity, 14)
        return activity
    }

    private fun listing(): FindACarVehicleListing {
        val form = search()
        click(form.findViewById(R.id.btProceed))
        val listing = follow(form, FindACarVehicleListing::class.java).get()
        waitUntil("the cars") { items(listing.findViewById(R.id.rvVehicleListing)) > 0 }
        return listing
    }

    /** The detail of the car in this row of the list. */
    private fun detail(listing: FindACarVehicleListing, row: Int): FindACarBookDetailActivity {
        // The click goes to the row's vBgClick view, not to the row itself.
        click(listItem(listing.findViewById(R.id.rvVehicleListing), row).findViewById(R.id.vBgClick))
        val detail = follow(listing, FindACarBookDetailActivity::class.java).get()
        // The request button becoming visible marks that the detail has loaded.
        waitUntil("the booking detail") { detail.findViewById<Button>(R.id.btRequestBooking)?.visibility == View.VISIBLE }
        return detail
    }

    @Test
    fun searchByPlaceAndTimeListsTheCarsNearby() {
        signIn()
        val listing = listing()
        val list = listing.findViewById<RecyclerView>(R.id.rvVehicleListing)
        // The three catalogue cars, nearest first as the stand-in lists them, and the list's footer.
        assertEquals(4, items(list))
        assertEquals("Maruti Suzuki Swift", text(listItem(list, 0), R.id.tvVehicleName))
        assertEquals("Mahindra XUV700", text(listItem(list, 2), R.id.tvVehicleName))
    }

    @Test
    fun aFilterNarrowsTheList() {
        signIn()
        val listing = listing()
        click(listing.findViewById(R.id.fabFilter))
        val forFilters = shadowOf(listing).nextStartedActivityForResult
        // FiltersActivity is built from the recorded intent, so it receives whatever extras the
        // listing sent.
        val filters = org.robolectric.Robolectric.buildActivity(FiltersActivity::class.java, forFilters.intent).setup().get()
        val fuel = filters.findViewById<View>(R.id.lyFuelType)
        click(fuel.findViewById(R.id.rlFilterTitleBar))
        click(listItem(fuel.findViewById(R.id.rvFiltersItems), 1).findViewById(R.id.radioFilter)) // Diesel
        click(filters.findViewById(R.id.ivApplyFilter))
        assertTrue(filters.isFinishing)
        // The filters screen's own result code and intent are passed back as the listing's
        // activity result.
        shadowOf(listing).receiveResult(forFilters.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        val list = listing.findViewById<RecyclerView>(R.id.rvVehicleListing)
        // 3 items means two diesel cars plus the footer, against three cars and the footer before
        // filtering.
        waitUntil("the diesel cars") { items(list) == 3 }
        assertEquals("Hyundai Verna", text(listItem(list, 0), R.id.tvVehicleName))
    }

    @Test
    fun aRequestedCarIsPaidForInCashOnceTheOwnerAccepts() {
        val owner = tokenFor("+15550200", "Kiran Owner")
        ownersVehicle("+15550200")
        signIn()
        val detail = detail(listing(), 1)
        click(detail.findViewById(R.id.btRequestBooking))
        // The request is sent in the background, so the test waits until the server holds a
        // booking.
        waitUntil("the request") { p2p.bookings.isNotEmpty() }
        val booking = p2p.bookings.values.single()
        assertEquals(1, booking.status)
        assertEquals("Your request has been sent to the owner.", okAlert())
        assertTrue(detail.isFinishing)

        // The owner accepts by moving the booking to status 5; the route must answer with flag
        // 110.
        assertEquals(110, call("p2p/owner/update_requested_ride", owner, "engagement_id" to booking.engagementId, "engagement_status" to 5).get("flag").asInt)
        val history = history()
        click(listItem(history.findViewById(R.id.rv_pending_rental_request), 0))
        val accepted = follow(history, FindACarBookDetailActivity::class.java).get()
        waitUntil("the pay button") { accepted.findViewById<Button>(R.id.btProceedToPay)?.visibility == View.VISIBLE }
        click(accepted.findViewById(R.id.btProceedToPay))
        val payment = follow(accepted, P2PPaymentActivity::class.java).get()
        val options = payment.findViewById<RecyclerView>(R.id.rvPaymentOptions)
        waitUntil("the payment options") { items(options) == 2 }
        // The cash row (the options come in the order of a hash map).
        click((0 until 2).map { listItem(options, it) }.first { it.hasOnClickListeners() })
        // The list is laid out again here, which lets the chosen row mark itself and set the pay
        // button.
        listItem(options, 0) // laid out again: the chosen row marks itself and sets the pay button
        waitUntil("the pay button") { payment.findViewById<Button>(R.id.btPay).isEnabled }
        pay(payment)
        okAlert() // sure to book?
        // Status 8 is set once the cash payment has gone through the server.
        waitUntil("the payment") { booking.status == 8 }
        assertEquals("Your booking is confirmed. Please pay INR 400.00 in cash to the owner at pickup.", okAlert())
        // The payment screen closes itself after the confirmation.
        assertTrue(payment.isFinishing)
    }
}

/*
 * Checks that the app's generated data-binding classes are found for its layouts and that two ride
 * cards fill their views from a ride record. Every test inflates through the one `inflate` helper
 * into a single activity that is built lazily and then reused. The first test walks a table of
 * layouts and the class names expected for them, then checks a binding that comes from an included
 * layout. The other two parse a JSON ride with Gson and hand it to a card binding. They run
 * executePendingBindings before reading any view, because a binding applies a new variable only on
 * its next pass.
 */
package product.clicklabs.jugnoo

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import product.clicklabs.jugnoo.databinding.ActivityUpcomingRidesBinding
import product.clicklabs.jugnoo.databinding.ItemScheduleRideBinding
import product.clicklabs.jugnoo.databinding.ItemShuttleUpcomingRidesBinding
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.customer.alfa.R

/** The app's binding classes, found for their layouts through the merged mapper. */
class DataBindingTest : AppTest() {

    /**
     * Built on first use and kept for the rest of the test; setup() takes the activity through
     * create, start and resume, so its theme and context are ready when layouts are inflated.
     */
    private val host by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    /**
     * The throwaway FrameLayout is passed as parent only so layout params resolve, and
     * attachToParent false keeps the view detached; the cast to T is unchecked, so a wrong type
     * argument fails only where the binding is first used as that type.
     */
    private fun <T : ViewDataBinding> inflate(layout: Int): T =
        DataBindingUtil.inflate(LayoutInflater.from(host), layout, FrameLayout(host), false)

    @Test
    fun everyLayoutOfTheAppsMapperGetsItsBinding() {
        // Each layout maps to the stem of its class name; the test requires the concrete class to
        // be that stem plus BindingImpl in the databinding package, so activity_history must give
        // ActivityHistoryBindingImpl.
        val layouts = mapOf(R.layout.activity_history to "ActivityHistory", R.layout.activity_payment_successful to "ActivityPaymentSuccessful",
            R.layout.activity_pending_rides to "ActivityPendingRides", R.layout.activity_upcoming_rides to "ActivityUpcomingRides",
            R.layout.fragment_pending_rides to "FragmentPendingRides", R.layout.fragment_shuttle_ride_summary to "FragmentShuttleRideSummary",
            R.layout.item_fixed_booking to "ItemFixedBooking", R.layout.item_history_offerings to "ItemHistoryOfferings",
            R.layout.item_schedule_ride to "ItemScheduleRide", R.layout.item_shuttle_upcoming_rides to "ItemShuttleUpcomingRides",
            R.layout.layout_schedule_ride_banner to "LayoutScheduleRideBanner", R.layout.layout_top_bar_new to "LayoutTopBarNew",
            R.layout.list_item_pending_ride to "ListItemPendingRide", R.layout.list_item_shuttle_ride_new to "ListItemShuttleRideNew",
            R.layout.list_item_upcoming_ride to "ListItemUpcomingRide", R.layout.list_item_upcoming_ride_shuttle to "ListItemUpcomingRideShuttle")
        layouts.forEach { (layout, name) ->
            val binding = inflate<ViewDataBinding>(layout)
            assertEquals("product.clicklabs.jugnoo.databinding.${name}BindingImpl", binding.javaClass.name)
            // setVariable answers false for an id the binding does not declare, so every binding
            // in the table must reject id 0.
            assertTrue(binding.setVariable(0, null).not())
        }
        // An included layout is bound too, and its views reached through it.
        val upcoming = inflate<ActivityUpcomingRidesBinding>(R.layout.activity_upcoming_rides)
        // The included toolbar becomes a nested binding whose root view keeps the include's id,
        // and its own views hang directly under that root.
        assertEquals(R.id.toolbar, upcoming.toolbar.root.id)
        assertTrue(upcoming.toolbar.tvTitle.parent === upcoming.toolbar.root)
        // Pins the generated BR table: id 11 must name upcomingRide, so new variable names
        // anywhere in the module can renumber the ids and break this assertion.
        assertEquals("upcomingRide", DataBindingUtil.convertBrIdToString(11))
    }

    @Test
    fun scheduledRideCardShowsItsRide() {
        // Only the fields named in the JSON are set, and the others keep the Datum's defaults; the
        // second half of this test relies on that.
        val datum = Gson().fromJson("""{"pickup_address":"Sector 17","drop_address":"Airport","start_time":"12 Mar, 9:30 AM",
            "vehicle_name":"Sedan","vehicle_type":3,"flight_number":"AI 123","driver_name":"Karan","modifiable":1,
            "modifiable_text":"Scheduled"}""", HistoryResponse.Datum::class.java)
        val card = inflate<ItemScheduleRideBinding>(R.layout.item_schedule_ride)
        // Returns true only if the card declares a variable with id 8; the record is then bound
        // through that id rather than through a setter.
        assertTrue(card.setVariable(8, datum))
        // Without this the views would still show their unbound state when the assertions read
        // them.
        card.executePendingBindings()
        assertEquals("Sector 17", card.tvPickupAddress.text.toString())
        assertEquals("Airport", card.tvDropAddress.text.toString())
        assertEquals("AI 123", card.tvFlightNumber.text.toString())
        assertEquals("Sedan", card.tvVehicleName.text.toString())
        assertEquals("12 Mar, 9:30 AM", card.tvDatePickupTime.text.toString())
        // With modifiable 1 the modify label shows, and with no return time in the record the
        // return-time group stays hidden.
        assertEquals(View.VISIBLE, card.tvModify.visibility)
        assertEquals(View.GONE, card.groupReturnTime.visibility)

        // A second record with modifiable 0 and no flight number: the flight row must be removed
        // from the layout (GONE), while the modify label keeps its space (INVISIBLE).
        card.setDatum(Gson().fromJson("""{"pickup_address":"Sector 17","modifiable":0}""", HistoryResponse.Datum::class.java))
        card.executePendingBindings()
        assertEquals(View.GONE, card.tvFlightNumber.visibility)
        assertEquals(View.INVISIBLE, card.tvModify.visibility)
    }

    @Test
    fun shuttleBookingCardShowsItsDateAndStatus() {
        // booking_id 1042 must be shown as "#1042" and no_of_tickets 2 as "Seats: 2", so the
        // layout adds those prefixes itself.
        val datum = Gson().fromJson("""{"booking_id":1042,"transaction_date":"12 Mar 2024","provider_sub_name":"Booked",
            "no_of_tickets":2,"no_of_stops":"4","pickup_stop_name":"Stop A","drop_stop_name":"Stop B"}""", HistoryResponse.Datum::class.java)
        val card = inflate<ItemShuttleUpcomingRidesBinding>(R.layout.item_shuttle_upcoming_rides)
        card.setDatum(datum)
        card.executePendingBindings()
        assertEquals("12 Mar 2024", card.tvRideDate.text.toString())
        assertEquals("Booked", card.tvStatus.text.toString())
        assertEquals("#1042", card.tvRideNumber.text.toString())
        assertEquals("Seats: 2", card.tvSeats.text.toString())
        assertEquals("Stop A", card.tvPickupAddress.text.toString())
    }
}

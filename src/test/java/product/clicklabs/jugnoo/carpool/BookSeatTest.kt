/*
 * Follows a passenger through the carpool hub: the ongoing-rides tab, the booking dialog with its
 * two place searches, the filtered list of rides and the seat-request screen that sends the
 * booking. Place searches are separate activities started for a result. pickPlace therefore runs
 * the search by hand and passes its result back to the hub, after which the dialog's field shows
 * the place. The server's carpool record is checked for the seats and status the app sent.
 */
package product.clicklabs.jugnoo.carpool

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerCarPoolRequestActivity
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment.BookCarPoolFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment.OnGoingRidesFragment
import product.customer.alfa.R
import standin.CarpoolRoutes

class BookSeatTest : CarpoolTest() {

    /** Picks a place in the place search the hub opened, and hands the choice back. */
    private fun pickPlace(hub: Activity, typed: String) {
        // Consumes the hub's most recent start-for-result, so pickPlace must follow the click that
        // opened the search.
        val opened = shadowOf(hub).nextStartedActivityForResult
        // Starts the search with that exact intent, so it carries the hub's request.
        val search = start(PlaceSearchActivty::class.java, opened.intent).get()
        search.findViewById<EditText>(R.id.etSearch).setText(typed)
        val list = search.findViewById<RecyclerView>(R.id.rvSearchResults)
        // Results arrive after a search call, and the first row is picked.
        waitUntil("places for $typed") { list.childCount > 0 }
        click(list.getChildAt(0))
        waitUntil("the picked place") { search.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // Hands the search's result to the hub together with the intent that opened it, so the hub
        // can match it to its request.
        shadowOf(hub).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
    }

    @Test
    fun passengerFindsARideAndBooksSeatsWithTheFareEstimate() {
        val driver = user("+16505550211", "Dev")
        val session = offerRide(driver, seats = 3, fare = 100.0)
        val asha = user("+16505550212", "Asha")
        signIn(asha)

        val hub = start(PoolRides::class.java).get()
        // The ongoing tab's fragment sits inside the hub's first fragment, hence the two fragment
        // managers.
        hub.findViewById<RadioButton>(R.id.tab_ongoing).performClick()
        val ongoing = hub.supportFragmentManager.fragments[0].childFragmentManager.fragments
            .filterIsInstance<OnGoingRidesFragment>().first()
        val rides = ongoing.requireView().findViewById<RecyclerView>(R.id.recycleview_ongoing_rides)
        // Before any search, the list holds 3 rides in all.
        waitUntil("every offered ride") { rides.adapter?.itemCount == 3 }

        click(ongoing.requireView().findViewById<Button>(R.id.bFindARide))
        // The booking dialog is added with its class name as the tag.
        waitUntil("the booking dialog") { ongoing.childFragmentManager.findFragmentByTag(BookCarPoolFragment::class.java.name) != null }
        val dialog = (ongoing.childFragmentManager.findFragmentByTag(BookCarPoolFragment::class.java.name) as DialogFragment).requireView()
        click(dialog.findViewById<TextView>(R.id.tvPickup))
        pickPlace(hub, "Sector 17")
        click(dialog.findViewById<TextView>(R.id.tvDropLocation))
        pickPlace(hub, "Railway")
        assertEquals("Railway Station, Industrial Area Phase 1, Chandigarh", text(dialog, R.id.tvDropLocation))
        // One press raises the seats from 1 to 2, which is the count the server later records.
        click(dialog.findViewById<Button>(R.id.inc_seat))
        click(dialog.findViewById<Button>(R.id.bConfirm))
        // Only the rides from Sector 17 to the Railway Station are left: the user's driver's and a catalogue one.
        waitUntil("the matching rides") { rides.adapter?.itemCount == 2 && rides.childCount > 0 }
        // Dev's ride is the first row.
        assertEquals("Dev", text(rides.getChildAt(0), R.id.tv_driver_name))

        click(rides.getChildAt(0).findViewById<Button>(R.id.bt_book))
        val opened = shadowOf(hub).peekNextStartedActivityForResult()
        // The seat request is opened for a result with request code 401.
        assertEquals(401, opened.requestCode)
        val seatRequest = follow(hub, CustomerCarPoolRequestActivity::class.java).get()
        // Two of three seats for the whole route: 2 x 100.
        waitUntil("the fare estimate") { text(seatRequest.window.decorView, R.id.tvFareEstimate) == "200.0" }
        assertEquals("Dev", text(seatRequest.window.decorView, R.id.tvDriverName))
        // Confirming the pickup asks for a yes in an alert before the booking is sent.
        click(seatRequest.findViewById<Button>(R.id.bConfirmPickup))
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        // Any request on this session shows that the booking arrived.
        waitUntil("the booking") { server.carpool.requests.values.any { it.sessionId == session } }
        val request = server.carpool.requests.values.first { it.sessionId == session }
        assertEquals(2, request.seats)
        assertEquals(CarpoolRoutes.REQUESTED, request.status)
        waitUntil("the sent message") { alertMessage() == "Your request has been sent to the driver." }
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        // The seat screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(seatRequest).resultCode)
        // The hub closes once a seat was booked.
        shadowOf(hub).receiveResult(opened.intent, Activity.RESULT_OK, null)
        assertTrue(hub.isFinishing)
    }
}

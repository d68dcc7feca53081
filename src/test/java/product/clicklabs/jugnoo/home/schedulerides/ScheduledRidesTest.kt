/*
 * Drives the home screen and the upcoming-rides list with Robolectric against the in-test server,
 * and checks both the views and what the server stored. Each test opens the home with its own
 * phone number through home(), books through schedule(), and then reaches the list from the home's
 * banner with openList(). Rows are read from the RecyclerView's laid-out children, while rides()
 * reads the adapter's current list, so a wait can target data that is not drawn yet. Changes and
 * deletions go through a row's popup menu via chooseFromMenu(), and their results are checked
 * against server.homeDialogs and server.history.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.dialogs.DateTimeSelectionDialog
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.fragments.ScheduleRideAssigningFragment
import product.clicklabs.jugnoo.home.service.ScheduleRideIntentService
import product.customer.alfa.R
import java.util.Date

/** Rides booked for later from the home screen: their banner, list, drop change and deletion. */
class ScheduledRidesTest : AppTest() {

    /**
     * Waits until Data.autoData has regions, so later steps that read home.selectedRegion or the
     * schedule controls don't run before the home data is in.
     */
    private fun home(phone: String): HomeActivity {
        val home = openHome(phone)
        waitUntil("the home data") { Data.autoData?.regions?.isNotEmpty() == true }
        return home
    }

    /**
     * Books a ride for later through the home's controls: the clock, the offered time (or the
     * wheel turned hoursAhead on), the drop, Schedule ride and its confirmation; the home's
     * schedule service runs and its answer shows.
     */
    private fun schedule(home: HomeActivity, drop: String = "airport", hoursAhead: Int? = null) {
        // The clock icon opens the date-time dialog as a fragment; fragment commits finish later,
        // so the wait is on its view, not on the fragment alone.
        click(home.findViewById(R.id.ivScheduleTime))
        val tag = DateTimeSelectionDialog::class.java.simpleName
        waitUntil("the times") { home.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val times = home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        // With hoursAhead = 5, the wheel is set to now plus 5 × 3,600,000 ms = 18,000,000 ms; with
        // null, the time the dialog offers stays.
        hoursAhead?.let { times.findViewById<SingleDateAndTimePicker>(R.id.singleDateTimePicker).selectDate(Date(System.currentTimeMillis() + it * 3_600_000L)) }
        click(times.findViewById(R.id.buttonContinue))
        chooseDrop(home, drop)
        // The confirm button's text starts with "Schedule ride" and a line break, which checks
        // that the chosen time turned the request into a booking before it is pressed.
        assertTrue(home.findViewById<TextView>(R.id.buttonConfirmRequest).text.startsWith("Schedule ride\n"))
        confirmRequest(home)
        val assigning = ScheduleRideAssigningFragment::class.java.simpleName
        waitUntil("the assigning sheet") { home.supportFragmentManager.findFragmentByTag(assigning)?.view != null }
        val sheet = home.supportFragmentManager.findFragmentByTag(assigning)!!.requireView()
        assertTrue(text(sheet, R.id.tvPickupDateTime).startsWith("Pickup: "))
        // Dialogs left from before are cleared, so the wait below can only end on the answer to
        // this booking.
        ShadowAlertDialog.reset()
        // Robolectric records a started service without running it, so the booking is sent only
        // when it is run here.
        runStartedService(ScheduleRideIntentService::class.java)
        waitUntil("the schedule answer") { alertMessage() != null }
    }

    /**
     * Only children that are laid out; this count can lag behind rides() right after the data
     * changes.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rvUpcomingRides)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Every ride the adapter was given, whether drawn or not.
     */
    private fun rides(activity: Activity): List<UpcomingRide> =
        (activity.findViewById<RecyclerView>(R.id.rvUpcomingRides).adapter as UpcomingRidesAdapter).currentList

    /** The list, opened from the home's banner of the next scheduled ride. */
    private fun openList(home: HomeActivity, rides: Int): UpcomingRidesActivity {
        // The banner shows only once the home knows of a scheduled ride; its card opens the list
        // activity, which follow() takes from the home.
        waitUntil("the banner") { home.findViewById<View>(R.id.flScheduleRideBanner).visibility == View.VISIBLE }
        click(home.findViewById(R.id.cardView))
        val list = follow(home, UpcomingRidesActivity::class.java).get()
        // The wait is on drawn rows, so callers can read rows(list)[0] right away.
        waitUntil("$rides rides") { rows(list).size == rides }
        return list
    }

    /** The row's modify menu, with its item chosen (0: change the drop, 1: delete). */
    private fun chooseFromMenu(row: View, item: Int) {
        // The menu comes from the shadow, so the chosen item is sent straight to its listener
        // instead of tapping a drawn popup.
        click(row.findViewById(R.id.tvModify))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(item))
    }

    /**
     * A booking is kept as a scheduled ride, not a live one, and is tied to the home's selected
     * region.
     */
    @Test
    fun rideBookedForLaterShowsOnHomeAndInTheList() {
        val home = home("+16505550701")
        schedule(home)
        assertTrue(alertMessage()!!.startsWith("Your ride has been scheduled"))
        // single() fails unless exactly one scheduled ride was stored.
        val booked = server.homeDialogs.scheduledRides.single()
        assertTrue(server.home.rides.isEmpty())
        assertEquals(home.selectedRegion.regionId, booked.regionId)
        waitUntil("the banner") { home.findViewById<View>(R.id.flScheduleRideBanner).visibility == View.VISIBLE }
        // The booking is answered once.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs()
            .count { it is android.app.AlertDialog && shadowOf(it).message.toString().startsWith("Your ride has been scheduled") })
        // After booking, the home is back on its drop entry, with the banner naming the region.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.flInitialDrop).visibility)
        assertEquals(home.selectedRegion.regionName, text(home.findViewById(R.id.flScheduleRideBanner), R.id.tv_vehicle_type))
        val row = rows(openList(home, 1))[0]
        assertEquals(booked.pickupAddress, text(row, R.id.tvPickupText))
        // The default drop "airport" shows as a row text beginning with the airport's full name.
        assertTrue(text(row, R.id.tvDropText).startsWith("Chandigarh Airport"))
    }

    /**
     * A 60-minute minimum lead on the server makes a booking at the offered time fail; the home
     * stays on the confirm panel and shows no banner.
     */
    @Test
    fun aRefusedBookingShowsWhyAndStaysOnTheConfirmPanel() {
        val home = home("+16505550707")
        server.catalogue.getAsJsonObject("home").addProperty("schedule_min_minutes", 60)
        schedule(home)
        assertEquals("Please choose a pickup at least 60 minutes from now.", alertMessage())
        assertTrue(server.homeDialogs.scheduledRides.isEmpty() && server.home.rides.isEmpty())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.flConfirmOptions).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.flScheduleRideBanner).visibility)
    }

    /**
     * A ride booked after the list opened shows only after a pull-to-refresh. The refreshing flag
     * is set by hand because onRefresh() is called directly, and the list must clear it when the
     * answer is in.
     */
    @Test
    fun pullingTheListFetchesRidesBookedMeanwhile() {
        val home = home("+16505550702")
        schedule(home)
        val list = openList(home, 1)
        // Five hours ahead, so the second booking doesn't take the first one's time.
        schedule(home, "railway station", hoursAhead = 5)
        list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        list.onRefresh()
        waitUntil("both rides") { rides(list).size == 2 }
        assertTrue(rides(list).any { it.destinationAddress.startsWith("Railway Station") })
        assertTrue(!list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    /**
     * The picker's result carries new coordinates and a route name and returns the address extra
     * it was started with; EditDropDialog then shows the new fare, and confirming stores the new
     * drop.
     */
    @Test
    fun changingTheDropConfirmsTheNewFareAndKeepsIt() {
        val home = home("+16505550703")
        schedule(home)
        val list = openList(home, 1)
        chooseFromMenu(rows(list)[0], 0)
        val picker = shadowOf(list).nextStartedActivityForResult
        assertEquals(UpcomingRideModifyLocation::class.java.name, picker.intent.component!!.className)
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra("current_latitude", 30.7333).putExtra("current_longitude", 76.7794)
            .putExtra("current_route", "Rose Garden").putExtra("address", picker.intent.getSerializableExtra("address")))
        waitUntil("the new fare") { list.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) != null }
        val dialog = (list.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) as EditDropDialog).dialog as android.app.AlertDialog
        assertTrue(shadowOf(dialog).message.toString().contains("Rose Garden"))
        click(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil("the changed drop") { rows(list).firstOrNull()?.let { text(it, R.id.tvDropText) } == "Rose Garden" }
        // One user holding exactly one ride; its drop latitude must equal the picker's 30.7333
        // within 1e-6.
        val stored = server.history.ridesByUser.values.single().single()
        assertEquals(30.7333, stored.get("drop_latitude").asDouble, 1e-6)
    }

    /**
     * Deleting asks first; once confirmed, the ride leaves both the adapter and the server, and a
     * newly started home shows no banner.
     */
    @Test
    fun deletingAskedFirstRemovesTheRideAndTheBanner() {
        val home = home("+16505550704")
        schedule(home)
        val list = openList(home, 1)
        chooseFromMenu(rows(list)[0], 1)
        waitUntil("the question") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil("the empty list") { rides(list).isEmpty() && server.history.ridesByUser.values.single().isEmpty() }
        // The deletion leaves this static flag set on HomeActivity.
        assertTrue(HomeActivity.deferredDisplay)
        val again = start(HomeActivity::class.java).get()
        waitUntil("the home data") { Data.autoData?.regions?.isNotEmpty() == true }
        assertEquals(View.GONE, again.findViewById<View>(R.id.flScheduleRideBanner).visibility)
    }

    /**
     * The stored ride is made unmodifiable before the list opens, so the same change-drop steps
     * end in the server's refusal and the stored drop keeps its airport address.
     */
    @Test
    fun aRideNoLongerModifiableKeepsItsDropAndSaysWhy() {
        val home = home("+16505550705")
        schedule(home)
        server.history.ridesByUser.values.single().single().addProperty("modifiable", 0)
        val list = openList(home, 1)
        chooseFromMenu(rows(list)[0], 0)
        val picker = shadowOf(list).nextStartedActivityForResult
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra("current_latitude", 30.7333).putExtra("current_longitude", 76.7794)
            .putExtra("current_route", "Rose Garden").putExtra("address", picker.intent.getSerializableExtra("address")))
        waitUntil("the new fare") { list.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) != null }
        val dialog = (list.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) as EditDropDialog).dialog as android.app.AlertDialog
        click(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil("the refusal") { alertMessage() == "This ride can no longer be changed." }
        assertTrue(server.history.ridesByUser.values.single().single().get("drop_address").asString.startsWith("Chandigarh Airport"))
    }

    /**
     * Without a booking there is no banner. With the server's users cleared, the list's session no
     * longer matches any user, and the list must stop refreshing with no rows.
     */
    @Test
    fun noRidesNoBannerAndAnExpiredSessionLeavesTheListEmpty() {
        val home = home("+16505550706")
        assertEquals(View.GONE, home.findViewById<View>(R.id.flScheduleRideBanner).visibility)
        server.usersByPhone.clear()
        val list = start(UpcomingRidesActivity::class.java).get()
        waitUntil("the answer") { !list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && rows(list).isEmpty() }
    }
}

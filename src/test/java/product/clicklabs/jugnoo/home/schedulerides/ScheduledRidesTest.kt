package product.clicklabs.jugnoo.home.schedulerides

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.service.ScheduleRideIntentService
import product.customer.alfa.R
import java.util.Date

/** Rides booked for later from the home screen: their banner, list, drop change and deletion. */
class ScheduledRidesTest : AppTest() {

    private fun signIn(phone: String) {
        AccessTokenGenerator.saveAuthKey(app, signUp(phone, "Asha"))
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Asha", phone, "")
    }

    /** The home's booking for later, through its service: a sedan from Sector 17 to the airport. */
    private fun schedule(drop: String = "Airport", hoursAhead: Int = 2) {
        var answered = false
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answered = true }
        }, IntentFilter("product.clicklabs.jugnoo.INTENT_ACTION_SCHEDULE_RIDE_RESPONSE"))
        ScheduleRideIntentService.launch(app, Bundle().apply {
            putDouble("pickup_latitude", 30.71); putDouble("pickup_longitude", 76.80)
            putString("pickup_location_address", "Sector 17")
            putDouble("drop_latitude", 30.67); putDouble("drop_longitude", 76.79)
            putString("drop_location_address", drop)
            putString("region", """{"id":3,"region_id":3,"region_name":"Sedan","fare_factor":1.0,"region_fare":{"fare":120,"fare_amount":140}}""")
            putInt("schedule_ride_selected_region_id", 3)
            putString("schedule_ride_formated_date_time", HomeActivity.getTimeFormat().format(Date(System.currentTimeMillis() + hoursAhead * 3_600_000L)))
            putInt("vehicle_type", 3); putInt("preferred_payment_mode", 1)
        })
        // The home, if open, may have started services of its own meanwhile.
        Robolectric.buildService(ScheduleRideIntentService::class.java, startedService(ScheduleRideIntentService::class.java)).create().startCommand(0, 1)
        waitUntil("the schedule answer") { answered }
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rvUpcomingRides)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rides(activity: Activity): List<UpcomingRide> =
        (activity.findViewById<RecyclerView>(R.id.rvUpcomingRides).adapter as UpcomingRidesAdapter).currentList

    /** The list, opened from the home's banner of the next scheduled ride. */
    private fun openList(rides: Int): UpcomingRidesActivity {
        val home = start(HomeActivity::class.java).get()
        waitUntil("the banner") { home.findViewById<View>(R.id.flScheduleRideBanner).visibility == View.VISIBLE }
        click(home.findViewById(R.id.cardView))
        val list = follow(home, UpcomingRidesActivity::class.java).get()
        waitUntil("$rides rides") { rows(list).size == rides }
        return list
    }

    /** The row's modify menu, with its item chosen (0: change the drop, 1: delete). */
    private fun chooseFromMenu(row: View, item: Int) {
        click(row.findViewById(R.id.tvModify))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(item))
    }

    @Test
    fun rideBookedForLaterShowsOnHomeAndInTheList() {
        signIn("+16505550701")
        schedule()
        val home = start(HomeActivity::class.java).get()
        waitUntil("the banner") { home.findViewById<View>(R.id.flScheduleRideBanner).visibility == View.VISIBLE }
        assertEquals("Sedan", text(home.findViewById(R.id.flScheduleRideBanner), R.id.tv_vehicle_type))
        click(home.findViewById(R.id.cardView))
        val list = follow(home, UpcomingRidesActivity::class.java).get()
        waitUntil("the ride") { rows(list).size == 1 }
        val row = rows(list)[0]
        assertEquals("Sector 17", text(row, R.id.tvPickupText))
        assertEquals("Airport", text(row, R.id.tvDropText))
        assertEquals("Sedan", text(row, R.id.tvTitle))
    }

    @Test
    fun pullingTheListFetchesRidesBookedMeanwhile() {
        signIn("+16505550702")
        schedule()
        val list = openList(1)
        schedule(drop = "Railway Station", hoursAhead = 5)
        list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        list.onRefresh()
        waitUntil("both rides") { rides(list).size == 2 }
        assertTrue(rides(list).any { it.destinationAddress == "Railway Station" })
        assertTrue(!list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    @Test
    fun changingTheDropConfirmsTheNewFareAndKeepsIt() {
        signIn("+16505550703")
        schedule()
        val list = openList(1)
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
        val stored = server.history.ridesByUser.values.single().single()
        assertEquals(30.7333, stored.get("drop_latitude").asDouble, 1e-6)
    }

    @Test
    fun deletingAskedFirstRemovesTheRideAndTheBanner() {
        signIn("+16505550704")
        schedule()
        val list = openList(1)
        chooseFromMenu(rows(list)[0], 1)
        waitUntil("the question") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil("the empty list") { rides(list).isEmpty() && server.history.ridesByUser.values.single().isEmpty() }
        assertTrue(HomeActivity.deferredDisplay)
        val home = start(HomeActivity::class.java).get()
        waitUntil("the home data") { Data.autoData?.regions?.isNotEmpty() == true }
        assertEquals(View.GONE, home.findViewById<View>(R.id.flScheduleRideBanner).visibility)
    }

    @Test
    fun aRideNoLongerModifiableKeepsItsDropAndSaysWhy() {
        signIn("+16505550705")
        schedule()
        server.history.ridesByUser.values.single().single().addProperty("modifiable", 0)
        val list = openList(1)
        chooseFromMenu(rows(list)[0], 0)
        val picker = shadowOf(list).nextStartedActivityForResult
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra("current_latitude", 30.7333).putExtra("current_longitude", 76.7794)
            .putExtra("current_route", "Rose Garden").putExtra("address", picker.intent.getSerializableExtra("address")))
        waitUntil("the new fare") { list.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) != null }
        val dialog = (list.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) as EditDropDialog).dialog as android.app.AlertDialog
        click(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil("the refusal") { alertMessage() == "This ride can no longer be changed." }
        assertEquals("Airport", server.history.ridesByUser.values.single().single().get("drop_address").asString)
    }

    @Test
    fun noRidesNoBannerAndAnExpiredSessionLeavesTheListEmpty() {
        signIn("+16505550706")
        val home = start(HomeActivity::class.java).get()
        waitUntil("the home data") { Data.autoData?.regions?.isNotEmpty() == true }
        assertEquals(View.GONE, home.findViewById<View>(R.id.flScheduleRideBanner).visibility)
        server.usersByPhone.clear()
        val list = start(UpcomingRidesActivity::class.java).get()
        waitUntil("the answer") { !list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && rows(list).isEmpty() }
    }
}

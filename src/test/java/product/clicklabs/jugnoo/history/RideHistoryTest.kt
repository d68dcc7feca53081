package product.clicklabs.jugnoo.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import product.clicklabs.jugnoo.AccountAppTest
import product.clicklabs.jugnoo.Constants
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.RideTransactionsActivity
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.RecurringOnceFragment
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.fragments.CarPoolingRideSummaryFragment
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.clicklabs.jugnoo.utils.SHA256Convertor
import product.customer.alfa.R
import standin.CarpoolRoutes
import standin.HomeRoutes

/** The user's rides: the list and its pages, scheduled rides, and carpool rides and their summary. */
class RideHistoryTest : AccountAppTest() {

    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { i ->
            views(list.getChildAt(i)).filterIsInstance<TextView>().filter { it.isShown }.joinToString(" | ") { it.text.toString() }
        }
    }

    private fun ride(id: Int, created: String, amount: Double) = JsonObject().apply {
        addProperty("service_id", 1); addProperty("product_type", 1); addProperty("ride_type", 0); addProperty("vehicle_type", 1)
        addProperty("engagement_id", id); addProperty("region_name", "Auto"); addProperty("currency", "INR")
        addProperty("pickup_address", "Sector 17"); addProperty("drop_address", "Railway Station")
        addProperty("amount", amount); addProperty("is_cancelled_ride", 0); addProperty("created_at", created)
    }

    /** A ride the home screen's flow requested, as its calls leave it: ended, or cancelled before the driver came. */
    private fun homeRide(userId: Int, id: String, ended: Boolean) = HomeRoutes.Ride().apply {
        engagementId = id; status = if (ended) 5 else 1; regionId = 1; this.userId = userId
        pickupLat = 30.7333; pickupLng = 76.7794; dropLat = 30.70; dropLng = 76.80
        pickupAddress = "Plaza"; dropAddress = "Sukhna Lake"
    }

    /** Today as the rows show a date, for rides the flows made now (their times are of today or in an hour). */
    private fun today(): String = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH)
        .format(java.util.Date(System.currentTimeMillis() + 3600_000L))

    private fun openRides(): Pair<RideTransactionsActivity, RecyclerView> {
        val screen = start(RideTransactionsActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewRideTransactions)
        return screen to list
    }

    private fun listFragment(screen: RideTransactionsActivity) =
        screen.supportFragmentManager.findFragmentByTag(RideTransactionsFragment::class.java.name) as RideTransactionsFragment

    @Test
    fun ridesShowNewestFirstTenAtATime() {
        val user = signIn("+16505550301", "Asha")
        for (i in 1..10) server.history.recordRide(user, ride(100 + i, "2024-03-%02d 09:30:00".format(i), 100.0 + i))
        server.home.pastRides.add(homeRide(user.userId, "9001", true))
        server.home.pastRides.add(homeRide(user.userId, "9002", false))
        val (_, list) = openRides()
        waitUntil("the rides") { list.adapter!!.itemCount > 0 }
        val first = rows(list)
        // The home screen's ended and cancelled rides are the newest.
        assertEquals(11, first.size)
        assertTrue(first[0].startsWith("Auto | #9001 | Completed | ID: | 9001 | Plaza | Sukhna Lake | "))
        assertTrue(first[0].endsWith(" | ₹ 71"))
        assertTrue(first[1].startsWith("Auto | #9002 | Cancelled") && first[1].endsWith(" | ₹ 0"))
        assertEquals("Show more", first.last())
        assertEquals("Auto | #110 | Completed | ID: | 110 | Sector 17 | Railway Station | 10 Mar 2024 | ₹ 110", first[2])

        click(list.getChildAt(10).findViewById(R.id.relativeLayoutShowMore))
        waitUntil("the next page") { list.adapter!!.itemCount == 12 }
        val all = rows(list)
        assertEquals(12, all.size)
        assertEquals("Auto | #101 | Completed | ID: | 101 | Sector 17 | Railway Station | 01 Mar 2024 | ₹ 101", all.last())
    }

    @Test
    fun upcomingRidesAloneAndAScheduledRideCancelled() {
        val user = signIn("+16505550302", "Ravi")
        server.history.recordRide(user, ride(201, "2024-03-01 09:30:00", 80.0))
        server.history.recordRide(user, ride(202, "2030-05-01 10:00:00", 0.0).apply {
            addProperty("upcoming_ride_flag", 1); addProperty("pickup_id", 77); addProperty("pickup_time", "2030-05-01 10:00:00")
            addProperty("modifiable", 1); addProperty("vehicle_name", "Auto"); addProperty("start_time", "10:00 AM")
        })
        val (screen, list) = openRides()
        waitUntil("the rides") { list.adapter!!.itemCount == 2 }
        listFragment(screen).applyStatusFilter(true, false)
        waitUntil("the upcoming rides") { list.adapter!!.itemCount == 1 }
        assertEquals(Constants.HistoryFilterSelection.UPCOMING_FILTER_SELECTED.status, Data.userData.historyFilterStatus)
        val upcoming = rows(list).single()
        assertTrue(upcoming, upcoming.contains("Scheduled for 01 May 2030 | Vehicle | Auto | Pickup time | 10:00 AM | Sector 17"))
        assertTrue(upcoming, upcoming.contains("Railway Station | Scheduled"))

        click(list.getChildAt(0).findViewById(R.id.ivDeleteScheduleRide))
        assertEquals("Do you want to delete this scheduled ride?", alertMessage())
        tapAlert()
        waitUntil("the cancelling") { alertMessage() == "Your scheduled ride has been cancelled." }
        waitUntil("the list again") { list.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.textViewInfo).visibility)
        assertEquals(listOf(201), server.history.ridesByUser[user.userId]!!.map { it.get("engagement_id").asInt })
    }

    private fun tokenOf(phone: String, name: String): String =
        SHA256Convertor.getSHA256String(signUp(phone, name) + Config.getAuthSecretKey())

    private fun offerRide(token: String): Int = post("/carpool/driver/schedule_ride", "access_token" to token,
        "start" to server.carpool.placeJson("pl-sector17"), "end" to server.carpool.placeJson("pl-railway"),
        "seats_allowed" to "3", "fare" to "100").get("session_id").asInt

    private fun book(token: String, session: Int): Int = post("/carpool/customer/book_ride", "access_token" to token,
        "session_id" to "$session", "pickup" to server.carpool.placeJson("pl-sector17"),
        "drop" to server.carpool.placeJson("pl-railway"), "seats_booked" to "1").get("engagement_id").asInt

    @Test
    fun carpoolDriverSeesTheRideSummaryAndCancelsTheRide() {
        val driver = signIn("+16505550303", "Dev")
        val session = offerRide(Data.userData.accessToken)
        val passenger = tokenOf("+16505550304", "Meera")
        val engagement = book(passenger, session)
        post("/carpool/driver/accept_request", "access_token" to Data.userData.accessToken, "engagement_id" to "$engagement")
        val (screen, list) = openRides()
        waitUntil("the rides") { list.adapter!!.itemCount == 1 }
        assertEquals("Car Pool |  | Scheduled | ID: | $session | Sector 17 Plaza, Sector 17, Chandigarh | " +
            "Railway Station, Industrial Area Phase 1, Chandigarh | ${today()} | ₹ 100", rows(list).single())

        click(list.getChildAt(0).findViewById(R.id.linearLayoutMain))
        waitUntil("the summary") {
            screen.supportFragmentManager.findFragmentByTag(CarPoolingRideSummaryFragment::class.java.name)?.view
                ?.findViewById<RecyclerView>(R.id.rvStops)?.adapter != null
        }
        val summary = screen.supportFragmentManager.findFragmentByTag(CarPoolingRideSummaryFragment::class.java.name)!!.requireView()
        assertEquals("RIDE SUMMARY #$session", text(summary, R.id.tvRideId))
        assertEquals("Scheduled", text(summary, R.id.tvRideStatus))
        val stops = rows(summary.findViewById(R.id.rvStops))
        assertEquals(listOf("Pickup Meera (Accepted)", "Drop Meera"), stops.mapNotNull { row -> row.split(" | ").firstOrNull { it.endsWith("Meera") || it.contains("Meera (") } })
        assertEquals(View.VISIBLE, summary.findViewById<View>(R.id.btnCancel).visibility)
        assertEquals("Start ride", text(summary, R.id.btnStartRide))
        click(summary.findViewById(R.id.btnCancel))
        waitUntil("the cancelling") { server.carpool.rides[session]!!.status == CarpoolRoutes.RIDE_CANCELLED }
        waitUntil("the list again") { screen.supportFragmentManager.backStackEntryCount == 0 }
        assertEquals(CarpoolRoutes.CANCELLED, server.carpool.requests[engagement]!!.status)
        // No passenger pays for a cancelled ride.
        waitUntil("the cancelled ride") { rows(list).firstOrNull()?.contains("Cancelled") == true }
        assertTrue(rows(list).single().endsWith(" | ₹ 0"))
        assertEquals(driver.userId, server.carpool.rides[session]!!.driverId)
    }

    @Test
    fun carpoolPassengerCancelsTheirSeatFromTheRowMenu() {
        val driverToken = tokenOf("+16505550305", "Dev")
        val session = offerRide(driverToken)
        signIn("+16505550306", "Meera")
        val engagement = book(Data.userData.accessToken, session)
        val (_, list) = openRides()
        waitUntil("the rides") { list.adapter!!.itemCount == 1 }
        assertEquals("Car Pool |  | Requested | ID: | $session | Sector 17 Plaza, Sector 17, Chandigarh | " +
            "Railway Station, Industrial Area Phase 1, Chandigarh | ${today()} | ₹ 100", rows(list).single())
        click(list.getChildAt(0).findViewById(R.id.iv_more))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // A passenger can only cancel their seat.
        assertEquals(listOf("Cancel"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_cancel))
        assertEquals("Are you sure you want to cancel this ride?", alertMessage())
        tapAlert()
        waitUntil("the cancelling") { server.carpool.requests[engagement]!!.status == CarpoolRoutes.CANCELLED }
        waitUntil("the cancelled seat") { rows(list).firstOrNull()?.contains("Cancelled") == true }
        // A cancelled seat has no menu any more.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.iv_more).visibility)
    }

    @Test
    fun carpoolDriversMenuRepeatsTheRideOnce() {
        signIn("+16505550307", "Dev")
        val session = offerRide(Data.userData.accessToken)
        val (screen, list) = openRides()
        waitUntil("the rides") { list.adapter!!.itemCount == 1 }
        rows(list)
        click(list.getChildAt(0).findViewById(R.id.iv_more))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Cancel", "Reschedule", "Schedule return ride", "Repeat once"),
            (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_repeat_once))
        val tag = RecurringOnceFragment::class.java.name
        waitUntil("the repeat dialog") { screen.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        waitUntil("the ride in it") { text(dialog, R.id.tvAddress).isNotEmpty() }
        assertEquals("Sector 17 Plaza, Sector 17, Chandigarh", text(dialog, R.id.tvAddress))
        assertEquals("Railway Station, Industrial Area Phase 1, Chandigarh", text(dialog, R.id.tvDropLocation))
        assertEquals(session, (screen.supportFragmentManager.findFragmentByTag(tag)!!.requireArguments()
            .getSerializable(tag) as product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum).sessionId)
    }
}

/*
 * Drives the history screen the way a user reaches it: through the splash screen, the home screen
 * and its drawer menu, against the in-process `server`. Each test signs up a new phone number and
 * may seed that user's rides through a hook that runs before the app starts. It then reads views
 * rather than internal state. Rides are JSON objects holding the fields the list reads, and
 * `shuttle` builds on `ride`, so a shuttle booking is a plain ride plus a ride type, a booking id
 * and a nested route. `rows` lays a list out before reading it, because a RecyclerView has no
 * child views until layout.
 */
package product.clicklabs.jugnoo.history

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AccountAppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.FareDetailsActivity
import product.clicklabs.jugnoo.FatafatWebActivity
import product.clicklabs.jugnoo.FavouriteDriversActivity
import product.clicklabs.jugnoo.fixedRoute.fragments.SelectSeatFragment
import product.clicklabs.jugnoo.fixedRoute.fragments.ShuttleRideSummaryFragment
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideModifyLocation
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.customer.alfa.R
import standin.StandInServer

/** "My Rides" as the home menu opens it: its service tabs, its filter, a shuttle ride's summary and a scheduled ride's new drop. */
class HistoryScreenTest : AccountAppTest() {

    /**
     * Builds one finished, not cancelled ride with a fixed amount of 90.0. `extra` runs last on
     * the same object, so it can add fields or replace a default, as `shuttle` replaces ride_type
     * 0 with 5.
     */
    private fun ride(id: Int, created: String, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("service_id", 1); addProperty("product_type", 1); addProperty("ride_type", 0); addProperty("vehicle_type", 1)
        addProperty("engagement_id", id); addProperty("region_name", "Auto"); addProperty("currency", "INR")
        addProperty("pickup_address", "Sector 17"); addProperty("drop_address", "Railway Station")
        addProperty("amount", 90.0); addProperty("is_cancelled_ride", 0); addProperty("created_at", created)
        extra()
    }

    /** Signs in through the splash screen to the home and opens its menu. */
    private fun openMenu(phone: String, before: (StandInServer.User) -> Unit = {}): Pair<HomeActivity, ViewGroup> {
        // The auth key from sign-up is saved before the splash screen opens, so the app starts
        // signed in. `before` runs after sign-up, when the user is in usersByPhone (the `!!`
        // throws otherwise), and before the app starts, so seeded rides are there when the history
        // is first fetched.
        AccessTokenGenerator.saveAuthKey(app, signUp(phone, "Asha"))
        before(server.usersByPhone[phone]!!)
        // The located latitude, 30.7398, is the value the home-data wait below compares against.
        // Exact double equality holds because the same literal is passed through.
        locateDevice(30.7398, 76.7827)
        val splash = openApp().get()
        // The splash screen starts the home activity on its own, and `follow` can only build it
        // once that start intent exists.
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        val home = follow(splash, HomeActivity::class.java).get()
        waitUntil("the home data") { Data.autoData.pickupLatLng?.latitude == 30.7398 }
        click(home.findViewById(R.id.bMenu))
        return home to home.findViewById(R.id.llDrawerMenu)
    }

    private fun titles(menu: ViewGroup) = (0 until menu.childCount).map { (menu.getChildAt(it) as TextView).text.toString() }

    /**
     * Finds the item by the position of its title among the drawer's children, so the title must
     * be one the menu shows.
     */
    private fun choose(menu: ViewGroup, title: String) = click(menu.getChildAt(titles(menu).indexOf(title)))

    /** "My Rides" from the home's menu. */
    private fun openMyRides(phone: String, before: (StandInServer.User) -> Unit): HistoryActivity {
        val (home, menu) = openMenu(phone, before)
        choose(menu, "My Rides")
        return follow(home, HistoryActivity::class.java).get()
    }

    /**
     * measure(0, 0) passes an unspecified size, and the 20000-pixel-tall layout leaves room for
     * every row. The adapter therefore binds all items rather than a screenful; before layout,
     * childCount is 0.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rideList(screen: HistoryActivity): RecyclerView = screen.findViewById(R.id.recyclerViewRideTransactions)

    /**
     * Each drawer item is chosen from the same home screen, and each started activity is built
     * with `follow` before the next choice.
     */
    @Test
    fun homeMenuOpensTheFaresWhereTheUserIsTheFavouriteDriversAndTheStore() {
        val (home, menu) = openMenu("+16505550310")
        // takeLast(4) checks only the tail of the menu, so the items above it may vary.
        assertEquals(listOf("My Rides", "Fare Details", "Favourite Drivers", "Store"), titles(menu).takeLast(4))
        choose(menu, "Fare Details")
        val fares = follow(home, FareDetailsActivity::class.java).get().findViewById<RecyclerView>(R.id.rvFareDetails)
        waitUntil("the fares") { fares.adapter != null }
        // The first fare row's TextViews, joined with spaces, must give exactly this text, so any
        // added visible label would change it.
        assertEquals("Auto(Auto)", views(rows(fares)[0]).filterIsInstance<TextView>().joinToString(" ") { it.text })
        choose(menu, "Favourite Drivers")
        follow(home, FavouriteDriversActivity::class.java)
        choose(menu, "Store")
        assertEquals("Store", text(follow(home, FatafatWebActivity::class.java).get().window.decorView, R.id.tvTitle))
    }

    @Test
    fun homeMenuOpensMyRidesWithItsServiceTabs() {
        // One past ride, id 301, is seeded before the app opens; its row is the only one and shows
        // "#301".
        val screen = openMyRides("+16505550311") { user -> server.history.recordRide(user, ride(301, "2024-03-01 09:30:00")) }
        assertEquals("My Rides", text(screen.window.decorView, R.id.tvTitle))
        val tabs = screen.findViewById<RecyclerView>(R.id.rvHistoryOfferings)
        // The service tabs are a RecyclerView of their own, ordered rides then car rental.
        assertEquals(listOf("Rides", "Car Rental"), rows(tabs).map { text(it, R.id.tvOfferingName) })
        waitUntil("the rides") { rideList(screen).adapter?.itemCount == 1 }
        assertTrue(rows(rideList(screen)).single().let { row -> views(row).filterIsInstance<TextView>().any { it.text == "#301" } })

        // The rental tab shows the car rentals in place of the rides; back on "Rides" they return.
        click(rows(tabs)[1])
        // Both fragments are looked up with their full class names as tags: the rental fragment
        // has a view, and the rides fragment is removed, not only hidden.
        waitUntil("the rentals") { screen.supportFragmentManager.findFragmentByTag(RentalHistoryFragment::class.java.name)?.view != null }
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(RideTransactionsFragment::class.java.name))
        assertEquals(View.VISIBLE, rows(tabs)[1].findViewById<View>(R.id.vOfferingSelected).visibility)
        click(rows(tabs)[0])
        waitUntil("the rides again") { rideList(screen).adapter?.itemCount == 1 }
        // The deselected tab's marker becomes INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, rows(tabs)[1].findViewById<View>(R.id.vOfferingSelected).visibility)
    }

    /** A shuttle booking as its flow records it: the row, and the route its summary shows. */
    private fun shuttle(id: Int, booking: Int, created: String, pickup: String) = ride(id, created) {
        // ride_type 5 marks the row as a shuttle booking. The same booking id sits on the row and
        // in its route, which the summary reads for stops, coordinates, vehicle and seat.
        addProperty("ride_type", 5); addProperty("booking_id", booking)
        add("route", JsonObject().apply {
            addProperty("booking_id", booking); addProperty("status", 2); addProperty("engagement_id", id)
            addProperty("pickup_stop_address", pickup); addProperty("drop_stop_address", "Airport")
            addProperty("pickup_stop_latitude", 30.74); addProperty("pickup_stop_longitude", 76.78)
            addProperty("drop_stop_latitude", 30.67); addProperty("drop_stop_longitude", 76.79)
            addProperty("number_of_stops", 4); addProperty("vehicle_no", "CH01 1234"); addProperty("currency", "INR")
            // Both times derive from created: a value ending in " 09:30:00" gives time "09:30:00"
            // and a journey_date with "T" in place of the space.
            addProperty("journey_date", created.replace(' ', 'T')); addProperty("time", created.substringAfter(' ')); addProperty("seat_number", "12")
        })
    }

    /**
     * Three rides are seeded: past shuttle booking 401, upcoming plain ride 402 and upcoming
     * shuttle booking 403.
     */
    @Test
    fun filterShowsUpcomingRidesAndShuttleBookingsOpenTheirSummary() {
        val screen = openMyRides("+16505550312") { user ->
            server.history.recordRide(user, shuttle(401, 77, "2024-03-01 09:30:00", "Sector 17 Bus Stand"))
            server.history.recordRide(user, ride(402, "2030-05-01 10:00:00") {
                addProperty("upcoming_ride_flag", 1); addProperty("pickup_id", 78); addProperty("pickup_time", "2030-05-01 10:00:00")
                addProperty("vehicle_name", "Auto"); addProperty("start_time", "10:00 AM")
            })
            // The flag is added after `shuttle` returns, so the booking keeps its route and also
            // becomes upcoming.
            server.history.recordRide(user, shuttle(403, 79, "2030-05-02 08:00:00", "Piccadilly").apply { addProperty("upcoming_ride_flag", 1) })
        }
        waitUntil("the rides") { rideList(screen).adapter?.itemCount == 3 }

        click(screen.findViewById(R.id.ivFilterHistory))
        // The filter is a PopupWindow, so its content is reached through the application's latest
        // popup rather than the activity's views.
        val popup = shadowOf(app).latestPopupWindow!!.contentView
        click(popup.findViewById(R.id.clUpcoming))
        click(popup.findViewById(R.id.btHistoryFilterApply))
        // Only 402 and 403 carry upcoming_ride_flag 1, so the count falls from 3 to 2.
        waitUntil("the upcoming rides alone") { rideList(screen).adapter?.itemCount == 2 }
        click(screen.findViewById(R.id.ivFilterHistory))
        val again = shadowOf(app).latestPopupWindow!!.contentView
        // The popup remembers the filter; unticking it shows everything again.
        assertEquals(screen.getColor(R.color.theme_color), again.findViewById<TextView>(R.id.tvUpcoming).currentTextColor)
        click(again.findViewById(R.id.clUpcoming))
        click(again.findViewById(R.id.btHistoryFilterApply))
        waitUntil("all rides") { rideList(screen).adapter?.itemCount == 3 }

        val tag = ShuttleRideSummaryFragment::class.java.name
        fun summaryPickup() = screen.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<TextView>(R.id.tvPickupStopAddress)?.text
        // An upcoming booking's details, and a past ride's row, open the booking's summary.
        click(rows(rideList(screen)).first { it.findViewById<View>(R.id.tvViewDetails) != null }.findViewById(R.id.tvViewDetails))
        // Among the rows, only upcoming booking 403 has a details link, so the summary shows its
        // own pickup stop.
        waitUntil("the booking's summary") { summaryPickup() == "Piccadilly" }
        // The route on the map loads under a loader, which holds back until it is drawn.
        waitUntil("the route") { latestDialog()?.isShowing != true }
        screen.onBackPressed()
        // Back pops the summary fragment, so its tag no longer finds it.
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(tag))
        // The past booking is found by its "#401" text, not by position, and is opened by tapping
        // the row itself.
        val past = rows(rideList(screen)).first { row -> views(row).filterIsInstance<TextView>().any { it.text == "#401" } }
        click(past.findViewById(R.id.linearLayoutMain))
        waitUntil("the ride's summary") { summaryPickup() == "Sector 17 Bus Stand" }
        assertEquals("Airport", text(screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView(), R.id.tvDropStopAddress))
        // Back leaves the summary for the list, and then the screen.
        waitUntil("the route") { latestDialog()?.isShowing != true }
        screen.onBackPressed()
        // The first back press only closes the summary; the activity finishes on the second.
        assertTrue(!screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    private fun token() = AccessTokenGenerator.getAccessTokenPair(app).first

    @Test
    fun aScheduledRowsModifyChangesTheDropAfterItsFareIsConfirmed() {
        // The ride is scheduled through the server's POST route before the app opens, so the first
        // load shows it with its pickup time as sent.
        val screen = openMyRides("+16505550313") {
            post("/schedule_ride", "access_token" to token(), "region_id" to "1", "latitude" to "30.7398", "longitude" to "76.7827",
                "pickup_location_address" to "Sector 17", "pickup_time" to "2030-05-01 10:00:00")
        }
        waitUntil("the ride") { rideList(screen).adapter?.itemCount == 1 }
        assertEquals("2030-05-01 10:00:00", text(rows(rideList(screen)).single(), R.id.tvDatePickupTime))
        click(rows(rideList(screen)).single().findViewById(R.id.tvModify))
        // Modify starts the location picker for a result. The test answers it itself with a
        // latitude, a longitude and a place name.
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UpcomingRideModifyLocation::class.java.name, picker.intent.component!!.className)
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra("current_latitude", 30.7333).putExtra("current_longitude", 76.7794).putExtra("current_route", "Rose Garden"))
        // This dialog is tagged by its simple class name, unlike the fragments above, which use
        // the full name.
        val tag = EditDropDialog::class.java.simpleName
        // The dialog appears only after the new fare arrives, and its message names the chosen
        // place.
        waitUntil("the new fare") { (screen.supportFragmentManager.findFragmentByTag(tag) as? EditDropDialog)?.dialog?.isShowing == true }
        val dialog = (screen.supportFragmentManager.findFragmentByTag(tag) as EditDropDialog).dialog as android.app.AlertDialog
        assertTrue(shadowOf(dialog).message.toString().contains("Rose Garden"))
        click(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil("the changed drop") { alertMessage() == "Your drop location has been changed." }
        // single().single() requires exactly one user with exactly one ride on the server, whose
        // drop address is now the chosen place.
        assertEquals("Rose Garden", server.history.ridesByUser.values.single().single().get("drop_address").asString)
    }

    @Test
    fun aShuttleBookingsCardShowsItsRideModifyChangesItsSeatsAndItsSummaryHowItIsPaid() {
        // bookShuttle runs before the app opens, so its one booking is the only card the list
        // shows.
        val screen = openMyRides("+16505550314") { bookShuttle(token()) }
        waitUntil("the booking") { rideList(screen).adapter?.itemCount == 1 }
        val card = rows(rideList(screen)).single()
        // The card shows the booking's stop count and fare, and its date text ends with the
        // booking's time.
        assertEquals(listOf("No. of Stops: 3", "INR 120"), listOf(text(card, R.id.tvStopsCount), text(card, R.id.tvFare)))
        assertTrue(text(card, R.id.tvRideDate).endsWith(" 07:30"))

        // Modify ride: the journey's seats, the booked ones chosen; seat 3 is given up for seat 4.
        click(card.findViewById(R.id.tvModifyRide))
        val tag = SelectSeatFragment::class.java.name
        fun seat(number: Int) = rows(screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.rvSeats))
            .first { text(it, R.id.tvseatCount) == "$number" }
        // The seat picker is a fragment tagged by class name; the wait requires all 15 seats to be
        // bound before any is read.
        waitUntil("the seats") { screen.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(R.id.rvSeats)?.adapter?.itemCount == 15 }
        // A seat already in the booking shows its number in white.
        assertEquals(screen.getColor(R.color.white), seat(3).findViewById<TextView>(R.id.tvseatCount).currentTextColor)
        click(seat(3).findViewById(R.id.ivSeat))
        click(seat(4).findViewById(R.id.ivSeat))
        click(screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.btnSeatsDone))
        waitUntil("the change") { alertMessage() == "Your seats have been changed." }
        // After giving up seat 3 for seat 4, the server's one booking holds these seat ids.
        assertEquals(listOf(1101, 1102, 1104), server.shuttle.bookings.single().seatIds)

        click(card.findViewById(R.id.tvViewDetails))
        // The summary opened from the same card shows how the booking is paid.
        waitUntil("the summary") { screen.supportFragmentManager.findFragmentByTag(ShuttleRideSummaryFragment::class.java.name)?.view
            ?.findViewById<TextView>(R.id.tvPaymentType)?.text == "Cash" }
    }
}

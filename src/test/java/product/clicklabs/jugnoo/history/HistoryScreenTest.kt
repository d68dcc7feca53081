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
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AccountAppTest
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.fixedRoute.fragments.ShuttleRideSummaryFragment
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.customer.alfa.R
import standin.StandInServer

/** "My Rides" as the home menu opens it: its service tabs, its filter and a shuttle ride's summary. */
class HistoryScreenTest : AccountAppTest() {

    private fun ride(id: Int, created: String, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("service_id", 1); addProperty("product_type", 1); addProperty("ride_type", 0); addProperty("vehicle_type", 1)
        addProperty("engagement_id", id); addProperty("region_name", "Auto"); addProperty("currency", "INR")
        addProperty("pickup_address", "Sector 17"); addProperty("drop_address", "Railway Station")
        addProperty("amount", 90.0); addProperty("is_cancelled_ride", 0); addProperty("created_at", created)
        extra()
    }

    /** Signs in through the splash screen to the home and opens "My Rides" from its menu. */
    private fun openMyRides(phone: String, before: (StandInServer.User) -> Unit): HistoryActivity {
        AccessTokenGenerator.saveAuthKey(app, signUp(phone, "Asha"))
        before(server.usersByPhone[phone]!!)
        locateDevice(30.7398, 76.7827)
        val splash = start(SplashNewActivity::class.java).get()
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        val home = follow(splash, HomeActivity::class.java).get()
        click(home.findViewById(R.id.tvHomeMenu))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("My Rides", menu.menu.getItem(0).title.toString())
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        return follow(home, HistoryActivity::class.java).get()
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rideList(screen: HistoryActivity): RecyclerView = screen.findViewById(R.id.recyclerViewRideTransactions)

    @Test
    fun homeMenuOpensMyRidesWithItsServiceTabs() {
        val screen = openMyRides("+16505550311") { user -> server.history.recordRide(user, ride(301, "2024-03-01 09:30:00")) }
        assertEquals("My Rides", text(screen.window.decorView, R.id.tvTitle))
        val tabs = screen.findViewById<RecyclerView>(R.id.rvHistoryOfferings)
        assertEquals(listOf("Rides", "Car Rental"), rows(tabs).map { text(it, R.id.tvOfferingName) })
        waitUntil("the rides") { rideList(screen).adapter?.itemCount == 1 }
        assertTrue(rows(rideList(screen)).single().let { row -> views(row).filterIsInstance<TextView>().any { it.text == "#301" } })

        // The rental tab shows the car rentals in place of the rides; back on "Rides" they return.
        click(rows(tabs)[1])
        waitUntil("the rentals") { screen.supportFragmentManager.findFragmentByTag(RentalHistoryFragment::class.java.name)?.view != null }
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(RideTransactionsFragment::class.java.name))
        assertEquals(View.VISIBLE, rows(tabs)[1].findViewById<View>(R.id.vOfferingSelected).visibility)
        click(rows(tabs)[0])
        waitUntil("the rides again") { rideList(screen).adapter?.itemCount == 1 }
        assertEquals(View.INVISIBLE, rows(tabs)[1].findViewById<View>(R.id.vOfferingSelected).visibility)
    }

    @Test
    fun filterShowsUpcomingRidesAndAShuttleRideOpensItsSummary() {
        val screen = openMyRides("+16505550312") { user ->
            server.history.recordRide(user, ride(401, "2024-03-01 09:30:00") {
                addProperty("ride_type", 5); addProperty("booking_id", 77)
                add("route", JsonObject().apply {
                    addProperty("booking_id", 77); addProperty("status", 2); addProperty("engagement_id", 401)
                    addProperty("pickup_stop_address", "Sector 17 Bus Stand"); addProperty("drop_stop_address", "Airport")
                    addProperty("pickup_stop_latitude", 30.74); addProperty("pickup_stop_longitude", 76.78)
                    addProperty("drop_stop_latitude", 30.67); addProperty("drop_stop_longitude", 76.79)
                    addProperty("number_of_stops", 4); addProperty("vehicle_no", "CH01 1234"); addProperty("currency", "INR")
                })
            })
            server.history.recordRide(user, ride(402, "2030-05-01 10:00:00") {
                addProperty("upcoming_ride_flag", 1); addProperty("pickup_id", 78); addProperty("pickup_time", "2030-05-01 10:00:00")
                addProperty("vehicle_name", "Auto"); addProperty("start_time", "10:00 AM")
            })
        }
        waitUntil("the rides") { rideList(screen).adapter?.itemCount == 2 }

        click(screen.findViewById(R.id.ivFilterHistory))
        val popup = shadowOf(app).latestPopupWindow!!.contentView
        click(popup.findViewById(R.id.clUpcoming))
        click(popup.findViewById(R.id.btHistoryFilterApply))
        waitUntil("the upcoming ride alone") { rideList(screen).adapter?.itemCount == 1 }
        click(screen.findViewById(R.id.ivFilterHistory))
        val again = shadowOf(app).latestPopupWindow!!.contentView
        // The popup remembers the filter; unticking it shows everything again.
        assertEquals(screen.getColor(R.color.theme_color), again.findViewById<TextView>(R.id.tvUpcoming).currentTextColor)
        click(again.findViewById(R.id.clUpcoming))
        click(again.findViewById(R.id.btHistoryFilterApply))
        waitUntil("all rides") { rideList(screen).adapter?.itemCount == 2 }

        val shuttle = rows(rideList(screen)).first { row -> views(row).filterIsInstance<TextView>().any { it.text == "#401" } }
        click(shuttle.findViewById(R.id.linearLayoutMain))
        val tag = ShuttleRideSummaryFragment::class.java.name
        waitUntil("the shuttle summary") {
            screen.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<TextView>(R.id.tvPickupStopAddress)?.text == "Sector 17 Bus Stand"
        }
        assertEquals("Airport", text(screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView(), R.id.tvDropStopAddress))
        // Back leaves the summary for the list, and then the screen.
        screen.onBackPressed()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(tag))
        assertTrue(!screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}

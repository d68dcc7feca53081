/*
 * A base class whose helpers set up carpool users and rides through server calls, put the app in a
 * signed-in state, and reach into the screens the tests drive. A user is a pair of the UserData
 * the app keeps and the auth key. signIn stores both, and the server helpers send the UserData's
 * access token. The list helpers lay RecyclerViews out by hand and poll with waitUntil, so rows
 * exist before they are looked up.
 */
package product.clicklabs.jugnoo.carpool

import com.google.gson.Gson
import com.google.gson.JsonObject
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.UserData
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowPopupMenu
import product.clicklabs.jugnoo.RideTransactionsActivity
import product.clicklabs.jugnoo.fragments.CarPoolingRideSummaryFragment
import product.customer.alfa.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import product.clicklabs.jugnoo.utils.SHA256Convertor

/**
 * Carpool tests' users and rides: users signed up on the stand-in, a driver's ride offered and a
 * passenger's request made from "other devices", and the app signed in as one of them.
 */
abstract class CarpoolTest : AppTest() {

    /** A user signed up on another device: their session, as the app keeps it. */
    fun user(phone: String, name: String): Pair<UserData, String> {
        // signUp registers the number on the server and returns its auth key.
        val authKey = signUp(phone, name)
        // The access token is the SHA-256 of the auth key followed by Config's secret key.
        val token = SHA256Convertor.getSHA256String(authKey + Config.getAuthSecretKey())
        // The user id is read from the server's record for this phone.
        return UserData(token, server.usersByPhone[phone]!!.userId, name, phone, "") to authKey
    }

    /** The app signed in as this user, in an area whose currency is rupees. */
    fun signIn(user: Pair<UserData, String>) {
        // The saved key and Data.userData together make the app signed in without a login screen.
        AccessTokenGenerator.saveAuthKey(app, user.second)
        Data.userData = user.first
        // AutoData is filled with empty strings and zeros, apart from INR. currency is also set on
        // the built object.
        Data.autoData = AutoData("", "", "", "", "", "", "", "", "", "", 0, "", "INR", 0, "", "", 0, "", "", null,
            "", "", 0, 0, 0, 0, 0, 0, 0).apply { currency = "INR" }
    }

    /** Presses a button of the alert shown last. */
    fun answerAlert(button: Int) {
        // Idling the main looper first runs pending posts, so the alert exists.
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // Fails the test when no alert is shown.
        requireNotNull(alert) { "no alert" }
        click(alert.getButton(button))
        // Idling again runs whatever the button posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Places are named by id and sent as the server's JSON text for them.
     */
    fun place(id: String): String = server.carpool.placeJson(id)

    /** The driver offers a ride from Sector 17 Plaza to the Railway Station in an hour; its session id. */
    fun offerRide(driver: Pair<UserData, String>, seats: Int = 3, fare: Double = 100.0): Int =
        post("/carpool/driver/schedule_ride", "access_token" to driver.first.accessToken,
            "start" to place("pl-sector17"), "end" to place("pl-railway"), "seats_allowed" to "$seats", "fare" to "$fare")
            .get("session_id").asInt

    /** The passenger asks for seats from near the start to near the end; the engagement id. */
    fun book(passenger: Pair<UserData, String>, sessionId: Int, seats: Int = 1): JsonObject =
        post("/carpool/customer/book_ride", "access_token" to passenger.first.accessToken, "session_id" to "$sessionId",
            "pickup" to place("pl-sector17"), "drop" to place("pl-railway"), "seats_booked" to "$seats")

    /**
     * Posts to /carpool/driver/<path> as this driver, followed by any extra parameters.
     */
    fun driverCall(driver: Pair<UserData, String>, path: String, vararg params: Pair<String, String>): JsonObject =
        post("/carpool/driver/$path", "access_token" to driver.first.accessToken, *params)

    /** Slides the ride slider under root all the way, as a finger lifted at its far end. */
    fun slide(root: View) {
        val thumb = root.findViewById<View>(R.id.ivSlide)
        val track = root.findViewById<View>(R.id.relativeLayoutSlider)
        // The track has width 0 when not laid out, so at least 1000 is used to put the lift past
        // its end.
        val x = track.width.toFloat().coerceAtLeast(1000f)
        // Only an ACTION_UP is sent, at that x.
        val up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 10f, 0)
        thumb.dispatchTouchEvent(up)
    }

    /** The passenger's ride as the history call gives it, for the screens that open with it. */
    fun passengerRide(passenger: Pair<UserData, String>, engagementId: Int) =
        Gson().fromJson(post("/carpool/customer/ride_history", "access_token" to passenger.first.accessToken,
            "engagement_id" to "$engagementId"), CarPoolingRideSummary::class.java).scheduledRides[0]

    /** The driver's ride as the history call gives it. */
    fun driverRide(driver: Pair<UserData, String>, sessionId: Int) =
        Gson().fromJson(driverCall(driver, "ride_history", "session_id" to "$sessionId"), CarPoolingRideSummary::class.java).scheduledRides[0]

    /** The user's ride list, once it shows this many rides. */
    fun rideList(rides: Int): Pair<RideTransactionsActivity, RecyclerView> {
        val screen = start(RideTransactionsActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewRideTransactions)
        // Waits on the adapter's count, because the list fills after a server call.
        waitUntil("the rides") { list.adapter?.itemCount == rides }
        return screen to list
    }

    /** The list's row of this carpool ride (its session id), laid out. */
    fun rideRow(list: RecyclerView, sessionId: Int): View {
        // Measured and laid out in a 1080 by 20000 box, so every row is bound as a child. Left
        // unlaid, childCount stays 0.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        // Picks the row whose id field shows the session id. first throws if no row matches.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { text(it, R.id.textViewIdValue) == "$sessionId" }
    }

    /** Picks this item of the row's menu. */
    fun rowMenu(row: View, item: Int) {
        click(row.findViewById(R.id.iv_more))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the item, instead of clicking a shown menu.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    /** The ride summary the row opens, its stops laid out. */
    fun summary(screen: FragmentActivity, row: View): RecyclerView {
        // Clicking the row's main area opens the summary fragment, tagged with its class name.
        click(row.findViewById(R.id.linearLayoutMain))
        val tag = CarPoolingRideSummaryFragment::class.java.name
        // Waits until the stops list has an adapter, not just until the fragment exists.
        waitUntil("the summary") { screen.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(R.id.rvStops)?.adapter != null }
        return screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.rvStops)
    }

    /** The summary's stops, laid out. */
    fun stopRows(stops: RecyclerView): List<View> {
        // Laid out like rideRow's list, so that every stop is a child.
        stops.measure(0, 0); stops.layout(0, 0, 1080, 20000)
        return (0 until stops.childCount).map { stops.getChildAt(it) }
    }

    /** The services the app started since the last look, in order. */
    fun startedServices(): List<android.content.Intent> =
        generateSequence { shadowOf(app).nextStartedService }.toList()
}

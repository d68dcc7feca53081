/*
 * Follows a booked shuttle ride from the home's banner through the scheduled rides into
 * TrackShuttleRideActivity. signIn keeps the access token that book and the direct post calls use.
 * book has the test server store a booking and returns its row, and departed rewrites that row so
 * the journey starts a given number of minutes in the past. track walks the banner, the list row
 * and View details; panel waits for a fragment of a given type to have a view. The time shift
 * decides what tracking shows: the detail panel before the start, the driver layout while the ride
 * is under way, and a rating prompt once it has ended.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.ShuttleDriverDetailActivity
import product.clicklabs.jugnoo.home.TrackShuttleRideActivity
import product.clicklabs.jugnoo.home.fragments.ShuttleEngagedDetailFragment
import product.clicklabs.jugnoo.home.fragments.ShuttleEngagedLayoutFragment
import product.customer.alfa.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A booked shuttle ride, tracked from the scheduled rides: details, seats, ticket, driver, rating. */
class ShuttleTrackingTest : AppTest() {

    /**
     * Set by signIn, so signIn must run before book or any post call.
     */
    private lateinit var token: String

    private fun signIn(phone: String) {
        AccessTokenGenerator.saveAuthKey(app, signUp(phone, "Asha"))
        token = AccessTokenGenerator.getAccessTokenPair(app).first
        Data.userData = UserData(token, 1, "Asha", phone, "")
    }

    /**
     * Formats in UTC so that the route's stored date and time parse back to the same instant, as
     * the drop-off check does.
     */
    private fun utc(pattern: String, millis: Long) =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    private fun book(): JsonObject = bookShuttle(token)

    /** The booked journey left the first stop this many minutes ago. */
    private fun departed(row: JsonObject, minutesAgo: Long) {
        // For example, 10 minutes ago gives now minus 600,000 ms; the date and the time are
        // written into separate fields of the route.
        val start = System.currentTimeMillis() - minutesAgo * 60_000
        row.getAsJsonObject("route").addProperty("journey_date", utc("yyyy-MM-dd", start))
        row.getAsJsonObject("route").addProperty("time", utc("HH:mm:ss", start))
    }

    /** The ride's tracking, opened from its row of the scheduled rides, which the home's banner opens. */
    private fun track(home: HomeActivity = start(HomeActivity::class.java).get()): TrackShuttleRideActivity {
        waitUntil("the banner") { home.findViewById<View>(R.id.flScheduleRideBanner).visibility == View.VISIBLE }
        click(home.findViewById(R.id.cardView))
        val list = follow(home, UpcomingRidesActivity::class.java).get()
        val rows = list.findViewById<RecyclerView>(R.id.rvUpcomingRides)
        // The row is tapped only once the booking is the list's single row.
        waitUntil("the booking") { rows.childCount == 1 }
        click(rows.getChildAt(0).findViewById(R.id.tvViewDetails))
        return follow(list, TrackShuttleRideActivity::class.java).get()
    }

    /**
     * F is reified so that the fragment type can be checked at run time; the first fragment of
     * that type is returned.
     */
    private inline fun <reified F> panel(activity: TrackShuttleRideActivity): View {
        waitUntil("the ${F::class.java.simpleName}") {
            activity.supportFragmentManager.fragments.any { it is F && it.view != null }
        }
        return activity.supportFragmentManager.fragments.first { it is F }.requireView()
    }

    @Test
    fun bookedRideShowsItsSeatsAndTicketUntilItStarts() {
        signIn("+16505550711")
        book()
        val tracking = track()
        val detail = panel<ShuttleEngagedDetailFragment>(tracking)
        assertEquals("CH01 AB 2301", text(detail, R.id.tvShuttleVechile))
        // Seats 1 to 3 are shown as the first seat followed by a count of the others.
        assertEquals("1, +2 more..", text(detail, R.id.tvSeatsCount))
        click(detail.findViewById(R.id.imageViewTicketDetails))
        // The ticket opens as an alert, and its message holds the booking number, the seats and
        // the route's two ends.
        val ticket = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(ticket, ticket.contains("Booking 7001") && ticket.contains("Seats: 1,2,3") && ticket.contains("Sector 17 Bus Stand to Tribune Chowk"))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        click(detail.findViewById(R.id.buttonViewStops))
        waitUntil("the stops") { tracking.findViewById<RecyclerView?>(R.id.rvRouteDetails)?.adapter?.itemCount == 4 }
        // The booking's own stops are marked: its drop is the route's third stop.
        val stops = tracking.findViewById<RecyclerView>(R.id.rvRouteDetails).apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        assertEquals("Drop stop", text(stops.getChildAt(2), R.id.tvStopTag))
        assertEquals(View.VISIBLE, tracking.findViewById<View>(R.id.rlViewStopsContainer).visibility)
        // Back closes the stops view first instead of leaving the tracking screen.
        tracking.onBackPressed()
        assertEquals(View.GONE, tracking.findViewById<View>(R.id.rlViewStopsContainer).visibility)
    }

    @Test
    fun rideUnderWayShowsItsDriverStopsAndDropOff() {
        signIn("+16505550712")
        val row = book()
        // Signed in on this phone, so the shuttle's pushes reach it; the booked ride waits for its start.
        val tracking = track(openHome("+16505550712", server.usersByPhone["+16505550712"]!!.authKey))
        panel<ShuttleEngagedDetailFragment>(tracking)
        // notificationAfter runs the block and waits for a notification; moving the start 10
        // minutes into the past is what brings the push.
        val push = notificationAfter("the shuttle's push") { departed(row, 10) }
        assertTrue(push.extras.getString(android.app.Notification.EXTRA_TEXT)!!.startsWith("Your shuttle is at"))
        val layout = panel<ShuttleEngagedLayoutFragment>(tracking)
        assertEquals("Harpreet Singh", text(layout, R.id.textViewDriverName))
        assertEquals(app.getString(R.string.shuttle_screen_tv_ride_started), text(layout, R.id.tvRideStatus))
        assertEquals("Sector 17, Chandigarh", text(layout, R.id.tvStartPointAddress))
        // The walk after the drop stop, from the booking's own drop point.
        assertEquals("4 min walk to Sector 29", text(layout, R.id.tvCustomerEndAddress))
        // The drop-off is the start plus the route's time to the drop stop.
        val route = server.history.ridesByUser.values.single().single().getAsJsonObject("route")
        // Rebuilds the expected drop-off time: the start is parsed as UTC, time_to_reach_drop
        // minutes are added, and the result is formatted as "h:mm a" in the default zone. For
        // example, 09:00 UTC plus 25 minutes gives "9:25 AM" when that zone is UTC.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(route.get("journey_date").asString + " " + route.get("time").asString)!!.time
        val dropOff = SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Date(start + route.get("time_to_reach_drop").asInt * 60_000L))
        assertEquals(app.getString(R.string.shuttle_screen_tv_your_drop_of_time_is) + " " + dropOff, text(layout, R.id.tvRideDropOfTime))
        // The server keeps the driver's position as text with four decimals.
        assertEquals("30.7330", route.get("driver_current_latitiude").asString)
    }

    @Test
    fun endedRideAsksForARatingThatReachesTheDriversProfile() {
        signIn("+16505550713")
        // 60 minutes after the start the ride counts as ended, so opening the tracking brings up
        // the rating dialog.
        departed(book(), 60)
        val tracking = track()
        waitUntil("the rating") { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<RatingBar>(R.id.ratingBarShuttleFeedback) != null }
        val rating = ShadowAlertDialog.getLatestAlertDialog()
        // Submitting without stars only shows a toast and leaves the dialog open.
        click(rating.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(app.getString(R.string.shuttle_screen_alert_rate_the_ride), ShadowToast.getTextOfLatestToast())
        rating.findViewById<RatingBar>(R.id.ratingBarShuttleFeedback).rating = 4f
        rating.findViewById<EditText>(R.id.etShuttleFeedback).setText("Very punctual")
        click(rating.getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the thanks") { alertMessage() == app.getString(R.string.shuttle_screen_alert_thanks_for_your_valuable_feedback) }
        // The rating is stored on the booking's route on the server.
        assertEquals(4.0, server.history.ridesByUser.values.single().single().getAsJsonObject("route").get("driver_engagement_rating").asDouble, 0.0)

        click(panel<ShuttleEngagedLayoutFragment>(tracking).findViewById(R.id.vBgDriverClick))
        val profile = follow(tracking, ShuttleDriverDetailActivity::class.java).get()
        waitUntil("the review") { profile.findViewById<RecyclerView>(R.id.rvDriverFeedback).childCount == 1 }
        assertEquals("Very punctual", text(profile.findViewById<RecyclerView>(R.id.rvDriverFeedback).getChildAt(0), R.id.tvFeedbacktext))
        // The review was just written, so its age shows as zero days.
        assertEquals("0 days ago", text(profile.findViewById<RecyclerView>(R.id.rvDriverFeedback).getChildAt(0), R.id.tvDaysAgo))
        assertEquals("413 rides", text(profile.window.decorView, R.id.tvDriverDetailRides))
    }

    /** A booking's tracking, its Modify ride tapped and the offer's button (change seats or cancel) chosen. */
    private fun modifyRide(phone: String, button: Int): TrackShuttleRideActivity {
        signIn(phone)
        book()
        val tracking = track()
        // Modify ride offers a choice, and the button passed in picks between changing seats and
        // cancelling.
        click(panel<ShuttleEngagedDetailFragment>(tracking).findViewById(R.id.tvModifyRide))
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button))
        return tracking
    }

    @Test
    fun cancellingTheBookingClosesTrackingAndLeavesTheScheduledRides() {
        val tracking = modifyRide("+16505550714", AlertDialog.BUTTON_NEGATIVE)
        // Cancelling asks a second question, and the positive answer confirms it.
        waitUntil("the question") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the closed tracking") { tracking.isFinishing }
        assertTrue(HomeActivity.deferredDisplay)
        val row = server.history.ridesByUser.values.single().single()
        assertEquals(0, row.get("upcoming_ride_flag").asInt)
        // The stored row stops being an upcoming ride, and its route status becomes 5.
        assertEquals(5, row.getAsJsonObject("route").get("status").asInt)
    }

    @Test
    fun changedSeatsAreBookedAndShownOnTheTracking() {
        val tracking = modifyRide("+16505550716", AlertDialog.BUTTON_POSITIVE)
        // Seat 3 of the booked seats 1 to 3 is given up.
        waitUntil("the seats") { tracking.findViewById<RecyclerView?>(R.id.rvSeats)?.adapter?.itemCount == 15 }
        // Laid out so the seat views exist; child 3 is the booked seat that the tap gives up.
        val seats = tracking.findViewById<RecyclerView>(R.id.rvSeats).apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        click(seats.getChildAt(3).findViewById(R.id.ivSeat))
        click(tracking.findViewById(R.id.btnSeatsDone))
        waitUntil("the change") { alertMessage() == "Your seats have been changed." }
        // Only the remaining seats are listed, and the stops view stays closed.
        assertEquals("1,2", text(panel<ShuttleEngagedDetailFragment>(tracking), R.id.tvSeatsCount))
        assertEquals(View.GONE, tracking.findViewById<View>(R.id.rlViewStopsContainer).visibility)
    }

    @Test
    fun ridesUnderWayOrRatedCannotBeCancelledOrRatedAgain() {
        signIn("+16505550715")
        val row = book()
        departed(row, 10)
        // Each time shift is followed by a details fetch before the checks that depend on it.
        post("/fixed_route_fetch_booking_details", "access_token" to token, "booking_id" to "7001")
        val cancel = post("/delete_schedule_ride", "access_token" to token, "booking_id" to "7001", "is_fixed_route" to "1")
        assertEquals("This ride can no longer be cancelled.", cancel.get("error").asString)
        // Ten minutes after the start, cancelling and rating are both refused.
        val early = post("/rate_the_driver", "access_token" to token, "engagement_id" to "7001", "given_rating" to "5", "is_fixed_route" to "1")
        assertEquals("This ride has not ended yet.", early.get("error").asString)
        departed(row, 60)
        post("/fixed_route_fetch_booking_details", "access_token" to token, "booking_id" to "7001")
        // The first rating after the ride ends is answered with flag 110, and a second rating is
        // refused.
        assertEquals(110, post("/rate_the_driver", "access_token" to token, "engagement_id" to "7001", "given_rating" to "5", "is_fixed_route" to "1").get("flag").asInt)
        val again = post("/rate_the_driver", "access_token" to token, "engagement_id" to "7001", "given_rating" to "3", "is_fixed_route" to "1")
        assertEquals("You have already rated this ride.", again.get("error").asString)
        // An unknown driver id does not get flag 110.
        assertFalse(post("/fetch_driver_details", "access_token" to token, "driver_id" to "999").get("flag").asInt == 110)
    }
}

/*
 * Drives the passenger's side of a carpool ride through the app's screens, checking each step
 * against the records that CarpoolTest exposes as server. Most tests start from acceptedSeat,
 * which uses driver calls to offer a ride, book one seat on it for the passenger and accept that
 * seat. The passenger then signs in and works the screens. tracking opens CustomerTrackingActivity
 * for the seat and waits for the driver's name before any assertion runs. The tests cover
 * cancelling, the ride summary's driver card, the help menu's incident report and emergency
 * toggle, and rating the driver once the end-of-ride push arrives.
 */
package product.clicklabs.jugnoo.carpool

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mimevo.utils.RatingBarMenuFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.ReportIncidentActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerCarPoolFeedbackActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerTrackingActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.JoinAndSupportRideDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.service.DriverCarPoolLocationUpdateService
import product.clicklabs.jugnoo.fragments.CarPoolingRideSummaryFragment
import product.clicklabs.jugnoo.emergency.EmergencyActivity
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import standin.CarpoolRoutes

class PassengerRideTest : CarpoolTest() {

    /**
     * Lazy, so the user is created on first use. JUnit builds a new instance for each test method,
     * so every test gets fresh users.
     */
    private val dev by lazy { user("+16505550231", "Dev") }
    private val asha by lazy { user("+16505550232", "Asha") }

    /** Asha's seat on Dev's ride, accepted; the engagement id. */
    private fun acceptedSeat(): Pair<Int, Int> {
        // The session id identifies the driver's offered ride; booking against it returns the
        // engagement that the accept call needs.
        val session = offerRide(dev)
        val engagement = book(asha, session).get("engagement_id").asInt
        driverCall(dev, "accept_request", "engagement_id" to "$engagement")
        return session to engagement
    }

    private fun tracking(engagement: Int): Activity {
        signIn(asha)
        // The intent carries the passenger's view of this engagement, built by passengerRide.
        val screen = start(CustomerTrackingActivity::class.java, CustomerTrackingActivity.createIntent(app, passengerRide(asha, engagement))).get()
        // The screen fills in asynchronously, so reading views before the driver's name appears
        // would see empty text.
        waitUntil("the driver") { text(screen.window.decorView, R.id.tvDriverName) == "Dev" }
        return screen
    }

    @Test
    fun passengerTracksAnAcceptedRideAndCancelsIt() {
        val (session, engagement) = acceptedSeat()
        val screen = tracking(engagement)
        // The code Dev asks for: the engagement's last four digits.
        assertEquals("OTP: ${engagement.toString().takeLast(4)}", text(screen.window.decorView, R.id.tvOtp))
        // The last started service must be the location updater, started as a passenger (is_driver
        // false) for this session. The true default makes a missing extra fail the check, and so
        // does the 0 default for session_id.
        val service = startedServices().last()
        assertEquals(DriverCarPoolLocationUpdateService::class.java.name, service.component!!.className)
        assertEquals(session, service.getIntExtra("session_id", 0))
        assertTrue(!service.getBooleanExtra("is_driver", true))

        // Sliding asks for cancellation and brings up a confirmation alert. Only the positive
        // answer sends the cancel.
        slide(screen.window.decorView)
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the cancelled ride") { screen.isFinishing }
        // Besides the result code of 101, the cancel must reach the server, which marks the
        // request CANCELLED.
        assertEquals(101, shadowOf(screen).resultCode)
        assertEquals(CarpoolRoutes.CANCELLED, server.carpool.requests[engagement]!!.status)
    }

    @Test
    fun passengerSeesTheDriverFromTheRideSummary() {
        val (session, _) = acceptedSeat()
        signIn(asha)
        // Expects exactly one ride in the passenger's list; its row is then found by session id.
        val (screen, list) = rideList(1)
        val stops = summary(screen, rideRow(list, session))
        click(stopRows(stops)[0].findViewById(R.id.ivUserProfilePic))
        // The driver card is a dialog fragment held in the summary fragment's child manager. Both
        // are tagged with their class names.
        val host = screen.supportFragmentManager.findFragmentByTag(CarPoolingRideSummaryFragment::class.java.name)!!.childFragmentManager
        waitUntil("the driver's card") { host.findFragmentByTag(JoinAndSupportRideDialog::class.java.name)?.view != null }
        assertEquals("Dev", text(host.findFragmentByTag(JoinAndSupportRideDialog::class.java.name)!!.requireView(), R.id.tvCustomerName))
    }

    /**
     * Every call taps help again and returns the newest dialog, so each menu action works on a
     * freshly opened menu.
     */
    private fun helpMenu(screen: Activity): android.app.Dialog {
        click(screen.findViewById<View>(R.id.imageViewHelp))
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun passengerReportsAnIncidentAndTurnsEmergencyModeOnAndOff() {
        val (_, engagement) = acceptedSeat()
        val screen = tracking(engagement)

        click(helpMenu(screen).findViewById<TextView>(R.id.tvReportIncident))
        val report = follow(screen, ReportIncidentActivity::class.java).get()
        report.findViewById<EditText>(R.id.etIncident).setText("The car was not the one shown.")
        click(report.findViewById<Button>(R.id.bSubmitIncident))
        waitUntil("the sent report") { server.carpool.incidents.size == 1 }
        // The report must reach the server flagged as coming from a passenger, not a driver.
        assertEquals(false, server.carpool.incidents[0].get("is_driver").asBoolean)
        waitUntil("the answer") { alertMessage()?.startsWith("Your report has been sent") == true }

        click(helpMenu(screen).findViewById<TextView>(R.id.tvEmergencyMode))
        val emergency = follow(screen, EmergencyActivity::class.java).get()
        click(emergency.findViewById<Button>(R.id.bEmergencyConfirm))
        waitUntil("emergency mode") { emergency.isFinishing }
        assertTrue(server.carpool.requests[engagement]!!.emergency)
        // The default of 0 means only a stored 1 passes. The later wait uses a default of 1, so
        // only an explicit 0 ends it.
        assertEquals(1, Prefs.with(app).getInt("sp_emergency_mode_enabled", 0))

        val disable = helpMenu(screen).findViewById<TextView>(R.id.tvEmergencyMode)
        // Once emergency mode is on, the same menu item offers to turn it off, and tapping it
        // reverses both the server flag and the preference.
        assertEquals(screen.getString(R.string.carpool_emergency_tv_disable_emergency_mode), disable.text.toString())
        click(disable)
        waitUntil("emergency mode off") { Prefs.with(app).getInt("sp_emergency_mode_enabled", 1) == 0 }
        assertTrue(!server.carpool.requests[engagement]!!.emergency)
    }

    @Test
    fun passengerRatesTheDriverWhenThePushSaysTheRideEnded() {
        val (session, engagement) = acceptedSeat()
        // Asha's phone is signed in, so the pushes of her seat reach it.
        openHome(asha.first.phoneNo, asha.second)
        // The pushes of the ride's start come before the screen opens, so only the end's reaches it.
        notificationAfter("the ride's start") { driverCall(dev, "start_ride", "session_id" to "$session") }
        notificationAfter("the seat's start") { driverCall(dev, "start_customer_ride", "engagement_id" to "$engagement") }
        // Opened only after both start pushes have arrived, so it shows the ride as in progress.
        val screen = tracking(engagement)
        assertEquals(screen.getString(R.string.carpool_screen_tv_ride_in_progress), text(screen.window.decorView, R.id.textViewTitle))

        val push = notificationAfter("the push of the ride's end") { driverCall(dev, "end_customer_ride", "engagement_id" to "$engagement") }
        waitUntil("the end of the ride") { screen.isFinishing }
        val feedback = follow(screen, CustomerCarPoolFeedbackActivity::class.java).get()
        val root = feedback.window.decorView
        waitUntil("the feedback screen") { root.findViewById<View>(R.id.buttonSubmitFeedback) != null }
        // The fuel figure comes from the extra in the push's content intent. The feedback screen
        // shows only its integer part, so 2.7 is shown as "2".
        val fuel = shadowOf(push.contentIntent).savedIntent.getStringExtra("fuel")!!.toDouble()
        assertTrue(fuel > 0)
        assertEquals(feedback.getString(R.string.carpool_feedback_screen_tv_fuel_saved_format, fuel.toInt().toString()), text(root, R.id.tvFuelSaved))

        // A score of 4 must arrive on the server as driverRating 4.
        root.findViewById<RatingBarMenuFeedback>(R.id.ratingBarRSFeedback).score = 4f
        click(root.findViewById<Button>(R.id.buttonSubmitFeedback))
        waitUntil("the rating") { server.carpool.requests[engagement]!!.driverRating == 4 }
        waitUntil("the thanks") { alertMessage() == feedback.getString(R.string.carpool_screen_tv_feedback_submitted) }
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        // Answering the thanks alert closes the feedback screen.
        assertTrue(feedback.isFinishing)
    }
}

/*
 * Drives the driver's side of a carpool. It covers the ride screen's slider through start, pickup
 * with an OTP, drop, passenger feedback and end, and letting a passenger go and cancelling the
 * ride. It also covers the ride list's menu (reschedule, return ride, cancel), the ride summary
 * with its push, and the location service. Each test builds its ride and bookings through server
 * calls, signs Dev in, then opens the screen with the ride as the history call returns it. Results
 * are checked on server.carpool's ride and request records, whose status moves through the
 * CarpoolRoutes states.
 */
package product.clicklabs.jugnoo.carpool

import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.utils.RatingBarMenuFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.ReportIncidentActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolFeedbackActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolRideActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.DriverEndRideDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.JoinAndSupportRideDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.OTPDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.service.DriverCarPoolLocationUpdateService
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.RecurringOnceFragment
import product.customer.alfa.R
import standin.CarpoolRoutes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DriverRideTest : CarpoolTest() {

    /**
     * lazy makes the sign-up run when a test first uses the user, not when the object is built.
     */
    private val dev by lazy { user("+16505550241", "Dev") }
    private val asha by lazy { user("+16505550242", "Asha") }

    private fun rideScreen(session: Int): DriverCarPoolRideActivity {
        // The intent is built from the driver's ride history, so the ride must already exist.
        signIn(dev)
        return start(DriverCarPoolRideActivity::class.java, DriverCarPoolRideActivity.createIntent(app, driverRide(dev, session))).get()
    }

    private fun <T : DialogFragment> dialog(screen: DriverCarPoolRideActivity, type: Class<T>): View {
        // Dialogs are added with their class name as the tag, and the wait lasts until the view
        // exists.
        waitUntil("the ${type.simpleName}") { screen.supportFragmentManager.findFragmentByTag(type.name)?.view != null }
        return screen.supportFragmentManager.findFragmentByTag(type.name)!!.requireView()
    }

    @Test
    fun driverStartsPicksUpDropsRatesAndEndsTheRide() {
        val session = offerRide(dev)
        val engagement = book(asha, session).get("engagement_id").asInt
        driverCall(dev, "accept_request", "engagement_id" to "$engagement")
        val screen = rideScreen(session)
        val root = screen.window.decorView
        // A ride not yet started shows the start title.
        assertEquals(screen.getString(R.string.carpool_screen_tv_start_ride), text(root, R.id.textViewTitle))

        // The slide asks for a confirmation before the ride starts.
        slide(root)
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the started ride") { text(root, R.id.textViewTitle) == screen.getString(R.string.carpool_screen_tv_ride_in_progress) }
        assertEquals(CarpoolRoutes.RIDE_STARTED, server.carpool.rides[session]!!.status)
        // The last service started carries is_driver and this session id.
        val service = startedServices().last()
        assertTrue(service.getBooleanExtra("is_driver", false) && service.getIntExtra("session_id", 0) == session)

        val linked = root.findViewById<RecyclerView>(R.id.rvLinkedCustomers)
        click(linked.getChildAt(0).findViewById<View>(R.id.clLinkedCustomer))
        click(dialog(screen, JoinAndSupportRideDialog::class.java).findViewById<TextView>(R.id.tvJoined))
        val otp = dialog(screen, OTPDialog::class.java)
        // The wrong code 0000 shows the error text.
        otp.findViewById<EditText>(R.id.etOtp).setText("0000")
        click(otp.findViewById<Button>(R.id.bVerifyOtp))
        assertEquals(View.VISIBLE, otp.findViewById<TextView>(R.id.tvOtpError).visibility)
        // The ride OTP is the last four digits of the engagement id; 1234567 would give 4567.
        otp.findViewById<EditText>(R.id.etOtp).setText(engagement.toString().takeLast(4))
        click(otp.findViewById<Button>(R.id.bVerifyOtp))
        waitUntil("the passenger aboard") { server.carpool.requests[engagement]!!.status == CarpoolRoutes.STARTED }
        // The screen's answer closes the passenger's menu.
        waitUntil("the screen's answer") { screen.supportFragmentManager.findFragmentByTag(JoinAndSupportRideDialog::class.java.name) == null }

        // With a passenger aboard, the slider asks whose ride ends first.
        slide(root)
        // The end dialog's positive button picks the passenger's drop, which is then confirmed.
        click(dialog(screen, DriverEndRideDialog::class.java).findViewById<Button>(R.id.bPositive))
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the passenger dropped") { server.carpool.requests[engagement]!!.status == CarpoolRoutes.ENDED }
        // Dropping a passenger opens that passenger's feedback screen.
        waitUntil("the passenger's feedback screen") { shadowOf(screen).peekNextStartedActivity() != null }
        val feedback = follow(screen, DriverCarPoolFeedbackActivity::class.java).get()
        val form = feedback.window.decorView
        assertEquals(feedback.getString(R.string.carpool_feedback_screen_tv_thanks_for_riding_with_format, "Asha"), text(form, R.id.textViewThanks))
        // The score set on the bar is sent as the passenger's rating, 5 here.
        form.findViewById<RatingBarMenuFeedback>(R.id.ratingBarRSFeedback).score = 5f
        click(form.findViewById<Button>(R.id.buttonSubmitFeedback))
        waitUntil("the passenger's rating") { server.carpool.requests[engagement]!!.passengerRating == 5 }
        waitUntil("the thanks") { alertMessage() == feedback.getString(R.string.carpool_screen_tv_feedback_submitted) }
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        assertTrue(feedback.isFinishing)

        // With no one aboard, the same slide ends the whole ride.
        slide(root)
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the ended ride") { screen.isFinishing }
        assertEquals(CarpoolRoutes.RIDE_ENDED, server.carpool.rides[session]!!.status)
    }

    @Test
    fun driverLetsAPassengerGoThenCancelsTheRide() {
        val session = offerRide(dev)
        val engagement = book(asha, session).get("engagement_id").asInt
        driverCall(dev, "accept_request", "engagement_id" to "$engagement")
        val screen = rideScreen(session)
        val root = screen.window.decorView

        click(root.findViewById<RecyclerView>(R.id.rvLinkedCustomers).getChildAt(0).findViewById<View>(R.id.clLinkedCustomer))
        // Lets this passenger go, after a confirmation.
        click(dialog(screen, JoinAndSupportRideDialog::class.java).findViewById<TextView>(R.id.tvCancelCustomer))
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the passenger let go") { server.carpool.requests[engagement]!!.status == CarpoolRoutes.UNLINKED }
        // The no-passengers text shows once the list is empty.
        waitUntil("no passengers left") { root.findViewById<View>(R.id.tvNoLinkedCustomers).visibility == View.VISIBLE }

        // The driver's help menu reports an incident on the ride as the driver's.
        click(root.findViewById<View>(R.id.imageViewHelp))
        // The help menu is a plain dialog, found as the latest one.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvReportIncident))
        val report = follow(screen, ReportIncidentActivity::class.java).get()
        report.findViewById<EditText>(R.id.etIncident).setText("A passenger was rude.")
        click(report.findViewById<Button>(R.id.bSubmitIncident))
        waitUntil("the driver's report") { server.carpool.incidents.size == 1 }
        // The report is marked as the driver's.
        assertTrue(server.carpool.incidents[0].get("is_driver").asBoolean)
        // Waits for the answer's alert to show before pressing it.
        waitUntil("the report's answer") { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        assertTrue(report.isFinishing)

        // Cancelling the ride also asks for a confirmation, then finishes the screen.
        click(root.findViewById<TextView>(R.id.tvCancelRide))
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the cancelled ride") { screen.isFinishing }
        assertEquals(CarpoolRoutes.RIDE_CANCELLED, server.carpool.rides[session]!!.status)
    }

    /** The schedule dialog the row's menu item opened: the ride set for the day after tomorrow at 9:30. */
    private fun scheduleFromMenu(screen: FragmentActivity, row: View, item: Int) {
        // The menu item opens a RecurringOnceFragment, found by its class-name tag.
        rowMenu(row, item)
        val tag = RecurringOnceFragment::class.java.name
        waitUntil("the schedule dialog") { screen.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        // The date is typed as yyyy-M-d, with month and day unpadded.
        dialog.findViewById<EditText>(R.id.etStartDate).setText(SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).format(inTwoDays.time))
        dialog.findViewById<EditText>(R.id.etStartTime).setText("9:30")
        click(dialog.findViewById<Button>(R.id.bt_recurr))
        // Waits until the dialog is removed.
        waitUntil("the dialog closed") { screen.supportFragmentManager.findFragmentByTag(tag) == null }
    }

    /**
     * Two days from when the test object is created. It fills the form and later checks the row in
     * another format.
     */
    private val inTwoDays = Calendar.getInstance().apply { add(Calendar.DATE, 2) }

    @Test
    fun driversRideMenuReschedulesTheRideBooksItsReturnAndCancelsIt() {
        val session = offerRide(dev)
        // ride is the server's record object. It is read again later to see its status and
        // position change.
        val ride = server.carpool.rides[session]!!
        signIn(dev)
        // Returns the ride list screen and its list once the list shows one ride.
        val (screen, list) = rideList(1)
        scheduleFromMenu(screen, rideRow(list, session), R.id.menu_reschedule)
        // The same ride, at its new time.
        waitUntil("the moved ride") { list.adapter?.itemCount == 1 && text(rideRow(list, session), R.id.textViewDetailsValue)
            .startsWith(SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(inTwoDays.time)) }

        scheduleFromMenu(screen, rideRow(list, session), R.id.menu_schedule_return_ride)
        waitUntil("the return ride") { list.adapter?.itemCount == 2 }
        // The return ride swaps the start and end addresses, and it is the last ride stored.
        assertEquals(ride.end.address + " > " + ride.start.address, server.carpool.rides.values.last().let { it.start.address + " > " + it.end.address })

        // The cancel sends the app's current position, which is stored as the driver's position on
        // the ride.
        Data.latitude = 30.7412; Data.longitude = 76.7801
        rowMenu(rideRow(list, session), R.id.menu_cancel)
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        waitUntil("the cancelled ride") { ride.status == CarpoolRoutes.RIDE_CANCELLED }
        assertEquals(30.7412, ride.driverPosition!!.latitude, 0.0)
    }

    @Test
    fun driversSummaryOffersToRateADroppedPassengerAndListsANewRequestOnItsPush() {
        val session = offerRide(dev)
        // Ben's whole ride runs through server calls: accept, start the ride, pick him up and drop
        // him.
        val ben = book(user("+16505550243", "Ben"), session).get("engagement_id").asInt
        driverCall(dev, "accept_request", "engagement_id" to "$ben")
        driverCall(dev, "start_ride", "session_id" to "$session")
        driverCall(dev, "start_customer_ride", "engagement_id" to "$ben")
        driverCall(dev, "end_customer_ride", "engagement_id" to "$ben")
        // Dev's phone is signed in, so the pushes of his ride reach it.
        openHome(dev.first.phoneNo, dev.second)
        // The list shows only this ride.
        val (screen, list) = rideList(1)
        val stops = summary(screen, rideRow(list, session))
        // The drop stop row for Ben reads "Drop Ben".
        val drop = stopRows(stops).first { text(it, R.id.tvName) == "Drop Ben" }
        // A dropped passenger's stop offers to add feedback.
        assertEquals(screen.getString(R.string.carpool_ride_summary_screen_tv_add_a_feedback), text(drop, R.id.tvAddFeedback))

        // Asha's booking pushes to Dev's signed-in phone, and the open summary then lists her
        // pickup.
        notificationAfter("the new request's push") { book(asha, session) }
        waitUntil("Asha's request") { stopRows(stops).any { text(it, R.id.tvName).startsWith("Pickup Asha") } }
    }

    @Test
    fun locationServiceReportsTheDriversPosition() {
        val session = offerRide(dev)
        signIn(dev)
        val start = Intent(app, DriverCarPoolLocationUpdateService::class.java).putExtra("session_id", session).putExtra("is_driver", true)
        // create and startCommand run the service with start id 1, as a start request would.
        val service = Robolectric.buildService(DriverCarPoolLocationUpdateService::class.java, start).create().startCommand(0, 1).get()
        val manager = app.getSystemService(LocationManager::class.java)
        // simulateLocation feeds the location manager a GPS fix.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.735; longitude = 76.80 })
        // The service sends the position, which the server stores as the ride's driverPosition.
        waitUntil("the driver's position") { server.carpool.rides[session]!!.driverPosition?.latitude == 30.735 }

        // A later start with stop_foreground set to 1 makes the service stop itself.
        service.onStartCommand(Intent().putExtra("stop_foreground", 1), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

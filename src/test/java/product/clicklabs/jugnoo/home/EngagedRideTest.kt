/*
 * Follows one booked ride through the home screen's ride panel and then the ride-end screen.
 * `bookRide` opens the home, picks the airport as drop and lets a test pick extras. It sets
 * server.engaged.holdAt and only then confirms, so the server advances the ride's status and holds
 * it there. In these tests 2 pairs with booking confirmed, 3 with driver arrived, 4 with in ride,
 * and null lets the ride run to its end. Assertions read the server's active rides, its past rides
 * and its per-ride extras, keyed by engagement id.
 */
package product.clicklabs.jugnoo.home

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.mimevo.utils.RatingBarMenuFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog
import product.clicklabs.jugnoo.home.dialogs.CancellationOptionsDialog
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.dialogs.RideEndFeedbackFragment
import product.clicklabs.jugnoo.home.dialogs.VehicleServicesDialog
import product.clicklabs.jugnoo.home.fragments.EngagedLayoutFragment
import product.clicklabs.jugnoo.splitfare.activity.SplitFareListActivity
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import java.util.Date

/** A ride with its driver, from the ride panel to the ride's end, against the stand-in server. */
class EngagedRideTest : AppTest() {

    /** Books a ride to the airport; the stand-in holds it once it reaches holdAt (null: it runs on to its end). */
    private fun bookRide(phone: String, holdAt: Int?, choose: (HomeActivity) -> Unit = {}): HomeActivity {
        val home = openHome(phone)
        waitUntil("the home data") { Data.autoData.banners.isNotEmpty() }
        chooseDrop(home, "airport")
        choose(home)
        // holdAt is set after the choices and before the request, so the hold is in place when the
        // ride is created.
        server.engaged.holdAt = holdAt
        confirmRequest(home)
        return home
    }

    private fun list(home: HomeActivity, id: Int) = home.findViewById<RecyclerView>(id)

    /** Cancel on the ride panel, and the reasons it asks for. */
    private fun cancelReasons(panel: EngagedLayoutFragment): View {
        // The reasons dialog is a child fragment of the panel, not of the activity, so it is
        // looked up in childFragmentManager.
        click(panel.requireView().findViewById(R.id.tvCancelRide))
        waitUntil("the reasons") { panel.childFragmentManager.findFragmentByTag(CancellationOptionsDialog::class.java.name)?.view != null }
        return panel.childFragmentManager.findFragmentByTag(CancellationOptionsDialog::class.java.name)!!.requireView()
    }

    /** The ride panel once it shows the mode's state. */
    private fun panel(home: HomeActivity, mode: PassengerScreenMode): EngagedLayoutFragment {
        // Maps each awaited mode to the state text the panel shows for it; a mode missing from the
        // map yields null.
        val state = mapOf(PassengerScreenMode.P_REQUEST_FINAL to "Booking confirmed",
            PassengerScreenMode.P_DRIVER_ARRIVED to "Your driver has arrived", PassengerScreenMode.P_IN_RIDE to "Ride in progress")[mode]
        waitUntil("the ride panel in $mode") {
            // findEngagedFragment may return null before the panel is attached, which counts as
            // not yet.
            home.findEngagedFragment()?.let { text(it.requireView(), R.id.textViewInRideState) == state } == true
        }
        return home.findEngagedFragment()!!
    }

    /**
     * single() requires exactly one active ride and throws otherwise.
     */
    private fun ride() = server.home.rides.values.single()

    private fun alertButton(which: Int): Button = ShadowAlertDialog.getLatestAlertDialog()!!.getButton(which)

    private fun map(home: HomeActivity): GoogleMap {
        // getMapAsync answers through a callback, so the map is caught in a local and waited for.
        var map: GoogleMap? = null
        (home.supportFragmentManager.findFragmentById(R.id.flMap) as SupportMapFragment).getMapAsync { map = it }
        waitUntil("the map") { map != null }
        return map!!
    }

    @Test
    fun thePanelShowsTheDriverTheVehicleTheOtpAndTheEta() {
        // The first extra service is ticked before the request, so the panel lists it.
        val home = bookRide("+16505550601", 2) {
            click(it.findViewById(R.id.vBgServices))
            val tag = VehicleServicesDialog::class.java.simpleName
            waitUntil("the extras") { it.supportFragmentManager.findFragmentByTag(tag)?.view != null }
            val extras = it.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            click(firstRow(extras.findViewById(R.id.rvServices)).findViewById(R.id.cbService))
            click(extras.findViewById(R.id.buttonContinue))
        }
        val panel = panel(home, PassengerScreenMode.P_REQUEST_FINAL).requireView()
        assertTrue((panel.findViewById<ViewGroup>(R.id.tgServices).getChildAt(0) as TextView).text.endsWith("Luggage carrier"))
        assertTrue(text(panel, R.id.textViewInRideDriverName).startsWith("Ravi"))
        assertEquals("KA 01 AB 1234", text(panel, R.id.textViewInRideDriverCarNumber))
        assertEquals("Auto", text(panel, R.id.tvVehicleName))
        val id = ride().engagementId
        // The OTP is the engagement id's last four characters, spaced out, so an id ending in 1234
        // shows "OTP: 1 2 3 4".
        assertEquals("OTP: " + id.takeLast(4).toList().joinToString(" "), text(panel, R.id.textViewRideOtp))
        assertTrue(text(panel, R.id.tvDriverEta).startsWith("Arriving in"))
        assertEquals("Booking confirmed", text(panel, R.id.textViewInRideState))
        assertEquals("Ride ID $id", text(panel, R.id.tvRideIdValue))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.tvCancelRide).visibility)
        // Before the ride starts, the tip button and the request-final layout are hidden, while
        // cancel is offered.
        assertEquals(View.GONE, panel.findViewById<View>(R.id.buttonTipDriver).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.clRequestFinal).visibility)
        // Each refresh of the panel shows the chosen extra once.
        server.engaged.holdAt = 3
        val arrived = panel(home, PassengerScreenMode.P_DRIVER_ARRIVED).requireView()
        assertEquals(1, arrived.findViewById<ViewGroup>(R.id.tgServices).childCount)
    }

    @Test
    fun theDriverMovesOnTheMapAlongTheStreamAndTheRouteIsDrawnInTheRide() {
        val home = bookRide("+16505550602", 4)
        panel(home, PassengerScreenMode.P_IN_RIDE)
        val extras = server.engaged.extras[ride().engagementId]!!
        // The driver's positions gather in extras.driverPath; more than two means the stream has
        // moved the driver.
        waitUntil("the driver's stream") { extras.driverPath.size > 2 }
        // The driver's marker is the one titled with the driver's name, and its latitude must
        // catch up with the server's latest driverLat.
        val driver = map(home).markers.first { it.title == "Ravi" }
        waitUntil("the driver's marker on the way") { driver.position.latitude == extras.driverLat }
        // A polyline ending exactly at the drop's coordinates is the route drawn during the ride.
        waitUntil("the route to the drop") { map(home).polylines.any { it.points.last() == Data.autoData.dropLatLng } }
        waitUntil("the drop-off time") { text(home.findEngagedFragment()!!.requireView(), R.id.tvDriverEta).startsWith("Drop-off in") }
    }

    @Test
    fun cancellingAsksForAReasonAndEndsTheRide() {
        val home = bookRide("+16505550603", 3)
        val panel = panel(home, PassengerScreenMode.P_DRIVER_ARRIVED)
        val dialog = cancelReasons(panel)
        click(dialog.findViewById(R.id.buttonYes))
        // Confirming with no reason picked shows a toast and cancels nothing.
        assertEquals("Please select one reason", ShadowToast.getTextOfLatestToast())
        click(dialog.findViewById(R.id.textViewOtherCancelOption))
        click(dialog.findViewById(R.id.buttonYes))
        // The free-text option with its box left empty is refused as well.
        assertEquals("Please enter a reason", ShadowToast.getTextOfLatestToast())
        click(firstRow(dialog.findViewById(R.id.rvCancelOptions)).findViewById(R.id.textViewCancelOption))
        // The first listed reason is recorded as driver_late. The ride moves from the active rides
        // to the past rides, and the home returns to its start panel.
        click(dialog.findViewById(R.id.buttonYes))
        waitUntil("the cancel") { server.home.rides.isEmpty() }
        assertEquals("driver_late", server.engaged.extras[server.home.pastRides.last().engagementId]!!.cancelReason)
        waitUntil("the start panel") { home.findViewById<View>(R.id.flInitialDrop).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.flEngaged).visibility)
        assertEquals("Your ride has been cancelled.", alertMessage())
    }

    @Test
    fun aRideThatStartedMeanwhileIsNotCancelled() {
        val home = bookRide("+16505550610", 3)
        val panel = panel(home, PassengerScreenMode.P_DRIVER_ARRIVED)
        val dialog = cancelReasons(panel)
        click(firstRow(dialog.findViewById(R.id.rvCancelOptions)).findViewById(R.id.textViewCancelOption))
        // The server's ride moves to status 4 after the reason is picked but before it is
        // confirmed, so the cancel request finds the ride started.
        ride().status = 4
        click(dialog.findViewById(R.id.buttonYes))
        waitUntil("the refusal") { alertMessage() == "Your ride has started; it can't be cancelled now." }
        // The refused ride stays the only active one, and its panel stays shown.
        assertEquals(1, server.home.rides.size)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.flEngaged).visibility)
    }

    @Test
    fun lateCancellingShowsTheChargesFirst() {
        val home = bookRide("+16505550604", 2)
        panel(home, PassengerScreenMode.P_REQUEST_FINAL)
        // Accepted 600000 ms, ten minutes, ago. The wait then requires the app's cancellation
        // time, converted from UTC to local, to lie in the past, the case where cancelling carries
        // a charge.
        server.engaged.extras[ride().engagementId]!!.acceptedAt = Date(System.currentTimeMillis() - 600_000)
        waitUntil("the late cancel time") {
            DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData.driverInfo?.cancellationTime)) < System.currentTimeMillis()
        }
        val panel = home.findEngagedFragment()!!
        click(panel.requireView().findViewById(R.id.tvCancelRide))
        // The charges dialog comes first, with the charge in its message; accepting it leads on to
        // the reasons.
        waitUntil("the charges") { panel.childFragmentManager.findFragmentByTag(CancellationChargesDialog::class.java.name) != null }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("costs INR 20"))
        click(alertButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the reasons") { panel.childFragmentManager.findFragmentByTag(CancellationOptionsDialog::class.java.name) != null }
    }

    @Test
    fun inTheRideTheDropChangesWithItsNewFare() {
        val home = bookRide("+16505550605", 4)
        val panel = panel(home, PassengerScreenMode.P_IN_RIDE).requireView()
        // During the ride, cancel and the OTP are hidden.
        assertEquals(View.GONE, panel.findViewById<View>(R.id.tvCancelRide).visibility)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.textViewRideOtp).visibility)
        assertEquals("Chandigarh Airport", text(panel, R.id.tvDropLocationValue).substringBefore(","))
        // Going back from the search leaves the ride as it is.
        click(panel.findViewById(R.id.tvDropLocationModify))
        // Backing out of the drop search keeps the ride in P_IN_RIDE.
        home.onBackPressed()
        assertEquals(PassengerScreenMode.P_IN_RIDE, HomeActivity.passengerScreenMode)
        click(panel.findViewById(R.id.tvDropLocationModify))
        home.findViewById<EditText>(R.id.etSearch).setText("rock garden")
        waitUntil("the places") { (list(home, R.id.rvSearchResults).adapter?.itemCount ?: 0) > 0 }
        click(firstRow(list(home, R.id.rvSearchResults)))
        // The fare dialog opens only after the new fare arrives, and the ride is still in progress
        // while it shows.
        waitUntil("the new fare") { home.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName) != null }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("Rock Garden"))
        assertEquals(PassengerScreenMode.P_IN_RIDE, HomeActivity.passengerScreenMode)
        click(alertButton(AlertDialog.BUTTON_POSITIVE))
        // Confirming changes the drop on the server first, and then on the panel.
        waitUntil("the new drop") { ride().dropAddress.contains("Rock Garden") }
        waitUntil("the new drop on the panel") { text(panel, R.id.tvDropLocationValue).contains("Rock Garden") }
    }

    @Test
    fun aTipIsAddedAndTakenOffInTheRide() {
        val home = bookRide("+16505550606", 4)
        val panel = panel(home, PassengerScreenMode.P_IN_RIDE).requireView()
        click(panel.findViewById(R.id.buttonTipDriver))
        waitUntil("the tip dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val amount = views(ShadowAlertDialog.getLatestAlertDialog()!!.window!!.decorView).filterIsInstance<EditText>().single()
        click(alertButton(AlertDialog.BUTTON_POSITIVE))
        // The tip dialog refuses an empty amount with a toast.
        assertEquals("Please select an amount", ShadowToast.getTextOfLatestToast())
        amount.setText("30")
        click(alertButton(AlertDialog.BUTTON_POSITIVE))
        val extras = server.engaged.extras[ride().engagementId]!!
        // The server records 30 as 30.0, and the panel then shows the tip with its remove link.
        waitUntil("the tip") { extras.tip == 30.0 }
        waitUntil("the tip on the panel") { panel.findViewById<View>(R.id.tvTipAmount).visibility == View.VISIBLE }
        assertTrue(text(panel, R.id.tvTipAmount).contains("30"))
        click(panel.findViewById(R.id.tvRemoveTip))
        // Removing sets the server's tip to 0.0 and hides the amount.
        waitUntil("the tip taken off") { extras.tip == 0.0 && panel.findViewById<View>(R.id.tvTipAmount).visibility == View.GONE }
    }

    @Test
    fun payingInTheRideAnswersUnpaid() {
        val home = bookRide("+16505550607", 4)
        val panel = panel(home, PassengerScreenMode.P_IN_RIDE).requireView()
        waitUntil("the pay button") { panel.findViewById<View>(R.id.tvPayInRide).visibility == View.VISIBLE }
        click(panel.findViewById(R.id.tvPayInRide))
        waitUntil("the confirmation") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        click(alertButton(AlertDialog.BUTTON_POSITIVE))
        // The server answers the in-ride payment as not completed and counts one attempt.
        waitUntil("the payment's answer") { alertMessage()?.contains("could not be completed") == true }
        assertEquals(1, server.engaged.extras[ride().engagementId]!!.paymentAttempts)
    }

    @Test
    fun theRideIsSharedAndItsFareSplit() {
        val home = bookRide("+16505550608", 4)
        val panel = panel(home, PassengerScreenMode.P_IN_RIDE).requireView()
        click(panel.findViewById(R.id.tvShareLiveRide))
        // Sharing starts a chooser whose EXTRA_INTENT extra holds the share intent, and that
        // intent's text names the driver and the vehicle number.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Ravi (KA 01 AB 1234)"))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.tvSplitFareView).visibility)
        click(panel.findViewById(R.id.tvSplitFareView))
        assertEquals(SplitFareListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        click(panel.findViewById(R.id.ivCallDriver))
        // Calling the driver starts an activity whose data holds the driver's number.
        assertTrue(shadowOf(home).nextStartedActivity.data.toString().contains("9900000501"))
    }

    @Test
    fun theRideEndsWithItsFareAPaymentTheInvoiceAndTheRating() {
        val home = bookRide("+16505550609", null)
        // holdAt null lets the ride run through to its end, so this wait gets a longer limit,
        // 40000.
        waitUntil("the ride's end", 40000) { home.supportFragmentManager.findFragmentById(R.id.flRideEnd)?.view != null }
        val end = home.supportFragmentManager.findFragmentById(R.id.flRideEnd) as RideEndFeedbackFragment
        val view = end.requireView()
        val past = server.home.pastRides.last()
        val fare = server.engaged.extras[past.engagementId]!!.fare
        // The total fare text must contain the fare's whole part, so a fare of 71.6 would need
        // "71".
        assertTrue(text(view, R.id.tvTotalFare), text(view, R.id.tvTotalFare).contains(fare.toInt().toString()))
        assertEquals("Ravi", text(view, R.id.tvDriverName))
        click(view.findViewById(R.id.tvPayOnlineIn))
        waitUntil("the payment's answer") { alertMessage()?.contains("could not be completed") == true }
        click(view.findViewById(R.id.textViewRSInvoice))
        assertTrue(alertMessage()!!.contains("Total fare"))
        click(view.findViewById(R.id.buttonDone))
        // Done with no rating shows a prompt instead of submitting.
        assertTrue(alertMessage()!!.startsWith("We take your feedback seriously"))
        // A score of 5 switches the prompt to compliments and shows the reasons grid; choosing a
        // reason then shows the feedback box.
        view.findViewById<RatingBarMenuFeedback>(R.id.ratingBarFeedback).setScore(5f, true)
        assertEquals("What went well?", text(view, R.id.tvGiveACompliment))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.gridViewRSFeedbackReasons).visibility)
        val grid = view.findViewById<android.widget.GridView>(R.id.gridViewRSFeedbackReasons)
        click(grid.adapter.getView(0, null, grid))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.editTextFeedback).visibility)
        // 151 characters set an error on the box and submit nothing; the short text after it is
        // accepted.
        view.findViewById<EditText>(R.id.editTextFeedback).setText("A".repeat(151))
        click(view.findViewById(R.id.buttonDone))
        assertNotNull(view.findViewById<EditText>(R.id.editTextFeedback).error)
        view.findViewById<EditText>(R.id.editTextFeedback).setText("Smooth")
        click(view.findViewById(R.id.buttonDone))
        val extras = server.engaged.extras[past.engagementId]!!
        waitUntil("the rating") { extras.rating == 5 }
        assertEquals("Smooth", extras.feedback)
        // The server receives the score, the text and the chosen reason's id as a string.
        assertEquals("21", extras.feedbackReasons)
        // Submitting closes the ride-end screen.
        waitUntil("the start panel") { home.findViewById<View>(R.id.flRideEnd).visibility == View.GONE }
    }

    @Test
    fun theRideIsPaidThroughAUpiAppWhenTheServerOffersIt() {
        // The saved preference turns the UPI option on before the ride begins.
        Prefs.with(app).save("pay_via_upi_enabled", 1)
        val home = bookRide("+16505550611", null)
        waitUntil("the ride's end", 40000) { home.supportFragmentManager.findFragmentById(R.id.flRideEnd)?.view != null }
        val end = home.supportFragmentManager.findFragmentById(R.id.flRideEnd) as RideEndFeedbackFragment
        click(end.requireView().findViewById(R.id.tvPayPayViaUpi))
        val upi = shadowOf(home).nextStartedActivityForResult
        assertTrue(upi.intent.data.toString(), upi.intent.data.toString().startsWith("upi://pay?pa=ravi501%40upi&pn=Ravi"))
        assertTrue(upi.intent.data.toString().contains("&am=1&"))
        // The result a UPI app would send, with Status SUCCESS, is handed to the fragment
        // directly.
        end.onActivityResult(1026, android.app.Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        // Even after SUCCESS from the UPI app, the server answers the payment as not completed and
        // counts one attempt.
        waitUntil("the payment's answer") { alertMessage()?.contains("could not be completed") == true }
        assertEquals(1, server.engaged.extras[server.home.pastRides.last().engagementId]!!.paymentAttempts)
    }
}

/*
 * Drives the customer's side of a booking after it has been made, under Robolectric, against the
 * server fixtures that P2PTest keeps. Each test seeds an owner token and a booking at a chosen
 * status, signs in, and opens the screen under test. It then waits on a condition rather than a
 * fixed delay, because the screens load in the background. The assertions check both what the
 * views show and what the server's booking or vehicle now holds. The last test skips the booking
 * and instead changes the stored auth key after sign-in.
 */
package product.clicklabs.jugnoo.p2prental

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.utils.RatingBarMenuFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.p2prental.modules.feedback.activities.FeedbackActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments.TrackingRentalPickupFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.activities.P2PPaymentActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.activities.MyVehiclesActivity
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.viewmodels.RentalHistoryViewModel
import product.customer.alfa.R
import standin.P2PRoutes

/** A booking's later turns: live tracking, cancelling, a card that can't be charged, feedback; and an expired session. */
class BookingTest : P2PTest() {

    /**
     * Every test uses this one phone number, so tokenFor, ownersVehicle and booking all refer to
     * the same owner account within a test.
     */
    private val owner = "+15550200"

    @Test
    fun theCarOnItsWayIsTrackedLive() {
        val ownerToken = tokenFor(owner, "Kiran Owner")
        signIn()
        // Status 8 is the status the cash payment test in FindACarTest waits for after paying, so
        // the rental starts out paid.
        val booking = booking(ownersVehicle(owner), 8, delivery = true)
        // The owner route must answer with flag 110. The move to status 12 is made before the
        // detail opens, so the detail loads the new status.
        assertEquals(110, call("p2p/owner/update_requested_ride", ownerToken, "engagement_id" to booking.engagementId, "engagement_status" to 12).get("flag").asInt)
        val detail = detailFromHistory().get()
        // The label is checked as well as the visibility, so a button that is shown with some
        // other text does not end the wait.
        waitUntil("the track button") { detail.findViewById<Button>(R.id.btnTrackOnMap)?.let { it.visibility == View.VISIBLE && it.text == detail.getString(R.string.rental_screen_tv_track_on_map) } == true }
        click(detail.findViewById(R.id.btnTrackOnMap))
        // The tracking screen sits in a NavHostFragment nested in the detail's first fragment, so
        // it is reached through two fragment managers.
        val host = detail.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .filterIsInstance<NavHostFragment>().first()
        waitUntil("the tracking screen") { host.childFragmentManager.primaryNavigationFragment is TrackingRentalPickupFragment }
        val tracking = host.childFragmentManager.primaryNavigationFragment!!
        // driverMarker is private, so reflection reads it. The wait ends once the fragment has set
        // it.
        waitUntil("the car on the map") { TrackingRentalPickupFragment::class.java.getDeclaredField("driverMarker").apply { isAccessible = true }.get(tracking) != null }
    }

    @Test
    fun aRequestIsCancelledFromItsDetail() {
        tokenFor(owner, "Kiran Owner")
        signIn()
        // Status 1 is the status a fresh request has, as FindACarTest asserts right after
        // requesting.
        val booking = booking(ownersVehicle(owner), 1)
        val detail = detailFromHistory().get()
        waitUntil("the cancel button") { detail.findViewById<Button>(R.id.btCancelRide)?.visibility == View.VISIBLE }
        click(detail.findViewById(R.id.btCancelRide))
        // The first okAlert answers the confirmation; the second returns the message that follows.
        okAlert() // sure to cancel?
        assertEquals("Your booking has been cancelled.", okAlert())
        // A customer's cancel leaves status 4, whereas an owner's cancel of a confirmed booking
        // leaves 6 in OwnerTest.
        assertEquals(4, booking.status)
        assertTrue(detail.isFinishing)

        // Past rentals alone: the cancelled one, not a later request.
        booking(ownersVehicle(owner), 1)
        val history = history()
        val list = history.findViewById<RecyclerView>(R.id.rv_pending_rental_request)
        waitUntil("both rentals") { items(list) == 2 }
        (history.supportFragmentManager.findFragmentByTag(RentalHistoryFragment::class.java.name) as RentalHistoryFragment).applyFilter(false, true)
        waitUntil("the past rental alone") { items(list) == 1 }
    }

    @Test
    fun theHistoryShowsMorePageByPageAndAFilterStartsOnItsFirstPage() {
        tokenFor(owner, "Kiran Owner")
        signIn()
        // With a page size of 1, each fetch brings a single rental, so these two bookings take two
        // pages.
        server.catalogue.getAsJsonObject("p2prental").addProperty("page_size", 1)
        booking(ownersVehicle(owner), 4)
        booking(ownersVehicle(owner), 1)
        val history = history()
        val list = history.findViewById<RecyclerView>(R.id.rv_pending_rental_request)
        // A rental a page, each followed by a row to show more.
        click(listItem(list, 1))
        waitUntil("the second page") { items(list) == 3 }
        // The page after the last one is empty, and the rentals shown stay.
        val pages = ViewModelProvider(history)[RentalHistoryViewModel::class.java].rentalHistory
        click(listItem(list, 2))
        waitUntil("the empty page") { pages.value?.data?.isEmpty() == true }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(3, items(list))

        (history.supportFragmentManager.findFragmentByTag(RentalHistoryFragment::class.java.name) as RentalHistoryFragment).applyFilter(false, true)
        // The filter restarts at page one: the status 4 booking plus its show-more row make 2
        // items.
        waitUntil("the past rental alone") { items(list) == 2 }
    }

    @Test
    fun aCardPaymentIsAnsweredUnpaid() {
        tokenFor(owner, "Kiran Owner")
        signIn()
        val booking = booking(ownersVehicle(owner), 5)
        // Cards are keyed by the signed-in user's id, so this must come after signIn has filled
        // Data.userData.
        p2p.cards[Data.userData.userId] = mutableListOf(P2PRoutes.Card().apply { cardId = "card_9"; brand = "Visa"; last4 = "4242" })
        val detail = detailFromHistory().get()
        waitUntil("the pay button") { detail.findViewById<Button>(R.id.btProceedToPay)?.visibility == View.VISIBLE }
        click(detail.findViewById(R.id.btProceedToPay))
        val payment = follow(detail, P2PPaymentActivity::class.java).get()
        val options = payment.findViewById<RecyclerView>(R.id.rvPaymentOptions)
        waitUntil("the payment options") { items(options) == 2 }
        // The order of the options isn't fixed. The card row is the one without its own click
        // listener, because its cards sit in a nested list.
        val cardRow = (0 until 2).map { listItem(options, it) }.first { !it.hasOnClickListeners() }
        click(listItem(cardRow.findViewById(R.id.rvMultiple), 0))
        // Fetching row 0 again lays the list out, which lets the chosen card mark itself and
        // enable the pay button.
        listItem(options, 0)
        waitUntil("the pay button") { payment.findViewById<Button>(R.id.btPay).isEnabled }
        pay(payment)
        okAlert() // sure to book?
        assertTrue(okAlert().startsWith("Your card could not be charged."))
        // The booking keeps status 5 because the charge failed.
        assertEquals(5, booking.status)
    }

    @Test
    fun anEndedRentalIsRated() {
        tokenFor(owner, "Kiran Owner")
        signIn()
        val vehicle = ownersVehicle(owner)
        val booking = booking(vehicle, 10)
        val detail = detailFromHistory().get()
        // For this ended booking (status 10), the stop button carries the feedback label instead.
        waitUntil("the feedback button") { detail.findViewById<Button>(R.id.btStopRide)?.let { it.visibility == View.VISIBLE && it.text == detail.getString(R.string.rental_screen_tv_feedback) } == true }
        click(detail.findViewById(R.id.btStopRide))
        val feedback = follow(detail, FeedbackActivity::class.java).get()
        feedback.findViewById<RatingBarMenuFeedback>(R.id.rating_bar).score = 4f
        feedback.findViewById<EditText>(R.id.editTextRSFeedback).setText("Clean and on time")
        click(feedback.findViewById(R.id.btSubmitFeedback))
        assertEquals("Thank you for your feedback.", okAlert())
        assertEquals(4, booking.rating)
        // The rating is stored on the booking and added to the vehicle's sum; a vehicle with no
        // earlier ratings sums to exactly 4.0.
        assertEquals(4.0, vehicle.ratingSum, 0.0)
    }

    @Test
    fun anExpiredSessionSignsTheUserOut() {
        signIn(owner, "Kiran Owner")
        // The app still holds the old key, so its next call no longer matches and is answered as
        // an expired session.
        server.usersByPhone[owner]!!.authKey = "signed-in-elsewhere"
        val screen = start(MyVehiclesActivity::class.java).get()
        waitUntil("the session expiry") { alertMessage() != null }
        okAlert()
        // The check passes only if the next activity started is the splash screen.
        assertNotNull(shadowOf(screen).nextStartedActivity?.takeIf { it.component?.className == SplashNewActivity::class.java.name })
    }
}

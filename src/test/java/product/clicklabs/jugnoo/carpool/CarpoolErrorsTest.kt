/*
 * Covers two carpool failures. A session the server no longer accepts must end, after an alert,
 * with the splash screen. A driver's accept that the server refuses must show the server's message
 * and leave the request as it was. Rides and bookings are made through CarpoolTest's helpers
 * before the hub opens, so the hub loads them from the server.
 */
package product.clicklabs.jugnoo.carpool

import android.app.AlertDialog
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides
import product.clicklabs.jugnoo.datastructure.UserData
import product.customer.alfa.R
import standin.CarpoolRoutes

class CarpoolErrorsTest : CarpoolTest() {

    @Test
    fun anExpiredSessionEndsAtTheSplashScreen() {
        signIn(user("+16505550251", "Dev"))
        // Keeps the user id but swaps in an access token the server never issued.
        Data.userData = UserData("no-longer-valid", Data.userData.userId, "Dev", "", "")
        val hub = start(PoolRides::class.java).get()
        // This alert uses the app's own string, not a server message.
        waitUntil("the session expired alert") { alertMessage() == hub.getString(R.string.home_screen_alert_your_login_session_expired) }
        answerAlert(AlertDialog.BUTTON_POSITIVE)
        // Answering the alert starts the splash.
        assertEquals(SplashNewActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRefusedAcceptShowsTheServersReason() {
        val dev = user("+16505550252", "Dev")
        val session = offerRide(dev, seats = 3)
        // Asha and Ben each ask for 2 of the 3 seats, so accepting Asha leaves 1.
        val asha = book(user("+16505550253", "Asha"), session, 2).get("engagement_id").asInt
        val ben = book(user("+16505550254", "Ben"), session, 2).get("engagement_id").asInt
        driverCall(dev, "accept_request", "engagement_id" to "$asha")
        signIn(dev)
        val hub = start(PoolRides::class.java).get()
        val list = hub.findViewById<RecyclerView>(R.id.recycleview_rides)
        // Only Ben's request is still waiting, so the list has one row.
        waitUntil("Ben's request") { list.childCount == 1 }
        // One seat is left, so the row offers Accept, but Ben asks for two.
        click(list.getChildAt(0).findViewById<Button>(R.id.bt_accept))
        waitUntil("the refusal") { alertMessage() == "Not enough seats are left on this ride." }
        // After the refusal, Ben's request is still REQUESTED.
        assertEquals(CarpoolRoutes.REQUESTED, server.carpool.requests[ben]!!.status)
    }
}

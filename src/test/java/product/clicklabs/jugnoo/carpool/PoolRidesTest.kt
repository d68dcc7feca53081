/*
 * Checks how a driver handles passenger requests in PoolRides. One passenger asks for both seats
 * of a two-seat ride and another asks for one. Accepting the first fills the ride, so the list
 * keeps only the second request, with its accept button disabled, and the driver can only reject
 * it.
 */
package product.clicklabs.jugnoo.carpool

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides
import product.customer.alfa.R
import standin.CarpoolRoutes

class PoolRidesTest : CarpoolTest() {

    @Test
    fun driverAcceptsAndRejectsPassengerRequests() {
        val driver = user("+16505550201", "Dev")
        val asha = user("+16505550202", "Asha")
        val ben = user("+16505550203", "Ben")
        // Two seats: the first booking takes both, leaving none for the second.
        val session = offerRide(driver, seats = 2)
        val ashaEngagement = book(asha, session, 2).get("engagement_id").asInt
        val benEngagement = book(ben, session, 1).get("engagement_id").asInt
        signIn(driver)

        val hub = start(PoolRides::class.java).get()
        val list = hub.findViewById<RecyclerView>(R.id.recycleview_rides)
        // Waits for both the adapter count and laid-out children, since getChildAt needs rows that
        // have actually been laid out.
        waitUntil("the two requests") { list.adapter?.itemCount == 2 && list.childCount > 0 }
        assertEquals("Asha", text(list.getChildAt(0), R.id.tv_driver_name))

        click(list.getChildAt(0).findViewById<Button>(R.id.bt_accept))
        // Accepting opens a dialog; its message view shows that the server answered.
        waitUntil("the accepted dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage) != null }
        assertEquals(CarpoolRoutes.ACCEPTED, server.carpool.requests[ashaEngagement]!!.status)
        assertEquals(hub.getString(R.string.carpool_screen_tv_manage),
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.bNegative).text.toString())

        // The ride is full now: Ben's request can only be rejected.
        waitUntil("Ben's request alone") { list.adapter?.itemCount == 1 && list.childCount == 1 }
        // With 2 of 2 seats taken, the one-seat request cannot be accepted.
        assertTrue(!list.getChildAt(0).findViewById<Button>(R.id.bt_accept).isEnabled)
        click(list.getChildAt(0).findViewById<Button>(R.id.bt_cancel))
        waitUntil("the rejection") { server.carpool.requests[benEngagement]!!.status == CarpoolRoutes.REJECTED }
        waitUntil("the rejected toast") { ShadowToast.getTextOfLatestToast() == hub.getString(R.string.carpool_screen_alert_passenger_request_cancelled) }
        // With no requests left, the empty-list view shows.
        waitUntil("no more requests") { hub.findViewById<TextView>(R.id.no_item_view).visibility == android.view.View.VISIBLE }
    }
}

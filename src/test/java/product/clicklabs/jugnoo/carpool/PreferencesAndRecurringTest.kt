/*
 * Covers two driver screens. The first is CarPoolPreferenceActivity, reached from PoolRides, where
 * saving is refused until a vehicle is set; the vehicle is then chosen through three picker
 * dialogs in turn and some preference rows are toggled. The second is RecurringActivities, started
 * by an intent whose bundle names the repeat type and, for a one-off repeat, the past ride. pick
 * is the shared helper that waits for a named picker dialog and taps the item whose text matches.
 */
package product.clicklabs.jugnoo.carpool

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.Constants
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.CarPoolPreferenceActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.RecurringActivities
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.RecurringOnceFragment
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.customer.alfa.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PreferencesAndRecurringTest : CarpoolTest() {

    /**
     * Waits for the dialog fragment with this tag to have a view, then taps the first item whose
     * toString equals the given text. If no item matches, first throws and the test fails.
     */
    private fun pick(activity: FragmentActivity, tag: String, item: String) {
        waitUntil("the $tag picker") { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val list = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<ListView>(R.id.lvItems)
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        list.performItemClick(null, position, position.toLong())
    }

    @Test
    fun userSetsVehicleAndRidePreferences() {
        val dev = user("+16505550221", "Dev")
        signIn(dev)
        val hub = start(PoolRides::class.java).get()
        click(hub.findViewById(R.id.tvPreferences))
        val screen = follow(hub, CarPoolPreferenceActivity::class.java).get()
        val rows = screen.findViewById<RecyclerView>(R.id.rvPoolPreferences)
        // Hide phone and flexible rides come first, then the server's three preferences.
        waitUntil("the preferences") { rows.adapter?.itemCount == 5 }
        // Asks for a new layout so that the rows for the five items are actually created and
        // childCount can reach 5.
        rows.requestLayout()
        waitUntil("the rows") { rows.childCount == 5 }
        assertEquals(screen.getString(R.string.carpool_screen_tv_hide_phone_number), text(rows.getChildAt(0), R.id.tvPreferenceName))

        // Saving before a vehicle is chosen only shows the invalid-model toast and leaves the
        // screen open.
        click(screen.findViewById<Button>(R.id.btnSave))
        assertEquals(screen.getString(R.string.carpool_screen_tv_invalid_model), ShadowToast.getTextOfLatestToast())

        click(screen.findViewById<ImageView>(R.id.idEditVehicle))
        screen.findViewById<EditText>(R.id.et_vehicle_number).setText("PB01AB1234")
        click(screen.findViewById<EditText>(R.id.et_make))
        // Each pick fills one field, going make, then model, then colour. The model field is
        // checked afterwards to confirm the chain went through.
        pick(screen, "vehicle_make_dialog", "Honda")
        pick(screen, "vehicle_model_dialog", "City")
        pick(screen, "vehicle_color_dialog", "Silver")
        assertEquals("City", screen.findViewById<EditText>(R.id.et_model).text.toString())
        // Row 0 is hide phone. Row 2 is the first of the server's preferences, which is saved with
        // id 1, so the saved map becomes 1 to 1, 2 to 0, 3 to 0.
        click(rows.getChildAt(0))
        click(rows.getChildAt(2))
        click(screen.findViewById<Button>(R.id.btnSave))

        waitUntil("the saved preferences") { screen.isFinishing }
        assertEquals(101, shadowOf(screen).resultCode)
        val saved = server.carpool.preferences[dev.first.userId]!!
        // hidePhone is 1 because row 0 was toggled on.
        assertEquals("Honda City Silver PB01AB1234 1", "${saved.make} ${saved.model} ${saved.color} ${saved.vehicleNumber} ${saved.hidePhone}")
        assertEquals(mapOf(1 to 1, 2 to 0, 3 to 0), saved.active)
    }

    /**
     * Both the type and the optional ride sit in a Bundle keyed by class names. With a null ride,
     * such as for a weekly repeat, the ride key is left out.
     */
    private fun recurring(type: Constants.Recurring, ride: HistoryResponse.Datum?) =
        Intent(app, RecurringActivities::class.java).putExtra(RecurringActivities::class.java.name, Bundle().apply {
            putSerializable(Constants.Recurring::class.java.name, type)
            ride?.let { putSerializable(RecurringOnceFragment::class.java.name, it) }
        })

    @Test
    fun driverRepeatsAPastRideOnceAndNotInThePast() {
        val dev = user("+16505550222", "Dev")
        val session = offerRide(dev)
        signIn(dev)
        // A past ride built around the real session, so the repeat copies that session's route.
        val past = HistoryResponse.Datum(session, "Central Station", "Tech Park", "2024-05-03 09:00:00")
        val screen = start(RecurringActivities::class.java, recurring(Constants.Recurring.RECURRINGONCE, past)).get()
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<RecurringOnceFragment>().first().requireView()
        waitUntil("the past ride") { text(dialog, R.id.tvAddress) == "Central Station" }
        // The stored timestamp is shown reformatted as day and short month, followed by the time.
        assertTrue(text(dialog, R.id.tvDateTime).startsWith("03 May, "))

        // A date in the past is refused with a toast before anything is sent.
        dialog.findViewById<EditText>(R.id.etStartDate).setText("2020-1-1")
        dialog.findViewById<EditText>(R.id.etStartTime).setText("9:30")
        click(dialog.findViewById<Button>(R.id.bt_recurr))
        assertEquals(screen.getString(R.string.carpool_screen_alert_past_date_not_allowed), ShadowToast.getTextOfLatestToast())

        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        // Uses the same unpadded year-month-day pattern as the rejected input, so only the date's
        // value changes.
        dialog.findViewById<EditText>(R.id.etStartDate).setText(SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).format(tomorrow.time))
        click(dialog.findViewById<Button>(R.id.bt_recurr))
        waitUntil("the repeated ride") { server.carpool.rides.size == 4 }
        // The newest ride must start where the original did and lie in the future.
        val repeated = server.carpool.rides.values.last()
        assertEquals(server.carpool.rides[session]!!.start.address, repeated.start.address)
        assertTrue(repeated.startTime > System.currentTimeMillis())

        // Opened without a ride; the weekly screen only has to show its title.
        val weekly = start(RecurringActivities::class.java, recurring(Constants.Recurring.RECURRINGWEEK, null)).get()
        assertEquals(weekly.getString(R.string.carpool_recurring_tv_repeat_ride_weekly), weekly.findViewById<TextView>(R.id.tvWeeklyTitle).text.toString())
    }
}

package product.clicklabs.jugnoo.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog
import product.clicklabs.jugnoo.home.fragments.ScheduleRideAssigningFragment
import product.clicklabs.jugnoo.home.service.ScheduleRideIntentService
import product.clicklabs.jugnoo.utils.DateOperations
import product.customer.alfa.R
import java.util.Date

class ScheduleAndTutorialTest : AppTest() {

    private fun signIn(phone: String, authKey: String? = null) {
        AccessTokenGenerator.saveAuthKey(app, authKey ?: signUp(phone, "Asha"))
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Asha", phone, "")
    }

    private fun home(): HomeActivity = start(HomeActivity::class.java).get()

    @Test
    fun tutorialPagerShowsTheServersPagesAndNextWalksThem() {
        signIn("+16505550201")
        TutorialInfoDialog.showAddToll(home(), LatLng(30.7, 76.7))
        waitUntil("the pager") { latestDialog()?.findViewById<View>(R.id.viewPagerInfo) != null }
        val dialog = latestDialog()!!
        val pager = dialog.findViewById<ViewPager>(R.id.viewPagerInfo)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("Book in a few taps", pager.getChildAt(0).findViewById<TextView>(R.id.tvInfoTitle).text.toString())

        click(dialog.findViewById(R.id.ivNext))
        click(dialog.findViewById(R.id.ivNext))
        assertEquals(2, pager.currentItem)
        click(dialog.findViewById(R.id.ivNext))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun tutorialPagerShowsNothingWhenTheServerRefuses() {
        signIn("+16505550202")
        val home = home()
        waitUntil("the home data") { Data.autoData.banners.isNotEmpty() }
        server.usersByPhone.clear()
        TutorialInfoDialog.showAddToll(home, LatLng(30.7, 76.7))
        waitUntil("the loader") { latestDialog()?.findViewById<View>(R.id.textViewLoading) != null }
        val loader = latestDialog()!!
        waitUntil("the answer") { !loader.isShowing }
        assertTrue(latestDialog() === loader)
    }

    /** What the booking screen hands the service: a sedan 2 h ahead, from a stop to the airport. */
    private fun rideBundle(roundTripReturn: Date? = null) = Bundle().apply {
        putDouble("pickup_latitude", 30.71); putDouble("pickup_longitude", 76.80)
        putString("pickup_location_address", "Sector 17")
        putDouble("drop_latitude", 30.67); putDouble("drop_longitude", 76.79)
        putString("drop_location_address", "Airport")
        putString("region", """{"id":3,"region_id":3,"region_name":"Sedan","fare_factor":1.0,
            "region_fare":{"fare":120,"fare_amount":140}}""")
        putInt("schedule_ride_selected_region_id", 3)
        putString("schedule_ride_formated_date_time", HomeActivity.getTimeFormat().format(Date(System.currentTimeMillis() + 7_200_000)))
        putInt("vehicle_type", 1); putInt("preferred_payment_mode", 1)
        putString("customer_note", "Two bags")
        if (roundTripReturn != null) {
            putBoolean("is_selected_service_airport", true)
            putBoolean("is_round_trip_selected", true)
            putSerializable("schedule_ride_date_time_return", roundTripReturn)
        }
    }

    /** Starts the service as the app does and waits for its answer. */
    private fun schedule(bundle: Bundle): Intent {
        var answer: Intent? = null
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answer = intent }
        }, IntentFilter("product.clicklabs.jugnoo.INTENT_ACTION_SCHEDULE_RIDE_RESPONSE"))
        ScheduleRideIntentService.launch(app, bundle)
        val started = shadowOf(app).nextStartedService
        Robolectric.buildService(ScheduleRideIntentService::class.java, started).create().startCommand(0, 1)
        waitUntil("the schedule answer") { answer != null }
        return answer!!
    }

    @Test
    fun scheduleRidePostsTheRequestAndBroadcastsTheAnswer() {
        signIn("+16505550203")
        val bundle = rideBundle()
        val answer = schedule(bundle)

        assertEquals(110, JsonParser.parseString(answer.getStringExtra("response")).asJsonObject.get("flag").asInt)
        assertNull(answer.getStringExtra("response_return"))
        assertEquals("140.0", answer.getStringExtra("fare"))
        assertEquals(DateOperations.localToUTC(bundle.getString("schedule_ride_formated_date_time")), answer.getStringExtra("pickup_time"))
        val ride = server.homeDialogs.scheduledRides.single()
        assertEquals(3, ride.regionId)
        assertEquals("Sector 17", ride.pickupAddress)
        assertEquals("Airport", ride.dropAddress)
        assertEquals("Two bags", ride.params["customer_note"])
    }

    @Test
    fun airportRoundTripBooksTheReturnWithPickupAndDropSwapped() {
        signIn("+16505550204")
        val back = Date(System.currentTimeMillis() + 3 * 86_400_000L)
        val answer = schedule(rideBundle(back))

        assertNotNull(answer.getStringExtra("response_return"))
        val (out, home) = server.homeDialogs.scheduledRides
        assertEquals("Airport", out.dropAddress)
        assertEquals("Airport", home.pickupAddress)
        assertEquals("Sector 17", home.dropAddress)
        assertEquals(30.67, home.latitude, 1e-9)
        assertEquals(DateOperations.localToUTC(HomeActivity.getTimeFormat().format(back)), home.pickupTime)
        assertEquals(home.pickupTime, answer.getStringExtra("return_time"))
    }

    @Test
    fun scheduleRideReportsRefusalsAndMissingTimes() {
        signIn("+16505550205")
        val soon = rideBundle().apply {
            putString("schedule_ride_formated_date_time", HomeActivity.getTimeFormat().format(Date(System.currentTimeMillis() + 60_000)))
        }
        val refused = JsonParser.parseString(schedule(soon).getStringExtra("response")).asJsonObject
        assertEquals(111, refused.get("flag").asInt)
        assertTrue(server.homeDialogs.scheduledRides.isEmpty())

        val noTime = rideBundle().apply { remove("schedule_ride_formated_date_time") }
        assertEquals(app.getString(R.string.alert_some_error_occured_try_again), schedule(noTime).getStringExtra("error"))
    }

    @Test
    fun assigningSheetShowsTheScheduledPickup() {
        signIn("+16505550206")
        val home = home()
        val bundle = rideBundle().apply { putString("schedule_ride_formated_date_time_return", "2031-05-02 18:30:00") }
        ScheduleRideAssigningFragment.newInstance(bundle).show(home.supportFragmentManager, "assigning")
        waitUntil("the sheet") { home.supportFragmentManager.findFragmentByTag("assigning")?.view != null }
        val view = home.supportFragmentManager.findFragmentByTag("assigning")!!.requireView()
        val times = text(view, R.id.tvPickupDateTime)
        assertTrue(times, times.startsWith("Pickup: ") && times.contains("\nReturn: "))
        assertEquals("Sector 17", text(view, R.id.tvPickupAssigning))
        assertEquals("Airport", text(view, R.id.tvDropAssigning))
    }
}

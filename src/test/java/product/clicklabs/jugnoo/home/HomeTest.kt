/*
 * Runs whole booking journeys on the home screen against the app's server. It places the device at
 * a set location, opens home as a user signed up earlier, then taps through search, services,
 * packages, schedule pickers and booking buttons. Each check reads either the screen or the rides
 * and scheduled rides the server has recorded. The private helpers wrap steps shared by many
 * tests: opening home at a location, picking a service, picking a time through the date/time
 * dialog, and booking with or without the confirmation dialog. Every test signs in with its own
 * phone number, so rides recorded by one test do not meet another's.
 */
package product.clicklabs.jugnoo.home

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.home.dialogs.DateTimeSelectionDialog
import product.clicklabs.jugnoo.home.service.ScheduleRideIntentService
import product.clicklabs.jugnoo.utils.DateOperations
import product.customer.alfa.R
import java.util.Date

/** Booking a ride on the home screen, against the stand-in server. */
class HomeTest : AppTest() {

    /** A user who signed up earlier opens the app at Sector 17 and lands on the home screen. */
    private fun openHome(phone: String, latitude: Double = 30.7398, longitude: Double = 76.7827): HomeActivity {
        // The location is set before home opens, so the first home data is fetched for this
        // position.
        locateDevice(latitude, longitude)
        val home = openHome(phone)
        // Home is ready only once banners have arrived and the pickup matches the location that
        // was set. Before that, panels and Data can still hold empty or earlier values.
        waitUntil("the home data") { Data.autoData.banners.isNotEmpty() && Data.autoData.pickupLatLng.latitude == latitude }
        return home
    }

    private fun recycler(home: HomeActivity, id: Int) = home.findViewById<RecyclerView>(id)

    /** The start panel's service of this name, tapped. */
    private fun chooseService(home: HomeActivity, name: String) {
        val services = recycler(home, R.id.rvServices)
        // firstRow lays the list out, so its rows exist before they are searched. single fails if
        // no service, or more than one, has the name.
        waitUntil("the services") { Data.autoData.serviceTypes.any { it.name == name } }
        firstRow(services)
        click((0 until services.childCount).map { services.getChildAt(it) }.single { text(it, R.id.tvServiceTypeName) == name }
            .findViewById(R.id.clRoot))
    }

    /** The time of a booking, picked through the date/time dialog that the control opens; returns it. */
    private fun pickTime(home: HomeActivity, control: Int, hoursAhead: Int): Date {
        click(home.findViewById(control))
        val tag = DateTimeSelectionDialog::class.java.simpleName
        // The dialog is found by its class's simple name, the tag it is shown under, and is used
        // only once its view exists.
        waitUntil("the times") { home.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val times = home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        val wheel = times.findViewById<SingleDateAndTimePicker>(R.id.singleDateTimePicker)
        wheel.selectDate(Date(System.currentTimeMillis() + hoursAhead * 3_600_000L))
        click(times.findViewById(R.id.buttonContinue))
        // The picker's own date is returned rather than the one requested, because the value that
        // Continue saved is the one the tests compare against.
        return wheel.date
    }

    /** The request button of an outstation or airport ride, which books without a confirmation. */
    private fun confirmBooking(home: HomeActivity) {
        // The permission is granted before the tap, so the booking goes ahead without stopping at
        // a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        click(home.findViewById(R.id.buttonConfirmRequest))
    }

    /** Request, with the ride's confirmation. */
    private fun request(home: HomeActivity): android.app.Dialog {
        val confirmation = confirmRequest(home)
        // The confirmation is returned only after the server has recorded the ride.
        waitUntil("the request") { server.home.rides.isNotEmpty() }
        return confirmation
    }

    @Test
    fun startPanelShowsTheServersServicesPlacesAndOffers() {
        val home = openHome("+16505550401")
        // These counts are the popular places, banners and offers the server sends for this
        // location. Rides is the service chosen at the start.
        assertEquals(3, recycler(home, R.id.rvPopularDestination).adapter!!.itemCount)
        assertEquals(1, recycler(home, R.id.rvBanners).adapter!!.itemCount)
        assertTrue(recycler(home, R.id.rvPromo).adapter!!.itemCount > 0)
        assertEquals("Rides", Data.autoData.selectedServiceType.name)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvWhereToGo).visibility)
        // The installed-apps sync is due on a first start.
        val sync = startedService(product.clicklabs.jugnoo.FetchAppDataService::class.java)
        assertEquals(Data.userData.accessToken, sync.getStringExtra("access_token"))
    }

    @Test
    fun bookingARideShowsTheRouteTheFareAndThenTheDriver() {
        val home = openHome("+16505550402")
        chooseDrop(home, "airport")
        assertTrue(Data.autoData.dropAddress!!.contains("Chandigarh Airport"))
        var map: GoogleMap? = null
        (home.supportFragmentManager.findFragmentById(R.id.flMap) as SupportMapFragment).getMapAsync { map = it }
        waitUntil("the route") { map?.polylines?.isNotEmpty() == true }
        // There are two markers, one for the pickup and one for the drop, once the route line is
        // drawn.
        assertEquals(2, map!!.markers.size)
        val fare = home.findViewById<TextView>(R.id.tvVehicleFare).text.toString()
        // The shown fare contains the whole-number part of the estimate, whatever currency text
        // surrounds it.
        assertTrue(fare, fare.contains(Data.autoData.estimatedFare!!.toInt().toString()))

        click(home.findViewById(R.id.vBgNotes))
        val notes = latestDialog() as AlertDialog
        // The notes dialog has a single text field, which gets the note.
        views(notes.window!!.decorView).filterIsInstance<EditText>().single().setText("Gate 2, blue door")
        click(notes.getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the note's tick") { home.findViewById<View>(R.id.ivNotesTick).visibility == View.VISIBLE }

        // The stand-in holds the ride at the driver's arrival, whatever the pace of the status calls.
        server.engaged.holdAt = 3
        // The note typed earlier appears in the ride's confirmation dialog.
        assertEquals("Gate 2, blue door", text(request(home).window!!.decorView, R.id.tvNotes))
        val ride = server.home.rides.values.single()
        assertEquals("Chandigarh Airport", ride.dropAddress.substringBefore(","))
        waitUntil("the driver") { home.findViewById<TextView>(R.id.tvRequestStatus).text.contains("Ravi") }
        waitUntil("the driver's arrival") { HomeActivity.passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED }
        // Releasing the hold lets the ride run to its end, after which home returns to its start
        // panel.
        server.engaged.holdAt = null
        waitUntil("the ride's end") { server.home.rides.isEmpty() }
        waitUntil("the start panel") { home.findViewById<View>(R.id.flInitialDrop).visibility == View.VISIBLE }
    }

    @Test
    fun aRentalPackageChosenIsPricedAndBooked() {
        val home = openHome("+16505550406")
        // The list is measured with no size limit and laid out tall, so that row 1 exists before
        // it is tapped.
        val services = recycler(home, R.id.rvServices).apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        click(services.getChildAt(1).findViewById(R.id.clRoot))
        assertEquals("Rentals", Data.autoData.selectedServiceType.name)
        chooseDrop(home, "airport")
        val packages = recycler(home, R.id.rvPackages)
        firstRow(packages)
        // Row 1 of the package list is chosen, and the fare then switches to that package's price.
        click(packages.getChildAt(1).findViewById(R.id.linear))
        waitUntil("the package's fare") { Data.autoData.estimatedFare == 1700.0 }
        // A rental goes out without the ride's summary.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        click(home.findViewById(R.id.buttonConfirmRequest))
        // The server records the request with the package id of the chosen row.
        waitUntil("the rental's request") { server.home.rides.values.singleOrNull()?.packageId == "42" }
    }

    @Test
    fun aRequestIsCancelledBeforeADriverTakesIt() {
        val home = openHome("+16505550403")
        chooseDrop(home, "rock garden")
        request(home)
        // The cancel button is offered while no driver has taken the request yet.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bCancelRequest).visibility)
        click(home.findViewById(R.id.bCancelRequest))
        waitUntil("the cancel") { server.home.rides.isEmpty() }
        waitUntil("the start panel") { home.findViewById<View>(R.id.flInitialDrop).visibility == View.VISIBLE }
        assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode)
    }

    @Test
    fun aSearchedPlaceComesBackAsARecentPlace() {
        val home = openHome("+16505550404")
        chooseDrop(home, "elante")
        // Going back from the search returns to the start panel, where the place just searched
        // fills one of the two recent-place slots.
        home.onBackPressed()
        waitUntil("the recent place") {
            listOf(R.id.tvLocation1, R.id.tvLocation2).any { home.findViewById<TextView>(it)?.text?.contains("Elante") == true }
        }
    }

    @Test
    fun aSearchWithNoMatchOffersNoPlaceAndNoVehicles() {
        val home = openHome("+16505550405")
        click(home.findViewById(R.id.tvWhereToGo))
        home.findViewById<EditText>(R.id.etSearch).setText("no such place")
        // The search is over once its progress bar hides. Only then are the empty results and the
        // hidden vehicle panel checked.
        waitUntil("the search") { home.findViewById<View>(R.id.pbSearch).visibility != View.VISIBLE }
        assertEquals(0, recycler(home, R.id.rvSearchResults).adapter?.itemCount ?: 0)
        assertFalse(home.findViewById<View>(R.id.flRegions).visibility == View.VISIBLE)
    }

    @Test
    fun farFromTheServiceAreaTheNoServiceDialogShows() {
        openHome("+16505550406", 48.8566, 2.3522)
        waitUntil("the no-service dialog") { latestDialog()?.findViewById<View>(R.id.tvNoServiceDiscover) != null }
        // The server returns no regions for this far location, and that is what brings up the
        // no-service dialog.
        assertTrue(Data.autoData.regions.isEmpty())
        click(latestDialog()!!.findViewById(R.id.ivClose))
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun aBannerOpensTheOffersAndAnOfferItsDescription() {
        val home = openHome("+16505550407")
        click(firstRow(recycler(home, R.id.rvBanners)).findViewById(R.id.cvBanner))
        val offers = follow(home, OfferAndUpdatesActivity::class.java).get()
        val list = offers.findViewById<android.widget.ListView>(R.id.lvOffers)
        assertEquals(2, list.adapter.count)
        // The first offer is opened as if its row had been tapped, and the page shows its title
        // once loaded.
        list.performItemClick(null, 0, 0)
        waitUntil("the offer") { offers.findViewById<TextView>(R.id.tvOfferTitle)?.text?.contains("20 off") == true }
    }

    @Test
    fun thePartnerBannerLeadsToThePartnerProgramme() {
        val home = openHome("+16505550408")
        val banner = home.findViewById<TextView>(R.id.tvMLMBanner)
        waitUntil("the partner banner") { banner.isShown }
        click(banner)
        waitUntil("the partner dialog") { latestDialog()?.findViewById<View>(R.id.bPartnerWithJugnoo) != null }
        click(latestDialog()!!.findViewById(R.id.bPartnerWithJugnoo))
        follow(home, product.clicklabs.jugnoo.promotion.PartnerTypesActivity::class.java)
    }

    @Test
    fun theMenuOpensTheScreensTheServerTurnedOn() {
        val home = openHome("+16505550409")
        click(home.findViewById(R.id.bMenu))
        val menu = home.findViewById<android.view.ViewGroup>(R.id.llDrawerMenu)
        // The first six drawer items appear in the order of these tags, as the server turned them
        // on. Items after them are not checked.
        assertEquals(listOf("free_rides", "offers", "pool", "rental", "my_vehicles", "rental_requests"),
            (0 until menu.childCount).map { menu.getChildAt(it).tag }.take(6))
        click(menu.findViewWithTag("rental"))
        follow(home, product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity::class.java)
        click(menu.findViewWithTag("pool"))
        follow(home, product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides::class.java)
    }

    @Test
    fun anOutstationTripShowsItsKmTimeAndFareAndBooksOneWay() {
        val home = openHome("+16505550410")
        chooseService(home, "Outstation")
        chooseDrop(home, "shimla")
        assertEquals("Outstation Sedan", home.selectedRegion.regionName)
        click(home.findViewById(R.id.tvVehicleFare))
        val summary = home.findViewById<View>(R.id.flFareSummary)
        waitUntil("the summary") { summary.findViewById<View>(R.id.tvEstimatedDistanceTime) != null }
        firstRow(summary.findViewById(R.id.rvTripDetails))
        // The summary shows the route's distance and time, and its fare must match the fare shown
        // in the vehicle panel.
        assertEquals("55.1 km, 1 hour 50 mins", text(summary, R.id.tvEstimatedDistanceTime))
        assertEquals(text(home.findViewById(R.id.flRegionDisplay), R.id.tvVehicleFare), text(summary, R.id.tvEstimatedFareValue))
        confirmBooking(home)
        waitUntil("the request") { server.home.rides.isNotEmpty() }
        // The one-way booking goes out for the outstation region, whose id is 5.
        assertEquals(5, server.home.rides.values.single().regionId)
    }

    @Test
    fun anOutstationRoundTripAsksForTheReturnTimeAndBooksWithIt() {
        val home = openHome("+16505550411")
        chooseService(home, "Outstation")
        pickTime(home, R.id.ivScheduleTime, 2)
        chooseDrop(home, "shimla")
        val oneWay = Data.autoData.estimatedFare!!
        click(home.findViewById(R.id.llRoundTrip))
        // Choosing a round trip raises the estimate above the one-way fare.
        waitUntil("the round trip's fare") { Data.autoData.estimatedFare!! > oneWay }
        confirmBooking(home)
        // A round trip booked without a return time is refused with this toast, and nothing is
        // booked.
        assertEquals(home.getString(R.string.home_screen_alert_please_select_return_date_and_time_for_scheduling_ride),
            ShadowToast.getTextOfLatestToast())
        val back = pickTime(home, R.id.tvBookingDateTimeReturn, 30)
        confirmBooking(home)
        // Scheduled bookings go out through this service, so it is run by hand before the server's
        // list is checked.
        runStartedService(ScheduleRideIntentService::class.java)
        waitUntil("the booking") { server.homeDialogs.scheduledRides.isNotEmpty() }
        // The return time is sent as the picked date in the activity's time format, converted from
        // local time to UTC.
        assertEquals(DateOperations.localToUTC(HomeActivity.getTimeFormat().format(back)), server.homeDialogs.scheduledRides.single().returnTime)
    }

    @Test
    fun anAirportRideCarriesTheFlightNumberTyped() {
        val home = openHome("+16505550412")
        chooseService(home, "Airport")
        chooseDrop(home, "airport")
        home.findViewById<EditText>(R.id.etFlightNumber).setText("6E 2041")
        confirmBooking(home)
        waitUntil("the request") { server.home.rides.isNotEmpty() }
        // The flight number reaches the recorded ride exactly as typed, space included.
        assertEquals("6E 2041", server.home.rides.values.single().flightNumber)
    }
}

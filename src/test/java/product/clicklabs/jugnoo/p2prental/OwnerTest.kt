/*
 * Covers the owner's side: listing the owner's own vehicles, turning a listing off, listing an
 * approved vehicle with a place, times and fare, adding a vehicle step by step with its documents,
 * and answering customers' requests. Each test signs in as the same owner, seeds vehicles or
 * bookings, drives the screens, and then checks the server's vehicle or booking. The add-vehicle
 * steps share one view model, which the test reads to learn which documents and how many photos
 * the server asks for.
 */
package product.clicklabs.jugnoo.p2prental

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.activities.AddVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.AddVehiclesInformationFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.UploadDocumentFormListFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel.AddVehiclesFormListSharedViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.activities.EnableVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.activities.MyVehiclesActivity
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.activities.RentalRequestActivity
import product.customer.alfa.R
import java.io.File

class OwnerTest : P2PTest() {

    private val owner = "+15550300"

    private fun myVehicles(): MyVehiclesActivity {
        val activity = start(MyVehiclesActivity::class.java).get()
        // The wait ends once every vehicle whose catalogueOwner is false has a row.
        waitUntil("the vehicles") { items(activity.findViewById(R.id.rvVehicleListing)) == p2p.vehicles.values.count { !it.catalogueOwner } }
        return activity
    }

    /**
     * Only a real file is needed; its bytes are not checked anywhere in these tests.
     */
    private fun photo() = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(64)) }

    @Test
    fun theOwnersVehiclesAreListedAndAListingIsDisabled() {
        signIn(owner, "Kiran Owner")
        val listed = ownersVehicle(owner)
        // An unlisted vehicle with verificationStatus 0 shows approval pending, and its enable
        // button stays disabled.
        ownersVehicle(owner, listed = false).verificationStatus = 0
        val list = myVehicles().findViewById<RecyclerView>(R.id.rvVehicleListing)
        assertEquals(2, items(list))
        assertEquals("Maruti Suzuki Dzire", text(listItem(list, 0), R.id.tvvehicleName))
        assertEquals(list.context.getString(R.string.rental_screen_tv_approval_pending), text(listItem(list, 1), R.id.tvStatusValue))
        assertFalse(listItem(list, 1).findViewById<Button>(R.id.btEnableVehicle).isEnabled)

        // On an enabled listing, this button turns the listing off after a confirmation.
        click(listItem(list, 0).findViewById(R.id.btEnableVehicle))
        okAlert() // sure to disable?
        waitUntil("the listing off") { !listed.listing.enabled }
        waitUntil("the enable button") { text(listItem(list, 0), R.id.btEnableVehicle) == list.context.getString(R.string.rental_screen_tv_enable_listing) }
    }

    @Test
    fun anApprovedVehicleIsListedWithPlaceTimesAndFare() {
        signIn(owner, "Kiran Owner")
        val vehicle = ownersVehicle(owner, listed = false)
        val home = myVehicles()
        // Row 0 is the only vehicle this owner has.
        click(listItem(home.findViewById(R.id.rvVehicleListing), 0).findViewById(R.id.btEnableVehicle))
        val form = follow(home, EnableVehiclesFormListActivity::class.java).get()
        waitUntil("the vehicle") { text(form.window.decorView, R.id.tvVehicleName) == "Dzire" }
        click(form.findViewById(R.id.tvLocation))
        val placeSearch = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(placeSearch.intent, Activity.RESULT_OK, Intent().putExtra("data", Bundle().apply {
            putInt("mode", 0); putParcelable("userLocation", UserLocations(30.74, 76.78, "Sector 17 Parking"))
        }))
        click(form.findViewById(R.id.tvPickupTIme))
        pickTomorrowAt(form, 9)
        // The first pick sets the start and the second the end, tomorrow at 9 and at 20.
        pickTomorrowAt(form, 20)
        form.findViewById<EditText>(R.id.etTariff).setText("150")
        form.findViewById<EditText>(R.id.etPreferneces).setText("No smoking")
        click(form.findViewById(R.id.btEnableListing))
        assertEquals("Your vehicle is listed for rent.", okAlert())
        assertEquals(150.0, vehicle.listing.farePerHour, 0.0)
        assertEquals("Sector 17 Parking", vehicle.listing.address)
        // 20 minus 9 is 11 hours, which is 39,600,000 ms between the listing's start and end.
        assertEquals(11 * 3600_000L, vehicle.listing.end - vehicle.listing.start)
    }

    @Test
    fun aVehicleIsAddedInStepsAndApprovedOnceItsDocumentsAreIn() {
        signIn(owner, "Kiran Owner")
        val home = myVehicles()
        click(home.findViewById(R.id.btAddVehicle))
        val form = follow(home, AddVehiclesFormListActivity::class.java).get()
        val steps = form.findViewById<RecyclerView>(R.id.rvVehicleFormListing)
        // The form offers three steps; the first is the vehicle's information.
        waitUntil("the steps") { items(steps) == 3 }
        click(listItem(steps, 0))
        // shadowIdle runs the pending main-thread work, so the navigation to the step's fragment
        // has taken place.
        shadowIdle()
        val host = form.supportFragmentManager.fragments.first() as NavHostFragment
        val information = host.childFragmentManager.primaryNavigationFragment as AddVehiclesInformationFragment
        val view = information.requireView()
        fun spinner(id: Int) = view.findViewById<AppCompatSpinner>(id)
        // setSelection(1) needs at least two entries, so the wait ends only once the cities have
        // arrived.
        waitUntil("the cities") { (spinner(R.id.tvCity).adapter?.count ?: 0) > 1 }
        spinner(R.id.tvCity).setSelection(1); shadowIdle()
        // The makes are fetched for the chosen category, so the category must be set before the
        // model list is waited on.
        spinner(R.id.tvCategory).setSelection(1)
        waitUntil("the makes") { (spinner(R.id.tvModel).adapter?.count ?: 0) > 1 }
        Thread.sleep(500); shadowIdle() // the category is announced twice, so the makes come twice
        spinner(R.id.tvModel).setSelection(1); shadowIdle()
        spinner(R.id.tvVehicleMake).setSelection(1)
        spinner(R.id.tvVehicleMakeYear).setSelection(2)
        view.findViewById<EditText>(R.id.etVehicleNumber).setText("CH01 QQ 4321")
        val fields = view.findViewById<RecyclerView>(R.id.rvAdditionalFields)
        waitUntil("the extra fields") { items(fields) == 4 }
        // Each of the four extra fields takes its entry 1, which is where the fuel type of Petrol
        // comes from.
        for (row in 0 until 4) listItem(fields, row).findViewById<AppCompatSpinner>(R.id.tvAdditionalFields).apply {
            setSelection(1)
            measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
            layout(0, 0, 800, 120) // a shown spinner hands its row to the listener
        }
        shadowIdle()
        // The photo is handed straight to the fragment with slot 0 and no document, bypassing the
        // picker.
        information.onPhotoSelected(photo(), 0, null)
        click(view.findViewById(R.id.btEnableListing))
        waitUntil("the new vehicle") { p2p.vehicles.values.any { it.vehicleNumber == "CH01 QQ 4321" } }
        val vehicle = p2p.vehicles.values.single { it.vehicleNumber == "CH01 QQ 4321" }
        // A new vehicle starts with verificationStatus 0 until its documents are in.
        assertEquals(0, vehicle.verificationStatus)
        assertEquals("Petrol", vehicle.fields["fuel_type"])
        okAlert()

        // The documents step is opened only after the information fragment has been left and row 1
        // has become clickable.
        waitUntil("the documents step open") { host.childFragmentManager.primaryNavigationFragment !is AddVehiclesInformationFragment && listItem(steps, 1).isEnabled }
        click(listItem(steps, 1))
        shadowIdle()
        val documents = host.childFragmentManager.primaryNavigationFragment as UploadDocumentFormListFragment
        // Using the app's factory with the activity as owner returns the same view model instance
        // the step fragments share.
        val model = ViewModelProvider(form, app.getViewModelFactory())[AddVehiclesFormListSharedViewModel::class.java]
        waitUntil("the documents") { model.fetchVehicleDocumentLiveData.value?.data?.size == 3 }
        for (document in model.fetchVehicleDocumentLiveData.value!!.data!!) {
            // Each document needs requiredImagesCount photos. Waiting for each upload before
            // sending the next makes the stored count go 1, 2 and so on.
            for (slot in 0 until document.requiredImagesCount) {
                documents.onPhotoSelected(photo(), slot, document)
                waitUntil("photo $slot of ${document.documentName}") { vehicle.documents[document.documentId]?.size == slot + 1 }
            }
        }
        // Status 1 follows once all three documents have all their photos.
        assertEquals(1, vehicle.verificationStatus)
        // An approved vehicle's documents can't change: the refusal says why.
        documents.onPhotoSelected(photo(), 0, model.fetchVehicleDocumentLiveData.value!!.data!![0])
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Approved documents can't be changed." }
    }

    @Test
    fun requestsAreAcceptedOrRejectedAndAConfirmedOneCancelled() {
        val customer = tokenFor("+15550400", "Ravi Customer")
        signIn(owner, "Kiran Owner")
        val vehicle = ownersVehicle(owner)
        // Requests starting before noon come from Ravi, and later ones from Mira, so the two
        // requests belong to different customers.
        fun request(from: Int, to: Int) = call("p2p/customer/request_booking", if (from < 12) customer else tokenFor("+15550401", "Mira"), "session_id" to vehicle.listing.sessionId,
            "start_time" to tomorrowAt(from), "end_time" to tomorrowAt(to)).getAsJsonObject("data").get("engagement_id").asInt
        // first is Ravi's request from 10 to 12; second is Mira's from 15 to 17.
        val first = p2p.bookings[request(10, 12)]!!
        val second = p2p.bookings[request(15, 17)]!!
        val screen = start(RentalRequestActivity::class.java).get()
        val requested = { screen.findViewById<RecyclerView>(R.id.rv_pending_rental_request) }
        waitUntil("the requests") { items(requested()) == 2 }
        assertEquals("Ravi Customer", text(listItem(requested(), 0), R.id.tvCustomerName))
        click(listItem(requested(), 0).findViewById(R.id.btAccept))
        okAlert() // sure to accept?
        // Accepting sets status 5 and takes the request off the pending list, leaving one row.
        waitUntil("the acceptance") { first.status == 5 }
        waitUntil("the list without it") { items(requested()) == 1 }
        click(listItem(requested(), 0).findViewById(R.id.btDecline))
        // A decline needs no confirmation here and leaves status 3.
        waitUntil("the rejection") { second.status == 3 }
        waitUntil("no requests left") { requested().visibility == View.GONE }

        // Page 1 of the pager holds the confirmed bookings.
        screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.rental_request_viewpager).currentItem = 1
        val confirmed = { screen.findViewById<RecyclerView>(R.id.rv_confirm_rental_request) }
        waitUntil("the confirmed booking") { confirmed()?.let { items(it) == 1 } == true }
        click(listItem(confirmed(), 0).findViewById(R.id.btCancelRide))
        okAlert() // sure to cancel?
        // An owner's cancel of a confirmed booking leaves status 6, unlike the 4 that a customer's
        // cancel leaves.
        waitUntil("the cancellation") { first.status == 6 }
    }
}

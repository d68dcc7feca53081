/*
 * Runs a paid rental through the booking detail screen from start to end. With no pickup photos,
 * Start opens the check list, where the first document's four photos are uploaded through its
 * fragment; the test then fills the server's record itself and returns to the detail. Start then
 * moves the booking to status 9, the SOS menu files an incident and turns emergency mode on, and
 * once drop-off photos are recorded, Stop sets status 10 and opens feedback.
 */
package product.clicklabs.jugnoo.p2prental

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.ReportIncidentActivity
import product.clicklabs.jugnoo.emergency.EmergencyActivity
import product.clicklabs.jugnoo.p2prental.modules.feedback.activities.FeedbackActivity
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.activities.UploadTripVehiclesDocumentListActivity
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment.UploadTripDocumentFragment
import product.customer.alfa.R
import java.io.File

class RentalRideTest : P2PTest() {

    @Test
    fun aPaidRentalStartsOnceThePickupPhotosAreUploadedAndEndsWithFeedback() {
        // The owner must exist on the server before ownersVehicle looks up its user id.
        tokenFor("+15550200", "Kiran Owner")
        signIn()
        // Seeded at status 8; the detail is expected to show Start for it.
        val booking = booking(ownersVehicle("+15550200"), 8)
        val controller = detailFromHistory()
        val detail = controller.get()
        waitUntil("the start button") { detail.findViewById<Button>(R.id.btStartRide)?.visibility == View.VISIBLE }

        // Without the pickup photos the ride can't start: the check list opens.
        click(detail.findViewById(R.id.btStartRide))
        waitUntil("the check list") { org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null }
        // The detail is paused and stopped as it would be behind the check list, and is restarted
        // and resumed on return below.
        controller.pause().stop()
        val checkList = follow(detail, UploadTripVehiclesDocumentListActivity::class.java).get()
        val rows = checkList.findViewById<RecyclerView>(R.id.rvVehicleFormListing)
        waitUntil("the pickup documents") { items(rows) == 2 }
        click(listItem(rows, 0))
        shadowIdle()
        val host = checkList.supportFragmentManager.fragments.first() as NavHostFragment
        // The document screen is the nav host's primary navigation fragment, not a direct child of
        // the activity's fragment manager.
        val document = host.childFragmentManager.primaryNavigationFragment as UploadTripDocumentFragment
        // Any 64-byte file serves as the picked photo; the same file fills every slot.
        val photo = File.createTempFile("car", ".jpg").apply { writeBytes(ByteArray(64)) }
        for (slot in 0 until 4) {
            document.onPhotoSelected(photo, slot, p2pDocument(document))
            // Each slot's upload is awaited before the next, counting entries in the fragment's
            // own upload model.
            waitUntil("photo $slot") { p2pDocument(document).uploadedImages.size == slot + 1 }
        }
        // The server's record of document 52 is filled directly, with one slot.
        photosTaken(booking, 52, slots = 1)
        // Back from the check list, the booking is shown afresh.
        checkList.onBackPressedDispatcher.onBackPressed()
        shadowIdle()
        click(checkList.findViewById(R.id.btSubmit))
        assertTrue(checkList.isFinishing)
        // Restarting and resuming the detail is what shows the booking afresh.
        controller.restart().resume()
        shadowIdle()

        click(detail.findViewById(R.id.btStartRide))
        waitUntil("the ride") { booking.status == 9 }
        waitUntil("the stop button") { detail.findViewById<Button>(R.id.btStopRide)?.visibility == View.VISIBLE }
        // The SOS menu of the rental in progress: an incident reported on it, and emergency mode on.
        click(detail.findViewById(R.id.ivSOS))
        click(latestDialog()!!.findViewById<TextView>(R.id.tvReportIncident))
        val report = follow(detail, ReportIncidentActivity::class.java).get()
        report.findViewById<EditText>(R.id.etIncident).setText("A tyre went flat.")
        click(report.findViewById<Button>(R.id.bSubmitIncident))
        // The incident is matched by the booking's session id, sent as engagement_id.
        waitUntil("the report") { server.carpool.incidents.any { it.get("engagement_id").asInt == booking.sessionId } }
        click(detail.findViewById(R.id.ivSOS))
        click(latestDialog()!!.findViewById<TextView>(R.id.tvEmergencyMode))
        val emergency = follow(detail, EmergencyActivity::class.java).get()
        click(emergency.findViewById<Button>(R.id.bEmergencyConfirm))
        waitUntil("emergency mode") { emergency.isFinishing }
        // Documents 61 and 62 are recorded before Stop, with four slots and one slot.
        photosTaken(booking, 61)
        photosTaken(booking, 62, slots = 1)
        click(detail.findViewById(R.id.btStopRide))
        waitUntil("the feedback screen") { org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null }
        // Stop has moved the booking to status 10 by the time feedback opens.
        assertEquals(10, booking.status)
        follow(detail, FeedbackActivity::class.java)
        assertTrue(detail.isFinishing)
    }

    /**
     * Reads the private carUploadModel field by reflection, the fragment's record of uploaded
     * images.
     */
    private fun p2pDocument(fragment: UploadTripDocumentFragment) =
        UploadTripDocumentFragment::class.java.getDeclaredField("carUploadModel").apply { isAccessible = true }.get(fragment)
            as product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
}

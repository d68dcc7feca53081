/*
 * Finds fragments on demand instead of holding references, so it never keeps a stale fragment
 * alive across recreation. The booking detail fragment comes from the activity's container. The
 * tracking fragment is the primary navigation fragment of the NavHostFragment nested inside it.
 * Every method does nothing when any link in that chain is missing or is of another type.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.activities

import androidx.navigation.fragment.NavHostFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.FindACarBookDetailFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments.TrackingRentalPickupFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailItem
import product.customer.alfa.R

/**
 * The live tracking of a booking's delivery, a destination of the booking detail's nested
 * navigation: opening it, keeping its booking current, refreshing it and closing it.
 */
class TransactionUtils(private val activity: FindACarBookDetailActivity) {

    private fun bookDetailFragment(): FindACarBookDetailFragment? =
        activity.supportFragmentManager.findFragmentById(R.id.container) as? FindACarBookDetailFragment

    /**
     * Null unless the nav host's current destination is a TrackingRentalPickupFragment. While
     * another destination shows, isAdded is false and onResume is skipped.
     */
    private fun trackingFragment(): TrackingRentalPickupFragment? =
        (bookDetailFragment()?.childFragmentManager?.findFragmentById(R.id.container_booking_detail_header_container) as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment as? TrackingRentalPickupFragment

    /** Whether the tracking is on screen. */
    val isAdded: Boolean
        get() = trackingFragment()?.isAdded == true

    /**
     * Navigation is left to the booking detail fragment. If that fragment is not in the container
     * yet, nothing happens.
     */
    fun startLiveTracking(pVehicleDetailItem: VehicleDetailItem) {
        bookDetailFragment()?.navigateToTracking(pVehicleDetailItem)
    }

    /** The tracking reads the booking from the transport, so a newer detail replaces it there. */
    fun updateVehicleDetail(pVehicleDetailItem: VehicleDetailItem?) {
        val fragment = bookDetailFragment() ?: return
        // A null detail leaves the stored booking unchanged.
        if (pVehicleDetailItem != null) fragment.selectedVehicleListItem.vehicleDetailItem = pVehicleDetailItem
    }

    /** Polls the vehicle's position again, when the tracking is on screen. */
    fun onResume() {
        // The isResumed check means onResume is only re-run on a fragment that is already resumed,
        // never on one that is paused or stopped.
        trackingFragment()?.takeIf { it.isResumed }?.onResume()
    }

    fun popTrackingFragment() {
        // Closing is delegated to showDetailHeaderAndReset on the booking detail fragment.
        bookDetailFragment()?.showDetailHeaderAndReset()
    }
}

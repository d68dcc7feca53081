package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenter

import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.UpdateRequestedRidesRequest

/**
 * Fetches, cancels or accepts rental requests; pShowProgress defaults to false for fetching and
 * accepting but must always be passed when cancelling.
 */
interface Presenter {

    /**
     * This function is used to get the rental requested vehicle
     */
    fun getRequestedVehicle(pVehicleListingRequest: RequestedRidesRequest, pShowProgress: Boolean = false)

    /**
     * This function is used to cancel the rental requested vehicle
     */
    fun cancelRentalRequestedVehicle(pCancelBookingRequest: CancelBookingRequest, pShowProgress: Boolean)

    /**
     * This function is used to accept the rental requested vehicle
     */
    fun acceptRentalRequestedVehicle(pVehicleListingRequest: UpdateRequestedRidesRequest, pShowProgress: Boolean = false)

}

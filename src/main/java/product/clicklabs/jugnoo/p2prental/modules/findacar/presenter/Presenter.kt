/*
 * Declares the find-a-car actions: listing vehicles, fetching one vehicle's detail, requesting,
 * confirming and cancelling a booking, starting and ending a ride, and tracking the driver. Each
 * takes one request model plus a flag choosing whether a progress indicator is shown. None returns
 * a value, so an implementation must deliver results through its own channel.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.presenter

import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.ConfirmBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.EndRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.RequestForBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.StartRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverRequest

interface Presenter {

    fun fetchVehicles(pVehicleListingRequest: FetchVehicleRequest,pShowProgress: Boolean);
    fun confirmBooking(pConfirmBookingRequest: ConfirmBookingRequest,pShowProgress: Boolean);
    fun endRide(pEndRideRequest: EndRideRequest,pShowProgress: Boolean);
    /**
     * Unlike the other methods, its request type comes from the response models package.
     */
    fun trackDriver(trackingP2PDriverRequest: TrackingP2PDriverRequest,pShowProgress: Boolean);
    fun requestBooking(pRequestForBookingRequest: RequestForBookingRequest,pShowProgress: Boolean);
    fun fetchVehicleDetail(pRequestForBookingRequest: VehicleDetailRequest,pShowProgress: Boolean);
    fun startRide(pRequestForBookingRequest: StartRideRequest,pShowProgress: Boolean);
    fun cancelBooking(pCancelBookingRequest: CancelBookingRequest, pShowProgress: Boolean);


}

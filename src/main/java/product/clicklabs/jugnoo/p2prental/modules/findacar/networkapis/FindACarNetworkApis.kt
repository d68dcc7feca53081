/*
 * A Retrofit interface in which every call is a POST: the request object is serialized as the body
 * and the reply is parsed into the matching response type. Each method returns an RxJava
 * Observable, so nothing is sent until someone subscribes, and every subscription sends the
 * request again. Most paths sit under p2p/customer; the exception is cancelRide.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.networkapis

import io.reactivex.Observable
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.ConfirmBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.EndRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.RequestForBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.StartRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.ConfirmBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.EndRideResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.OfferVehicleListingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.RequestBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.StartRideResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The renter's calls: finding a car, booking it, paying, riding and tracking its delivery. */
interface FindACarNetworkApis {

    /**
     * Fetches the offered vehicles for the search described in the FetchVehicleRequest.
     */
    @POST("p2p/customer/fetch_offer_vehicle_list")
    fun fetchOfferVehicleList(@Body request: FetchVehicleRequest): Observable<OfferVehicleListingResponse>

    /**
     * The customer-side detail of one vehicle. MyVehicleNetworkApis has a separate owner-side
     * detail call, whose response type has the same name but lives in another package.
     */
    @POST("p2p/customer/fetch_vehicle_detail")
    fun fetchVehicleDetail(@Body request: VehicleDetailRequest): Observable<VehicleDetailResponse>

    /**
     * Starts a booking for a vehicle. Confirming it is a separate call.
     */
    @POST("p2p/customer/request_booking")
    fun requestForBooking(@Body request: RequestForBookingRequest): Observable<RequestBookingResponse>

    @POST("p2p/customer/confirm_booking")
    fun confirmVehicleBooking(@Body request: ConfirmBookingRequest): Observable<ConfirmBookingResponse>

    /**
     * The only path without the customer segment, so any change to path prefixes has to handle it
     * separately.
     */
    @POST("p2p/cancel_ride")
    fun cancelRide(@Body request: CancelBookingRequest): Observable<CancelBookingResponse>

    @POST("p2p/customer/start_ride")
    fun startRide(@Body request: StartRideRequest): Observable<StartRideResponse>

    @POST("p2p/customer/end_ride")
    fun endRide(@Body request: EndRideRequest): Observable<EndRideResponse>

    /**
     * Both the request and the response types of this call are imported from the response models
     * package.
     */
    @POST("p2p/customer/track_vehicle_delivery")
    fun carRentalTracking(@Body request: TrackingP2PDriverRequest): Observable<TrackingP2PDriverResponse>
}

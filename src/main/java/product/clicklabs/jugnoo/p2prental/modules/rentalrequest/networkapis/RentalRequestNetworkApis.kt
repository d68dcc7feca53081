/*
 * Retrofit interface for three POST calls, each sending its request object as the body and
 * returning an RxJava Observable of the parsed reply. Nothing is sent until the Observable is
 * subscribed, and each subscription makes a new request.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.networkapis

import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.Observable
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.UpdateRequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The owner's side of the bookings: requests for the owner's vehicles, answered or cancelled. */
interface RentalRequestNetworkApis {

    @POST("p2p/owner/fetch_requested_rides")
    fun fetchRequestedRides(@Body request: RequestedRidesRequest): Observable<RentalRequestResponse>

    /**
     * Answers with the shared FeedCommonResponse, so callers learn only success or failure from
     * its error and flag.
     */
    @POST("p2p/owner/update_requested_ride")
    fun updateRequestedRides(@Body request: UpdateRequestedRidesRequest): Observable<FeedCommonResponse>

    /**
     * Reuses the booking-cancel request and reply types of the find-a-car module.
     */
    @POST("p2p/cancel_ride")
    fun cancelRide(@Body request: CancelBookingRequest): Observable<CancelBookingResponse>
}

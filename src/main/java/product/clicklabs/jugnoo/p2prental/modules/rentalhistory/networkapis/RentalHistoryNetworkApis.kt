/*
 * Retrofit builds the implementation: the request object is serialised as the POST body, and the
 * parsed reply arrives through an RxJava Observable.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.networkapis

import io.reactivex.Observable
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.requests.RentalHistoryRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The renter's past and upcoming rentals. */
interface RentalHistoryNetworkApis {

    /**
     * Relative path, resolved against the Retrofit instance's base URL.
     */
    @POST("p2p/customer/rental_history")
    fun fetchRentalHistoryRides(@Body request: RentalHistoryRequest): Observable<RentalHistoryResponse>
}

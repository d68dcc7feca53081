/*
 * Retrofit interface whose single POST sends only the shared request fields and returns the
 * current-rental reply through an RxJava Observable.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.currentuserstatus

import io.reactivex.Observable
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest
import product.clicklabs.jugnoo.p2prental.ptpbases.models.response.CarRentalCurrentRideResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The renter's rental in progress. */
interface CurrentUserStatusNetworkApis {

    /**
     * Takes a plain BaseApiRequest, so only the common fields go in the body.
     */
    @POST("p2p/customer/current_rental_status")
    fun fetchCurrentRentalStatus(@Body request: BaseApiRequest): Observable<CarRentalCurrentRideResponse>
}

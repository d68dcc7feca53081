/*
 * A Retrofit interface with one endpoint that posts a FeedbackRequest as the request body and
 * emits the parsed FeedbackResponse.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.networkapis

import io.reactivex.Observable
import product.clicklabs.jugnoo.p2prental.modules.feedback.models.request.FeedbackRequest
import product.clicklabs.jugnoo.p2prental.modules.feedback.models.response.FeedbackResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** Rating a finished rental. */
interface FeedbackNetworkApis {

    /**
     * The call runs on each subscription to the returned Observable, and PresenterImpl subscribes
     * once per submit.
     */
    @POST("p2p/customer/rental_feedback")
    fun submitFeedback(@Body request: FeedbackRequest): Observable<FeedbackResponse>
}

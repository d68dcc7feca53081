/*
 * buySubscription posts the chosen pass's id and amount with the access token and the payment
 * option held in Data.autoData, then sets purchase once the server answers. Success and failure
 * both end in one FeedCommonResponse value, so an observer of purchaseResponse handles both in one
 * place.
 */
package product.clicklabs.jugnoo.subscriptions.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.subscriptions.models.ShuttleSubscriptionsModel
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Buys a shuttle pass with the payment option the user chose; the server's answer, paid or not,
 * comes out of purchaseResponse.
 */
class SubscriptionDetailViewModel : ViewModel() {

    private val purchase = MutableLiveData<FeedCommonResponse>()

    fun purchaseResponse(): LiveData<FeedCommonResponse> = purchase

    fun buySubscription(subscription: ShuttleSubscriptionsModel, accessToken: String) {
        val params = HashMap<String, String>()
        params["access_token"] = accessToken
        params["subscription_id"] = subscription.id.toString()
        params["amount"] = subscription.amount.toString()
        params["payment_preference"] = Data.autoData.paymentOptionId.toString()
        HomeUtil().putDefaultParams(params)
        RestClient.getApiService().buyShuttleSubscription(params, object : Callback<Response> {
            override fun success(result: Response, response: Response) {
                // The raw body bytes are read as text and parsed by Gson, so the body must be a
                // TypedByteArray.
                purchase.value = Gson().fromJson(String((result.body as TypedByteArray).bytes), FeedCommonResponse::class.java)
            }

            override fun failure(error: RetrofitError) {
                // A network or HTTP failure becomes a response whose message is the error's
                // message, its other fields left at their defaults.
                purchase.value = FeedCommonResponse().apply { message = error.message }
            }
        })
    }
}

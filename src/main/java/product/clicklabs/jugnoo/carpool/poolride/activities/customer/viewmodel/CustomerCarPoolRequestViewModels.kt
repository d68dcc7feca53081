/*
 * Drives the customer's booking screen by passing fare-estimate and booking requests to a customer
 * presenter and taking the replies back through the BaseMVP callbacks. onSuccess sends a reply
 * flagged ACTION_FAILED to onError; any other reply is posted to the LiveData that matches its
 * type, where observers pick it up. The last fare request is kept, so fetchEstimatedFare can be
 * called again with only showProgress.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.FetchEstimatedFareRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.FetchEstimatedFareResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.BookOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class CustomerCarPoolRequestViewModels : ViewModel(), BaseMVP {

    // A null value keeps the previously stored request.
    var fetchEstimatedFareRequest: FetchEstimatedFareRequest? = null
        set(value) {
            value?.let {
                field = it
            }
        }

    private var carpoolDriverPresenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    /**
     * Gets this view model as its BaseMVP callback, so its replies come back through onSuccess and
     * onError.
     */
    private var carpoolCustomerPresenter: CarpoolCustomerPresenter = CarpoolCustomerPresenterImpl(this)
    /**
     * postValue is used for all three, which hands the value to the main thread and so allows the
     * presenter callbacks to run on any thread.
     */
    val bookOnGoingRideLiveData= MutableLiveData<BookOnGoingRideResponse>()
    val fareLiveData= MutableLiveData<FetchEstimatedFareResponse>()
    val rideSummaryLiveData=MutableLiveData<CarPoolingRideSummary>()
    /**
     * The default is read at each call, so omitting request re-sends the stored one; a null
     * request, with nothing stored, does nothing. The request is stored first, then sent only when
     * both pPickup and pDrop are set.
     */
    fun fetchEstimatedFare(request: FetchEstimatedFareRequest? = fetchEstimatedFareRequest,showProgress: Boolean) {
        request?.let {
            fetchEstimatedFareRequest = it
            if (fetchEstimatedFareRequest?.pPickup != null && fetchEstimatedFareRequest?.pDrop != null)
                carpoolCustomerPresenter.fetchEstimatedFare(request, showProgress)
        }

    }

    override fun onSuccess(pResponse: Any) {
        if (pResponse is FeedCommonResponse) {
            // The failure check runs before the type dispatch, so a failed reply never reaches any
            // LiveData.
            if (pResponse.flag == ApiResponseFlags.ACTION_FAILED.getKOrdinal()) {
                this.onError(pResponse.message, pResponse.flag)
                return
            }
        }

        // A reply of any other type is dropped without notice.
        if (pResponse is BookOnGoingRideResponse)
            bookOnGoingRideLiveData.postValue(pResponse)
        else
            if (pResponse is FetchEstimatedFareResponse)
                fareLiveData.postValue(pResponse)
            else if(pResponse is CarPoolingRideSummary)
                rideSummaryLiveData.postValue(pResponse)

    }

    override fun onError(message: String, flag: Int) {
        // Error handling is left to the BaseMVP default.
        super.onError(message, flag)

    }

    fun bookOnGoingRide(request: BookOnGoingRideRequest?,showProgress: Boolean) {
        // A null request is ignored, and unlike fare requests no copy is kept.
        request?.let {
            carpoolCustomerPresenter.onBookCarPoolRide(it,showProgress)
        }

    }
}

/*
 * Holds the requested-rides screen state across configuration changes. Calls go out through a
 * presenter built with this view model as its callback, and the presenter's successes come back
 * into onSuccess. onSuccess sorts each reply by type into one of three live data streams. The last
 * ride request is kept so the screen can reload with the same filter.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.AcceptRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.CancelRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.RequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.AcceptRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.CancelRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestedRideCore
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

/**
 * The driver's requested rides: loads them, and accepts or rejects a passenger's request, through
 * the driver presenter. Answers are posted, as the presenter may call back off the main thread.
 */
class RequestedRidesViewModel : ViewModel(), BaseMVP {
    /**
     * Passing this during construction lets the presenter call onSuccess and onError on this
     * instance for its whole life.
     */
    private val presenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    /**
     * This is null until set, and fetchRequestedRides does nothing with a null request, so the
     * screen must set one before a reload works.
     */
    private var requestedRideRequest: RequestedRideRequest? = null
    /**
     * The streams are exposed below only as read-only LiveData, so only this class can post values
     * to them.
     */
    private val requestedRidesLiveData = MutableLiveData<ArrayList<RequestedRideCore>>()
    private val acceptRequestedRideLiveData = MutableLiveData<AcceptRequestedRideResponse>()
    private val cancelRequestedRideLiveData = MutableLiveData<CancelRequestedRideResponse>()

    fun setRequestedRideRequest(request: RequestedRideRequest) {
        requestedRideRequest = request
    }

    fun getRequestedRideRequest(): RequestedRideRequest? = requestedRideRequest

    /** A null request is ignored. */
    fun fetchRequestedRides(request: RequestedRideRequest?, showProgress: Boolean) {
        request?.let { presenter.getRequestedRides(it, showProgress) }
    }

    fun acceptRequestedRide(request: AcceptRequestedRideRequest, showProgress: Boolean) {
        presenter.acceptedRequestedCarPoolRide(request, showProgress)
    }

    fun cancelRequestedRide(request: CancelRequestedRideRequest, showProgress: Boolean) {
        presenter.cancelRequestedCarPoolRide(request, showProgress)
    }

    fun getRequestedRidesLiveData(): LiveData<ArrayList<RequestedRideCore>> = requestedRidesLiveData

    fun getAcceptRequestedRideLiveData(): LiveData<AcceptRequestedRideResponse> = acceptRequestedRideLiveData

    fun getCancelRequestedRideLiveData(): LiveData<CancelRequestedRideResponse> = cancelRequestedRideLiveData

    override fun onSuccess(pResponse: Any) {
        // An ACTION_FAILED flag is handled as an error even though it arrived through onSuccess,
        // so none of the three streams below is updated.
        if (pResponse is FeedCommonResponse && pResponse.flag == ApiResponseFlags.ACTION_FAILED.getKOrdinal()) {
            // A null message becomes an empty one.
            onError(pResponse.message ?: "", pResponse.flag)
            return
        }
        // A null rides list posts an empty list, so observers see a cleared screen rather than
        // nothing. Replies of any other type are dropped without notice.
        when (pResponse) {
            is RequestedRideResponse -> requestedRidesLiveData.postValue(pResponse.rides ?: arrayListOf())
            is AcceptRequestedRideResponse -> acceptRequestedRideLiveData.postValue(pResponse)
            is CancelRequestedRideResponse -> cancelRequestedRideLiveData.postValue(pResponse)
        }
    }
}

/*
 * Drives the customer's ride-tracking screen by sending cancel, history and tracking-location
 * requests and publishing the replies as LiveData. Cancel and history go through a customer
 * presenter, and tracking location goes through a driver presenter. Both presenters take this view
 * model as their callback, so every reply lands in onSuccess. Each send stores its request first,
 * which lets a stored tracking request be resent without passing it again.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimevo.feed.models.FeedCommonResponse

import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerCancelRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerTrackingLocationRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerCancelRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerTrackingLocationResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class CustomerTrackingFragmentViewModels : ViewModel(), BaseMVP {
    /**
     * Written by requestTrackingLocation and setTrackingLocationRequest, and read only through
     * getTrackingLocationRequest, which guards the uninitialised state.
     */
    private lateinit var mCustomerTrackingLocationRequest: CustomerTrackingLocationRequest
    private lateinit var cancelRideRequest: CustomerCancelRideRequest
    private lateinit var historyRequest: CustomerHistoryRequest
    private val presenter: CarpoolCustomerPresenter
    /**
     * Serves only the tracking-location call, while cancel and history use presenter.
     */
    private val driverPresenter: CarpoolDriverPresenter
    private val cancelRideResponse: MutableLiveData<CustomerCancelRideResponse> =
        MutableLiveData()
    private val trackingLocationResponse: MutableLiveData<CustomerTrackingLocationResponse> =
        MutableLiveData()
    private val rideSummary: MutableLiveData<CarPoolingRideSummary> =
        MutableLiveData()

    init {
        presenter = CarpoolCustomerPresenterImpl(this)
        driverPresenter = CarpoolDriverDriverPresenterImpl(this)
    }

    /**
     * Does nothing when given null. Otherwise it stores the request and asks the customer
     * presenter to cancel, passing showProgress straight through.
     */
    fun cancelRide(
        pCustomerCancelRideResponse: CustomerCancelRideRequest?,
        showProgress: Boolean
    ) {
        pCustomerCancelRideResponse?.apply {
            cancelRideRequest = this
            presenter.cancelCarPoolTrackingRide(this, showProgress)
        }
    }

    fun requestHistory(
        pCustomerHistoryRequest: CustomerHistoryRequest?,
        showProgress: Boolean
    ) {
        pCustomerHistoryRequest?.apply {
            historyRequest = this
            presenter.customerHistory(this, showProgress)
        }
    }

    /**
     * The default argument is evaluated at each call, so requestTrackingLocation(showProgress =
     * false) resends the last stored request. Before any request is stored, that default is null
     * and the call does nothing. Since showProgress has no default, it must be passed by name when
     * the first argument is left out.
     */
    fun requestTrackingLocation(
        pCustomerTrackingLocationRequest: CustomerTrackingLocationRequest? = getTrackingLocationRequest(),
        showProgress: Boolean
    ) {
        pCustomerTrackingLocationRequest?.apply {
            mCustomerTrackingLocationRequest = this
            driverPresenter.getDriverTrackingLocation(this, showProgress)
        }
    }

    fun getTrackingLocationRequest(): CustomerTrackingLocationRequest? {
        return if (::mCustomerTrackingLocationRequest.isInitialized) {
            mCustomerTrackingLocationRequest
        } else null
    }

    override fun onSuccess(pResponse: Any) {
        // A failed tracking response is still posted to its observers instead of being reported as an error
        if (pResponse is FeedCommonResponse) {
            val response = pResponse
            // For example, a FeedCommonResponse that is not a tracking response and whose flag
            // equals ACTION_FAILED.kOrdinal goes to onError and returns, so no stream is updated.
            if (response.flag == ApiResponseFlags.ACTION_FAILED.kOrdinal && pResponse !is CustomerTrackingLocationResponse) {
                val errorMsg = response.message
                onError(errorMsg, response.flag)
                return
            }
        }
        // Types not listed here are dropped without notice, and postValue accepts replies from any
        // thread.
        when (pResponse) {
            is CustomerCancelRideResponse -> {
                cancelRideResponse.postValue(pResponse)
            }
            is CustomerTrackingLocationResponse -> {
                trackingLocationResponse.postValue(pResponse)
            }
            is CarPoolingRideSummary -> {
                rideSummary.postValue(pResponse)
            }
        }
    }

    fun getCancelRideResponse(): MutableLiveData<CustomerCancelRideResponse> {
        return cancelRideResponse
    }

    fun getRideSummary(): MutableLiveData<CarPoolingRideSummary> {
        return rideSummary
    }

    fun getTrackingLocationResponse(): MutableLiveData<CustomerTrackingLocationResponse> {
        return trackingLocationResponse
    }

    /**
     * Stores a request without sending it, so a later requestTrackingLocation that relies on its
     * default argument picks it up. A null argument leaves the stored request unchanged.
     */
    fun setTrackingLocationRequest(pCustomerTrackingLocationRequest: CustomerTrackingLocationRequest?) {
        pCustomerTrackingLocationRequest?.apply {
            mCustomerTrackingLocationRequest = this
        }
    }

}

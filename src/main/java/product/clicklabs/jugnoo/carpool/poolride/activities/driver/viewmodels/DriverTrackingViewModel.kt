/*
 * Relays carpool ride actions (customer start, end and unlink, driver start and end, tracking
 * cancel, driver history) to a presenter built with this view model as its BaseMVP, and keeps the
 * last request of each kind. Results come back through onSuccess. There, a FeedCommonResponse
 * flagged ACTION_FAILED is routed to onError, and any other result is posted to the LiveData that
 * matches its type. The get*Request accessors return null until a request of that kind has been
 * stored by a request* or set* method. Observers read results through the get*LiveData accessors.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerEndRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerStartRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerUnlinkRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverEndRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverStartRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverTrackingCancelRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.CustomerEndRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.CustomerStartRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.CustomerUnlinkRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverEndRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverStartRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverTrackingCancelResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class DriverTrackingViewModel : ViewModel() ,BaseMVP{
    // Presenter
    private var presenter: CarpoolDriverPresenter =  CarpoolDriverDriverPresenterImpl(this)
    /**
     * Like the other lateinit requests, this one is read only through a getter that checks
     * isInitialized, so reading it before assignment gives null instead of throwing
     * UninitializedPropertyAccessException.
     */
    private lateinit var pendingCustomerUnlinkRideRequest: CustomerUnlinkRideRequest
    // Observables
    private val customerStartRideResponseLiveData = MutableLiveData<CustomerStartRideResponse>()
    private val customerEndRideResponseLiveData = MutableLiveData<CustomerEndRideResponse>()
    private val customerUnlinkRideResponseLiveData = MutableLiveData<CustomerUnlinkRideResponse>()
    private val driverEndRideResponseLiveData = MutableLiveData<DriverEndRideResponse>()
    private val  rideSummaryLiveData = MutableLiveData<CarPoolingRideSummary>()
    /**
     * Written only by requestDriverHistory, just before the presenter call, and read by nothing
     * else here.
     */
    private lateinit var driverHistoryRequest: DriverHistoryRequest
    private val driverStartRideResponseLiveData = MutableLiveData<DriverStartRideResponse>()
    private lateinit var driverStartRideRequest: DriverStartRideRequest
    private lateinit var driverEndRideRequest: DriverEndRideRequest
    private val driverTrackingCancelResponseLiveData = MutableLiveData<DriverTrackingCancelResponse>()
    private lateinit var driverTrackingCancelRequest: DriverTrackingCancelRequest
    private lateinit var customerStartRideRequest: CustomerStartRideRequest
    private lateinit var customerEndRideRequest: CustomerEndRideRequest

    /**
     * A null request returns at once, leaving the stored request and the presenter untouched.
     * Otherwise the request is stored before the call, so getCustomerEndRideRequest returns it
     * while the call is in flight. showProgress is passed through unchanged.
     */
    fun requestCustomerEndRide(pCustomerEndRideRequest: CustomerEndRideRequest?,showProgress:Boolean){
        pCustomerEndRideRequest ?: return
        this.customerEndRideRequest = pCustomerEndRideRequest
            presenter.customerEndCarPoolRide(
                customerEndRideRequest,
                showProgress
            )
        }


    /**
     * Same order as requestCustomerEndRide: ignore null, store, then call the presenter.
     */
    fun requestCustomerStartRide(pCustomerStartRideRequest: CustomerStartRideRequest?,showProgress:Boolean){
        pCustomerStartRideRequest ?: return
        this.customerStartRideRequest = pCustomerStartRideRequest
            presenter.customerStartCarPoolRide(
                customerStartRideRequest,
                showProgress
            )
        }


    /**
     * The stored value is what getCustomerUnlinkRideRequest returns later, for example when the
     * unlink result arrives.
     */
    fun requestCustomerUnlinkRide(pCustomerUnlinkRideRequest:CustomerUnlinkRideRequest?,showProgress:Boolean){
        pCustomerUnlinkRideRequest ?: return
        this.pendingCustomerUnlinkRideRequest = pCustomerUnlinkRideRequest
            presenter.customerUnlinkCarPoolRide(
                pendingCustomerUnlinkRideRequest,
                showProgress
            )
        }


    /**
     * A null argument keeps any earlier driver end request in place.
     */
    fun requestDriverEndRide(pDriverEndRideRequest: DriverEndRideRequest?,showProgress: Boolean){
        pDriverEndRideRequest?:return
        this.driverEndRideRequest = pDriverEndRideRequest
            presenter.driverEndCarPoolRide(
                driverEndRideRequest,
                showProgress
            )
       }


    /**
     * Stores the request first so getDriverStartRideRequest can return it once the start result is
     * posted.
     */
    fun requestDriverStartRide(pDriverStartRideRequest: DriverStartRideRequest?,showProgress: Boolean){
        pDriverStartRideRequest ?:return
        this.driverStartRideRequest = pDriverStartRideRequest

            presenter.driverStartCarPoolRide(
                driverStartRideRequest,
                showProgress
            )
        }


    /**
     * Null is ignored; otherwise the request is stored and handed to driverCancelTracking.
     */
    fun requestDriverTrackingCancel(pDriverTrackingCancelRequest: DriverTrackingCancelRequest?,showProgress: Boolean){
        pDriverTrackingCancelRequest?:return
            this.driverTrackingCancelRequest = pDriverTrackingCancelRequest
            presenter.driverCancelTracking(driverTrackingCancelRequest,showProgress)
        }

    /**
     * The request is stored, but no getter here exposes it.
     */
    fun requestDriverHistory(pDriverHistoryRequest: DriverHistoryRequest?,showProgress: Boolean) {

            pDriverHistoryRequest?:return
            this.driverHistoryRequest = pDriverHistoryRequest
            presenter.driverHistory(this.driverHistoryRequest,showProgress)

        }


    /**
     * Null here means either that nothing was ever stored or that only null arguments were passed;
     * the two cases look the same to callers.
     */
    fun getCustomerEndRideRequest(): CustomerEndRideRequest?=if(this::customerEndRideRequest.isInitialized) customerEndRideRequest else null
    fun getCustomerStartRideRequest(): CustomerStartRideRequest?=if(this::customerStartRideRequest.isInitialized) customerStartRideRequest else null
    fun getCustomerUnlinkRideRequest(): CustomerUnlinkRideRequest? =
        if(this::pendingCustomerUnlinkRideRequest.isInitialized) pendingCustomerUnlinkRideRequest else null

    fun getDriverEndRideRequest(): DriverEndRideRequest?=if(this::driverEndRideRequest.isInitialized) driverEndRideRequest else null

    /**
     * Only responses that are a FeedCommonResponse go through the failure check; other types go
     * straight to the dispatch below.
     */
    override fun onSuccess(pResponse: Any) {
        if (pResponse is FeedCommonResponse) {
            // A failure goes to onError and returns early, so no LiveData receives that response.
            if (pResponse.flag == ApiResponseFlags.ACTION_FAILED.kOrdinal) {
                val response = pResponse as FeedCommonResponse
                onError(response.message,response.flag)
                return
            }
        }

        // Dispatch is by runtime type. A result of any type not listed, such as one from
        // requestDriverHistory unless it is a CarPoolingRideSummary, is dropped without effect.
        when (pResponse) {

            is CustomerStartRideResponse ->
                customerStartRideResponseLiveData.postValue(pResponse)

            is CustomerEndRideResponse ->
                customerEndRideResponseLiveData.postValue(pResponse)

            is DriverStartRideResponse ->
                driverStartRideResponseLiveData.postValue(pResponse)

            is DriverEndRideResponse ->
                driverEndRideResponseLiveData.postValue(pResponse)

            is CustomerUnlinkRideResponse ->
                customerUnlinkRideResponseLiveData.postValue(pResponse)

            is DriverTrackingCancelResponse ->
                driverTrackingCancelResponseLiveData.postValue(pResponse)

            is CarPoolingRideSummary ->
                rideSummaryLiveData.postValue(pResponse)

        }

    }

    fun getDriverStartRideRequest(): DriverStartRideRequest?=if(this::driverStartRideRequest.isInitialized) driverStartRideRequest else null

    fun getDriverTrackingCancelRequest(): DriverTrackingCancelRequest?=if(this::driverTrackingCancelRequest.isInitialized) driverTrackingCancelRequest else null

    /**
     * Only delegates to the BaseMVP default, so failures are not posted to any LiveData of this
     * class.
     */
    override fun onError(error: String, flag: Int) {
        super.onError(error,flag)
    }

    /**
     * Returns the MutableLiveData itself, so callers can set values as well as observe them.
     */
    fun getCustomerEndRideResponseLiveData(): MutableLiveData<CustomerEndRideResponse> {
        return customerEndRideResponseLiveData
    }

    fun getCustomerStartRideResponseLiveData(): MutableLiveData<CustomerStartRideResponse> {
        return customerStartRideResponseLiveData
    }

    fun getCustomerUnlinkRideResponseLiveData(): MutableLiveData<CustomerUnlinkRideResponse> {
        return customerUnlinkRideResponseLiveData
    }

    fun getDriverEndRideResponseLiveData(): MutableLiveData<DriverEndRideResponse> {
        return driverEndRideResponseLiveData
    }

    fun getRideSummaryLiveData(): MutableLiveData<CarPoolingRideSummary> {
        return rideSummaryLiveData
    }

    fun getDriverStartRideResponseLiveData(): MutableLiveData<DriverStartRideResponse> {
        return driverStartRideResponseLiveData
    }


    fun getDriverTrackingCancelResponseLiveData(): MutableLiveData<DriverTrackingCancelResponse> {
        return driverTrackingCancelResponseLiveData
    }

    /**
     * Stores a request without calling the presenter; a null argument leaves the previous value in
     * place.
     */
    fun setCustomerEndRideRequest(pCustomerEndRideRequest: CustomerEndRideRequest?) {
        pCustomerEndRideRequest?.let { this.customerEndRideRequest = it }
    }

    fun setCustomerStartRideRequest(pCustomerStartRideRequest: CustomerStartRideRequest?) {
        pCustomerStartRideRequest?.let { this.customerStartRideRequest = it }
    }

    /**
     * Sets the same field that requestCustomerUnlinkRide fills, so getCustomerUnlinkRideRequest
     * returns whichever was written last.
     */
    fun setCustomerUnlinkRideRequest(pCustomerUnlinkRideRequest: CustomerUnlinkRideRequest?) {
        pCustomerUnlinkRideRequest?.let { this.pendingCustomerUnlinkRideRequest = it }
    }

    fun setDriverEndRideRequest(pDriverEndRideRequest: DriverEndRideRequest?) {
        pDriverEndRideRequest?.let { this.driverEndRideRequest = it }
    }

    fun setDriverStartRideRequest(pDriverStartRideRequest: DriverStartRideRequest?) {
        pDriverStartRideRequest?.let { this.driverStartRideRequest = pDriverStartRideRequest }
    }

    /**
     * The parameter is a DriverTrackingCancelRequest despite its name; null is ignored.
     */
    fun setDriverTrackingCancelRequest(pDriverEndRideRequest: DriverTrackingCancelRequest?) {
        pDriverEndRideRequest?.let { this.driverTrackingCancelRequest = pDriverEndRideRequest }
    }


}

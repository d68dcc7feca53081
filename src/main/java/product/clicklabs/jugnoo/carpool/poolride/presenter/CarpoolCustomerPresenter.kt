/*
 * Declares the passenger's carpool actions as calls that return nothing. An implementation built
 * with a BaseMVP, as CarPoolPreferenceViewModel does with CarpoolCustomerPresenterImpl(this),
 * hands each answer to that object's onSuccess. Since every answer arrives through the one
 * onSuccess(Any), receivers tell results apart only by response type. The shown view model passes
 * the pShowProgress flag straight through.
 */
package product.clicklabs.jugnoo.carpool.poolride.presenter

import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerCancelRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerLiveTrackingRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerP2PFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.FetchEstimatedFareRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.CancelOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UpdatePref
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * The carpool calls a passenger makes. Each result reaches the BaseMVP the presenter was made
 * with.
 */
interface CarpoolCustomerPresenter {
    fun onGoingRides(pOnGoingRidesRequest: OnGoingRidesRequest, pShowProgress: Boolean)
    /**
     * Cancels a ride being tracked; cancelOnGoingCarPoolRide is the separate call for a pending
     * ongoing request.
     */
    fun cancelCarPoolTrackingRide(pCustomerCancelRideRequest: CustomerCancelRideRequest, pShowProgress: Boolean)
    /**
     * CarPoolPreferenceViewModel expects the answer as a CarPreferencesResponse and publishes it
     * on its preferences stream.
     */
    fun fetchPreferences(params: HomeUtil.DefaultParams, pShowProgress: Boolean)
    /**
     * CarPoolPreferenceViewModel routes the answer, a FeedCommonResponse, to its update stream.
     */
    fun updatePreferences(params: UpdatePref, pShowProgress: Boolean)
    fun submitCustomerP2PFeedback(pCustomerP2PFeedbackRequest: CustomerP2PFeedbackRequest, pShowProgress: Boolean)
    fun submitCustomerFeedback(pCustomerFeedbackRequest: CustomerFeedbackRequest, pShowProgress: Boolean)
    fun customerHistory(pCustomerHistoryRequest: CustomerHistoryRequest, pShowProgress: Boolean)
    fun fetchEstimatedFare(pFetchEstimatedFareRequest: FetchEstimatedFareRequest, pShowProgress: Boolean)
    fun cancelOnGoingCarPoolRide(pCancelOnGoingRideRequest: CancelOnGoingRideRequest, pShowProgress: Boolean)
    /**
     * Uploads the passenger's position; the driver's upload is
     * CarpoolDriverPresenter.driverTracking.
     */
    fun customerLiveTracking(pCustomerLiveTrackingRequest: CustomerLiveTrackingRequest, pShowProgress: Boolean)
    fun onBookCarPoolRide(pBookOnGoingRideRequest: BookOnGoingRideRequest, pShowProgress: Boolean)
}

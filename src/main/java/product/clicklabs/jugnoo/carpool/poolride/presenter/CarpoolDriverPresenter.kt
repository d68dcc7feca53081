/*
 * Declares the driver's carpool actions as calls that return nothing; each answer reaches the
 * BaseMVP the implementation was built with. RecurringActivitiesOnceViewModel builds
 * CarpoolDriverDriverPresenterImpl(this), uses only recurringOnce and reschudleTrip, and merges
 * both answers into one stream. Actions on a single passenger are kept separate from actions on
 * the driver's whole trip.
 */
package product.clicklabs.jugnoo.carpool.poolride.presenter

import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerTrackingLocationRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerEndRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerStartRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerUnlinkRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverEndRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverStartRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverTrackingCancelRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverTrackingRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.RescheduleTripRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.AcceptRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.CancelRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.RequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.RecurringOnceRequest

/**
 * The carpool calls a driver makes (and the passenger's fetch of the driver's position). Each
 * result reaches the BaseMVP the presenter was made with.
 */
interface CarpoolDriverPresenter {
    fun driverHistory(pDriverHistoryRequest: DriverHistoryRequest, pShowProgress: Boolean)
    /**
     * Starts one passenger's part of the trip; driverStartCarPoolRide starts the driver's own.
     */
    fun customerStartCarPoolRide(pCustomerStartRideRequest: CustomerStartRideRequest, pShowProgress: Boolean)
    fun customerEndCarPoolRide(pCustomerEndRideRequest: CustomerEndRideRequest, pShowProgress: Boolean)
    /**
     * Acts on one passenger, like the start and end calls above it.
     */
    fun customerUnlinkCarPoolRide(pCustomerUnlinkRideRequest: CustomerUnlinkRideRequest, pShowProgress: Boolean)
    /**
     * Starts the driver's whole trip, as opposed to customerStartCarPoolRide for a single
     * passenger.
     */
    fun driverStartCarPoolRide(pDriverStartRideRequest: DriverStartRideRequest, pShowProgress: Boolean)
    fun driverEndCarPoolRide(pDriverEndRideRequest: DriverEndRideRequest, pShowProgress: Boolean)
    fun getRequestedRides(pRequestedRideRequest: RequestedRideRequest, pShowProgress: Boolean)
    /**
     * Accepts a request listed by getRequestedRides; cancelRequestedCarPoolRide is the rejecting
     * counterpart.
     */
    fun acceptedRequestedCarPoolRide(pAcceptRequestedRideRequest: AcceptRequestedRideRequest, pShowProgress: Boolean)
    fun cancelRequestedCarPoolRide(pCancelRequestedRideRequest: CancelRequestedRideRequest, pShowProgress: Boolean)
    fun getDriverTrackingLocation(pCustomerTrackingLocationRequest: CustomerTrackingLocationRequest, pShowProgress: Boolean)
    fun submitDriverFeedback(pDriverFeedbackRequest: DriverFeedbackRequest, pShowProgress: Boolean)
    /**
     * RecurringActivitiesOnceViewModel receives its answer as a ReccuringOnceResponse, sharing a
     * stream with reschudleTrip's answer.
     */
    fun recurringOnce(pRecurringOnceRequest: RecurringOnceRequest, pShowProgress: Boolean)
    /**
     * Uploads the driver's position; driverCancelTracking takes the request type of the driver
     * cancel_ride call.
     */
    fun driverTracking(pDriverTrackingRequest: DriverTrackingRequest, pShowProgress: Boolean)
    /**
     * RecurringActivitiesOnceViewModel.reschedule calls this; the RescheduleTripResponse answer
     * lands on the same stream as recurringOnce's.
     */
    fun reschudleTrip(pRescheduleTripRequest: RescheduleTripRequest, pShowProgress: Boolean)
    fun driverCancelTracking(pDriverTrackingCancelRequest: DriverTrackingCancelRequest, pShowProgress: Boolean)
}

/*
 * Declares the carpool endpoints as a Retrofit service. Each method posts its argument as the
 * request body to a path resolved against the Retrofit base URL, and returns an RxJava Observable
 * that makes the call when subscribed and emits the parsed response or an error. Passenger calls
 * sit under carpool/customer/, driver calls under carpool/driver/, and the shared preference calls
 * under carpool/preferences/. The presenters take the same request types as these methods, and the
 * shown view models tell results apart only by response type in BaseMVP.onSuccess.
 */
package product.clicklabs.jugnoo.carpool.poolride.networkapi

import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.Observable
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerCancelRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerLiveTrackingRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerP2PFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerTrackingLocationRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.FetchEstimatedFareRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerCancelRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerLiveTrackingResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerP2PFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerTrackingLocationResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.FetchEstimatedFareResponse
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
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.CustomerEndRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.CustomerStartRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.CustomerUnlinkRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverEndRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverStartRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverTrackingCancelResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverTrackingResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.RescheduleTripResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.CancelOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.BookOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.CancelOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRidesResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.AcceptRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.CancelRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.RequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.AcceptRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.CancelRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.RecurringOnceRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.ReportIncidentCustomerRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.ReportIncidentDriverRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.CarPreferencesResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.ReccuringOnceResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.ReportIncidentCustomerResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.ReportIncidentDriverResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UpdatePref
import product.clicklabs.jugnoo.home.HomeUtil
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The carpool calls of the app's server, each a JSON body posted to a carpool/ path of the
 * server_url setting.
 */
interface CarPoolApis {

    // passenger
    @POST("carpool/customer/fetch_ongoing_rides")
    fun fetchCarPoolOnGoingRides(@Body request: OnGoingRidesRequest): Observable<OnGoingRidesResponse>

    /**
     * Books a carpool ride; CarpoolCustomerPresenter.onBookCarPoolRide takes the same request
     * type.
     */
    @POST("carpool/customer/book_ride")
    fun bookCarPoolRide(@Body request: BookOnGoingRideRequest): Observable<BookOnGoingRideResponse>

    /**
     * Cancels a pending ongoing request. This is distinct from the customer cancel_ride call
     * below, which takes a CustomerCancelRideRequest for a tracked ride.
     */
    @POST("carpool/customer/cancel_ongoing_request")
    fun cancelCarPoolRide(@Body request: CancelOnGoingRideRequest): Observable<CancelOnGoingRideResponse>

    /**
     * Asks the server for an estimated fare; CarpoolCustomerPresenter.fetchEstimatedFare takes the
     * same request type.
     */
    @POST("carpool/customer/fetch_estimated_fare")
    fun fetchEstimatedFare(@Body request: FetchEstimatedFareRequest): Observable<FetchEstimatedFareResponse>

    /**
     * Cancels a ride the passenger is tracking; its presenter counterpart is
     * cancelCarPoolTrackingRide, not cancelOnGoingCarPoolRide.
     */
    @POST("carpool/customer/cancel_ride")
    fun cancelCarTrackingPoolRide(@Body request: CustomerCancelRideRequest): Observable<CustomerCancelRideResponse>

    /**
     * Answers with CarPoolingRideSummary, the same type the driver ride_history call returns, so
     * both histories parse into one model.
     */
    @POST("carpool/customer/ride_history")
    fun getCustomerHistory(@Body request: CustomerHistoryRequest): Observable<CarPoolingRideSummary>

    /**
     * Uploads the passenger's own position; the driver uploads to carpool/driver/update_location
     * with its own request type.
     */
    @POST("carpool/customer/update_location")
    fun uploadPassengerTrackingData(@Body request: CustomerLiveTrackingRequest): Observable<CustomerLiveTrackingResponse>

    /**
     * Rates the driver; rating a fellow passenger is the separate rate_co_passenger call with its
     * own request and response types.
     */
    @POST("carpool/customer/rate_driver")
    fun submitFeedbackRequest(@Body request: CustomerFeedbackRequest): Observable<CustomerFeedbackResponse>

    /**
     * Rates a co-passenger; CarpoolCustomerPresenter.submitCustomerP2PFeedback takes this request
     * type.
     */
    @POST("carpool/customer/rate_co_passenger")
    fun rateP2PUser(@Body request: CustomerP2PFeedbackRequest): Observable<CustomerP2PFeedbackResponse>

    /**
     * Sends the shared HomeUtil.DefaultParams object rather than a carpool-specific request;
     * CarPoolPreferenceViewModel publishes the answer type on its preferences stream.
     */
    @POST("carpool/preferences/fetch")
    fun fetchPreferences(@Body request: HomeUtil.DefaultParams): Observable<CarPreferencesResponse>

    /**
     * Answers with a plain FeedCommonResponse. CarPoolPreferenceViewModel sends any
     * FeedCommonResponse that is not a CarPreferencesResponse to its update stream.
     */
    @POST("carpool/preferences/save")
    fun savePrefChanges(@Body request: UpdatePref): Observable<FeedCommonResponse>

    /**
     * Fetches the driver's position for a passenger; although the path is under customer/, its
     * presenter method is CarpoolDriverPresenter.getDriverTrackingLocation.
     */
    @POST("carpool/customer/driver_location")
    fun getCustomerTrackingLocation(@Body request: CustomerTrackingLocationRequest): Observable<CustomerTrackingLocationResponse>

    /**
     * Incident report from a passenger; drivers report through carpool/driver/report_incident with
     * a different request type.
     */
    @POST("carpool/customer/report_incident")
    fun reportIncidentCustomer(@Body request: ReportIncidentCustomerRequest): Observable<ReportIncidentCustomerResponse>

    // driver
    @POST("carpool/driver/requested_rides")
    fun fetchRequestedRides(@Body request: RequestedRideRequest): Observable<RequestedRideResponse>

    /**
     * Accepts a passenger's request; rejecting uses reject_request below, whose request and
     * response types are named Cancel rather than Reject.
     */
    @POST("carpool/driver/accept_request")
    fun acceptRequestedRideRequest(@Body request: AcceptRequestedRideRequest): Observable<AcceptRequestedRideResponse>

    /**
     * Rejects a requested ride; CarpoolDriverPresenter.cancelRequestedCarPoolRide takes this
     * request type.
     */
    @POST("carpool/driver/reject_request")
    fun rejectRequestedCarPoolRide(@Body request: CancelRequestedRideRequest): Observable<CancelRequestedRideResponse>

    /**
     * Same response type as the passenger history call, CarPoolingRideSummary.
     */
    @POST("carpool/driver/ride_history")
    fun getDriverHistory(@Body request: DriverHistoryRequest): Observable<CarPoolingRideSummary>

    /**
     * Starts the driver's own trip; starting one passenger's part is start_customer_ride, a
     * separate call.
     */
    @POST("carpool/driver/start_ride")
    fun startDriverCarPoolRide(@Body request: DriverStartRideRequest): Observable<DriverStartRideResponse>

    /**
     * Ends the driver's own trip, the counterpart of start_ride; each passenger's part is ended
     * with end_customer_ride.
     */
    @POST("carpool/driver/end_ride")
    fun endDriverCarPoolRide(@Body request: DriverEndRideRequest): Observable<DriverEndRideResponse>

    /**
     * Driver-side cancel; the passenger's cancel shares the cancel_ride name but sits under
     * customer/.
     */
    @POST("carpool/driver/cancel_ride")
    fun cancelDriverTrackingPoolRide(@Body request: DriverTrackingCancelRequest): Observable<DriverTrackingCancelResponse>

    /**
     * A driver action on one passenger, posted under driver/ even though the request type is named
     * Customer.
     */
    @POST("carpool/driver/start_customer_ride")
    fun startCustomerCarPoolRide(@Body request: CustomerStartRideRequest): Observable<CustomerStartRideResponse>

    /**
     * Ends one passenger's part of the ride, pairing with start_customer_ride.
     */
    @POST("carpool/driver/end_customer_ride")
    fun endCustomerCarPoolRide(@Body request: CustomerEndRideRequest): Observable<CustomerEndRideResponse>

    /**
     * Removes a passenger from the ride; CarpoolDriverPresenter.customerUnlinkCarPoolRide takes
     * this request type.
     */
    @POST("carpool/driver/unlink_customer")
    fun unlinkPassenger(@Body request: CustomerUnlinkRideRequest): Observable<CustomerUnlinkRideResponse>

    /**
     * Uploads the driver's position, separate from the passenger's upload under
     * customer/update_location.
     */
    @POST("carpool/driver/update_location")
    fun uploadTrackingData(@Body request: DriverTrackingRequest): Observable<DriverTrackingResponse>

    /**
     * Rates a passenger, the driver-side counterpart of rate_driver.
     */
    @POST("carpool/driver/rate_customer")
    fun submitDriverFeedbackRequest(@Body request: DriverFeedbackRequest): Observable<DriverFeedbackResponse>

    /**
     * Repeats a ride once; RecurringActivitiesOnceViewModel passes the ReccuringOnceResponse on to
     * its single stream.
     */
    @POST("carpool/driver/repeat_ride")
    fun setRecurringOnce(@Body request: RecurringOnceRequest): Observable<ReccuringOnceResponse>

    /**
     * Moves a ride to another time; its RescheduleTripResponse reaches the same stream as
     * repeat_ride in RecurringActivitiesOnceViewModel.
     */
    @POST("carpool/driver/reschedule_ride")
    fun reschudleTrip(@Body request: RescheduleTripRequest): Observable<RescheduleTripResponse>

    /**
     * Incident report from a driver, paired with the passenger's customer/report_incident call.
     */
    @POST("carpool/driver/report_incident")
    fun reportIncidentDriver(@Body request: ReportIncidentDriverRequest): Observable<ReportIncidentDriverResponse>
}

/*
 * Sends the carpool driver's ride, request, tracking and feedback calls through CarPoolApis and
 * reports each result to a BaseMVP view. Every public method follows the same path. If the app is
 * online, it optionally shows a loading dialog on the current activity, logs the request as pretty
 * JSON, builds a Retrofit service from a new NetworkConfig, runs the call on the IO scheduler and
 * delivers the result on the main thread. Each emission goes to a private handler overload chosen
 * by response type, which dismisses the dialog, logs the body and passes it to view.onSuccess when
 * its error field is null or to view.onError otherwise. Every failure goes to handleError. The
 * only shared state is the view and one Gson instance, and when the app is offline a call does
 * nothing and the view is never told.
 */
package product.clicklabs.jugnoo.carpool.poolride.presenterImpl

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jugnoo.pay.utils.CallProgressWheel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.SocketTimeoutException

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.networkconfig.NetworkConfig
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerTrackingLocationRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerTrackingLocationResponse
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
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.AcceptRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.CancelRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.RequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.AcceptRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.CancelRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.RecurringOnceRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.ReccuringOnceResponse
import product.clicklabs.jugnoo.carpool.poolride.networkapi.CarPoolApis
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

import retrofit2.HttpException

/**
 * Implements CarpoolDriverPresenter by turning each interface call into one network request. The
 * constructor argument becomes the view that receives every success and error callback, so the
 * presenter holds no other UI reference than the current activity it fetches for the dialog.
 */
class CarpoolDriverDriverPresenterImpl(pMVP: BaseMVP) : CarpoolDriverPresenter {

    /**
     * Target of all results. It is assigned once in init and only its onSuccess and onError
     * methods are used, so any BaseMVP that accepts every response type listed here can be plugged
     * in.
     */
    private var view: BaseMVP
    /**
     * Shared by every method and used only to log requests and responses. Pretty printing spreads
     * each body over several log lines, and it does not affect what is sent over the network.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    init {
        this.view = pMVP
    }

    /**
     * start ride necessary api calls
     */
    @SuppressLint("CheckResult")
    override fun driverHistory(pDriverHistoryRequest: DriverHistoryRequest, pShowProgress: Boolean) {
        // Guard shared by all public methods. When the device is offline the method returns
        // without showing a dialog, sending a request or calling the view, so callers that need
        // offline feedback must check connectivity themselves.
        if (MyApplication.getInstance().isOnline()) {
            // The dialog is attached to whatever activity MyApplication reports as current at call
            // time. Passing false skips it, but the response and error handlers still call
            // dismissLoadingDialog unconditionally.
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            // Logs the outgoing request under this class's simple name, so the request body can be
            // matched against the response logged later by the handler.
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverHistoryRequest)
            )
            // A new NetworkConfig and Retrofit service are created on every call, so nothing about
            // the connection is cached on the presenter between requests.
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
             // subscribeOn(io) keeps the HTTP call off the UI thread, and observeOn(mainThread) is
             // required because both callbacks dismiss a dialog and call into the view. The
             // CarPoolingRideSummary Consumer type makes the compiler pick the
             // handleResponseForDriverHistory overload for that type.
             carPoolApi.getDriverHistory(pDriverHistoryRequest)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(Consumer<CarPoolingRideSummary> { o -> handleResponseForDriverHistory(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not stored. The
     * request therefore runs to completion and cannot be cancelled through this presenter, for
     * example when the screen closes.
     */
    @SuppressLint("CheckResult")
    override fun customerStartCarPoolRide(pCustomerStartRideRequest: CustomerStartRideRequest, pShowProgress: Boolean) {
        // Same online gate as the other calls. Offline, the passenger start request is dropped
        // without any callback.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerStartRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
             // The CustomerStartRideResponse Consumer type resolves handleResponse to its
             // CustomerStartRideResponse overload at compile time. Changing the declared response
             // type of the API method changes which handler runs, or stops compilation if no
             // overload matches.
             carPoolApi.startCustomerCarPoolRide(pCustomerStartRideRequest)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(Consumer<CustomerStartRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun customerEndCarPoolRide(pCustomerEndRideRequest: CustomerEndRideRequest, pShowProgress: Boolean) {
        // Offline calls are dropped here too, before the dialog or the log line.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerEndRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // Routed to the CustomerEndRideResponse overload of handleResponse. Errors, including
            // HTTP error statuses surfaced by Retrofit as HttpException, go to handleError
            // instead.
            carPoolApi.endCustomerCarPoolRide(pCustomerEndRideRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CustomerEndRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun customerUnlinkCarPoolRide(pCustomerUnlinkRideRequest: CustomerUnlinkRideRequest, pShowProgress: Boolean) {
        // Same gate. The unlink request is sent only when MyApplication reports the device online.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerUnlinkRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // The response overload for CustomerUnlinkRideResponse handles the result. On success
            // the full response object is passed to view.onSuccess, so the view must tell response
            // types apart itself.
            carPoolApi.unlinkPassenger(pCustomerUnlinkRideRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CustomerUnlinkRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun driverStartCarPoolRide(pDriverStartRideRequest: DriverStartRideRequest, pShowProgress: Boolean) {
        // Offline, the driver start request is not sent and the view gets no callback.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverStartRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // Handled by the DriverStartRideResponse overload, which logs under the response's
            // class name rather than this presenter's name.
            carPoolApi.startDriverCarPoolRide(pDriverStartRideRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<DriverStartRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun driverEndCarPoolRide(pDriverEndRideRequest: DriverEndRideRequest, pShowProgress: Boolean) {
        // Same online check as every other request.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverEndRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)

            // Results reach the DriverEndRideResponse overload. Because the view receives the
            // response object directly, any follow-up after the ride ends is decided by the view.
            carPoolApi.endDriverCarPoolRide(pDriverEndRideRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<DriverEndRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    /**
     * accept ride necessary api calls
     */
    @SuppressLint("CheckResult")
    override fun getRequestedRides(pRequestedRideRequest: RequestedRideRequest, pShowProgress: Boolean) {
        // Shared guard. The requested-rides list is fetched only when online.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pRequestedRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
             // The RequestedRideResponse overload decides between success and error from the
             // response's error field. An empty list with a null error still counts as success.
             carPoolApi.fetchRequestedRides(pRequestedRideRequest)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(Consumer<RequestedRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun acceptedRequestedCarPoolRide(pAcceptRequestedRideRequest: AcceptRequestedRideRequest, pShowProgress: Boolean) {
        // Offline, acceptance is not attempted.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pAcceptRequestedRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)

            // Handled by the AcceptRequestedRideResponse overload. Whether the accept took effect
            // is judged only by the error field of the body, not by the HTTP status alone.
            carPoolApi.acceptRequestedRideRequest(pAcceptRequestedRideRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AcceptRequestedRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun cancelRequestedCarPoolRide(pCancelRequestedRideRequest: CancelRequestedRideRequest, pShowProgress: Boolean) {
        // Offline, rejection is not attempted.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCancelRequestedRideRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // The CancelRequestedRideRequest goes to rejectRequestedCarPoolRide, and the result is
            // handled by the CancelRequestedRideResponse overload of handleResponse.
            carPoolApi.rejectRequestedCarPoolRide(pCancelRequestedRideRequest)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CancelRequestedRideResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    /**
     * track ride necessary api calls
     */
    @SuppressLint("CheckResult")
    override fun getDriverTrackingLocation(
        pCustomerTrackingLocationRequest: CustomerTrackingLocationRequest, pShowProgress: Boolean
    ) {
        // Same gate. A tracking poll made while offline produces no callback, so a caller polling
        // on a timer only sees gaps.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerTrackingLocationRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // Handled by the CustomerTrackingLocationResponse overload. With pShowProgress set, a
            // dialog appears on every poll, so repeated polling usually passes false.
            carPoolApi.getCustomerTrackingLocation(pCustomerTrackingLocationRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CustomerTrackingLocationResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }


    @SuppressLint("CheckResult")
    override fun submitDriverFeedback(pDriverFeedbackRequest: DriverFeedbackRequest, pShowProgress: Boolean) {
        // Offline, feedback is not sent and nothing is queued for later.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverFeedbackRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // The DriverFeedbackResponse overload reports the outcome to the view.
            carPoolApi.submitDriverFeedbackRequest(pDriverFeedbackRequest)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<DriverFeedbackResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun recurringOnce(pRecurringOnceRequest: RecurringOnceRequest, pShowProgress: Boolean) {
        // Offline, the recurrence change is dropped.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pRecurringOnceRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // Unlike most calls, this one subscribes with handleResponseForDriverHistory. Its
            // ReccuringOnceResponse type selects that overload, and the handling is the same
            // null-error check as handleResponse.
            carPoolApi.setRecurringOnce(pRecurringOnceRequest)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ReccuringOnceResponse> { o -> handleResponseForDriverHistory(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun driverTracking(pDriverTrackingRequest: DriverTrackingRequest, pShowProgress: Boolean) {
        // Same gate. A tracking upload made while offline is lost, not buffered.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverTrackingRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
             // Upload results go to the DriverTrackingResponse overload. With pShowProgress false,
             // the call runs without visible UI apart from any onError shown by the view.
             carPoolApi.uploadTrackingData(pDriverTrackingRequest)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(Consumer<DriverTrackingResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    /**
     * Follows the same online gate, dialog, log and Retrofit steps as the annotated methods, but
     * without the CheckResult suppression.
     */
    override fun reschudleTrip(pRescheduleTripRequest: RescheduleTripRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pRescheduleTripRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // The RescheduleTripResponse Consumer selects the handleResponseForDriverHistory
            // overload for that type, so reschedule outcomes reach the view through the same
            // success and error split as the history call.
            carPoolApi.reschudleTrip(pRescheduleTripRequest)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(Consumer<RescheduleTripResponse> { o -> handleResponseForDriverHistory(o) }, Consumer<Throwable> { o-> handleError(o) })

        }
    }

    @SuppressLint("CheckResult")
    override fun driverCancelTracking(
        pDriverTrackingCancelRequest: DriverTrackingCancelRequest, pShowProgress: Boolean
    ) {
        // Offline, the cancel-tracking request is not sent.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(
                    MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
                )
            }
            Log.d(
                CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverTrackingCancelRequest)
            )
            val networkConfig: NetworkConfig = NetworkConfig()
            val carPoolApi: CarPoolApis = networkConfig.getRetrofit().create(CarPoolApis::class.java)
            // Handled by the DriverTrackingCancelResponse overload of handleResponse.
            carPoolApi.cancelDriverTrackingPoolRide(pDriverTrackingCancelRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<DriverTrackingCancelResponse> { o -> handleResponse(o) }, Consumer<Throwable> { o -> handleError(o) })

        }
    }

    /**
     * Common failure path for every request. It dismisses the dialog first, so the dialog is
     * closed even though the view receives an error. It then reports one of two ApiResponseFlags
     * server codes.
     */
    private fun handleError(error: Throwable) {
        CallProgressWheel.dismissLoadingDialog()
        // Errors raised while the device still reports online and that are not I/O, HTTP or
        // timeout exceptions are reported as ACTION_FAILED, for example a JSON mapping failure. An
        // IOException, an HttpException such as a 500 status, a SocketTimeoutException, or any
        // error seen while offline is reported as USER_OFFLINE. The message falls back to an empty
        // string when the throwable has none.
        if (MyApplication.getInstance().isOnline() && !(error is IOException || error is HttpException || error is SocketTimeoutException)) {
            view.onError(
                error.message ?: "", ApiResponseFlags.ACTION_FAILED.getKOrdinal()
            )
        } else {
            view.onError(
                error.message ?: "", ApiResponseFlags.USER_OFFLINE.getKOrdinal()
            )
        }
    }

    /**
     * Turns a tracking-location body into a view callback. It always dismisses the dialog first,
     * so a dialog from this request is closed before the view reacts.
     */
    private fun handleResponse(pCustomerTrackingLocationResponse: CustomerTrackingLocationResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerTrackingLocationResponse)
        )
        // run returns false whenever error is non-null, so the elvis only supplies true when error
        // is null. For error = "Ride not found", flag is false. For error = null, flag is true. A
        // non-null empty string still counts as an error.
        val flag: Boolean? = pCustomerTrackingLocationResponse.error?.run {
            false
        } ?: true
        // Comparing to true turns the nullable Boolean into a plain one, so the when covers
        // exactly two branches.
        when (flag == true) {
            true -> {
                view.onSuccess(pCustomerTrackingLocationResponse)
            }
            false -> {
                // The non-null assertion cannot fail here, because this branch is reached only
                // when error was non-null above. The flag code from the body is passed through
                // unchanged for the view to interpret.
                view.onError(
                    pCustomerTrackingLocationResponse.error!!, pCustomerTrackingLocationResponse.flag
                )
            }
        }
    }
    /**
     * Same null-error split for the passenger end-ride response.
     */
    private fun handleResponse(pCancelRideResponse: CustomerEndRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCancelRideResponse)
        )
        // A null error means success. Any non-null error value, even an empty one, sends the
        // response to onError.
        val flag: Boolean? = pCancelRideResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pCancelRideResponse)
            }
            false -> {
                view.onError(
                    pCancelRideResponse.error!!, pCancelRideResponse.flag
                )
            }
        }
    }

    /**
     * Handles the passenger start response with the same dismiss, log and null-error check. The
     * parameter holds a response despite its name.
     */
    private fun handleResponse(pCustomerStartRideRequest: CustomerStartRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerStartRideRequest)
        )
        // For error = null the view gets onSuccess with the whole response. For error = "Already
        // started" it gets onError("Already started", flag).
        val flag: Boolean? = pCustomerStartRideRequest.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pCustomerStartRideRequest)
            }
            false -> {
                view.onError(
                    pCustomerStartRideRequest.error!!, pCustomerStartRideRequest.flag
                )
            }
        }
    }

    /**
     * Unlink result handler. It uses the same split, so an unlink is reported as done only when
     * the body carries no error.
     */
    private fun handleResponse(pCustomerUnlinkRideResponse: CustomerUnlinkRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerUnlinkRideResponse)
        )
        // Null error gives true and any error gives false, with no extra check of the flag value
        // on success.
        val flag: Boolean? = pCustomerUnlinkRideResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pCustomerUnlinkRideResponse)
            }
            false -> {
                view.onError(
                    pCustomerUnlinkRideResponse.error!!, pCustomerUnlinkRideResponse.flag
                )
            }
        }
    }

    /**
     * Driver end-ride handler. It follows the same order: the dialog closes first, then the body
     * is logged, then one view callback is made.
     */
    private fun handleResponse(pDriverEndRideResponse: DriverEndRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverEndRideResponse)
        )
        // Success depends only on error being null. The flag field is forwarded only on the error
        // path.
        val flag: Boolean? = pDriverEndRideResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pDriverEndRideResponse)
            }
            false -> {
                view.onError(
                    pDriverEndRideResponse.error!!, pDriverEndRideResponse.flag
                )
            }
        }
    }

    /**
     * Feedback result handler. The view receives the whole DriverFeedbackResponse on success.
     */
    private fun handleResponse(pDriverFeedbackResponse: DriverFeedbackResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverFeedbackResponse)
        )
        // A null error gives onSuccess. Otherwise error and flag go to onError.
        val flag: Boolean? = pDriverFeedbackResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pDriverFeedbackResponse)
            }
            false -> {
                view.onError(
                    pDriverFeedbackResponse.error!!, pDriverFeedbackResponse.flag
                )
            }
        }
    }

    /**
     * Driver start-ride handler. Its dismiss and null-error split match the other overloads.
     */
    private fun handleResponse(pDriverStartRideResponse: DriverStartRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        // Uses the response's class name as the log tag, so these entries appear under
        // DriverStartRideResponse instead of this presenter's name.
        Log.d(
            pDriverStartRideResponse.javaClass.simpleName, gson.toJson(pDriverStartRideResponse)
        )

        // Same rule: success exactly when error is null.
        val flag: Boolean? = pDriverStartRideResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pDriverStartRideResponse)
            }
            false -> {
                view.onError(
                    pDriverStartRideResponse.error!!, pDriverStartRideResponse.flag
                )
            }
        }
    }

    /**
     * Cancel-tracking handler, with the same single callback per response.
     */
    private fun handleResponse(pDriverTrackingCancelResponse: DriverTrackingCancelResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverTrackingCancelResponse)
        )
        // A null error leads to onSuccess. A present error is forwarded with the response flag.
        val flag: Boolean? = pDriverTrackingCancelResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pDriverTrackingCancelResponse)
            }
            false -> {
                view.onError(
                    pDriverTrackingCancelResponse.error!!, pDriverTrackingCancelResponse.flag
                )
            }
        }
    }

    /**
     * Tracking-upload handler. It is called on the main thread for each upload made while online.
     */
    private fun handleResponse(pDriverTrackingResponse: DriverTrackingResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pDriverTrackingResponse)
        )
        // When error is null, every upload response reaches onSuccess, including ones that carry
        // no payload.
        val flag: Boolean? = pDriverTrackingResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pDriverTrackingResponse)
            }
            false -> {
                view.onError(
                    pDriverTrackingResponse.error!!, pDriverTrackingResponse.flag
                )
            }
        }

    }

    /**
     * Accept-request handler. The parameter name mentions cancel, but it receives
     * AcceptRequestedRideResponse.
     */
    private fun handleResponse(pCancelRideResponse: AcceptRequestedRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCancelRideResponse)
        )
        // Success is decided only by a null error.
        val flag: Boolean? = pCancelRideResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pCancelRideResponse)
            }
            false -> {
                view.onError(
                    pCancelRideResponse.error!!, pCancelRideResponse.flag
                )
            }
        }
    }

    /**
     * Handles the result of rejecting a requested ride, using CancelRequestedRideResponse.
     */
    private fun handleResponse(pOnGoingRidesResponse: CancelRequestedRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pOnGoingRidesResponse)
        )
        // A null error gives onSuccess. Otherwise onError receives the error and flag.
        val flag: Boolean? = pOnGoingRidesResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pOnGoingRidesResponse)
            }
            false -> {
                view.onError(
                    pOnGoingRidesResponse.error!!, pOnGoingRidesResponse.flag
                )
            }
        }

    }

    /**
     * Requested-rides list handler. It is picked over the other overloads by the
     * RequestedRideResponse parameter type.
     */
    private fun handleResponse(pOnGoingRidesResponse: RequestedRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pOnGoingRidesResponse)
        )
        // Same null-error rule. An error message with an empty list is reported only as an error.
        val flag: Boolean? = pOnGoingRidesResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pOnGoingRidesResponse)
            }
            false -> {
                view.onError(
                    pOnGoingRidesResponse.error!!, pOnGoingRidesResponse.flag
                )
            }
        }

    }

    /**
     * Ride history handler. It is selected by the CarPoolingRideSummary Consumer in driverHistory.
     */
    private fun handleResponseForDriverHistory(pCarPoolingRideSummary: CarPoolingRideSummary) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCarPoolingRideSummary)
        )
        // A null error hands the summary to onSuccess. Otherwise error and flag go to onError.
        val flag: Boolean? = pCarPoolingRideSummary.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pCarPoolingRideSummary)
            }
            false -> {
                view.onError(
                    pCarPoolingRideSummary.error!!, pCarPoolingRideSummary.flag
                )
            }
        }

    }

    /**
     * Reschedule handler that shares the name handleResponseForDriverHistory. Kotlin tells these
     * overloads apart only by parameter type.
     */
    private fun handleResponseForDriverHistory(pRescheduleTripResponse: RescheduleTripResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pRescheduleTripResponse)
        )
        // Success exactly when error is null, the same as every other handler here.
        val flag: Boolean? = pRescheduleTripResponse.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pRescheduleTripResponse)
            }
            false -> {
                view.onError(
                    pRescheduleTripResponse.error!!, pRescheduleTripResponse.flag
                )
            }
        }
    }

    /**
     * Recurrence handler reached from recurringOnce through its ReccuringOnceResponse type. The
     * parameter name refers to a ride summary, but the code handles the recurrence response.
     */
    private fun handleResponseForDriverHistory(pCarPoolingRideSummary: ReccuringOnceResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.d(
            CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCarPoolingRideSummary)
        )
        // Null error gives onSuccess with this response. A non-null error gives onError with its
        // text and the response flag.
        val flag: Boolean? = pCarPoolingRideSummary.error?.run {
            false
        } ?: true
        when (flag == true) {
            true -> {
                view.onSuccess(pCarPoolingRideSummary)
            }
            false -> {
                view.onError(
                    pCarPoolingRideSummary.error!!, pCarPoolingRideSummary.flag
                )
            }
        }

    }
}

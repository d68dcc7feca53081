/*
 * Sends each customer carpool action to the server with Retrofit and RxJava and reports the
 * outcome to the BaseMVP view given to the constructor. Every public entry point follows the same
 * path: check connectivity, optionally show the loading dialog, log the request as JSON, create a
 * CarPoolApis service, run the call on the IO scheduler and deliver the result on the main thread.
 * Each response type has its own handler, which closes the dialog, logs the body and calls
 * onSuccess or onError depending on the body's error field. Transport failures all go to
 * handleError. The only shared state is pBaseMVP and the logging Gson instance.
 */
package product.clicklabs.jugnoo.carpool.poolride.presenterImpl

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.SocketTimeoutException

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.networkconfig.NetworkConfig
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerCancelRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerLiveTrackingRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerP2PFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.FetchEstimatedFareRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerCancelRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerLiveTrackingResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerP2PFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.FetchEstimatedFareResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.CancelOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.BookOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.CancelOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRidesResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.CarPreferencesResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UpdatePref
import product.clicklabs.jugnoo.carpool.poolride.networkapi.CarPoolApis
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.home.HomeUtil
import product.customer.alfa.R

import retrofit2.HttpException

class CarpoolCustomerPresenterImpl(private var pBaseMVP: BaseMVP) : CarpoolCustomerPresenter {

    /**
     * Error callback for every request in this class. It runs on the main thread because of
     * observeOn, and it closes the loading dialog whether or not the request opened one.
     * Connectivity is read again here, at failure time, not when the request was sent.
     */
    private fun handleError(error: Throwable) {
        CallProgressWheel.dismissLoadingDialog()
        // Only an error raised while the device reports itself online, and that is none of
        // IOException, HttpException or SocketTimeoutException, counts as ACTION_FAILED. Anything
        // else, including an HTTP error status surfaced as HttpException, is reported as
        // USER_OFFLINE. Both paths pass the flag's server code, the one BaseMVP compares with.
        if (MyApplication.getInstance().isOnline && error !is IOException && error !is HttpException && error !is SocketTimeoutException) {
            // A throwable with no message reaches the view as an empty string, so views cannot
            // tell message-less failures apart by text.
            pBaseMVP.onError(error.message ?: "", ApiResponseFlags.ACTION_FAILED.getKOrdinal())
        } else {
            pBaseMVP.onError(error.message ?: "", ApiResponseFlags.USER_OFFLINE.getKOrdinal())
        }
    }

    /**
     * Used only to format request and response bodies for the log; pretty printing makes each
     * logged body span several lines. Nothing is parsed with it.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Handles the reply to updatePreferences. The server reports logical failure inside the body:
     * a null error means success, and the whole response object goes to onSuccess. Otherwise the
     * body's own error text and flag go to onError unchanged, unlike handleError, which picks
     * flags from ApiResponseFlags.
     */
    private fun handleFeedCommonResponse(feedCommonResponse: FeedCommonResponse) {
        CallProgressWheel.dismissLoadingDialog()
        // The log tag is the simple name of CarpoolDriverDriverPresenterImpl, so every entry this
        // class writes appears under that tag rather than this class's name.
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(feedCommonResponse))
        if (feedCommonResponse.error == null) {
            pBaseMVP.onSuccess(feedCommonResponse)
        } else {
            pBaseMVP.onError(feedCommonResponse.error, feedCommonResponse.flag)
        }
    }

    /**
     * Handles the reply to customerHistory. It uses the same null-error rule, so a history body
     * that carries an error string is reported as an error even if it also holds ride data.
     */
    private fun handleRideSummary(pCarPoolingRideSummary: CarPoolingRideSummary) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCarPoolingRideSummary))
        if (pCarPoolingRideSummary.error == null) {
            pBaseMVP.onSuccess(pCarPoolingRideSummary)
        } else {
            pBaseMVP.onError(pCarPoolingRideSummary.error, pCarPoolingRideSummary.flag)
        }
    }

    /**
     * Handles the reply to cancelCarPoolTrackingRide. This is separate from
     * handleCancelOnGoingRideResponse because the two cancel endpoints return different response
     * types.
     */
    private fun handleCancelRideResponse(pCancelRideResponse: CustomerCancelRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCancelRideResponse))
        if (pCancelRideResponse.error == null) {
            pBaseMVP.onSuccess(pCancelRideResponse)
        } else {
            pBaseMVP.onError(pCancelRideResponse.error, pCancelRideResponse.flag)
        }
    }

    /**
     * Handles the reply to submitCustomerFeedback. It closes the dialog before calling the view,
     * so any dialog the view opens in its callback is not closed here.
     */
    private fun handleCustomerFeedbackResponse(pCustomerFeedbackResponse: CustomerFeedbackResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerFeedbackResponse))
        if (pCustomerFeedbackResponse.error == null) {
            pBaseMVP.onSuccess(pCustomerFeedbackResponse)
        } else {
            pBaseMVP.onError(pCustomerFeedbackResponse.error, pCustomerFeedbackResponse.flag)
        }
    }

    /**
     * Handles the reply to customerLiveTracking. If that method is called repeatedly, each reply
     * produces its own onSuccess or onError call on the view.
     */
    private fun handleLiveTrackingResponse(pCustomerLiveTrackingResponse: CustomerLiveTrackingResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerLiveTrackingResponse))
        if (pCustomerLiveTrackingResponse.error == null) {
            pBaseMVP.onSuccess(pCustomerLiveTrackingResponse)
        } else {
            pBaseMVP.onError(pCustomerLiveTrackingResponse.error, pCustomerLiveTrackingResponse.flag)
        }
    }

    /**
     * Handles the reply to submitCustomerP2PFeedback, applying the same null-error rule as the
     * other handlers.
     */
    private fun handleP2PFeedbackResponse(pCustomerP2PFeedbackResponse: CustomerP2PFeedbackResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerP2PFeedbackResponse))
        if (pCustomerP2PFeedbackResponse.error == null) {
            pBaseMVP.onSuccess(pCustomerP2PFeedbackResponse)
        } else {
            pBaseMVP.onError(pCustomerP2PFeedbackResponse.error, pCustomerP2PFeedbackResponse.flag)
        }
    }

    /**
     * Handles the reply to fetchEstimatedFare; the view receives the FetchEstimatedFareResponse
     * object itself and must cast it to read the fare.
     */
    private fun handleFetchEstimatedFareResponse(pFetchEstimatedFareResponse: FetchEstimatedFareResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pFetchEstimatedFareResponse))
        if (pFetchEstimatedFareResponse.error == null) {
            pBaseMVP.onSuccess(pFetchEstimatedFareResponse)
        } else {
            pBaseMVP.onError(pFetchEstimatedFareResponse.error, pFetchEstimatedFareResponse.flag)
        }
    }

    /**
     * Handles the reply to onBookCarPoolRide; the parameter name says OnGoing but the value is the
     * booking response.
     */
    private fun handleBookOnGoingRideResponse(pOnGoingRidesResponseOnGoing: BookOnGoingRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pOnGoingRidesResponseOnGoing))
        if (pOnGoingRidesResponseOnGoing.error == null) {
            pBaseMVP.onSuccess(pOnGoingRidesResponseOnGoing)
        } else {
            pBaseMVP.onError(pOnGoingRidesResponseOnGoing.error, pOnGoingRidesResponseOnGoing.flag)
        }
    }

    /**
     * Handles the reply to cancelOnGoingCarPoolRide, which uses the cancelCarPoolRide endpoint.
     */
    private fun handleCancelOnGoingRideResponse(pCancelRideResponse: CancelOnGoingRideResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCancelRideResponse))
        if (pCancelRideResponse.error == null) {
            pBaseMVP.onSuccess(pCancelRideResponse)
        } else {
            pBaseMVP.onError(pCancelRideResponse.error, pCancelRideResponse.flag)
        }
    }

    /**
     * Handles the reply to onGoingRides, reached through makeNetworkApiOnGoingRides.
     */
    private fun handleOnGoingRidesResponse(pOnGoingRidesResponse: OnGoingRidesResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pOnGoingRidesResponse))
        if (pOnGoingRidesResponse.error == null) {
            pBaseMVP.onSuccess(pOnGoingRidesResponse)
        } else {
            pBaseMVP.onError(pOnGoingRidesResponse.error, pOnGoingRidesResponse.flag)
        }
    }

    /**
     * Handles the reply to fetchPreferences; updatePreferences answers with FeedCommonResponse
     * instead and goes through handleFeedCommonResponse.
     */
    private fun handleCarPreferencesResponse(carPreferencesResponse: CarPreferencesResponse) {
        CallProgressWheel.dismissLoadingDialog()
        Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(carPreferencesResponse))
        if (carPreferencesResponse.error == null) {
            pBaseMVP.onSuccess(carPreferencesResponse)
        } else {
            pBaseMVP.onError(carPreferencesResponse.error, carPreferencesResponse.flag)
        }
    }


    /**
     * The only caller is onGoingRides. When the device reports itself offline, this method returns
     * without showing a dialog and without calling pBaseMVP, so the view gets no callback at all.
     * The same holds for every public method below.
     */
    private fun makeNetworkApiOnGoingRides(pOnGoingRidesRequest: OnGoingRidesRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                // The dialog is hosted by the activity MyApplication reports as current, and that
                // activity also resolves the loading text. The activity must therefore exist
                // whenever pShowProgress is true.
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pOnGoingRidesRequest))
            // A new NetworkConfig and service proxy are built for each request. subscribeOn moves
            // the network work onto the IO scheduler, keeping it off the main thread.
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).fetchCarPoolOnGoingRides(pOnGoingRidesRequest).subscribeOn(Schedulers.io())
            // observeOn moves both callbacks to the main thread, where they can touch the dialog
            // and the view. Passing handleError as the error consumer means a failure never
            // reaches RxJava's global error handler.
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleOnGoingRidesResponse, ::handleError)
        }
    }

    /**
     * Cancels through the cancelCarTrackingPoolRide endpoint and is answered by
     * handleCancelRideResponse. cancelOnGoingCarPoolRide uses a different endpoint and response
     * type.
     */
    override fun cancelCarPoolTrackingRide(pCustomerCancelRideRequest: CustomerCancelRideRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerCancelRideRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).cancelCarTrackingPoolRide(pCustomerCancelRideRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleCancelRideResponse, ::handleError)
        }
    }


    /**
     * Sends HomeUtil.DefaultParams as the request body and delivers the result through
     * handleCarPreferencesResponse.
     */
    override fun fetchPreferences(params: HomeUtil.DefaultParams, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(params))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).fetchPreferences(params).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleCarPreferencesResponse, ::handleError)
        }
    }

    /**
     * Saves preference changes through savePrefChanges. The server answers with a
     * FeedCommonResponse, so success carries no preference data back.
     */
    override fun updatePreferences(params: UpdatePref, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(params))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).savePrefChanges(params).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleFeedCommonResponse, ::handleError)
        }
    }

    /**
     * Rates another user through the rateP2PUser endpoint. The result comes back in
     * handleP2PFeedbackResponse, separate from the ride feedback sent by submitCustomerFeedback.
     */
    override fun submitCustomerP2PFeedback(pCustomerP2PFeedbackRequest: CustomerP2PFeedbackRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerP2PFeedbackRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).rateP2PUser(pCustomerP2PFeedbackRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleP2PFeedbackResponse, ::handleError)
        }
    }

    /**
     * Posts ride feedback through submitFeedbackRequest and reports it via
     * handleCustomerFeedbackResponse.
     */
    override fun submitCustomerFeedback(pCustomerFeedbackRequest: CustomerFeedbackRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerFeedbackRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).submitFeedbackRequest(pCustomerFeedbackRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleCustomerFeedbackResponse, ::handleError)
        }
    }

    /**
     * Requests ride history through getCustomerHistory. The reply is a CarPoolingRideSummary,
     * routed through handleRideSummary.
     */
    override fun customerHistory(pCustomerHistoryRequest: CustomerHistoryRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerHistoryRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).getCustomerHistory(pCustomerHistoryRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleRideSummary, ::handleError)
        }
    }

    /**
     * Requests a fare estimate. With pShowProgress false the call still runs and handlers still
     * close the dialog, so a dialog opened elsewhere may be closed by this reply.
     */
    override fun fetchEstimatedFare(pFetchEstimatedFareRequest: FetchEstimatedFareRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pFetchEstimatedFareRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).fetchEstimatedFare(pFetchEstimatedFareRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleFetchEstimatedFareResponse, ::handleError)
        }
    }

    /**
     * Cancels through the cancelCarPoolRide endpoint, answered by handleCancelOnGoingRideResponse.
     */
    override fun cancelOnGoingCarPoolRide(pCancelOnGoingRideRequest: CancelOnGoingRideRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCancelOnGoingRideRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).cancelCarPoolRide(pCancelOnGoingRideRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleCancelOnGoingRideResponse, ::handleError)
        }
    }

    /**
     * Uploads passenger tracking data through uploadPassengerTrackingData. Each call starts an
     * independent request, and earlier ones are not cancelled, so overlapping calls can complete
     * in any order.
     */
    override fun customerLiveTracking(pCustomerLiveTrackingRequest: CustomerLiveTrackingRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pCustomerLiveTrackingRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).uploadPassengerTrackingData(pCustomerLiveTrackingRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleLiveTrackingResponse, ::handleError)
        }
    }

    /**
     * Books a ride through bookCarPoolRide; the booking outcome arrives in
     * handleBookOnGoingRideResponse.
     */
    override fun onBookCarPoolRide(pBookOnGoingRideRequest: BookOnGoingRideRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }
            Log.e(CarpoolDriverDriverPresenterImpl::class.java.simpleName, gson.toJson(pBookOnGoingRideRequest))
            val call = NetworkConfig().getRetrofit().create(CarPoolApis::class.java).bookCarPoolRide(pBookOnGoingRideRequest).subscribeOn(Schedulers.io())
            call.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleBookOnGoingRideResponse, ::handleError)
        }
    }


    /**
     * Delegates unchanged to the private helper, which follows the same online check and call path
     * as the other public methods.
     */
    override fun onGoingRides(pOnGoingRidesRequest: OnGoingRidesRequest, pShowProgress: Boolean) {
        makeNetworkApiOnGoingRides(pOnGoingRidesRequest,pShowProgress)
    }


}

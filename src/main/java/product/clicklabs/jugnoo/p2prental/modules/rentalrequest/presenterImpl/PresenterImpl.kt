/*
 * Sends the fetch, cancel and update rental request calls through Retrofit and RxJava, and reports
 * each outcome to the BaseMVP view. Each public method first checks connectivity and may show the
 * shared progress dialog. It then logs the request as pretty JSON and subscribes on the io
 * scheduler, observing on the Android main thread. Both routeResponse and handleError dismiss that
 * dialog before calling back, so it closes on either path. All three calls share the same
 * onSuccess and onError callbacks.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenterImpl

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.UpdateRequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.networkapis.RentalRequestNetworkApis
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * The Retrofit instance and BaseMVP are kept in fields set by init, and each call creates a new
 * RentalRequestNetworkApis proxy from retrofit.
 */
class PresenterImpl constructor(mRetrofit: Retrofit, pBaseMVP: BaseMVP) : Presenter {


    // Gson declaration to parse the object to string
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    // Local entity used throughout the class
    private var retrofit: Retrofit
    private var mvpPresenter: BaseMVP

    // Variable assignment while calling the constructor
    init {
        retrofit = mRetrofit
        mvpPresenter = pBaseMVP
    }

    /**
     * To handle the errors
     */
    private fun handleError(error: Throwable) {
        CallProgressWheel.dismissLoadingDialog()
        // An error counts as ACTION_FAILED only when the device is online and the error is not an
        // IOException, HttpException or SocketTimeoutException. Every other case is reported as
        // USER_OFFLINE, and a null message becomes an empty string.
        if (MyApplication.getInstance().isOnline()
                && error !is IOException
                && error !is HttpException
                && error !is SocketTimeoutException) {
            mvpPresenter.onError(error.message
                    ?: "", ApiResponseFlags.ACTION_FAILED.kOrdinal)
        } else {
            mvpPresenter.onError(error.message
                    ?: "", ApiResponseFlags.USER_OFFLINE.kOrdinal)
        }
    }

    /**
     * To handle the response
     */
    private fun routeResponse(pResponse: Any) {
        CallProgressWheel.dismissLoadingDialog()
        Log.i(product.clicklabs.jugnoo.p2prental.modules.feedback.presenterImpl.PresenterImpl::class.java.simpleName, gson.toJson(pResponse))
        // The cast expects every API method to return a FeedCommonResponse subtype, such as
        // RentalRequestResponse; any other type throws ClassCastException here.
        val response = pResponse as FeedCommonResponse

        // A non-null server error goes to onError instead of onSuccess, and its flag is passed
        // through so the view can tell error kinds apart.
        if (response.error != null) {
            mvpPresenter.onError(response.error!!, response.getFlag())
        } else {
            // Passes the original object, so the view receives the concrete response type.
            mvpPresenter.onSuccess(pResponse)
        }
    }

    override fun getRequestedVehicle(pVehicleListingRequest: RequestedRidesRequest
                                     , pShowProgress: Boolean) {
        // When offline, the network call is skipped and REQUEST_TIMEOUT is reported with an empty
        // message. No dialog is shown on this path, so none needs dismissing.
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                // The dialog is shown on the current activity. Presenter gives pShowProgress a
                // default of false for fetch and accept, but cancel has no default.
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }

            Log.i(PresenterImpl::class.java.simpleName, gson.toJson(pVehicleListingRequest))
            // Schedulers.io runs the HTTP call off the main thread, and observeOn delivers both
            // handlers on the main thread, where the dialog and view are touched.
            retrofit.create(RentalRequestNetworkApis::class.java)
                    .fetchRequestedRides(pVehicleListingRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::routeResponse, ::handleError)

        } else {
            mvpPresenter.onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())
        }
    }


    /**
     * Same flow as getRequestedVehicle, but sends a CancelBookingRequest to cancelRide.
     */
    override fun cancelRentalRequestedVehicle(pCancelBookingRequest: CancelBookingRequest
                                              , pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }

            Log.i(PresenterImpl::class.java.simpleName, gson.toJson(pCancelBookingRequest))
            retrofit.create(RentalRequestNetworkApis::class.java)
                    .cancelRide(pCancelBookingRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::routeResponse, ::handleError)

        } else {
            mvpPresenter.onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())
        }
    }

    /**
     * Same flow, sending the engagement id and status in an UpdateRequestedRidesRequest to
     * updateRequestedRides.
     */
    override fun acceptRentalRequestedVehicle(pVehicleListingRequest: UpdateRequestedRidesRequest
                                              , pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) {
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
            }

            Log.i(PresenterImpl::class.java.simpleName, gson.toJson(pVehicleListingRequest))
            retrofit.create(RentalRequestNetworkApis::class.java)
                    .updateRequestedRides(pVehicleListingRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::routeResponse, ::handleError)

        } else {
            mvpPresenter.onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())
        }
    }

}

/*
 * Loads rental history through Retrofit and RxJava and reports the outcome to a BaseMVP view.
 * getRentalHistory checks connectivity first. It may then show a loading dialog, makes the call on
 * the io scheduler and delivers results on the main thread. A result goes to routeResponse and a
 * failure goes to handleError. Both dismiss the dialog, then call exactly one of onSuccess or
 * onError.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.presenterImpl

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.SocketTimeoutException

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.requests.RentalHistoryRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.networkapis.RentalHistoryNetworkApis
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

import retrofit2.HttpException
import retrofit2.Retrofit

class PresenterImpl(private var mRetrofit: Retrofit, private var pBaseMVP: BaseMVP) : Presenter {
    /**
     * Pretty printing is used only to format the request and response for the info log.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()


    private fun handleError(error: Throwable) {
        CallProgressWheel.dismissLoadingDialog()
        // ACTION_FAILED is reported only while online and only for an error that is not an
        // IOException or HttpException. Everything else is reported as USER_OFFLINE. For example,
        // an online HTTP 500 becomes USER_OFFLINE, and an online NullPointerException becomes
        // ACTION_FAILED.
        if (MyApplication.getInstance().isOnline() && (error !is IOException && error !is HttpException && error !is SocketTimeoutException)) {
            pBaseMVP.onError(error.message ?: "", ApiResponseFlags.ACTION_FAILED.kOrdinal)
        } else {
            pBaseMVP.onError(error.message ?: "", ApiResponseFlags.USER_OFFLINE.kOrdinal)
        }
    }

    /**
     * The response is cast to FeedCommonResponse, so the API must return that type or a subclass
     * such as RentalHistoryResponse.
     */
    private fun routeResponse(pResponse: Any) {
        CallProgressWheel.dismissLoadingDialog()
        Log.i(product.clicklabs.jugnoo.p2prental.modules.feedback.presenterImpl.PresenterImpl::class.java.simpleName, gson.toJson(pResponse))
        (pResponse as FeedCommonResponse).let {
            val errorMessage = it.error
            // Only a null error counts as success. Any error string, even an empty one, goes to
            // onError with the response's own flag.
            val noError = errorMessage == null
            if (noError) {
                pBaseMVP.onSuccess(pResponse)
            } else {
                pBaseMVP.onError(errorMessage, it.getFlag())
            }
        }
    }


    override fun getRentalHistory(pVehicleListingRequest: RentalHistoryRequest, pShowProgress: Boolean) {
        // The device is checked for a connection before any dialog or request.
        if (MyApplication.getInstance().isOnline()) {
            // The dialog uses the current activity's context, so an activity must be in the
            // foreground here.
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )

            Log.i(PresenterImpl::class.java.simpleName, gson.toJson(pVehicleListingRequest))
            // A new service proxy is created on each call. The work runs on the io scheduler, and
            // the callbacks run on the main thread, where the dialog and view can be touched.
            mRetrofit.create(RentalHistoryNetworkApis::class.java).fetchRentalHistoryRides(pVehicleListingRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer(this::routeResponse), Consumer(this::handleError))
        } else {
            // When offline, no request is made and no dialog is shown. The view gets an empty
            // message with the REQUEST_TIMEOUT flag.
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())

        }
    }
}

/*
 * Sends a FeedbackRequest through Retrofit and reports the outcome to a BaseMVP callback.
 * submitFeedback checks connectivity, optionally shows the progress wheel, logs the request as
 * JSON, and subscribes with the network work on the io scheduler and delivery on the main thread.
 * routeResponse and handleError both dismiss the wheel first and then call either onSuccess or
 * onError. Because the offline branch never starts a call, it reports an error without touching
 * the wheel.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.presenterImpl

import com.google.gson.Gson
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.feedback.models.request.FeedbackRequest
import product.clicklabs.jugnoo.p2prental.modules.feedback.networkapis.FeedbackNetworkApis
import product.clicklabs.jugnoo.p2prental.modules.feedback.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Sends a rental's feedback the way the other rental presenters send their calls: offline gives
 * REQUEST_TIMEOUT without a call, a reply without an error goes to onSuccess.
 */
class PresenterImpl(private val mRetrofit: Retrofit, private val pBaseMVP: BaseMVP) : Presenter {

    override fun submitFeedback(pFeedbackRequest: FeedbackRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            // The wheel attaches to whichever activity is current at this moment. Both result
            // handlers dismiss it, so it closes whether the call succeeds or fails.
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            // The request is logged as JSON before sending, so the log shows exactly the fields
            // the body carries.
            Log.i(PresenterImpl::class.java.simpleName, Gson().toJson(pFeedbackRequest))
            // A new service proxy is created on every call. The reply is parsed off the main
            // thread and handed back on it, so the BaseMVP callbacks run on the main thread.
            mRetrofit.create(FeedbackNetworkApis::class.java).submitFeedback(pFeedbackRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer(this::routeResponse), Consumer(this::handleError))
        } else {
            // Offline case: no wheel was shown and no request was made, so only the timeout flag
            // is reported, with an empty message.
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())
        }
    }

    private fun routeResponse(pResponse: Any) {
        // Dismissing comes first, so the wheel is gone before either callback runs.
        CallProgressWheel.dismissLoadingDialog()
        // The cast succeeds for FeedbackResponse, which extends FeedCommonResponse. A null error
        // means success; otherwise the server's error and flag go to onError.
        val error = (pResponse as FeedCommonResponse).error
        if (error == null) pBaseMVP.onSuccess(pResponse) else pBaseMVP.onError(error, pResponse.flag)
    }

    private fun handleError(error: Throwable) {
        CallProgressWheel.dismissLoadingDialog()
        // IO failures, HTTP error codes, and any failure while the device is offline all count as
        // USER_OFFLINE. Every other exception becomes ACTION_FAILED, and a null message is sent as
        // an empty string.
        val network = error is IOException || error is HttpException || !MyApplication.getInstance().isOnline()
        pBaseMVP.onError(error.message ?: "",
            if (network) ApiResponseFlags.USER_OFFLINE.getKOrdinal() else ApiResponseFlags.ACTION_FAILED.getKOrdinal())
    }
}

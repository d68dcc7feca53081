/*
 * Submits a driver's trip feedback through the carpool driver presenter and exposes the typed
 * reply as LiveData. The view model hands itself to the presenter as the BaseMVP callback, so
 * replies come back through onSuccess. A FeedCommonResponse whose flag equals ACTION_FAILED's
 * kOrdinal is sent to onError and stops there, and only a DriverFeedbackResponse is posted to
 * feedbackResult. The last non-null request is kept in mDriverFeedbackRequest, which both
 * submitFeedback and updateFeedbackRequest set.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.fragments.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimevo.feed.models.FeedCommonResponse

import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class DriverCarPoolFeedbackViewModel : ViewModel(), BaseMVP {
    private val presenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    private val feedbackResult = MutableLiveData<DriverFeedbackResponse>()

    lateinit var   mDriverFeedbackRequest: DriverFeedbackRequest
    /**
     * Gives null until a request has been stored, so reading it early does not throw as the bare
     * lateinit field would.
     */
    val feedbackRequestOrNull:DriverFeedbackRequest?
        get() = if (::mDriverFeedbackRequest.isInitialized )   mDriverFeedbackRequest else null




    /**
     * A null request is ignored: nothing is stored and no call reaches the presenter.
     */
    fun submitFeedback(carRequestData: DriverFeedbackRequest? , showProgress:Boolean) {
        carRequestData?.run {
            mDriverFeedbackRequest = carRequestData
            presenter.submitDriverFeedback(carRequestData, showProgress)
        }


    }


    override fun onSuccess(response: Any) {
        if (response is FeedCommonResponse) {
            if (response.flag == ApiResponseFlags.ACTION_FAILED.kOrdinal) {
                val message = response.message
                onError(message, response.flag)
                return
            }
        }

        if (response is DriverFeedbackResponse) {
            // postValue allows delivery from a background thread; if several values arrive before
            // dispatch, observers see only the latest.
            feedbackResult.postValue(response)
        }


    }

    fun getFeedbackResult(): MutableLiveData<DriverFeedbackResponse> {
        return feedbackResult
    }

    /**
     * Stores the request without sending it; null leaves any earlier one in place.
     */
    fun updateFeedbackRequest(tripCreateData: DriverFeedbackRequest?) {
        tripCreateData?.let {
            mDriverFeedbackRequest = tripCreateData
        }
    }


}

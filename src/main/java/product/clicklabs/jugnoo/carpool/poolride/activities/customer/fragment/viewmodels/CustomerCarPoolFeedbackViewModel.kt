/*
 * Sends a customer's carpool ride feedback, plain or P2P, through a customer presenter and hands
 * the replies to the UI as two LiveData streams. Each submit call stores the request it sends, so
 * a screen can read it back later through the OrNull properties. The update methods store a
 * request without sending it. The presenter is built with this view model as its callback, so
 * replies come back through onSuccess. There, a failed FeedCommonResponse goes to onError and any
 * other reply is posted to the stream that matches its type.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimevo.feed.models.FeedCommonResponse

import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerP2PFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerP2PFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class CustomerCarPoolFeedbackViewModel : ViewModel(), BaseMVP {
    /**
     * Stays uninitialised until submitFeedback or updateFeedbackRequest gets a non-null request,
     * and reading it before then throws.
     */
    lateinit var mCustomerFeedbackRequest: CustomerFeedbackRequest
    lateinit var mCustomerP2PFeedbackRequest: CustomerP2PFeedbackRequest
    private val presenter: CarpoolCustomerPresenter
    private val feedbackResponse: MutableLiveData<CustomerFeedbackResponse> = MutableLiveData()
    private val p2pFeedbackResponse: MutableLiveData<CustomerP2PFeedbackResponse> =
        MutableLiveData()

    init {
        presenter = CarpoolCustomerPresenterImpl(this)
    }

    /**
     * Checks isInitialized rather than reading the lateinit field, so it returns null instead of
     * throwing before any request is stored.
     */
    val feedbackRequestOrNull: CustomerFeedbackRequest?
        get() {
            return if (::mCustomerFeedbackRequest.isInitialized) mCustomerFeedbackRequest else null
        }

    val p2PFeedbackRequestOrNull: CustomerP2PFeedbackRequest?
        get() {
            return if (::mCustomerP2PFeedbackRequest.isInitialized) mCustomerP2PFeedbackRequest else null
        }

    /**
     * A null request is ignored, so nothing is stored and nothing is sent. Otherwise the request
     * is remembered before the presenter call, so it stays readable whatever that call does.
     */
    fun submitFeedback(
        pCustomerFeedbackRequest: CustomerFeedbackRequest?,
        pShowProgress: Boolean
    ) {
        pCustomerFeedbackRequest?.apply {
            mCustomerFeedbackRequest = this
            presenter.submitCustomerFeedback(this, pShowProgress)
        }
    }

    fun submitP2PFeedback(
        pCustomerP2PFeedbackRequest: CustomerP2PFeedbackRequest?,
        pShowProgress: Boolean
    ) {
        pCustomerP2PFeedbackRequest?.apply {
            mCustomerP2PFeedbackRequest = this
            presenter.submitCustomerP2PFeedback(this, pShowProgress)
        }
    }

    /**
     * postValue allows replies from any thread. A reply whose type matches neither branch is
     * dropped without notice.
     */
    override fun onSuccess(pResponse: Any) {
        if (pResponse is FeedCommonResponse) {
            val response = pResponse
            if (response.flag == ApiResponseFlags.ACTION_FAILED.kOrdinal) {
                val errorMsg = response.message
                onError(errorMsg, response.flag)
                return
            }
        }
        when (pResponse) {
            is CustomerFeedbackResponse -> {
                feedbackResponse.postValue(pResponse)
            }
            is CustomerP2PFeedbackResponse -> {
                p2pFeedbackResponse.postValue(pResponse)
            }
        }
    }

    fun getFeedbackResponse(): MutableLiveData<CustomerFeedbackResponse> {
        return feedbackResponse
    }

    fun getP2PFeedbackResponse(): MutableLiveData<CustomerP2PFeedbackResponse> {
        return p2pFeedbackResponse
    }

    fun updateFeedbackRequest(pCustomerFeedbackRequest: CustomerFeedbackRequest?) {
        pCustomerFeedbackRequest?.apply {
            mCustomerFeedbackRequest = this
        }
    }

    fun updateP2PFeedbackRequest(pCustomerP2PFeedbackRequest: CustomerP2PFeedbackRequest?) {
        pCustomerP2PFeedbackRequest?.apply {
            mCustomerP2PFeedbackRequest = this
        }
    }
}

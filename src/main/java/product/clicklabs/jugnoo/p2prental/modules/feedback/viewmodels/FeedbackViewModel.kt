/*
 * A view model that acts as its own BaseMVP callback. submitFeedback hands the request to a
 * PresenterImpl. When the presenter reports success, the FeedbackResponse is posted to
 * feedbackResponse for observers to read.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import product.clicklabs.jugnoo.p2prental.modules.feedback.models.request.FeedbackRequest
import product.clicklabs.jugnoo.p2prental.modules.feedback.models.response.FeedbackResponse
import product.clicklabs.jugnoo.p2prental.modules.feedback.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.feedback.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import retrofit2.Retrofit

/** Sends a rental's feedback and publishes the server's answer. */
class FeedbackViewModel @Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {

    /**
     * Set by injection after construction, so it must not be read before the injector has run.
     */
    @Inject
    lateinit var mRetrofit: Retrofit

    /**
     * Lazy, so the presenter is built on the first submit, after injection has set mRetrofit.
     * Building it in the constructor would read an uninitialized lateinit.
     */
    private val presenter: Presenter by lazy { PresenterImpl(mRetrofit, this) }

    val feedbackResponse = MutableLiveData<FeedbackResponse>()

    fun submitFeedback(pFeedbackRequest: FeedbackRequest) {
        presenter.submitFeedback(pFeedbackRequest)
    }

    /**
     * postValue also works from a background thread. Any response that is not a FeedbackResponse
     * is dropped without notice.
     */
    override fun onSuccess(pResponse: Any) {
        if (pResponse is FeedbackResponse) feedbackResponse.postValue(pResponse)
    }
}

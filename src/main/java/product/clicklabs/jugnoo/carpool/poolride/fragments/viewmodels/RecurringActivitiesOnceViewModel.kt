package product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.RecurringOnceRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.ReccuringOnceResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl

/**
 * Schedules a past ride once more through the driver presenter and posts the answer.
 */
class RecurringActivitiesOnceViewModel @Inject constructor() : ViewModel(), BaseMVP {
    private val presenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    private val onceResponse = MutableLiveData<ReccuringOnceResponse>()

    fun scheduleRecurringOnce(request: RecurringOnceRequest, showProgress: Boolean) {
        presenter.recurringOnce(request, showProgress)
    }

    fun recurringOnceResponse(): LiveData<ReccuringOnceResponse> = onceResponse

    override fun onSuccess(pResponse: Any) {
        if (pResponse is ReccuringOnceResponse) onceResponse.postValue(pResponse)
    }
}

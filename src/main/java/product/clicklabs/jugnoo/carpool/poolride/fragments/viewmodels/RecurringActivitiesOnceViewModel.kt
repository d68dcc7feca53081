/*
 * Sends a repeat-once or a reschedule request to a driver presenter that reports back through
 * onSuccess, and funnels both kinds of answer into the single LiveData returned by
 * recurringOnceResponse. Because both share one stream, an observer can't tell from the value
 * alone which request it answers; it has to know which one it sent.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimevo.feed.models.FeedCommonResponse
import javax.inject.Inject
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.RescheduleTripRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.RescheduleTripResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.RecurringOnceRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.ReccuringOnceResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl

/**
 * Schedules a past ride once more, or moves it to another time, through the driver presenter and
 * posts the answer.
 */
class RecurringActivitiesOnceViewModel @Inject constructor() : ViewModel(), BaseMVP {
    private val presenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    private val onceResponse = MutableLiveData<FeedCommonResponse>()

    fun scheduleRecurringOnce(request: RecurringOnceRequest, showProgress: Boolean) {
        presenter.recurringOnce(request, showProgress)
    }

    fun reschedule(request: RescheduleTripRequest, showProgress: Boolean) {
        presenter.reschudleTrip(request, showProgress)
    }

    fun recurringOnceResponse(): LiveData<FeedCommonResponse> = onceResponse

    override fun onSuccess(pResponse: Any) {
        // Both checked types are cast to FeedCommonResponse, so both must extend it; every other
        // response is ignored.
        if (pResponse is ReccuringOnceResponse || pResponse is RescheduleTripResponse) onceResponse.postValue(pResponse as FeedCommonResponse)
    }
}

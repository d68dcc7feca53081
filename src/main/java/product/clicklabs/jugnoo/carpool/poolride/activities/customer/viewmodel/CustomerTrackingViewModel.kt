/*
 * Receives ride-summary replies for customer tracking: presenters are created with this view model
 * as their callback target, onSuccess turns a reply flagged ACTION_FAILED into a call to onError,
 * and a CarPoolingRideSummary is posted to a private LiveData that code outside this class cannot
 * observe.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class CustomerTrackingViewModel : ViewModel(), BaseMVP {
    private var carpoolDriverPresenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    private var carpoolCustomerPresenter: CarpoolCustomerPresenter = CarpoolCustomerPresenterImpl(this)

    private val rideSummaryLiveData = MutableLiveData<CarPoolingRideSummary>()

    override fun onSuccess(pResponse: Any) {
        if (pResponse is FeedCommonResponse) {
            // The flag is compared with the ordinal from getKOrdinal, and the failed reply's own
            // message and flag go to onError.
            if (pResponse.flag == ApiResponseFlags.ACTION_FAILED.getKOrdinal()) {
                this.onError(pResponse.message, pResponse.flag)
                return
            }
        }

        // Any reply other than a CarPoolingRideSummary is ignored.
        if (pResponse is CarPoolingRideSummary)
            rideSummaryLiveData.postValue(pResponse)


    }

    override fun onError(message: String, flag: Int) {
        // Error handling is left to the BaseMVP default.
        super.onError(message, flag)

    }
}

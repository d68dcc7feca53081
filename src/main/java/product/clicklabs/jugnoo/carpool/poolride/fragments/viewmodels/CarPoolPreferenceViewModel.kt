/*
 * Passes preference fetch and save requests to a customer presenter that calls back into this view
 * model, and republishes each answer on one of two LiveData streams. onSuccess picks the stream by
 * the answer's runtime type. A screen observes getPreferencesResponse for loaded preferences and
 * getUpdateResponse for the result of a save. Only read-only LiveData leaves the class.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.CarPreferencesResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UpdatePref
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * Loads and saves the user's carpool preferences (vehicle and ride preferences) through the
 * customer presenter.
 */
class CarPoolPreferenceViewModel : ViewModel(), BaseMVP {
    /**
     * Built with this view model as its BaseMVP, which is how results reach onSuccess below.
     */
    private val presenter: CarpoolCustomerPresenter = CarpoolCustomerPresenterImpl(this)
    private val preferencesResponse = MutableLiveData<CarPreferencesResponse>()
    private val updateResponse = MutableLiveData<FeedCommonResponse>()

    fun fetchPreferences(params: HomeUtil.DefaultParams, showProgress: Boolean) {
        presenter.fetchPreferences(params, showProgress)
    }

    fun updatePreferences(params: UpdatePref, showProgress: Boolean) {
        presenter.updatePreferences(params, showProgress)
    }

    fun getPreferencesResponse(): LiveData<CarPreferencesResponse> = preferencesResponse

    fun getUpdateResponse(): LiveData<FeedCommonResponse> = updateResponse

    override fun onSuccess(pResponse: Any) {
        // postValue works from any thread, and answers of any other type are dropped. A
        // FeedCommonResponse that is also a CarPreferencesResponse goes to the preferences stream,
        // because that branch is tested first.
        when (pResponse) {
            is CarPreferencesResponse -> preferencesResponse.postValue(pResponse)
            is FeedCommonResponse -> updateResponse.postValue(pResponse)
        }
    }
}

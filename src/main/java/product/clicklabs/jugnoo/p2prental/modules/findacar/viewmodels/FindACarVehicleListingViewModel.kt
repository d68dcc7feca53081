/*
 * Loads the list of rental vehicles on offer. fetchVehicleListing puts the signed-in user's access
 * token on the request and passes it to a presenter that is created on first use from the injected
 * Retrofit. OfferVehicleListingResponse results that reach onSuccess are posted to
 * vehicleListingLiveData.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.OfferVehicleListingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.findacar.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import retrofit2.Retrofit

class FindACarVehicleListingViewModel @Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {

    @Inject
    lateinit var mRetrofit: Retrofit

    /**
     * This field is public, so outside code can set it; getPresenter builds a presenter only when
     * none is set.
     */
    lateinit var mFindACarPresenter: Presenter

    val vehicleListingLiveData = MutableLiveData<OfferVehicleListingResponse>()


    fun fetchVehicleListing(pVehicleListingRequest: FetchVehicleRequest, pShowProgress: Boolean) {

        // The token is read from Data.userData at the moment of the call, not when the view model
        // is created.
        pVehicleListingRequest.setAccessToken(Data.userData.accessToken)
        getPresenter().fetchVehicles(pVehicleListingRequest, pShowProgress)
    }

    /**
     * Responses of any other type are ignored.
     */
    override fun onSuccess(pResponse: Any) {
        if (pResponse is OfferVehicleListingResponse) {
            vehicleListingLiveData.postValue(pResponse)
        }
    }

    override fun showError(message: String, code: Int) {
        super.showError(message, code)
    }

    // The presenter is created lazily, once Retrofit has been injected.
    private fun getPresenter(): Presenter {
        // As in the booking view model, calling this before Retrofit is injected throws
        // UninitializedPropertyAccessException.
        if (::mRetrofit.isInitialized && !::mFindACarPresenter.isInitialized) {
            mFindACarPresenter = PresenterImpl(mRetrofit, this)
        }
        return mFindACarPresenter
    }
}

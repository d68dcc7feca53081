/*
 * Connects the enable-vehicle screens to a presenter that makes the network calls, and hands the
 * results back through LiveData. Callers start a request with fetchVehicleDetail or
 * changeEnableVehicle. The presenter, built with Retrofit and this object as its BaseMVP callback,
 * later calls onSuccess, which picks one of the two LiveData fields by the response's type.
 * mRetrofit must be injected before any request is made.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.ChangeEnableVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.FetchVehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.ChangeEnableVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import retrofit2.Retrofit

class EnableVehicleSharedViewModel @Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {

    @Inject
    lateinit var mRetrofit: Retrofit
    /**
     * Shared between screens; whether it has been set is checked with isInitialized, not with
     * null.
     */
    lateinit var listingItemResponse: ListingItemResponse
    private lateinit var mMyVehiclePresenter: Presenter

    // The presenter is created once, as soon as Retrofit has been injected
    private fun getPresenter(): Presenter {
        if (::mRetrofit.isInitialized && !::mMyVehiclePresenter.isInitialized) {
            mMyVehiclePresenter = PresenterImpl(mRetrofit, this)
        }
        // If Retrofit was never injected, the presenter is still unset here and reading it throws
        // UninitializedPropertyAccessException.
        return mMyVehiclePresenter
    }

    val vehicleDetailLiveData = MutableLiveData<VehicleDetailResponse>()

    // A stored listing takes precedence over the passed request
    fun fetchVehicleDetail(pFetchVehicleDetailRequest: FetchVehicleDetailRequest, pShowProgress: Boolean) {
        if (::listingItemResponse.isInitialized) {
            // The caller's request is not used on this path; a new one is built from the stored
            // listing's vehicleId.
            getPresenter().fetchVehicleDetail(FetchVehicleDetailRequest(listingItemResponse.vehicleId), pShowProgress)
        } else {
            getPresenter().fetchVehicleDetail(pFetchVehicleDetailRequest, pShowProgress)
        }
    }

    val changeEnableVehicleLiveData = MutableLiveData<ChangeEnableVehicleResponse>()

    fun changeEnableVehicle(pChangeEnableVehicleRequest: ChangeEnableVehicleRequest, pShowProgress: Boolean) {
        getPresenter().changeVehicleEnable(pChangeEnableVehicleRequest, pShowProgress)
    }


    /**
     * postValue lets the presenter call back from any thread; if several posts land before the
     * main thread runs, observers see only the last one.
     */
    override fun onSuccess(pResponse: Any) {
        // A response of any other type is dropped without notice.
        if (pResponse is VehicleDetailResponse) {
            vehicleDetailLiveData.postValue(pResponse)
        } else if (pResponse is ChangeEnableVehicleResponse) {
            changeEnableVehicleLiveData.postValue(pResponse)
        }
    }

    /**
     * Errors are not posted to either LiveData, so observers get no signal when a request fails.
     */
    override fun onError(pErrorMessage: String?, pStatusCode: Int) {
        super.onError(pErrorMessage, pStatusCode)
    }

}

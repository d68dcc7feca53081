/*
 * AndroidViewModel that acts as the BaseMVP callback for a presenter. Its public calls forward
 * vehicle-list and enable requests to a Presenter built lazily from an injected Retrofit.
 * onSuccess sorts replies by type into two LiveData streams for the UI to observe. postValue lets
 * those replies be delivered from a background thread.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import javax.inject.Inject

import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.ChangeEnableVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.ChangeEnableVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.request.MyVehicleListRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.FetchMyVehicleListResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP

import retrofit2.Retrofit

class MyVehiclesViewModel @Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {

    /**
     * Field-injected, so it must be set before the first request reaches ensurePresenter.
     */
    @Inject
    lateinit var mRetrofit: Retrofit
    lateinit var mMyVehiclePresenter: Presenter

    /**
     * Replies of any other type are dropped without notice.
     */
    override fun onSuccess(pResponse: Any) {
        if (pResponse is FetchMyVehicleListResponse) {
            fetchListLiveData.postValue(pResponse)
        } else if (pResponse is ChangeEnableVehicleResponse) {
            enableLiveData.postValue(pResponse)
        }
    }


    val fetchListLiveData: MutableLiveData<FetchMyVehicleListResponse> = MutableLiveData<FetchMyVehicleListResponse>()
    val enableLiveData: MutableLiveData<ChangeEnableVehicleResponse> = MutableLiveData<ChangeEnableVehicleResponse>()


    /**
     * If mRetrofit was never injected, it returns mMyVehiclePresenter as is, which throws
     * UninitializedPropertyAccessException unless that field was set from outside. Otherwise it
     * builds PresenterImpl once, with this ViewModel as callback, and reuses it.
     */
    private fun ensurePresenter(): Presenter {
        if (::mRetrofit.isInitialized.not()) {
            return mMyVehiclePresenter
        }
        if (::mMyVehiclePresenter.isInitialized) {
            return mMyVehiclePresenter
        }
        mMyVehiclePresenter = PresenterImpl(mRetrofit, this)
        return mMyVehiclePresenter
    }

    /**
     * pShowProgress defaults to false here, and the request reaches a Presenter parameter typed
     * Any.
     */
    fun changeVehicleEnable(pChangeEnableVehicleRequest: ChangeEnableVehicleRequest, pShowProgress: Boolean = false) {
        ensurePresenter().changeVehicleEnable(pChangeEnableVehicleRequest, pShowProgress = pShowProgress)
    }

    fun fetchVehicleList(pMyVehicleListRequest: MyVehicleListRequest, pShowProgress: Boolean) {
        ensurePresenter().fetchVehicleList(pMyVehicleListRequest, pShowProgress)
    }
}

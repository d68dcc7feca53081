/*
 * Forwards fetch and cancel calls for confirmed rental requests to a lazily built Presenter and
 * republishes its results as LiveData. The presenter gets this object as its BaseMVP callback, so
 * responses arrive in onSuccess, which routes RentalRequestResponse to rentalRequestLiveData and
 * CancelBookingResponse to cancelBookingLiveData. Retrofit must be injected before the first fetch
 * or cancel call.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestResponse
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import retrofit2.Retrofit

class ConfirmedRequestViewModel @Inject
constructor(application: Application) : AndroidViewModel(application), BaseMVP {

    @Inject
    lateinit var retrofit: Retrofit
    val rentalRequestLiveData = MutableLiveData<RentalRequestResponse>()
    val cancelBookingLiveData = MutableLiveData<CancelBookingResponse>()

    lateinit var presenter: Presenter

    // Creates PresenterImpl on first use and returns the same one afterwards. If retrofit was
    // never injected and no presenter was assigned, reading presenter throws
    // UninitializedPropertyAccessException.
    private fun resolvePresenter(): Presenter {
        if (::retrofit.isInitialized && !::presenter.isInitialized) {
            presenter = PresenterImpl(retrofit, this)
        }
        return presenter
    }

    // pShowProgress defaults to false and goes to the presenter unchanged; the result returns as a
    // CancelBookingResponse in onSuccess.
    fun cancelBooking(pCancelBookingRequest: CancelBookingRequest, pShowProgress: Boolean = false){
        resolvePresenter().cancelRentalRequestedVehicle(pCancelBookingRequest, pShowProgress)

    }


    fun fetchRequestedRides(pRequestedRidesRequest: RequestedRidesRequest) {
        resolvePresenter().getRequestedVehicle(pRequestedRidesRequest)
    }


    // postValue lets the presenter call this from any thread; if several values are posted before
    // the main thread runs, observers see only the last. Response types other than the two listed
    // are dropped.
    override fun onSuccess(pResponse: Any) {
        when (pResponse) {
            is RentalRequestResponse -> {
                rentalRequestLiveData.postValue(pResponse)
            }
            is CancelBookingResponse -> {
                cancelBookingLiveData.postValue(pResponse)
            }

        }
    }


}

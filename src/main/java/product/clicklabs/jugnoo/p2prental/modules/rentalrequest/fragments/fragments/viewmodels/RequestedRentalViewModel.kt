/*
 * Fetches requested rentals and sends accept or reject updates through a lazily created Presenter,
 * which reports back into onSuccess. Fetch results are published on rentalRequestLiveData and
 * FeedCommonResponse results on feedCommonLiveData. RequestedRentalRequestFragment observes both,
 * showing the list from the first and refetching when the second arrives.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mimevo.feed.models.FeedCommonResponse
import javax.inject.Inject
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.UpdateRequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestResponse
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import retrofit2.Retrofit

class RequestedRentalViewModel @Inject
constructor(application: Application) : AndroidViewModel(application), BaseMVP {


    @Inject
    lateinit var retrofit: Retrofit
    val rentalRequestLiveData = MutableLiveData<RentalRequestResponse>()
    val feedCommonLiveData = MutableLiveData<FeedCommonResponse>()

    lateinit var presenter: Presenter

    // Builds the presenter once, only after retrofit is injected; before that, with no presenter
    // set, the return reads an uninitialized lateinit and throws.
    private fun resolvePresenter(): Presenter {
        if (::retrofit.isInitialized && !::presenter.isInitialized) {
            presenter = PresenterImpl(retrofit, this)
        }
        return presenter
    }

    // Both accept and reject go through acceptRentalRequestedVehicle; only the status inside the
    // request tells them apart.
    fun updateRequestedRides(pRequestedRidesRequest: UpdateRequestedRidesRequest) {
        resolvePresenter().acceptRentalRequestedVehicle(pRequestedRidesRequest)
    }

    fun fetchRequestedRides(pRequestedRidesRequest: RequestedRidesRequest) {
        resolvePresenter().getRequestedVehicle(pRequestedRidesRequest)
    }


    // Dispatch is by runtime type and any other response type is ignored. postValue hands the
    // value to the main thread, so this works from whichever thread the presenter calls.
    override fun onSuccess(pResponse: Any) {
        when (pResponse) {
            is RentalRequestResponse -> {
                rentalRequestLiveData.postValue(pResponse)
            }
            is FeedCommonResponse -> {
                feedCommonLiveData.postValue(pResponse)
            }
        }
    }


}

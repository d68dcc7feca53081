/*
 * Exposes rental history to the UI as LiveData. fetchRentalHistory builds a PresenterImpl once,
 * from the injected Retrofit with this view model as its BaseMVP callback, and passes it the
 * request. The presenter reports back through onSuccess or onError, and a RentalHistoryResponse is
 * posted to rentalHistory for observers. mRetrofit must be injected before the first fetch.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.mimevo.feed.models.FeedCommonResponse

import javax.inject.Inject

import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.requests.RentalHistoryRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryResponse
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP

import retrofit2.Retrofit

class RentalHistoryViewModel
@Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {


    @Inject
    lateinit var mRetrofit: Retrofit

    lateinit var mRentalRequestPresenter: Presenter

    private val feedResponse: MutableLiveData<FeedCommonResponse> = MutableLiveData<FeedCommonResponse>()

    val rentalHistory: MutableLiveData<RentalHistoryResponse> = MutableLiveData<RentalHistoryResponse>()


    /**
     * @usage Initialising presenter
     */
    private fun initPresenter(): Presenter {

        // Builds the presenter only on the first call and reuses it afterwards. If mRetrofit was
        // never injected, nothing is built, and reading the uninitialised lateinit field on return
        // throws.
        if (::mRetrofit.isInitialized && !::mRentalRequestPresenter.isInitialized) {
            mRentalRequestPresenter = PresenterImpl(
                    mRetrofit,
                    this)
        }
        return mRentalRequestPresenter
    }

    fun fetchRentalHistory(pRentalHistoryRequest: RentalHistoryRequest) {

        initPresenter().getRentalHistory(pRentalHistoryRequest)

    }

    override fun onSuccess(pResponse: Any) {

        // Only a RentalHistoryResponse is published and any other response type is ignored.
        // postValue accepts callbacks that arrive off the main thread.
        when (pResponse) {

            is RentalHistoryResponse -> {
                rentalHistory.postValue(pResponse)
            }

        }

    }

    override fun onError(s: String?, i: Int) {
        super.onError(s, i)
    }


}

/*
 * Holds the LiveData streams for one rental booking's lifecycle: request, vehicle detail,
 * confirmation, start, end, cancellation, driver tracking and wallet balance. Each booking action
 * is forwarded to a presenter built from the injected Retrofit, with this view model passed in as
 * its BaseMVP. Responses that reach onSuccess are posted to the stream that matches their runtime
 * type. The wallet fetch does not use the presenter: it calls ApiFetchWalletBalance directly and
 * shows its own loading dialog. The reset methods swap in new LiveData objects, so the UI must
 * observe the new fields after calling them.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jugnoo.pay.utils.CallProgressWheel
import javax.inject.Inject
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.ConfirmBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.EndRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.RequestForBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.StartRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.ConfirmBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.EndRideResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.RequestBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.StartRideResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.findacar.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.customer.alfa.R
import retrofit2.Retrofit

class FindACarBookingDetailViewModel @Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {
    var requestBookingLiveData = MutableLiveData<RequestBookingResponse>()
        private set
    var vehicleDetailLiveData = MutableLiveData<VehicleDetailResponse>()
        private set
    var confirmBookingLiveData = MutableLiveData<ConfirmBookingResponse>()
        private set
    var startRideLiveData = MutableLiveData<StartRideResponse>()
        private set
    var endRideLiveData = MutableLiveData<EndRideResponse>()
        private set
    var cancelBookingLiveData = MutableLiveData<CancelBookingResponse>()
        private set

    /**
     * Field-injected after the constructor runs, so it stays unset until the injector has
     * finished; getPresenter depends on it.
     */
    @Inject
    lateinit var mRetrofit: Retrofit

    /**
     * Built at most once by getPresenter and then reused for every request.
     */
    private lateinit var mFindACarPresenter: Presenter

    /**
     * Declared as a val, so the reset methods never replace it; it receives true after a
     * successful fetch and false on failure.
     */
    val walletBalanceLiveData = MutableLiveData<Boolean>()

    var trackingLiveData = MutableLiveData<TrackingP2PDriverResponse>()
        private set

    /**
     * Progress defaults to off for cancel, track, start and end, while confirm, vehicle detail and
     * request booking make the caller choose.
     */
    fun cancelBooking(pCancelBookingRequest: CancelBookingRequest, pShowProgress: Boolean = false) {
        getPresenter().cancelBooking(pCancelBookingRequest, pShowProgress)
    }

    fun trackDriver(trackingP2PDriverRequest: TrackingP2PDriverRequest, pShowProgress: Boolean = false) {
        getPresenter().trackDriver(trackingP2PDriverRequest, pShowProgress)
    }

    fun confirmBooking(pConfirmBookingRequest: ConfirmBookingRequest, pShowProgress: Boolean) {
        getPresenter().confirmBooking(pConfirmBookingRequest, pShowProgress)
    }

    fun fetchVehicleDetail(pVehicleDetailRequest: VehicleDetailRequest, pShowProgress: Boolean) {
        getPresenter().fetchVehicleDetail(pVehicleDetailRequest, pShowProgress)
    }

    /**
     * When offline, nothing is shown or posted, and any exception during setup is printed and
     * swallowed, so an observer may get no value at all in those cases.
     */
    fun fetchWalletBalance(){
        try {
            if (MyApplication.getInstance().isOnline()) {
                // The dialog is shown before the call starts, and every callback below dismisses
                // it, so whichever callback the API fires clears it.
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading))
                ApiFetchWalletBalance(getApplication<MyApplication>().getCurrentActivity(), object : ApiFetchWalletBalance.Callback {
                    override fun onStart(view: View) {
                        CallProgressWheel.dismissLoadingDialog()
                    }

                    override fun onComplete(view: View) {
                        CallProgressWheel.dismissLoadingDialog()
                    }

                    override fun onFailure() {
                        walletBalanceLiveData.postValue(false)
                        CallProgressWheel.dismissLoadingDialog()
                    }

                    override fun onSuccess() {
                        CallProgressWheel.dismissLoadingDialog()
                        // The payment option is cleared before true is posted, so an observer
                        // reacting to true already sees it unset.
                        MyApplication.getInstance().getWalletCore().setPaymentOption(null)
                        walletBalanceLiveData.postValue(true)
                    }

                    override fun onFinish() {
                        CallProgressWheel.dismissLoadingDialog()
                    }
                }).getBalance(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the start and end streams are replaced here; the request booking stream keeps its
     * instance.
     */
    override fun onCleared() {
        resetStartRideLiveData()
        resetEndRideLiveData()
        super.onCleared()
    }

    override fun showError(message: String, code: Int) {
        super.showError(message, code)
    }

    /**
     * Dispatches on the runtime type. postValue lets the presenter deliver from any thread, and
     * the value reaches observers on the main thread. A response of any other type is dropped
     * silently.
     */
    override fun onSuccess(pResponse: Any) {

        if (pResponse is RequestBookingResponse) {
            requestBookingLiveData.postValue(pResponse)
        } else if (pResponse is VehicleDetailResponse) {
            vehicleDetailLiveData.postValue(pResponse)
        } else if (pResponse is ConfirmBookingResponse) {
            confirmBookingLiveData.postValue(pResponse)
        } else if (pResponse is StartRideResponse) {
            startRideLiveData.postValue(pResponse)
        } else if (pResponse is EndRideResponse) {
            endRideLiveData.postValue(pResponse)
        } else if (pResponse is CancelBookingResponse) {
            cancelBookingLiveData.postValue(pResponse)
        } else if (pResponse is TrackingP2PDriverResponse) {
            trackingLiveData.postValue(pResponse)
        }
    }

    fun requestBooking(pRequestForBookingRequest: RequestForBookingRequest, pShowProgress: Boolean) {
        getPresenter().requestBooking(pRequestForBookingRequest, pShowProgress)
    }

    fun startRide(pConfirmBookingRequest: StartRideRequest, pShowProgress: Boolean = false) {
        getPresenter().startRide(pConfirmBookingRequest, pShowProgress)
    }

    fun endRide(pEndRideRequest: EndRideRequest, pShowProgress: Boolean = false) {
        getPresenter().endRide(pEndRideRequest, pShowProgress)
    }

    /**
     * A new instance is assigned instead of clearing the value, so observers on the old object get
     * nothing more, and a new observer does not see the previous response.
     */
    fun resetStartRideLiveData() {
        startRideLiveData = MutableLiveData<StartRideResponse>()
    }

    fun resetEndRideLiveData() {
        endRideLiveData = MutableLiveData<EndRideResponse>()
    }

    fun resetRequestBookingLiveData() {
        requestBookingLiveData = MutableLiveData<RequestBookingResponse>()
    }

    /** Drops the booking, start and end answers kept from earlier calls. */
    fun reset() {
        resetRequestBookingLiveData()
        resetStartRideLiveData()
        resetEndRideLiveData()
    }

    // The presenter is created lazily, once Retrofit has been injected.
    private fun getPresenter(): Presenter {
        // If Retrofit is not injected yet and no presenter exists, the return reads an
        // uninitialized lateinit and throws UninitializedPropertyAccessException, so request
        // methods must run after injection.
        if (::mRetrofit.isInitialized && !::mFindACarPresenter.isInitialized) {
            mFindACarPresenter = PresenterImpl(mRetrofit, this)
        }
        return mFindACarPresenter
    }
}

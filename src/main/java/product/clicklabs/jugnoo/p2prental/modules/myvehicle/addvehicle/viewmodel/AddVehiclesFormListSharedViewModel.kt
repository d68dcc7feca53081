/*
 * Holds the state shared by the add-vehicle form screens. Each fetch method forwards its request
 * to a presenter that is created on first use. The presenter reports back through onSuccess, which
 * posts the result to the LiveData that matches its response type. The vehicle being worked on
 * comes from listingItemResponse, which callers must set before fetchVehicleDetail does anything;
 * without it, document fetches use the vehicle id from the last insert response instead. Picture
 * upload skips the presenter and calls RestClient directly.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel

import android.app.Activity
import android.app.Application

import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.io.File
import java.util.HashMap

import javax.inject.Inject

import org.json.JSONObject

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.AdditionalFieldRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchCityRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleDocumentsRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleMakeModelDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.InsertVehicleInformationRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.AdditionalFieldModelResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.FetchCityResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.FetchVehicleDocumentResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.InsertNewVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.VehicleMakeModelResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.FetchVehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenterImpl.PresenterImpl
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import retrofit.mime.TypedFile

import retrofit2.Retrofit

/**
 * Implements BaseMVP so the presenter can hand its results back to this view model through
 * onSuccess.
 */
class AddVehiclesFormListSharedViewModel @Inject constructor(
    application: Application
) : AndroidViewModel(application), BaseMVP {

    /**
     * Injected after construction; the presenter can only be built once this field has been set.
     */
    @Inject
    lateinit var mRetrofit: Retrofit

    private lateinit var mMyVehiclePresenter: Presenter

    /**
     * Builds the presenter once and reuses it afterwards. If mRetrofit has not been injected yet,
     * nothing is built, and reading the uninitialized lateinit presenter throws
     * UninitializedPropertyAccessException.
     */
    private fun getOrCreatePresenter(): Presenter {
        if (this::mRetrofit.isInitialized) {
            if (!this::mMyVehiclePresenter.isInitialized) {
                mMyVehiclePresenter = PresenterImpl(mRetrofit, this)
            }
        }
        return mMyVehiclePresenter
    }


    /**
     * Set by callers to the listing entry being worked on; reading it while unset throws, so the
     * methods below check hasListingItemResponse first.
     */
    lateinit var listingItemResponse: ListingItemResponse

    /**
     * One LiveData per response type, filled by onSuccess. Each keeps its latest value, so every
     * screen sharing this view model can read the most recent result.
     */
    val fetchCityLiveData = MutableLiveData<FetchCityResponse>()
    val vehicleMakeModelLiveData = MutableLiveData<VehicleMakeModelResponse>()
    val additionalFieldLiveData = MutableLiveData<AdditionalFieldModelResponse>()
    val insertVehicleLiveData = MutableLiveData<InsertNewVehicleResponse>()
    val fetchVehicleDocumentLiveData = MutableLiveData<FetchVehicleDocumentResponse>()
    /**
     * Receives the reply from uploadPicToServer, and only when that reply's flag is 143.
     */
    val jsonLiveData = MutableLiveData<JSONObject>()
    val vehicleDetailLiveData = MutableLiveData<VehicleDetailResponse>()

    fun hasListingItemResponse(): Boolean {
        return this::listingItemResponse.isInitialized
    }

    /**
     * Runs only when a listing item is set. The request is rebuilt from that item's vehicleId, and
     * the result arrives later in vehicleDetailLiveData.
     */
    fun fetchVehicleDetail(
        pFetchVehicleDetailRequest: FetchVehicleDetailRequest? = null,
        pShowProgress: Boolean = false,
    ) {
        if ((hasListingItemResponse()))
            getOrCreatePresenter().fetchVehicleDetail(
                FetchVehicleDetailRequest(listingItemResponse.vehicleId), pShowProgress
            )
    }

    fun fetchAdditionalFields(
        pAdditionalFieldRequest: AdditionalFieldRequest, pShowProgress: Boolean
    ) {
        getOrCreatePresenter().fetchAdditionalFields(pAdditionalFieldRequest, pShowProgress)
    }

    fun fetchCities(pFetchCityRequest: FetchCityRequest, pShowProgress: Boolean) {
        getOrCreatePresenter().fetchCity(pFetchCityRequest, pShowProgress)
    }

    fun fetchVehicleDocuments(
        pFetchVehicleDocumentsRequest: FetchVehicleDocumentsRequest,
        pShowProgress: Boolean
    ) {
        // Overwrites any vehicle id already on the request. The listing's id comes first;
        // otherwise the id from the last insert reply is used, which is null if no insert has come
        // back yet.
        if (hasListingItemResponse())
            pFetchVehicleDocumentsRequest.pVehicleId = listingItemResponse.vehicleId
        else
            pFetchVehicleDocumentsRequest.pVehicleId = insertVehicleLiveData.value?.mInsertNewVehicleDataResponse?.mVehicleId
        getOrCreatePresenter().fetchVehicleDocuments(
            pFetchVehicleDocumentsRequest,
            pShowProgress
        )
    }

    fun fetchVehicleMakeModelDetail(
        pFetchVehicleMakeModelDetailRequest: FetchVehicleMakeModelDetailRequest,
        pShowProgress: Boolean,
    ) {

        getOrCreatePresenter().fetchVehicleMakeModelDetail(
            pFetchVehicleMakeModelDetailRequest,
            pShowProgress
        )
    }

    /**
     * Routes each presenter result by its runtime type. postValue lets this run off the main
     * thread, since observers are updated on the main thread later. A result of any type not
     * matched here leaves every LiveData unchanged.
     */
    override fun onSuccess(pResponse: Any) {
        if (pResponse is FetchCityResponse) {
            fetchCityLiveData.postValue(pResponse)
        } else if (pResponse is VehicleMakeModelResponse) {
            vehicleMakeModelLiveData.postValue(pResponse)

        } else if (pResponse is AdditionalFieldModelResponse) {
            additionalFieldLiveData.postValue(pResponse)
        } else if (pResponse is FetchVehicleDocumentResponse) {
            fetchVehicleDocumentLiveData.postValue(pResponse)
        } else if (pResponse is InsertNewVehicleResponse) {
            insertVehicleLiveData.postValue(pResponse)
        } else if (pResponse is VehicleDetailResponse) {
            vehicleDetailLiveData.postValue(pResponse)
        } else if (pResponse is JSONObject) {

        }
    }

    /**
     * Sends the form data together with the image file. The reply reaches insertVehicleLiveData,
     * and fetchVehicleDocuments takes its vehicle id from there when no listing item is set.
     */
    fun insertVehicleInformation(
        pInsertVehicleInformationRequest: InsertVehicleInformationRequest,
        fileImage: File,
        pShowProgress: Boolean
    ) {
        getOrCreatePresenter().insertVehicleInformation(
            pInsertVehicleInformationRequest,
            fileImage,
            pShowProgress
        )
    }

    fun uploadPicToServer(
        activity: Activity?,
        photoFile: File,
        placeType: String,
        pDocumentID: String,
        pVehicleId: String
    ) {
        // Does nothing when activity is null. The work runs on the UI thread because it shows
        // dialogs and toasts.
        activity?.runOnUiThread {
            try {
                val myApplication = getApplication<MyApplication>()

                // Without a connection, only an alert is shown and no request is sent.
                if (myApplication.isOnline()) {
                    DialogPopup.showLoadingDialog(
                        activity,
                        activity.resources.getString(R.string.progress_wheel_loading)
                    )

                    // Upload parameters: the user's access token plus the document id, image
                    // position and vehicle id passed in. The map is then handed to
                    // HomeUtil().putDefaultParams before sending.
                    val map = HashMap<String, String>()
                    map["access_token"] = Data.userData.accessToken
                    map["document_id"] = pDocumentID
                    map["img_position"] = placeType
                    map["vehicle_id"] = pVehicleId
                    HomeUtil().putDefaultParams(map)

                    val file = TypedFile("application/octet-stream", photoFile)
                    RestClient.getApiService()
                        .uploadVehicleDocumentImage(file, map, object : Callback<JSONObject> {
                            override fun success(t: JSONObject?, response: Response?) {
                                // The reply is read again from the raw response bytes, so its flag
                                // and message can be checked with optInt and optString, which fall
                                // back to defaults when a key is missing.
                                val responseStr = String(
                                    (response?.body!! as TypedByteArray).bytes
                                )
                                val jObj = JSONObject(responseStr)
                                // A flag of 143 publishes the callback's JSONObject to
                                // jsonLiveData; any other flag shows the server's message as a
                                // long toast instead.
                                if (jObj.optInt("flag") == 143) {
                                    jsonLiveData.postValue(t)
                                } else {
                                    Toast.makeText(
                                        activity,
                                        jObj.optString("message"),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                                DialogPopup.dismissLoadingDialog()
                            }

                            // A failed request only closes the loading dialog and shows the user
                            // no message.
                            override fun failure(error: RetrofitError?) {
                                DialogPopup.dismissLoadingDialog()
                            }
                        })
                } else {
                    DialogPopup.alertPopup(
                        activity, "",
                        activity?.getString(R.string.alert_connection_lost_please_try_again)
                    )
                }
            } catch (exception: java.lang.Exception) {
                // This catch covers only the synchronous setup on the UI thread; the callbacks run
                // later, outside this try block.
                exception.printStackTrace()
            }
        }
    }
}

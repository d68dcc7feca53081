/*
 * Holds the trip's forms in LiveData and sends picked photos as multipart uploads.
 * fetchTripVehicleDocuments must run first, because it stores the request whose token and
 * engagement id each upload copies. Both calls check connectivity first. Replies come back on the
 * main thread through routeResponse or handleError, and a forms reply sets imagePixel and the
 * LiveData.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.request.FetchTripVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.response.FetchUploadtripVehicleDocumentResponse
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.networkapis.UploadTripDocumentNetworkApis
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.customer.alfa.R
import retrofit2.Retrofit

/**
 * Shared by the trip check-list screens: the trip's forms, and each photo sent as it is picked.
 * After an upload the forms are fetched again, so both screens show the new counts.
 */
class UploadTripeVehiclesDocumentsSharedViewModel @Inject constructor(application: Application) :
    AndroidViewModel(application), BaseMVP {

    /**
     * Field-injected after construction; calling api() before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mRetrofit: Retrofit

    val tripVehicleDocumentsResponse = MutableLiveData<FetchUploadtripVehicleDocumentResponse>()

    /** The last forms request; its id names the trip the uploads belong to. */
    var vehicleRequest = FetchTripVehicleRequest(null)
        private set

    /** The largest side, in pixels, the server takes for a photo. */
    var imagePixel = 0
        private set

    private fun api() = mRetrofit.create(UploadTripDocumentNetworkApis::class.java)

    fun fetchTripVehicleDocuments(pRequest: FetchTripVehicleRequest) {
        // Stored even when offline, so later uploads and refetches still target this trip.
        vehicleRequest = pRequest
        if (!MyApplication.getInstance().isOnline()) {
            onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())
            // No request is made, so the LiveData keeps its last forms.
            return
        }
        api().fetchTripVehicleDocuments(pRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ routeResponse(it) }, { handleError(it) })
    }

    /**
     * pSlot is sent as img_position. The token and engagement id come from vehicleRequest, and a
     * null value is sent as an empty string.
     */
    fun uploadDocument(pActivity: Activity, pFile: File, pSlot: String, pFormId: String, pDocumentId: String) {
        if (!MyApplication.getInstance().isOnline()) {
            onError("", ApiResponseFlags.REQUEST_TIMEOUT.getKOrdinal())
            return
        }
        // Shown only after the online check passes; routeResponse and handleError both dismiss it.
        CallProgressWheel.showLoadingDialog(pActivity, pActivity.getString(R.string.progress_wheel_loading))
        val text = "text/plain".toMediaTypeOrNull()
        val fields = HashMap<String, RequestBody>()
        fields["access_token"] = (vehicleRequest.accessToken ?: "").toRequestBody(text)
        fields["engagement_id"] = (vehicleRequest.vehicleId ?: "").toRequestBody(text)
        fields["form_id"] = pFormId.toRequestBody(text)
        fields["document_id"] = pDocumentId.toRequestBody(text)
        fields["img_position"] = pSlot.toRequestBody(text)
        // The photo part is named image, keeps the file's own name and has a generic binary type;
        // OkHttp reads the file only when the request is written.
        val image = MultipartBody.Part.createFormData("image", pFile.name,
            pFile.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        api().uploadTripDocument(fields, image)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ routeResponse(it) }, { handleError(it) })
    }

    private fun routeResponse(pResponse: FeedCommonResponse) {
        // Every reply dismisses the dialog first, then branches on error alone, not on flag.
        CallProgressWheel.dismissLoadingDialog()
        val error = pResponse.error
        if (error == null) onSuccess(pResponse) else onError(error, pResponse.flag)
    }

    private fun handleError(pError: Throwable) {
        CallProgressWheel.dismissLoadingDialog()
        // An IOException, such as a lost connection or timeout, maps to the offline flag. Anything
        // else, such as Retrofit's HttpException for a non-2xx reply, maps to action failed, whose
        // message onError shows as is.
        onError(pError.message ?: "", if (pError is IOException) ApiResponseFlags.USER_OFFLINE.getKOrdinal()
            else ApiResponseFlags.ACTION_FAILED.getKOrdinal())
    }

    override fun onSuccess(pResponse: Any) {
        // Tested first because this type is also a FeedCommonResponse; in the other order, every
        // forms reply would trigger another fetch.
        if (pResponse is FetchUploadtripVehicleDocumentResponse) {
            imagePixel = pResponse.imgPixel
            tripVehicleDocumentsResponse.postValue(pResponse)
        } else if (pResponse is FeedCommonResponse) {
            fetchTripVehicleDocuments(vehicleRequest)
        }
    }
}

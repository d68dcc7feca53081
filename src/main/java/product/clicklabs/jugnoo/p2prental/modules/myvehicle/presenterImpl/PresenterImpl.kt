/*
 * Sends the vehicle screens' requests to the server through Retrofit and RxJava, and reports each
 * outcome to the injected BaseMVP view. Every public method follows the same path: check
 * connectivity, optionally show the loading dialog, log the request as JSON, build the
 * MyVehicleNetworkApis call, run it on the io scheduler and deliver the result on the main thread.
 * Each emitted response goes through handleResponse, which splits it by its error field. Each
 * failure goes through handleError, which picks a flag from the connectivity state and the
 * exception type. insertVehicleInformation differs from the rest by sending multipart form fields
 * and an image file instead of passing one request object.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenterImpl

import android.annotation.SuppressLint
import com.google.gson.GsonBuilder
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.HashMap
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.AdditionalFieldRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchCityRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleDocumentsRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleMakeModelDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.InsertVehicleInformationRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.FetchVehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.request.MyVehicleListRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.networkapis.MyVehicleNetworkApis
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * The only state is the two injected collaborators and the immutable helpers below, so calls on
 * one instance do not interfere through shared fields. Each method suppresses the CheckResult lint
 * because the Disposable returned by subscribe is not stored.
 */
class PresenterImpl @Inject constructor(private val mRetrofit: Retrofit, private val pBaseMVP: BaseMVP): Presenter {
    /**
     * Used both for debug logging and, in insertVehicleInformation, to serialize the
     * additional_fields part.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Media type for plain form values in the multipart insert; the literal parses, so
     * toMediaTypeOrNull yields a non-null value here.
     */
    private val textMediaType: MediaType? = "text/plain".toMediaTypeOrNull()
    /**
     * Media type of the uploaded image part built by createFilePart.
     */
    private val octetStreamMediaType: MediaType? = "application/octet-stream".toMediaTypeOrNull()
    /**
     * Media type of the additional_fields part, which carries gson output.
     */
    private val jsonMediaType: MediaType? = "application/json".toMediaTypeOrNull()

    /**
     * Shared onError path for every subscription. It first closes the loading dialog and then maps
     * the Throwable to a flag the view understands.
     */
    private fun handleError(error: Throwable) {
        // Runs even when the caller passed pShowProgress false, so the dismiss call has to
        // tolerate a dialog that was never shown.
        CallProgressWheel.dismissLoadingDialog()
        if (MyApplication.getInstance().isOnline()) {
            // network-level failures are reported as offline, anything else as a failed action
            if (error is IOException || error is HttpException || error is SocketTimeoutException) {
                // A null exception message becomes an empty string here and in the two branches
                // below, so the view never receives null.
                pBaseMVP.onError(error.message?:"",ApiResponseFlags.USER_OFFLINE.kOrdinal)
            }
            else{
                pBaseMVP.onError(error.message?:"",ApiResponseFlags.ACTION_FAILED.kOrdinal)
            }
        } else {
            // Connectivity is checked again at failure time: if the device went offline during the
            // call, the flag is USER_OFFLINE whatever the exception type.
            pBaseMVP.onError(error.message?:"",ApiResponseFlags.USER_OFFLINE.kOrdinal)
        }
    }

    /**
     * Wraps the whole file as one form-data part. For example, partName "image" and a file at
     * /cache/car.jpg give a part named "image" with filename "car.jpg".
     */
    private fun createFilePart(partName: String, fileImage: File): MultipartBody.Part {
        val requestFile = RequestBody.create(octetStreamMediaType, fileImage)
        return MultipartBody.Part.createFormData(partName, fileImage.name, requestFile)
    }



    /**
     * Shared onSuccess path for every subscription. It takes Any because each API call emits its
     * own response type.
     */
    private fun handleResponse(pResponse: Any) {
        // Dismissed before dispatch so the dialog is closed whether the body reports success or an
        // error.
        CallProgressWheel.dismissLoadingDialog()
        val cla: Class<*> = PresenterImpl::class.java
        // Logs the whole response, pretty-printed, under the simple class name.
        Log.d(cla.simpleName, gson.toJson(pResponse))
        // Precondition: every response type used by these calls must be a FeedCommonResponse, or
        // this cast throws.
        val feedCommonResponse = pResponse as FeedCommonResponse
        val s: String? = feedCommonResponse.error
        // A null error field is the only success signal; the HTTP call having succeeded is not
        // enough on its own.
        if (s == null) {
            // The original object is forwarded rather than the cast, so the view casts it to the
            // concrete response type it expects.
            pBaseMVP.onSuccess(pResponse)
        } else {
            // The server's message and the response's own flag reach the view unchanged.
            pBaseMVP.onError(s, feedCommonResponse.getFlag())
        }
    }

    @SuppressLint("CheckResult")
    override fun fetchCity(pFetchCityRequest: FetchCityRequest, pShowProgress: Boolean) {
        // Offline devices make no request and show no dialog; the view gets an empty message with
        // the REQUEST_TIMEOUT flag instead.
        if (MyApplication.getInstance().isOnline()) {
            // The dialog is attached to whatever activity the application reports as current at
            // call time.
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            val cla: Class<*> = PresenterImpl::class.java
            // The request is logged before sending, so it appears in the log even if the call
            // later fails.
            Log.d(cla.simpleName, gson.toJson(pFetchCityRequest))
            // A new API proxy is created from the injected Retrofit on every call; nothing is
            // cached between requests.
            val single = mRetrofit.create(
                MyVehicleNetworkApis::class.java
            ).fetchCitiesData(pFetchCityRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.observeOn(AndroidSchedulers.mainThread())

            // The first Consumer handles the emitted response and the second handles any error, so
            // each call ends in exactly one of the two handlers.
            single.subscribe(Consumer { pResponse ->
                handleResponse(pResponse)
            },Consumer { pError ->
                handleError(pError)
            })
        } else {
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
        }
    }


    @SuppressLint("CheckResult")
    override fun insertVehicleInformation(pInsertVehicleInformationRequest: InsertVehicleInformationRequest, fileImage: File, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            val cla: Class<*> = PresenterImpl::class.java
            Log.d(cla.simpleName, gson.toJson(pInsertVehicleInformationRequest))
            // Keys are the form field names of the multipart request; each value is a separate
            // text or JSON part.
            val map: HashMap<String, RequestBody> = HashMap()
            // vehicleNumber, vehicleModelYear and vehicleModel are passed straight through. The values below
            // are converted with toString().
            map["vehicle_number"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.vehicleNumber)
            // Unlike vehicle_type below, the model year is handed over without conversion, so it
            // must already be a String.
            map["vehicle_year"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.vehicleModelYear)
            map["vehicle_type"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.vehicleType.toString())
            map["city_id"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.cityId.toString())
            map["model_id"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.vehicleModel)
            // additionalField is serialized with this class's gson, so its builder settings shape
            // the JSON the server receives.
            val lastRequest = gson.toJson(pInsertVehicleInformationRequest.additionalField)
            map["additional_fields"] = RequestBody.create(jsonMediaType, lastRequest)
            // If any of these properties is a nullable type holding null, Kotlin's toString()
            // sends the literal text "null" rather than leaving the field out.
            map["access_token"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.accessToken.toString())
            map["operator_token"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.operatorToken.toString())
            map["customer_package_name"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.customerPackageName.toString())
            map["locale"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.locale.toString())
            map["device_type"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.deviceType.toString())
            map["user_type"] = RequestBody.create(textMediaType, pInsertVehicleInformationRequest.userType.toString())
            // Same effect as the indexed assignments above; put and [] are interchangeable on this
            // map.
            map.put("login_type", RequestBody.create(textMediaType, pInsertVehicleInformationRequest.loginType.toString()))
            // The fields map and the file part, named "image", travel in one request.
            val single = mRetrofit.create(
                MyVehicleNetworkApis::class.java
            ).insertVehicleInformation(map, createFilePart("image", fileImage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.observeOn(AndroidSchedulers.mainThread())

            single.subscribe(Consumer { o ->
                handleResponse(o)
            },
                Consumer { o ->
                    handleError(o)
                })
        } else {
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
        }
    }


    @SuppressLint("CheckResult")
    override fun changeVehicleEnable(pChangeEnableVehicleRequest: Any, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            val cla: Class<*> = PresenterImpl::class.java
            Log.d(cla.simpleName, gson.toJson(pChangeEnableVehicleRequest))
            // Calls changeVehicleWorkingStatus; the success or error outcome still comes from the
            // response's error field in handleResponse.
            val single = mRetrofit.create(
                MyVehicleNetworkApis::class.java
            ).changeVehicleWorkingStatus(pChangeEnableVehicleRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.observeOn(AndroidSchedulers.mainThread())

            single.subscribe(Consumer { o ->
                handleResponse(o)
            },
                Consumer { o ->
                    handleError(o)
                })
        } else {
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
        }
    }



    @SuppressLint("CheckResult")
    override fun fetchVehicleDetail(pFetchVehicleDetailRequest: FetchVehicleDetailRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            val cla: Class<*> = PresenterImpl::class.java
            Log.d(cla.simpleName, gson.toJson(pFetchVehicleDetailRequest))
            val single = mRetrofit.create(
                MyVehicleNetworkApis::class.java
            ).fetchMyVehicleDetail(pFetchVehicleDetailRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.observeOn(AndroidSchedulers.mainThread())

            single.subscribe(Consumer { o ->
                handleResponse(o)
            },
                Consumer { o ->
                    handleError(o)
                })
        } else {
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
        }
    }

    @SuppressLint("CheckResult")
    override fun fetchAdditionalFields(pAdditionalFieldRequest: AdditionalFieldRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            val cla: Class<*> = PresenterImpl::class.java
            Log.d(cla.simpleName, gson.toJson(pAdditionalFieldRequest))
            val single = mRetrofit.create(
                MyVehicleNetworkApis::class.java
            ).fetchAdditionalInformationData(pAdditionalFieldRequest) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.observeOn(AndroidSchedulers.mainThread())

            single.subscribe(Consumer { o ->
                handleResponse(o)
            },
                Consumer { o ->
                    handleError(o)
                })
        } else {
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
        }
    }


    @SuppressLint("CheckResult")
    override fun fetchVehicleList(pFetchVehicleDocumentsListRequest: MyVehicleListRequest, pShowProgress: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            if (pShowProgress) CallProgressWheel.showLoadingDialog(
                MyApplication.getInstance().getCurrentActivity(),
                MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
            )
            val cla: Class<*> = PresenterImpl::class.java
            Log.d(cla.simpleName, gson.toJson(pFetchVehicleDocumentsListRequest))
            val single = mRetrofit.create(
                MyVehicleNetworkApis::class.java
            ).fetchMyVehicleList(pFetchVehicleDocumentsListRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.observeOn(AndroidSchedulers.mainThread())

            single.subscribe(Consumer { o ->
                handleResponse(o)
            },
                Consumer { o ->
                    handleError(o)
                })
        } else {
            pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
        }
    }


    @SuppressLint("CheckResult")
    override fun fetchVehicleMakeModelDetail(pFetchVehicleMakeModelDetailRequest: FetchVehicleMakeModelDetailRequest, pShowProgress: Boolean) {
       if (MyApplication.getInstance().isOnline()) {
           if (pShowProgress) CallProgressWheel.showLoadingDialog(
               MyApplication.getInstance().getCurrentActivity(),
               MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
           )
           val cla: Class<*> = PresenterImpl::class.java
           Log.d(cla.simpleName, gson.toJson(pFetchVehicleMakeModelDetailRequest))
           val single = mRetrofit.create(
               MyVehicleNetworkApis::class.java
           ).fetchVehicleTypeData(pFetchVehicleMakeModelDetailRequest)
               .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
           single.observeOn(AndroidSchedulers.mainThread())

           single.subscribe(Consumer { o ->
               handleResponse(o)
           },
               Consumer { o ->
                   handleError(o)
               })
       } else {
           pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
       }
   }

    @SuppressLint("CheckResult")
    override fun fetchVehicleDocuments(pFetchVehicleDocumentsRequest: FetchVehicleDocumentsRequest, pShowProgress: Boolean) {
         if (MyApplication.getInstance().isOnline()) {
             if (pShowProgress) CallProgressWheel.showLoadingDialog(
                 MyApplication.getInstance().getCurrentActivity(),
                 MyApplication.getInstance().getCurrentActivity().getString(R.string.progress_wheel_loading)
             )
            val cla: Class<*> = PresenterImpl::class.java
             Log.d(cla.simpleName, gson.toJson(pFetchVehicleDocumentsRequest))
            val single = mRetrofit.create(
                 MyVehicleNetworkApis::class.java
             ).fetchVehicleDocument(pFetchVehicleDocumentsRequest)
                 .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
             single.observeOn(AndroidSchedulers.mainThread())

             single.subscribe(Consumer { o ->
                 handleResponse(o)
             },
                 Consumer { o ->
                     handleError(o)
                 })
         } else {
             // As in every other method, going offline before the call yields REQUEST_TIMEOUT,
             // while going offline during the call yields USER_OFFLINE from handleError.
             pBaseMVP.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal)
         }
     }

}

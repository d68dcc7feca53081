/*
 * A Retrofit interface for the owner side; every path sits under p2p/owner. Unlike the customer
 * calls, these return RxJava Single, which emits exactly one reply or one error. Every call takes
 * a JSON body except insertVehicleInformation, which is multipart: its text fields arrive as a
 * part map and the vehicle image as one file part. The three fetches at the top supply the
 * add-vehicle form's cities, makes and models, and extra fields before that insert is sent.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.networkapis

import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.AdditionalFieldRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchCityRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleDocumentsRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleMakeModelDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.AdditionalFieldModelResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.FetchCityResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.FetchVehicleDocumentResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.InsertNewVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.VehicleMakeModelResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.FetchVehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.ChangeEnableVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.request.MyVehicleListRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.FetchMyVehicleListResponse
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/** The owner's vehicles: adding one step by step, its documents, and listing it for rent. */
interface MyVehicleNetworkApis {

    /**
     * Fetches the cities a vehicle can be added in.
     */
    @POST("p2p/owner/fetch_cities")
    fun fetchCitiesData(@Body request: FetchCityRequest): Single<FetchCityResponse>

    /**
     * Fetches the vehicle types with their makes and models for the add-vehicle form.
     */
    @POST("p2p/owner/fetch_vehicle_make_models")
    fun fetchVehicleTypeData(@Body request: FetchVehicleMakeModelDetailRequest): Single<VehicleMakeModelResponse>

    /**
     * Fetches the extra fields, each with its options, for the form's spinners.
     */
    @POST("p2p/owner/fetch_additional_fields")
    fun fetchAdditionalInformationData(@Body request: AdditionalFieldRequest): Single<AdditionalFieldModelResponse>

    @Multipart
    @POST("p2p/owner/insert_vehicle_information")
    fun insertVehicleInformation(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
                                 @Part image: MultipartBody.Part): Single<InsertNewVehicleResponse>

    /**
     * The owner-side counterpart of the customer detail call, with its own VehicleDetailResponse
     * from the enablevehicle package.
     */
    @POST("p2p/owner/fetch_vehicle_detail")
    fun fetchMyVehicleDetail(@Body request: FetchVehicleDetailRequest): Single<VehicleDetailResponse>

    /**
     * Lists the vehicles of the signed-in owner.
     */
    @POST("p2p/owner/fetch_my_vehicles")
    fun fetchMyVehicleList(@Body request: MyVehicleListRequest): Single<FetchMyVehicleListResponse>

    /**
     * The body is typed Any, so any object Gson can serialize is accepted, and the compiler checks
     * nothing about its fields.
     */
    @POST("p2p/owner/change_vehicle_working_status")
    fun changeVehicleWorkingStatus(@Body request: Any): Single<ChangeEnableVehicleResponse>

    /**
     * Fetches the documents a vehicle needs, for the upload step.
     */
    @POST("p2p/owner/fetch_vehicle_documents")
    fun fetchVehicleDocument(@Body request: FetchVehicleDocumentsRequest): Single<FetchVehicleDocumentResponse>
}

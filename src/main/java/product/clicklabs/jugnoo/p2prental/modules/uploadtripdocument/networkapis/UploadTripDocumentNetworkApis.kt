/*
 * Retrofit interface with two POST calls. The forms fetch sends its request object as the body,
 * while the upload is a multipart request whose text fields come from a map and whose photo is a
 * single file part.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.networkapis

import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.request.FetchTripVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.response.FetchUploadtripVehicleDocumentResponse
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/** The photos of a vehicle taken when a trip starts or ends. */
interface UploadTripDocumentNetworkApis {

    @POST("p2p/customer/fetch_trip_documents")
    fun fetchTripVehicleDocuments(@Body request: FetchTripVehicleRequest): Observable<FetchUploadtripVehicleDocumentResponse>

    /**
     * Each map key becomes a part name; JvmSuppressWildcards keeps the value type exactly
     * RequestBody in the generated signature, because Retrofit rejects wildcard parameter types.
     */
    @Multipart
    @POST("p2p/customer/upload_trip_document")
    fun uploadTripDocument(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
                           @Part image: MultipartBody.Part): Observable<FeedCommonResponse>
}

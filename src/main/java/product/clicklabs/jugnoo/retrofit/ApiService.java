package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

/**
 * The app server's calls, as Retrofit 1 declares them.
 */
public interface ApiService {

    /** The calls of ApiCommon: the path comes from its ApiName. */
    @FormUrlEncoded
    @POST("/{route}")
    void apiCommon(@Path(value = "route", encode = false) String route, @FieldMap Map<String, String> params,
                   Callback<Response> callback);

    @POST("/{route}")
    void apiCommonMultipart(@Path(value = "route", encode = false) String route, @Body TypedOutput body,
                            Callback<Response> callback);

    /** The sign-in options of the app's region, and its strings' version. */
    @FormUrlEncoded
    @POST("/get_allowed_auth_channels")
    void getAllowedAuthChannels(@FieldMap Map<String, String> params, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/v2/login_using_access_token")
    void loginUsingAccessToken(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/v3/customer/generate_login_otp")
    void generateLoginOtp(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/v3/customer/verify_otp")
    void verifyOtp(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/update_user_profile")
    void updateUserProfile(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

    /** A photo of one of a rental vehicle's documents. */
    @retrofit.http.Multipart
    @POST("/p2p/owner/upload_vehicle_document_image")
    void uploadVehicleDocumentImage(@retrofit.http.Part("image") retrofit.mime.TypedFile image,
                                    @retrofit.http.PartMap Map<String, String> params,
                                    Callback<org.json.JSONObject> callback);
}

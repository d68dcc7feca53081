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

    /** The app's locale strings (its string set's link and version) for the region, read at once. */
    @FormUrlEncoded
    @POST("/get_allowed_auth_channels")
    Response getAllowedAuthChannels(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/fetch_user_driver_mapping")
    void fetchUserDriverMapping(@FieldMap Map<String, String> params,
                                Callback<product.clicklabs.jugnoo.retrofit.model.FavouriteDriverResponse> callback);

    /** The apps the server monitors; called on the app-list sync service's worker thread. */
    @FormUrlEncoded
    @POST("/fetch_app_list")
    Response fetchAppList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/post_app_data")
    Response postAppData(@FieldMap Map<String, String> params);

    /** A card's setup for 3-D Secure: the client secret, then the confirmed card. */
    @FormUrlEncoded
    @POST("/get_client_secret_for_3d_card")
    void getClientSecretFor3DCard(@FieldMap Map<String, String> params,
                                  Callback<com.mimevo.feed.models.FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/confirm_3d_card")
    void confirm3DCard(@FieldMap Map<String, String> params,
                       Callback<com.mimevo.feed.models.FeedCommonResponse> callback);

    /** Takes a driver off the user's favourites. */
    @FormUrlEncoded
    @POST("/remove_favourite_driver")
    void removeFavouriteDriver(@FieldMap Map<String, String> params, Callback<Response> callback);
}

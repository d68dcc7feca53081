/*
 * Declares the app server's endpoints for Retrofit 1, which builds the implementation from these
 * annotations; RestClient.getApiService creates it. A method that takes a Callback is asynchronous
 * and returns nothing, and on Android, Retrofit 1 runs that callback on the main thread. A method
 * that returns Response blocks its thread and throws RetrofitError on a network error or a failing
 * status. FormUrlEncoded methods send each FieldMap entry as a form field. Typed answers are
 * parsed from JSON by Gson, while Response answers are left for the caller to read.
 */
package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse;
import product.clicklabs.jugnoo.retrofit.model.PlacesAutocompleteResponse;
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

    /**
     * There is no FormUrlEncoded here: the TypedOutput is sent as the whole body with its own mime
     * type, such as a multipart body the caller assembles. encode = false inserts the route as it
     * is, so a route a/b reaches /a/b instead of /a%2Fb; apiCommon above relies on the same.
     */
    @POST("/{route}")
    void apiCommonMultipart(@Path(value = "route", encode = false) String route, @Body TypedOutput body,
                            Callback<Response> callback);

    /** The sign-in options of the app's region, and its strings' version. */
    @FormUrlEncoded
    @POST("/get_allowed_auth_channels")
    void getAllowedAuthChannels(@FieldMap Map<String, String> params, Callback<Response> callback);

    /**
     * Answers with LoginResponse, as do the two OTP calls below, so one model carries the result
     * of every sign-in call here.
     */
    @FormUrlEncoded
    @POST("/v2/login_using_access_token")
    void loginUsingAccessToken(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

    /**
     * Its path sits under v3/customer while the token sign-in is under v2; each path is appended
     * as written to the endpoint RestClient takes from Config.
     */
    @FormUrlEncoded
    @POST("/v3/customer/generate_login_otp")
    void generateLoginOtp(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

    /**
     * Shares LoginResponse with generateLoginOtp, so a caller can read either answer with the same
     * code.
     */
    @FormUrlEncoded
    @POST("/v3/customer/verify_otp")
    void verifyOtp(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

    /**
     * The answer is parsed into SettleUserDebt rather than a profile model, so callers read the
     * result from that type.
     */
    @FormUrlEncoded
    @POST("/update_user_profile")
    void updateUserProfile(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

    /** A photo of one of a rental vehicle's documents. */
    @retrofit.http.Multipart
    @POST("/p2p/owner/upload_vehicle_document_image")
    void uploadVehicleDocumentImage(@retrofit.http.Part("image") retrofit.mime.TypedFile image,
                                    @retrofit.http.PartMap Map<String, String> params,
                                    Callback<org.json.JSONObject> callback);
    /** The route between points (blocking; call off the main thread). */
    @FormUrlEncoded
    @POST("/directions")
    Response getDirections(@FieldMap Map<String, String> params);

    /** The places the search suggests for a text, nearest to a location first. */
    @FormUrlEncoded
    @POST("/places/autocomplete")
    void placesAutocomplete(@FieldMap Map<String, String> params, Callback<PlacesAutocompleteResponse> callback);

    /**
     * Asynchronous; on success the answer arrives parsed into PlaceDetailsResponse.
     */
    @FormUrlEncoded
    @POST("/places/details")
    void placeDetails(@FieldMap Map<String, String> params, Callback<PlaceDetailsResponse> callback);

    /** The address at a position. */
    @FormUrlEncoded
    @POST("/geocode")
    void geocode(@FieldMap Map<String, String> params, Callback<com.mimevo.datastructure.GoogleGeocodeResponse> callback);

    /** What the home screen offers around a point: services, vehicles, banners, destinations. */
    @FormUrlEncoded
    @POST("/find_a_driver")
    void findADriver(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** The signed-in user's ride now (blocking; call off the main thread). */
    @FormUrlEncoded
    @POST("/get_current_user_status")
    Response getCurrentUserStatus(@FieldMap Map<String, String> params);

    /** The tutorial pages for a place and a section of the app (read whole, as TypedByteArray). */
    @FormUrlEncoded
    @POST("/get_tutorials")
    Response getTutorials(@FieldMap Map<String, String> params);

    /** Books a ride for a later pickup time; answered only once the request is stored. */
    @FormUrlEncoded
    @POST("/schedule_ride")
    Response scheduleRide(@FieldMap Map<String, String> params);

    /** Invites a phone number to share the fare of the user's ride. */
    @FormUrlEncoded
    @POST("/split_fare/add_user")
    void addSplitFareUser(@FieldMap Map<String, String> params, Callback<org.json.JSONObject> callback);

    /** The numbers invited to share the ride's fare, with their answers. */
    @FormUrlEncoded
    @POST("/split_fare/fetch_requests")
    void fetchSplitFareRequests(@FieldMap Map<String, String> params,
                                Callback<product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse> callback);

    /** The inviting rider takes back an invitation. */
    @FormUrlEncoded
    @POST("/split_fare/update_status")
    void updateSplitFareStatus(@FieldMap Map<String, String> params, Callback<org.json.JSONObject> callback);

    /** The invited rider accepts or declines. */
    @FormUrlEncoded
    @POST("/split_fare/update_request_status")
    void updateSplitFareRequestStatus(@FieldMap Map<String, String> params, Callback<org.json.JSONObject> callback);

    /** The invitations of a ride, for its status dialog. */
    @FormUrlEncoded
    @POST("/split_fare/request_status")
    void getSplitFareRequestStatus(@FieldMap Map<String, String> params,
                                   Callback<product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse> callback);

    /** The app's locale strings (its string set's link and version) for the region, read at once. */
    @FormUrlEncoded
    @POST("/get_allowed_auth_channels")
    Response getAllowedAuthChannels(@FieldMap Map<String, String> params);

    /**
     * Parsed into FavouriteDriverResponse on success. Failures reach the callback's failure method
     * instead.
     */
    @FormUrlEncoded
    @POST("/fetch_user_driver_mapping")
    void fetchUserDriverMapping(@FieldMap Map<String, String> params,
                                Callback<product.clicklabs.jugnoo.retrofit.model.FavouriteDriverResponse> callback);

    /** The apps the server monitors; called on the app-list sync service's worker thread. */
    @FormUrlEncoded
    @POST("/fetch_app_list")
    Response fetchAppList(@FieldMap Map<String, String> params);

    /**
     * Blocks like fetchAppList, so it too belongs off the main thread, where Android refuses
     * network access.
     */
    @FormUrlEncoded
    @POST("/post_app_data")
    Response postAppData(@FieldMap Map<String, String> params);

    /** A card's setup for 3-D Secure: the client secret, then the confirmed card. */
    @FormUrlEncoded
    @POST("/get_client_secret_for_3d_card")
    void getClientSecretFor3DCard(@FieldMap Map<String, String> params,
                                  Callback<com.mimevo.feed.models.FeedCommonResponse> callback);

    /**
     * Both card calls answer with FeedCommonResponse, so a caller tells their results apart only
     * by which callback it passed.
     */
    @FormUrlEncoded
    @POST("/confirm_3d_card")
    void confirm3DCard(@FieldMap Map<String, String> params,
                       Callback<com.mimevo.feed.models.FeedCommonResponse> callback);

    /** Takes a driver off the user's favourites. */
    @FormUrlEncoded
    @POST("/remove_favourite_driver")
    void removeFavouriteDriver(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** Books seats of a shuttle journey. */
    @FormUrlEncoded
    @POST("/book_fixed_ride")
    void bookFixedRide(@FieldMap Map<String, String> params,
                       Callback<product.clicklabs.jugnoo.fixedRoute.model.BookFixedRideResponse> callback);

    /** A shuttle journey's cancellation and refund policy. */
    @FormUrlEncoded
    @POST("/fetch_cancellation_policy")
    void fetchCancellationPolicy(@FieldMap Map<String, String> params,
                                 Callback<product.clicklabs.jugnoo.fixedRoute.model.CancellationPolicyModel> callback);

    /** Buys a shuttle pass with the chosen payment option. */
    @FormUrlEncoded
    @POST("/buy_shuttle_subscription")
    void buyShuttleSubscription(@FieldMap Map<String, String> params, Callback<Response> callback);
}

package product.clicklabs.jugnoo.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app server's calls as Retrofit 2 declares them.
 */
public interface ApiService2 {

    /** A file at the given link, such as a locale's strings. */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String link);

    /** The assigned driver's position as it changes, one JSON line each, while the body streams. */
    @Streaming
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("get_driver_current_location")
    io.reactivex.Observable<ResponseBody> getDriverCurrentLocation(@retrofit2.http.FieldMap java.util.Map<String, String> params);
}

package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The app server's calls, as Retrofit 1 declares them.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/v2/login_using_access_token")
    void loginUsingAccessToken(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);
}

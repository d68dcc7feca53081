package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit clients of the app server once, at the address Config gives.
 */
public class RestClient {

    private static ApiService apiService;

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = new RestAdapter.Builder()
                    .setEndpoint(Config.getServerUrl())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}

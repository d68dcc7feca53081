/*
 * Builds the Retrofit 2 service once, on first call, with an OkHttpClient and the RxJava 2
 * adapter, so a call can return an Observable.
 */
package product.clicklabs.jugnoo.retrofit;

import okhttp3.OkHttpClient;
import product.clicklabs.jugnoo.config.Config;
import retrofit2.Retrofit;

/**
 * The Retrofit 2 client of the app server, for the calls that read a body as it streams, once,
 * at the address Config gives.
 */
public class RestClient2 {

    private static ApiService2 apiService;

    public static ApiService2 getApiService() {
        if (apiService == null) {
            String url = Config.getServerUrl();
            apiService = new Retrofit.Builder()
                    .baseUrl(url.endsWith("/") ? url : url + "/")
                    .client(new OkHttpClient())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService2.class);
        }
        return apiService;
    }
}

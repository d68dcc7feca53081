package com.sydedex.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import product.clicklabs.jugnoo.config.Config;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in for the support SDK's client: its server can't be reached here, so the calls go to
 * the app's server setting, where the stand-in server answers them.
 */
public class RestClient {

    private static ApiInterface apiInterface;

    public static ApiInterface getApiInterface() {
        if (apiInterface == null) {
            String url = Config.getServerUrl();
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url.endsWith("/") ? url : url + "/")
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers reach the screens on the main thread, as on a device.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiInterface.class);
        }
        return apiInterface;
    }
}

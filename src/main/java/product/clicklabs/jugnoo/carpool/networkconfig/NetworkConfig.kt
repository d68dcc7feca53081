/*
 * Builds a Retrofit client for the server URL from Config, with Gson conversion, RxJava2 call
 * adapters and a 30-second read and connect timeout.
 */
package product.clicklabs.jugnoo.carpool.networkconfig

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import product.clicklabs.jugnoo.config.Config

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NetworkConfig {
    private var timeoutSeconds = 30L

    private fun createRetrofit(pBaseUrl: String): Retrofit {

        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(pBaseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        clientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        val loggingInterceptor = HttpLoggingInterceptor()
        // request and response bodies may carry access tokens, so only the basic line is logged
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        clientBuilder.interceptors().add(loggingInterceptor)

        return retrofitBuilder.client(clientBuilder.build()).build()
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit and reads the server URL again, so a URL
     * change in Config applies to the next call. Callers that want one shared client must keep the
     * result.
     */
    fun getRetrofit(): Retrofit {
        return createRetrofit(Config.getServerUrl())
    }
}

/*
 * Provides one Retrofit per AppComponent: @Singleton keeps the first NetworkConfig().getRetrofit()
 * result and hands that same instance to every later request.
 */
package product.clicklabs.jugnoo.p2prental.di.module

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import product.clicklabs.jugnoo.carpool.networkconfig.NetworkConfig
import retrofit2.Retrofit

/** One Retrofit for the app's Retrofit 2 calls, on the server the app's setting names. */
@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit = NetworkConfig().getRetrofit()
}

/*
 * Declares the app's Dagger graph from six modules and exposes two entry points: the injector that
 * activities and fragments draw on, and the ViewModel factory. The Application has to be supplied
 * through the Builder before build.
 */
package product.clicklabs.jugnoo.p2prental.di.component

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import dagger.BindsInstance
import dagger.Component
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton
import product.clicklabs.jugnoo.carpool.poolride.dependInj.CarPoolViewModelModule
import product.clicklabs.jugnoo.p2prental.di.module.ActivityBuilderModule
import product.clicklabs.jugnoo.p2prental.di.module.FragmentBuilderModule
import product.clicklabs.jugnoo.p2prental.di.module.NetworkModule
import product.clicklabs.jugnoo.p2prental.di.module.ViewModelModule

/**
 * The app's graph, built once when the app starts: it injects the activities and fragments that
 * call AndroidInjection/AndroidSupportInjection, and hands out the ViewModelFactory.
 */
@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        ActivityBuilderModule::class,
        FragmentBuilderModule::class,
        ViewModelModule::class,
        CarPoolViewModelModule::class,
        NetworkModule::class
    ]
)
interface AppComponent {

    fun androidInjector(): DispatchingAndroidInjector<Any>

    /**
     * One of the listed modules must bind ViewModelProvider.Factory, or Dagger fails when it
     * generates the graph.
     */
    fun viewModelFactory(): ViewModelProvider.Factory

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }
}

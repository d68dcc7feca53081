/*
 * Dagger component, scoped Singleton, whose one method returns the factory bound in
 * CarPoolViewModelModule.
 */
package product.clicklabs.jugnoo.carpool.poolride.dependInj

import androidx.lifecycle.ViewModelProvider
import dagger.Component
import javax.inject.Singleton

/**
 * Hands out the view-model factory MyApplication offers to the carpool screens.
 */
@Singleton
@Component(modules = [CarPoolViewModelModule::class])
interface CarPoolComponent {
    fun viewModelFactory(): ViewModelProvider.Factory
}

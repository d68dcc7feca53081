/*
 * Contributes carpool bindings to a Dagger graph. ViewModelFactory is supplied wherever a
 * ViewModelProvider.Factory is requested, and each view model binding is added to a map keyed by
 * its class.
 */
package product.clicklabs.jugnoo.carpool.poolride.dependInj

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels.RecurringActivitiesOnceViewModel
import product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels.RecurringActivitiesWeeklyViewModel

/**
 * The carpool view models the app's factory makes: the ones the recurring-ride screens ask
 * MyApplication.viewModelFactory for.
 */
@Module
abstract class CarPoolViewModelModule {

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Each further view model needs its own IntoMap binding with a distinct ViewModelKey, because
     * Dagger rejects a duplicate map key at build time.
     */
    @Binds
    @IntoMap
    @ViewModelKey(RecurringActivitiesOnceViewModel::class)
    abstract fun bindRecurringOnceViewModel(viewModel: RecurringActivitiesOnceViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RecurringActivitiesWeeklyViewModel::class)
    abstract fun bindRecurringWeeklyViewModel(viewModel: RecurringActivitiesWeeklyViewModel): ViewModel
}

/*
 * Fills Dagger's ViewModel map for the rental screens. Each @Binds @IntoMap method adds one entry,
 * keyed by the class named in @ViewModelKey, whose value builds that view model. A factory that
 * asks for this map gets these entries. ViewModelProvider calls the factory only when its store
 * has no instance yet for that owner and class.
 */
package product.clicklabs.jugnoo.p2prental.di.module

import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import product.clicklabs.jugnoo.carpool.poolride.dependInj.ViewModelKey
import product.clicklabs.jugnoo.p2prental.modules.feedback.viewmodels.FeedbackViewModel
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.viewmodels.FilterViewModel
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarVehicleListingViewModel
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel.AddVehiclesFormListSharedViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.viewmodel.EnableVehicleSharedViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.viewmodels.MyVehiclesViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.viewmodels.RentalHistoryViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.viewmodels.ConfirmedRequestViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.viewmodels.RequestedRentalViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.viewmodels.RentalRequestViewModel
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.viewmodel.UploadTripeVehiclesDocumentsSharedViewModel

/** The rental view models the app's ViewModelFactory builds, each through its @Inject constructor. */
@Module
abstract class ViewModelModule {
    /**
     * The key must name the same class as the parameter. A mismatch still compiles but files the
     * view model under the wrong class.
     */
    @Binds @IntoMap @ViewModelKey(FindACarViewModel::class)
    abstract fun findACarViewModel(viewModel: FindACarViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(FindACarVehicleListingViewModel::class)
    abstract fun findACarVehicleListingViewModel(viewModel: FindACarVehicleListingViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(FindACarBookingDetailViewModel::class)
    abstract fun findACarBookingDetailViewModel(viewModel: FindACarBookingDetailViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(FilterViewModel::class)
    abstract fun filterViewModel(viewModel: FilterViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(FeedbackViewModel::class)
    abstract fun feedbackViewModel(viewModel: FeedbackViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(RentalHistoryViewModel::class)
    abstract fun rentalHistoryViewModel(viewModel: RentalHistoryViewModel): ViewModel

    /**
     * Each key may appear only once across all of AppComponent's modules that add to this map, and
     * Dagger rejects a repeat when it builds the graph.
     */
    @Binds @IntoMap @ViewModelKey(RentalRequestViewModel::class)
    abstract fun rentalRequestViewModel(viewModel: RentalRequestViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(RequestedRentalViewModel::class)
    abstract fun requestedRentalViewModel(viewModel: RequestedRentalViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(ConfirmedRequestViewModel::class)
    abstract fun confirmedRequestViewModel(viewModel: ConfirmedRequestViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(MyVehiclesViewModel::class)
    abstract fun myVehiclesViewModel(viewModel: MyVehiclesViewModel): ViewModel

    /**
     * No scope is set here, so unless the class itself is scoped, every factory request builds a
     * new instance. Two screens share one only by asking the same ViewModelStore owner.
     */
    @Binds @IntoMap @ViewModelKey(AddVehiclesFormListSharedViewModel::class)
    abstract fun addVehiclesFormListSharedViewModel(viewModel: AddVehiclesFormListSharedViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(EnableVehicleSharedViewModel::class)
    abstract fun enableVehicleSharedViewModel(viewModel: EnableVehicleSharedViewModel): ViewModel

    /**
     * Adding a view model takes one method like these; without it, the map has no entry for that
     * class.
     */
    @Binds @IntoMap @ViewModelKey(UploadTripeVehiclesDocumentsSharedViewModel::class)
    abstract fun uploadTripeVehiclesDocumentsSharedViewModel(viewModel: UploadTripeVehiclesDocumentsSharedViewModel): ViewModel
}

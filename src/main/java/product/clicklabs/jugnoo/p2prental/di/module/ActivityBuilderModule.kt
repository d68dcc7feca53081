/*
 * Registers each rental activity with Dagger's Android injector. Every @ContributesAndroidInjector
 * method makes Dagger generate a subcomponent for that activity and add its factory to the map
 * that DispatchingAndroidInjector reads. AndroidInjection.inject finds the factory by the
 * activity's class. An activity missing from this list still compiles, but its inject call throws
 * IllegalArgumentException at run time.
 */
package product.clicklabs.jugnoo.p2prental.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector
import product.clicklabs.jugnoo.p2prental.modules.feedback.activities.FeedbackActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarVehicleListing
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.activites.FiltersActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.activities.P2PPaymentActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.activities.AddVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.activities.EnableVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.activities.MyVehiclesActivity
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.activities.RentalRequestActivity
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.activities.UploadTripVehiclesDocumentListActivity

/** The activities that inject themselves (AndroidInjection.inject in onCreate). */
@Module
abstract class ActivityBuilderModule {
    /**
     * The method names only label the generated subcomponents. Nothing calls them, and their order
     * does not matter.
     */
    @ContributesAndroidInjector abstract fun findACarActivity(): FindACarActivity
    @ContributesAndroidInjector abstract fun findACarVehicleListing(): FindACarVehicleListing
    @ContributesAndroidInjector abstract fun findACarBookDetailActivity(): FindACarBookDetailActivity
    @ContributesAndroidInjector abstract fun filtersActivity(): FiltersActivity
    @ContributesAndroidInjector abstract fun p2pPaymentActivity(): P2PPaymentActivity
    @ContributesAndroidInjector abstract fun feedbackActivity(): FeedbackActivity
    @ContributesAndroidInjector abstract fun uploadTripVehiclesDocumentListActivity(): UploadTripVehiclesDocumentListActivity
    @ContributesAndroidInjector abstract fun rentalRequestActivity(): RentalRequestActivity
    @ContributesAndroidInjector abstract fun myVehiclesActivity(): MyVehiclesActivity
    @ContributesAndroidInjector abstract fun addVehiclesFormListActivity(): AddVehiclesFormListActivity
    /**
     * Any new activity that injects itself needs its own line here. A subclass of a listed
     * activity is not covered, because the lookup uses the exact class name.
     */
    @ContributesAndroidInjector abstract fun enableVehiclesFormListActivity(): EnableVehiclesFormListActivity
}

/*
 * Registers each rental fragment with Dagger's Android injector: each method makes Dagger generate
 * a subcomponent for one fragment class and file its factory under that class name.
 * AndroidSupportInjection.inject looks for a HasAndroidInjector in the parent fragments first,
 * then the activity, then the Application, and uses the first one it finds. That injector must
 * know the fragment, or inject throws IllegalArgumentException.
 */
package product.clicklabs.jugnoo.p2prental.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector
import product.clicklabs.jugnoo.p2prental.modules.feedback.fragments.FeedbackFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.fragments.FiltersFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.FindACarFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.FindACarVehicleListingFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.FindACarBookDetailFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments.BookingDetailFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments.BookingRideStatusFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments.TrackingRentalPickupFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments.YourBookingFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.fragments.PaymentMethodsFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.AddVehicleDetailFormListFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.AddVehiclesInformationFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.UploadDocumentFormListFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.fragment.EnableVehicleFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.fragments.MyVehiclesFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.RentalRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.ConfirmRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.RequestedRentalRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment.UploadTripDocumentFragment
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment.UploadTripDocumentsListFragment

/** The rental fragments, which inject themselves in onAttach (AndroidSupportInjection.inject). */
@Module
abstract class FragmentBuilderModule {
    /**
     * The method names are never called and only label the generated subcomponents, so they can be
     * reordered or renamed freely.
     */
    @ContributesAndroidInjector abstract fun findACarFragment(): FindACarFragment
    @ContributesAndroidInjector abstract fun findACarVehicleListingFragment(): FindACarVehicleListingFragment
    @ContributesAndroidInjector abstract fun filtersFragment(): FiltersFragment
    /**
     * A parent's entry covers no other class. The fragments under bookingdetail.fragments each
     * need their own line, as the next four have.
     */
    @ContributesAndroidInjector abstract fun findACarBookDetailFragment(): FindACarBookDetailFragment
    @ContributesAndroidInjector abstract fun bookingDetailFragment(): BookingDetailFragment
    @ContributesAndroidInjector abstract fun bookingRideStatusFragment(): BookingRideStatusFragment
    @ContributesAndroidInjector abstract fun trackingRentalPickupFragment(): TrackingRentalPickupFragment
    @ContributesAndroidInjector abstract fun yourBookingFragment(): YourBookingFragment
    @ContributesAndroidInjector abstract fun paymentMethodsFragment(): PaymentMethodsFragment
    @ContributesAndroidInjector abstract fun feedbackFragment(): FeedbackFragment
    @ContributesAndroidInjector abstract fun rentalHistoryFragment(): RentalHistoryFragment
    @ContributesAndroidInjector abstract fun uploadTripDocumentsListFragment(): UploadTripDocumentsListFragment
    /**
     * The lookup uses the fragment's exact class, so a subclass of any listed fragment needs an
     * entry of its own.
     */
    @ContributesAndroidInjector abstract fun uploadTripDocumentFragment(): UploadTripDocumentFragment
    @ContributesAndroidInjector abstract fun rentalRequestFragment(): RentalRequestFragment
    @ContributesAndroidInjector abstract fun requestedRentalRequestFragment(): RequestedRentalRequestFragment
    /**
     * Removing a line still compiles; the missing factory shows up only when that fragment
     * attaches and calls inject.
     */
    @ContributesAndroidInjector abstract fun confirmRequestFragment(): ConfirmRequestFragment
    @ContributesAndroidInjector abstract fun myVehiclesFragment(): MyVehiclesFragment
    @ContributesAndroidInjector abstract fun addVehicleDetailFormListFragment(): AddVehicleDetailFormListFragment
    @ContributesAndroidInjector abstract fun addVehiclesInformationFragment(): AddVehiclesInformationFragment
    @ContributesAndroidInjector abstract fun uploadDocumentFormListFragment(): UploadDocumentFormListFragment
    /**
     * Because the search stops at the first HasAndroidInjector found, a host fragment or activity
     * that supplies its own injector must also know these fragments.
     */
    @ContributesAndroidInjector abstract fun enableVehicleFragment(): EnableVehicleFragment
}

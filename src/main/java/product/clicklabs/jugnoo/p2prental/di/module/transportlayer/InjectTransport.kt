/*
 * Holds one shared, mutable set of rental objects (search request, vehicle list and detail items,
 * rental history item and current ride response) that screens read and overwrite to pass state to
 * each other. The getter JvmName annotations give Java callers provide/get style names. reset()
 * swaps only the three search objects for fresh defaults; the history item is replaced separately.
 * Because fields are reassigned rather than cleared, a reference taken before a reset keeps the
 * old object.
 */
package product.clicklabs.jugnoo.p2prental.di.module.transportlayer

import javax.inject.Inject
import javax.inject.Singleton

import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailItem
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleListItem
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem
import product.clicklabs.jugnoo.p2prental.ptpbases.models.response.CarRentalCurrentRideResponse

@Singleton
class InjectTransport @Inject constructor() {


    /**
     * FeedbackFragment.openBookingDetail overwrites this with a session and vehicle id pair before
     * opening the detail screen.
     */
    @get:JvmName("provideVehicleListItem")
    @get:Singleton
    var vehicleListItem: VehicleListItem = VehicleListItem()


    @get:JvmName("provideVehicleDetailItem")
    @get:Singleton
    var vehicleDetailItem: VehicleDetailItem = VehicleDetailItem()

    /**
     * use for submitting feedback
     */
    @get:JvmName("getRentalHistoryItem")
    var rentalHistoryItem: RentalHistoryItem = RentalHistoryItem()

    /**
     * FeedbackFragment reads feedback badges from this; it stays a freshly constructed response
     * until some caller assigns it.
     */
    @get:JvmName("getCarRentalCurrentRideResponse")
    var carRentalCurrentRideResponse: CarRentalCurrentRideResponse = CarRentalCurrentRideResponse()



    @get:JvmName("getFetchVehicleRequest")
    var fetchVehicleRequest: FetchVehicleRequest = FetchVehicleRequest()

    /**
     * Returns this same instance, so callers share its state rather than receiving a copy.
     */
    @Singleton
    fun provideInjectTransport(): InjectTransport {
        return this
    }

    @Singleton
    fun provideFetchVehicleRequest(): FetchVehicleRequest {
        return fetchVehicleRequest
    }

    /**
     * Returns whichever item is assigned now; a later assignment or resetRentalHistoryItem swaps
     * the object.
     */
    @Singleton
    fun provideRentalHistoryItem(): RentalHistoryItem {
        return rentalHistoryItem
    }

    /**
     * Resets the search state; the rental history item is kept and reset separately.
     */
    fun reset() {
        fetchVehicleRequest = FetchVehicleRequest()
        vehicleListItem = VehicleListItem()
        vehicleDetailItem = VehicleDetailItem()
    }

    fun resetRentalHistoryItem(){
        rentalHistoryItem = RentalHistoryItem()
    }

    /**
     * A val, so neither reset method replaces it.
     */
    val listingRequest = ListingRequest()


}

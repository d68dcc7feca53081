/*
 * The contract for loading rental history. pShowProgress defaults to false, so a caller passes it
 * only to get a loading dialog.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.presenter

import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.requests.RentalHistoryRequest

interface Presenter {
    fun getRentalHistory(pVehicleListingRequest: RentalHistoryRequest, pShowProgress: Boolean = false)
}

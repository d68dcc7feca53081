/*
 * Callback for a place details lookup: the parsed response, or a bare failure.
 */
package product.clicklabs.jugnoo.apis

import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse

interface PlaceDetailCallback {

    fun onSuccess(placeDetailsResponse: PlaceDetailsResponse)

    fun onFailure()

}

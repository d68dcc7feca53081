/*
 * Callback that receives a resolved geocode response and an optional single-line address.
 */
package product.clicklabs.jugnoo.apis

import com.mimevo.datastructure.GoogleGeocodeResponse

interface GeocodeCachingCallback {
	fun onAddressResolved(address: GoogleGeocodeResponse, singleAddress: String?)
}

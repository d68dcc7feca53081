package product.clicklabs.jugnoo.home

import android.app.Activity
import com.google.android.gms.maps.model.LatLng

/**
 * Opens the screen a banner's or a link's deep index names.
 */
object DeepLinkAction {

    /** The deep index of the offers screen. */
    const val OFFERS = 1

    @JvmStatic
    fun open(activity: Activity?, latLng: LatLng, deepIndex: Int) {
        activity ?: return
        when (deepIndex) {
            OFFERS -> activity.startActivity(OfferAndUpdatesActivity.createIntent(activity, latLng))
        }
    }

}

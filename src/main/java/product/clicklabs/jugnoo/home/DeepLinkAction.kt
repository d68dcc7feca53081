/*
 * Turns a numeric deep index, or the invite link, into a started screen. A null activity makes
 * both entry points return at once, before any intent is built.
 */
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
        // The when has no else branch, so any index but OFFERS opens nothing.
        when (deepIndex) {
            OFFERS -> activity.startActivity(OfferAndUpdatesActivity.createIntent(activity, latLng))
        }
    }

    /** The ride's invite link: the free-rides screen the menu's free-rides item opens. */
    @JvmStatic
    fun openDeepLink(activity: Activity?, latLng: LatLng?) {
        activity ?: return
        // A given latLng wins; without one, the last device position stored in Data is used.
        product.clicklabs.jugnoo.home.adapters.MenuAdapter.onClickAction(
            product.clicklabs.jugnoo.datastructure.MenuInfoTags.FREE_RIDES_NEW.getTag(), 0, 0, activity,
            latLng ?: LatLng(product.clicklabs.jugnoo.Data.latitude, product.clicklabs.jugnoo.Data.longitude))
    }
}

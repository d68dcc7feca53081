package product.clicklabs.jugnoo.home.dialogs

import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.model.LatLng

/**
 * Confirms a new drop for a scheduled ride, with its fare; its host hears of the drop chosen.
 */
class EditDropDialog : DialogFragment() {

    interface Callback {
        fun onDropLocationSelected(dropLatLng: LatLng?, dropAddress: String?, dropName: String?, poolFareId: Int?)
    }
}

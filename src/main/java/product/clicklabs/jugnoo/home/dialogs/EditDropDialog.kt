package product.clicklabs.jugnoo.home.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R
import java.io.Serializable

/**
 * Confirms a new drop for a scheduled ride, with its fare; its host hears of the drop chosen.
 */
class EditDropDialog : DialogFragment() {

    interface Callback {
        fun onDropLocationSelected(dropLatLng: LatLng?, dropAddress: String?, dropName: String?, poolFareId: Int?)
    }

    /** The ride, its new drop and the fare the server estimated for it. */
    class EditDropDatum(
        var engagementId: Int?,
        var pickupLatLng: LatLng?,
        var pickupAddress: String?,
        var dropLatLng: LatLng?,
        var dropAddress: String?,
        var dropName: String?,
        var currency: String?,
        var fareFixed: Double?,
        var fareFactor: Double?,
        var fareText: String,
        var rideTypeEnabled: Int?
    ) : Serializable {
        var customerFareEstimate: Double? = null
        var fare: Double = 0.0
        var poolFareId: Int = 0
    }

    companion object {
        /** The region of the route found for the new drop. */
        @JvmStatic
        var regionName: String? = null

        private const val KEY_DATUM = "edit_drop_datum"

        @JvmStatic
        fun newInstance(editDropDatum: EditDropDatum): EditDropDialog =
            EditDropDialog().apply { arguments = Bundle().apply { putSerializable(KEY_DATUM, editDropDatum) } }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val datum = requireArguments().getSerializable(KEY_DATUM) as EditDropDatum
        val fare = if (datum.fareFixed != null && datum.fareFixed!! > 0) Utils.formatCurrencyValue(datum.currency ?: "", datum.fareFixed!!) else ""
        return AlertDialog.Builder(requireContext())
            .setTitle(datum.dropName ?: datum.dropAddress)
            .setMessage(listOf(datum.dropAddress ?: "", fare).filter { it.isNotEmpty() }.joinToString("\n"))
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                (activity as? Callback)?.onDropLocationSelected(datum.dropLatLng, datum.dropAddress, datum.dropName, datum.poolFareId)
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
    }
}

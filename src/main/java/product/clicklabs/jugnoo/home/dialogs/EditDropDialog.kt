/*
 * Builds a confirm dialog from an EditDropDatum that travels in the fragment's arguments.
 * newInstance serializes the datum into a Bundle, and onCreateDialog reads it back and writes the
 * message: the drop address, then the display fare, then any earlier estimate. On confirm it
 * passes the drop to the host activity, but only if that activity implements Callback. Cancel only
 * closes the dialog.
 */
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

    /**
     * Implemented by the host activity. The dialog reaches it by casting activity, so a host
     * without it gets no call and the confirm button only closes the dialog.
     */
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
        /**
         * Set after construction, not by the constructor. The dialog adds an earlier-fare line
         * only when this is above 0.
         */
        var customerFareEstimate: Double? = null
        var fare: Double = 0.0
        var poolFareId: Int = 0

        /** The fare to show: the estimate's range when there is one, else its fare. */
        fun getDisplayFare(): String = when {
            // The cases are checked in order, so fareText wins even when fare is set. For example,
            // fareText "120 - 140" with fare 130 shows the text. With fareText empty and fare 0, a
            // fareFixed of 90 is formatted and shown. When all are empty or zero the result is "",
            // and the dialog then leaves the fare line out.
            fareText.isNotEmpty() -> fareText
            fare > 0 -> Utils.formatCurrencyValue(currency ?: "", fare)
            fareFixed != null && fareFixed!! > 0 -> Utils.formatCurrencyValue(currency ?: "", fareFixed!!)
            else -> ""
        }
    }

    /**
     * Static and shared by every instance, so it outlives any one dialog and holds whatever was
     * last set; it is null until something sets it.
     */
    companion object {
        /** The region of the route found for the new drop. */
        @JvmStatic
        var regionName: String? = null

        /**
         * The datum is kept under this key in the arguments, not in a field, so it is read back
         * again when the fragment is recreated.
         */
        private const val KEY_DATUM = "edit_drop_datum"

        @JvmStatic
        fun newInstance(editDropDatum: EditDropDatum): EditDropDialog =
            EditDropDialog().apply { arguments = Bundle().apply { putSerializable(KEY_DATUM, editDropDatum) } }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast throws if the arguments lack the datum, so the dialog has to be made through
        // newInstance.
        val datum = requireArguments().getSerializable(KEY_DATUM) as EditDropDatum
        val fare = datum.getDisplayFare()
        // The drop line is always there, with an empty address when dropAddress is null; the fare
        // lines that follow each start on a new line.
        val message = StringBuilder(getString(R.string.edit_drop_dialog_tv_drop_format, datum.dropAddress ?: ""))
        if (fare.isNotEmpty()) message.append("\n").append(getString(R.string.edit_drop_dialog_tv_fare_format, fare))
        // A null or non-positive earlier estimate adds no line.
        datum.customerFareEstimate?.takeIf { it > 0 }?.let {
            message.append("\n").append(getString(R.string.edit_drop_dialog_tv_earlier_fare_format, Utils.formatCurrencyValue(datum.currency ?: "", it)))
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.edit_drop_dialog_tv_title)
            .setMessage(message.toString())
            .setPositiveButton(R.string.edit_drop_dialog_tv_confirm) { _, _ ->
                (activity as? Callback)?.onDropLocationSelected(datum.dropLatLng, datum.dropAddress, datum.dropName, datum.poolFareId)
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
    }
}

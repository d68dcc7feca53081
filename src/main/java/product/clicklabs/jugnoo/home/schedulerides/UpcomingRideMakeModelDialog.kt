/*
 * Shows a scheduled ride's driver name, vehicle make and model, and vehicle number in a dialog
 * whose single OK button dismisses it. The ride travels in the fragment's arguments: newInstance
 * writes it and onViewCreated reads it back, so it is restored along with the fragment.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.customer.alfa.R

/**
 * The driver and vehicle of a scheduled ride: who comes, in what make and model, and its number.
 */
class UpcomingRideMakeModelDialog : DialogFragment() {

    companion object {
        private const val KEY_RIDE = "upcoming_ride"

        /**
         * Build the dialog only through this method: onViewCreated reads the ride from the
         * arguments, so an instance made with the plain constructor has none and requireArguments
         * throws.
         */
        fun newInstance(upcomingRide: UpcomingRide): UpcomingRideMakeModelDialog =
            UpcomingRideMakeModelDialog().apply { arguments = Bundle().apply { putSerializable(KEY_RIDE, upcomingRide) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_upcoming_ride_make_model, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ride = requireArguments().getSerializable(KEY_RIDE) as UpcomingRide
        view.findViewById<TextView>(R.id.tvMakeModelDriverName).text = ride.driverName
        view.findViewById<TextView>(R.id.tvMakeModelVehicle).text =
            listOfNotNull(ride.driverVehicleBrand, ride.driverVehicleName).filter { it.isNotEmpty() }.joinToString(" ")
        view.findViewById<TextView>(R.id.tvMakeModelNumber).text = ride.driverVehicleNumber
        view.findViewById<View>(R.id.btnMakeModelOk).setOnClickListener { dismiss() }
    }
}

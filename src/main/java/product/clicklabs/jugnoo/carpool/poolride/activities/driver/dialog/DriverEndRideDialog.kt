/*
 * Lets the driver pick a started passenger and end that passenger's ride. newInstance puts
 * ScheduledRides into the arguments, and onCreateView reads them back, keeps only STARTED
 * requests, preselects the first and hands the list to LinkedCustomersAdapter. The adapter reads
 * and writes selectedRequest through its Callback, so this fragment owns the selection state. The
 * end button forwards the choice to the host, which must implement
 * JoinAndSupportRideDialog.Callback to be picked up in onAttach.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.dialog_car_pool_end_ride.view.*
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ScheduledRides
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.adapters.LinkedCustomersAdapter
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class DriverEndRideDialog : DialogFragment() {

    private lateinit var mView: View
    /**
     * Set only when the host context implements the interface. Otherwise it stays null and the end
     * button does nothing.
     */
    private var callback: JoinAndSupportRideDialog.Callback? = null
    private lateinit var linkedCustomersAdapter: LinkedCustomersAdapter
    private var selectedRequest: ActiveRequest? = null
    private lateinit var scheduledRides: ScheduledRides

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is JoinAndSupportRideDialog.Callback)
            callback = context
    }

    companion object {
        fun newInstance(scheduledRides: ScheduledRides): DriverEndRideDialog {
            val dialogFragment = DriverEndRideDialog()
            val bundle = Bundle()
            // Stored under the class name as the key, which onCreateView reads back. Fragment
            // arguments are kept when the fragment is recreated.
            bundle.putSerializable(ScheduledRides::class.java.name, scheduledRides)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.dialog_car_pool_end_ride, container, false)

        scheduledRides = arguments!!.getSerializable(ScheduledRides::class.java.name) as ScheduledRides

        // The dialog has no title bar and cannot be closed with the back key or a tap outside, so
        // ivClose is the way to dismiss it.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Horizontal list. The adapter receives the same RecyclerView so it can map clicked rows
        // to positions.
        mView.rvLinkedCustomers.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // Passing showCustomerFare as true adds each passenger's fare under the name.
        linkedCustomersAdapter = LinkedCustomersAdapter(requireActivity(), mView.rvLinkedCustomers, true, object : LinkedCustomersAdapter.Callback {
            override fun onCustomerSelected(activeRequest: ActiveRequest) {
                selectedRequest = activeRequest
            }

            override fun getSelectedRequest(): ActiveRequest? {
                return selectedRequest
            }
        })
        mView.findViewById<TextView>(R.id.tvTitle).setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        mView.rvLinkedCustomers.adapter = linkedCustomersAdapter

        val passengers = scheduledRides.activeRequests.filter { activeRequest ->
            activeRequest.engagementInfo.status == CustomerCarPoolStatus.STARTED.type
        }

        // Preselected so the end button works without a tap; the adapter highlights this row on
        // its first bind.
        selectedRequest = passengers[0]
        linkedCustomersAdapter.updateCustomers(passengers, scheduledRides.currency)

        mView.bPositive.setOnClickListener {
            if (callback != null) {

                // Shows a hint instead of calling the host when no passenger is selected.
                if (selectedRequest == null) {
                    Utils.showToast(
                        requireContext(),
                        getString(R.string.carpool_screen_alert_tap_on_passenger_whose_ride_you_want_to_end)
                    )
                } else {
                    // The status decides which host method runs: onEndStartedRide for STARTED,
                    // onEndPendingRide for any other status. The dialog stays open after either
                    // call; it closes only when ivClose is tapped or something outside this code
                    // dismisses it.
                    if (selectedRequest!!.engagementInfo.status == CustomerCarPoolStatus.STARTED.type) {
                        callback!!.onEndStartedRide(selectedRequest!!)
                    } else {
                        callback!!.onEndPendingRide(selectedRequest!!)
                    }
                }
            }
        }

        mView.ivClose.setOnClickListener {
            dialog?.dismiss()
        }

        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

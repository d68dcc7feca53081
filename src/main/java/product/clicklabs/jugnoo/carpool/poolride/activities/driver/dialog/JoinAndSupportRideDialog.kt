/*
 * Reads a request and two flags from the arguments set by newInstance. It fills in the passenger's
 * name, status text and photo, then shows action buttons according to the status and whether a
 * host Callback exists. The host is found in onAttach and kept for the click handlers. Join first
 * asks the host whether the ride has started; cancel and end pass the request straight through.
 * Calling and writing to support depend on the flags.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolRideActivity
import product.clicklabs.jugnoo.utils.CarPoolingStatusUtils
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * A passenger of the driver's ride: who they are and what the driver can do with their request.
 * An accepted passenger can be marked as joined (once the ride has started) or cancelled; a
 * started one can be dropped. The actions go to the host screen's Callback; without one (the ride
 * summary) only calling and writing to support are offered.
 */
class JoinAndSupportRideDialog : DialogFragment() {

    /**
     * isRideStarted is how the host decides whether a join may go through.
     */
    interface Callback {
        fun onJoinCustomerRequested(activeRequest: ActiveRequest)
        fun onCancelCustomerRequested(activeRequest: ActiveRequest)
        fun onEndCustomerRequested(activeRequest: ActiveRequest)
        fun isRideStarted(activeRequest: ActiveRequest): Boolean
        /** From the end-ride picker: a started passenger is dropped. */
        fun onEndStartedRide(activeRequest: ActiveRequest)
        /** From the end-ride picker: a passenger who never joined is let go. */
        fun onEndPendingRide(activeRequest: ActiveRequest)
    }

    /**
     * Null when neither a parent fragment nor the activity implements Callback. In that case join,
     * cancel and end stay hidden.
     */
    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When both implement Callback, the parent fragment wins over the activity.
        callback = parentFragment as? Callback ?: context as? Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requesting the window feature must happen before content is set, so it is done here,
        // before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_join_and_support_ride, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing or wrongly typed argument throws here, so the dialog must be built through
        // newInstance.
        val request = args.getSerializable(ActiveRequest::class.java.name) as ActiveRequest
        val status = request.engagementInfo.status
        view.findViewById<TextView>(R.id.tvCustomerName).text = request.userInfo?.name
        view.findViewById<TextView>(R.id.tvCustomerStatus).text = CarPoolingStatusUtils.getStatusText(status, requireContext())
        val image = view.findViewById<ImageView>(R.id.ivCustomerImage)
        // With no photo URL, the image view keeps its layout default.
        if (!request.userInfo?.imageUrl.isNullOrEmpty())
            Picasso.with(context).load(request.userInfo?.imageUrl).transform(CircleTransform()).into(image)

        val host = callback
        val join = view.findViewById<TextView>(R.id.tvJoined)
        val cancel = view.findViewById<TextView>(R.id.tvCancelCustomer)
        val end = view.findViewById<TextView>(R.id.tvEndCustomerRide)
        // An accepted request with a host shows join and cancel and hides end. A started request
        // shows only end. Without a host, all three stay hidden whatever the status.
        join.visibility = if (host != null && status == CustomerCarPoolStatus.ACCEPTED.type) View.VISIBLE else View.GONE
        cancel.visibility = join.visibility
        end.visibility = if (host != null && status == CustomerCarPoolStatus.STARTED.type) View.VISIBLE else View.GONE
        join.setOnClickListener {
            // A passenger can join only a ride that is on its way.
            if (host!!.isRideStarted(request)) host.onJoinCustomerRequested(request)
            else Utils.showToast(requireContext(), getString(R.string.carpool_ride_screen_alert_start_ride_first))
        }
        // The !! holds because these buttons are visible only when host is non-null.
        cancel.setOnClickListener { host!!.onCancelCustomerRequested(request) }
        end.setOnClickListener { host!!.onEndCustomerRequested(request) }

        val phone = request.userInfo?.phoneNo.orEmpty()
        val call = view.findViewById<TextView>(R.id.tvCallCustomer)
        // Calling needs both the flag and a phone number. A missing userInfo gives an empty
        // number, which hides the button.
        call.visibility = if (args.getBoolean(ARG_DRIVER_OPTION) && phone.isNotEmpty()) View.VISIBLE else View.GONE
        call.setOnClickListener { Utils.callNumber(requireActivity(), phone) }
        val support = view.findViewById<TextView>(R.id.tvWriteToSupport)
        support.visibility = if (args.getBoolean(ARG_SUPPORT)) View.VISIBLE else View.GONE
        // The dialog closes before the support chat opens.
        support.setOnClickListener {
            dismiss()
            DriverCarPoolRideActivity.openSupportChat(requireActivity(), false)
        }
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * Bundle keys used only by this class; the request itself is keyed by ActiveRequest's
         * class name.
         */
        private const val ARG_DRIVER_OPTION = "show_driver_option"
        private const val ARG_SUPPORT = "show_write_to_support"

        /**
         * pShowDriverOption offers calling the passenger, pShowWriteToSupport writing to
         * support about the ride.
         */
        fun newInstance(activeRequest: ActiveRequest, pShowDriverOption: Boolean, pShowWriteToSupport: Boolean): JoinAndSupportRideDialog =
                JoinAndSupportRideDialog().apply {
                    arguments = Bundle().apply {
                        putSerializable(ActiveRequest::class.java.name, activeRequest)
                        putBoolean(ARG_DRIVER_OPTION, pShowDriverOption)
                        putBoolean(ARG_SUPPORT, pShowWriteToSupport)
                    }
                }
    }
}

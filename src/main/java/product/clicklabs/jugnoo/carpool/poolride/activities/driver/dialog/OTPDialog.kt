/*
 * Takes the request from its arguments and titles the dialog with the passenger's name. It
 * compares the typed code, after trimming, with expectedOtp of the engagement id. A match
 * dismisses the dialog and then tells the host. A mismatch only reveals the error text and leaves
 * the dialog open for another try.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.customer.alfa.R

/**
 * The driver types the code the joining passenger's screen shows (the last four digits of the
 * passenger's engagement, zero-padded on the right when shorter); the right code starts the
 * passenger's ride through the host's Callback.
 */
class OTPDialog : DialogFragment() {

    interface Callback {
        fun onStartCustomerRide(activeRequest: ActiveRequest)
    }

    /**
     * Only the activity is checked, never a parent fragment. Without a host, a correct code just
     * closes the dialog.
     */
    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_car_pool_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val request = requireArguments().getSerializable(ActiveRequest::class.java.name) as ActiveRequest
        view.findViewById<TextView>(R.id.tvOtpTitle).text =
                getString(R.string.carpool_ride_screen_tv_enter_otp_of_format, request.userInfo?.name)
        val otp = view.findViewById<EditText>(R.id.etOtp)
        val error = view.findViewById<TextView>(R.id.tvOtpError)
        view.findViewById<Button>(R.id.bVerifyOtp).setOnClickListener {
            // Engagement 98765 expects "8765"; typing " 8765 " passes because of the trim.
            if (otp.text.toString().trim() == expectedOtp(request.engagementInfo.engagementId.toString())) {
                dismiss()
                callback?.onStartCustomerRide(request)
            } else {
                // Once shown, the error text stays visible until the dialog closes.
                error.visibility = View.VISIBLE
            }
        }
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(activeRequest: ActiveRequest): OTPDialog = OTPDialog().apply {
            arguments = Bundle().apply { putSerializable(ActiveRequest::class.java.name, activeRequest) }
        }

        /** "123456" gives "3456", "12" gives "1200". */
        fun expectedOtp(engagementId: String): String =
                if (engagementId.length >= 4) engagementId.substring(engagementId.length - 4) else engagementId.padEnd(4, '0')
    }
}

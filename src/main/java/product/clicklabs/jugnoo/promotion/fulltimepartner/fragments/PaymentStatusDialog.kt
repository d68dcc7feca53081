/*
 * Shows a full-screen dialog that cannot be cancelled, reporting whether a payment succeeded, from
 * a success flag and a partner id passed through newInstance. onCreate reads both arguments.
 * onViewCreated then shows either the success layout with the formatted partner id or the failure
 * layout with its image and texts, and wires three buttons. Continue sets a redirect flag and
 * switches app at the stored location, try-again only dismisses, and the third button launches
 * another app through CustomAppLauncher.
 */
package product.clicklabs.jugnoo.promotion.fulltimepartner.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.utils.CustomAppLauncher
import product.customer.alfa.R

class PaymentStatusDialog : DialogFragment() {

    private var callback: Callback? = null
    private var activity: Activity? = null
    private var isSuccess: Boolean = false
    private var partnerId: Int = 0

    /**
     * Declares no methods, so a host that implements it is only stored in callback and nothing
     * here calls it.
     */
    interface Callback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
        if (context is Activity) {
            activity = context
        }
    }

    /**
     * Without arguments, isSuccess stays false and partnerId stays 0, so the failure layout is
     * shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomDialogTheme)
        arguments?.let {
            isSuccess = requireArguments().getBoolean("is_success")
            partnerId = requireArguments().getInt("partner_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_payment_status, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fade animation can only be set once the dialog's window exists.
        this.dialog?.window?.attributes?.windowAnimations = R.style.Animations_LoadingDialogFade
    }

    /**
     * The window fills the screen with a transparent background. setCancelable(false) means back
     * presses and outside taps do not close the dialog, so one of the buttons has to be used.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        dialogWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setCancelable(false)
        dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isSuccess) {
            requireView().findViewById<View>(R.id.layout_payment_success).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layout_payment_failure).visibility = View.GONE
            // partnerId is passed as the only format argument to the success string resource.
            requireView().findViewById<AppCompatTextView>(R.id.tvPaymentStatusPartnerId).text = String.format(
                getString(R.string.refer_earn_screen_tv_success_partner_id),
                partnerId
            )
        } else {
            requireView().findViewById<View>(R.id.layout_payment_success).visibility = View.GONE
            requireView().findViewById<View>(R.id.layout_payment_failure).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivPaymentPlaceholder).setImageResource(R.drawable.ic_payment_failed)
            requireView().findViewById<AppCompatTextView>(R.id.tvPaymentStatus).text = getString(
                R.string.refer_earn_screen_tv_payment_failure_status
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvPaymentStatusMessage).text = getString(
                R.string.refer_earn_screen_tv_payment_failure_status_message
            )
        }

        requireView().findViewById<TextView>(R.id.btnAageBadhe).setOnClickListener {
            onContinueClicked(this, it)
        }
        requireView().findViewById<TextView>(R.id.btnTryAgain).setOnClickListener {
            onTryAgainClicked(this, it)
        }
        // The ?. lets the dialog work with a layout that has no partner-app text view.
        requireView().findViewById<AppCompatTextView>(R.id.tvOpenPartnerApp)?.setOnClickListener {
            onOpenPartnerAppClicked(this, it)
        }
    }

    /**
     * Sets the redirect flag to 1 before switching, then switches to the default client id at the
     * last stored latitude and longitude. The dialog is not dismissed here.
     */
    private fun onContinueClicked(dialog: PaymentStatusDialog, it: View) {
        Data.appData.setRedirectFlag(1)
        MyApplication.getInstance().getAppSwitcher().switchApp(
            activity,
            Config.getDefaultClientId(),
            LatLng(Data.latitude, Data.longitude),
            false
        )
    }

    /**
     * Only dismisses the dialog and resets no other state.
     */
    private fun onTryAgainClicked(dialog: PaymentStatusDialog, it: View) {
        dialog.dismiss()
    }

    /**
     * Uses the activity captured in onAttach, which is null when the host is not an Activity.
     */
    private fun onOpenPartnerAppClicked(dialog: PaymentStatusDialog, it: View) {
        CustomAppLauncher.launchApp(
            dialog.activity,
            "com.jugnoo.Agent"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(isSuccess: Boolean, partnerId: Int): PaymentStatusDialog {
            val dialog = PaymentStatusDialog()
            val args = Bundle()
            args.putBoolean("is_success", isSuccess)
            args.putInt("partner_id", partnerId)
            dialog.arguments = args
            return dialog
        }
    }
}

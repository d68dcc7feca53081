/*
 * Builds a four-button contact dialog and turns each button tap into a Callback method.
 * showCallDialog fills showCustomDialog with localized texts, uses the phone number as the
 * positive button label, and supplies a Callback that dials the number or starts an audio or video
 * call through HippoConfig. showCustomDialog inflates the layout, hides empty text views and wires
 * each button to a private handler. Each handler dismisses the dialog before it calls the matching
 * Callback method.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.sydedex.HippoConfig
import product.clicklabs.jugnoo.HippoCallStub
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

object HippoCallDialog {

    /**
     * Receives the choice made in a dialog built by showCustomDialog. None of the four methods has
     * a default body, so every implementation must override all of them, even when a choice needs
     * no action.
     */
    interface Callback {
        @Suppress("EmptyFunctionBlock")
        fun onPositive()

        @Suppress("EmptyFunctionBlock")
        fun onNegative()

        @Suppress("EmptyFunctionBlock")
        fun onAudio()

        @Suppress("EmptyFunctionBlock")
        fun onVideo()
    }

    /**
     * name fills the title format, phoneNumber becomes the positive button label, and
     * userIdentifier is the only participant passed to a started call.
     */
    fun showCallDialog(activity: Activity,
                            userData: UserData,
                            name: String,
                            phoneNumber: String?,
                            image: String?,
                            userIdentifier: String
    ) {
        showCustomDialog(activity,
            activity.getString(R.string.home_screen_dialog_tv_contact_user_format, name),
            activity.getString(R.string.home_screen_tv_carrier_charges_may_apply),
            activity.getString(R.string.home_screen_dialog_tv_or_call_anonymously),
            phoneNumber,
            activity.getString(R.string.home_screen_dialog_tv_voice),
            activity.getString(R.string.home_screen_dialog_tv_video),
            activity.getString(R.string.dialog_cancel),
            true,
            object : Callback {
                override fun onPositive() {
                    Utils.callNumber(activity, phoneNumber)
                }

                override fun onNegative() {
                    // do nothing
                }

                override fun onAudio() {
                    startCall("audio")
                }

                override fun onVideo() {
                    startCall("video")
                }

                // Builds a one-element participant list and initializes HippoCallStub right before
                // each HippoConfig.startCall. The third argument joins the prefix, the access
                // token and the identifier, so token abc and identifier 42 give brand_abc_42. A
                // null or empty image is sent as an empty string rather than null.
                private fun startCall(callType: String) {
                    val userIds = ArrayList<String>()
                    userIds.add(userIdentifier)
                    HippoCallStub.initialize(activity)
                    HippoConfig.getInstance().startCall(activity, callType, "brand_"+userData.accessToken+"_"+userIdentifier, userData.accessToken,
                        name, userIds, if(TextUtils.isEmpty(image)) "" else image, userData.uniqueDeviceId, userData.clientId)
                }
            })
    }

    /**
     * Every parameter except activity may be null. An empty title or message hides its view, and
     * an empty button text keeps whatever label the layout defines. With a null callback the
     * buttons still dismiss the dialog. cancellable controls both back-press and outside-touch
     * cancel, and neither of these reaches the callback.
     */
    fun showCustomDialog(activity: Activity, title: String?, message: String?, message2: String?,
                         positiveText: String?, neutralText: String?, neutralText2: String?,  negativeText: String?,
                         cancellable: Boolean, callback: Callback?) {
        // Any failure while building is printed and the dialog is not shown. This includes a null
        // window hit by the !! calls and a missing view.
        try {
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog.setContentView(R.layout.dialog_hippo_call)
            // The dim amount only takes effect because FLAG_DIM_BEHIND is added on the next line.
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setCancelable(cancellable)
            dialog.setCanceledOnTouchOutside(cancellable)


            val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
            tvTitle.typeface = Fonts.emphasisFont(activity)
            tvTitle.text = title
            tvTitle.visibility = if(TextUtils.isEmpty(title)) View.GONE else View.VISIBLE

            val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
            tvMessage.typeface = Fonts.bodyFont(activity)
            tvMessage.text = message
            tvMessage.visibility = if(TextUtils.isEmpty(message)) View.GONE else View.VISIBLE

            val tvMessage2 = dialog.findViewById<TextView>(R.id.tvMessage2)
            tvMessage2.typeface = Fonts.bodyFont(activity)
            tvMessage2.text = message2
            tvMessage2.visibility = if(TextUtils.isEmpty(message2)) View.GONE else View.VISIBLE

            // The buttons map to callbacks as bPositive to onPositive, bNeutral to onAudio,
            // bNeutral2 to onVideo and bNegative to onNegative.
            val btnPositive = dialog.findViewById<Button>(R.id.bPositive)
            btnPositive.typeface = Fonts.emphasisFont(activity)
            if (!TextUtils.isEmpty(positiveText)) {
                btnPositive.text = positiveText
            }
            btnPositive.setOnClickListener { view: View? -> onPositiveClick(dialog, callback, view) }

            val btnNeutral = dialog.findViewById<Button>(R.id.bNeutral)
            btnNeutral.typeface = Fonts.emphasisFont(activity)
            if (!TextUtils.isEmpty(neutralText)) {
                btnNeutral.text = neutralText
            }
            btnNeutral.setOnClickListener { view: View? -> onNeutralClick(dialog, callback, view) }

            val btnNeutral2 = dialog.findViewById<Button>(R.id.bNeutral2)
            btnNeutral2.typeface = Fonts.emphasisFont(activity)
            if (!TextUtils.isEmpty(neutralText2)) {
                btnNeutral2.text = neutralText2
            }
            btnNeutral2.setOnClickListener { view: View? -> onNeutral2Click(dialog, callback, view) }

            val btnNegative = dialog.findViewById<Button>(R.id.bNegative)
            btnNegative.typeface = Fonts.emphasisFont(activity)
            if (!TextUtils.isEmpty(negativeText)) {
                btnNegative.text = negativeText
            }
            btnNegative.setOnClickListener { view: View? -> onNegativeClick(dialog, callback, view) }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses before notifying, so the dialog is already closing when the callback dials or
     * starts a call. The view parameter is unused and only fits the click listener signature.
     */
    private fun onPositiveClick(dialog: Dialog, callback: Callback?, view: View?) {
        dialog.dismiss()
        callback?.onPositive()
    }

    private fun onNeutralClick(dialog: Dialog, callback: Callback?, view: View?) {
        dialog.dismiss()
        callback?.onAudio()
    }

    private fun onNeutral2Click(dialog: Dialog, callback: Callback?, view: View?) {
        dialog.dismiss()
        callback?.onVideo()
    }

    private fun onNegativeClick(dialog: Dialog, callback: Callback?, view: View?) {
        dialog.dismiss()
        callback?.onNegative()
    }
}

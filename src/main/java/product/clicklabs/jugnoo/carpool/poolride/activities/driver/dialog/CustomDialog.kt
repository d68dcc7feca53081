/*
 * Builds and shows a full-screen translucent dialog with a message and two buttons. Each button
 * dismisses the dialog before calling the matching Callback method, and a null callback simply
 * skips that call. Null or empty button texts leave the layout's own labels in place. An exception
 * thrown during setup is caught and printed, in which case the dialog does not appear.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import product.customer.alfa.R

object CustomDialog {
    @JvmStatic
    fun show(
        activity: Activity,
        message: String?,
        positiveButtonText: String?,
        negativeButtonText: String?,
        cancellable: Boolean,
        callback: Callback?
    ) {
        try {
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog.setContentView(R.layout.dialog_two_buttons_capsule_vert_2)
            // The 0.6 dim only takes effect together with FLAG_DIM_BEHIND, which is added on the
            // next line.
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // When cancellable is true, the back key or a tap outside closes the dialog without
            // calling either Callback method.
            dialog.setCancelable(cancellable)
            dialog.setCanceledOnTouchOutside(cancellable)

            dialog.findViewById<TextView>(R.id.tvMessage).text = message

            val positiveButton = dialog.findViewById<Button>(R.id.bPositive)
            val negativeButton = dialog.findViewById<Button>(R.id.bNegative)

            if (!TextUtils.isEmpty(positiveButtonText))
                positiveButton.text = positiveButtonText
            if (!TextUtils.isEmpty(negativeButtonText))
                negativeButton.text = negativeButtonText

            positiveButton.setOnClickListener {
                dialog.dismiss()
                callback?.onPositive()
            }

            negativeButton.setOnClickListener {
                dialog.dismiss()
                callback?.onNegative()
            }

            dialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    interface Callback {
        fun onPositive()
        fun onNegative()
    }
}

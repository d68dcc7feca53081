/*
 * Shows a non-cancelable partner prompt. Its banner, button action and language toggle depend on
 * whether Data.autoData carries a partner image URL. With an image, Glide loads it into a 3:1
 * banner, the button runs the FREE_RIDES menu action, and tvChangeLanguage swaps the three texts
 * between two string sets on each tap. Without one, a local 1:1 image is shown and the button
 * opens the partner link stored in Prefs. The dialog field tracks the current Dialog, and
 * isEnglish records which string set the toggle last wrote.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.mimevo.utils.Utils
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.home.adapters.MenuAdapter
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

class PartnerWithJugnooDialog {
    interface Callback {
        @Suppress("EmptyFunctionBlock")
        fun onDismissed()
    }

    private var dialog: Dialog? = null
    /**
     * Starts true for each instance and is not reset by showDialog. The toggle's position
     * therefore carries over between dialogs shown by the same instance.
     */
    private var isEnglish = true

    fun showDialog(activity: Activity, title: String, message: String, callback: Callback) {
        try {
            // A second call while the dialog is visible returns at once and keeps the first
            // dialog's texts and callback.
            if (dialog?.isShowing == true) {
                return
            }
            dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog?.setContentView(R.layout.dialog_partner)
            dialog?.window?.attributes?.dimAmount = 0.6f
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back press and outside touch are disabled, so the dialog closes only through the
            // close icon, a button action or dismiss().
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

            (dialog?.findViewById(R.id.ivClose) as AppCompatImageView)
                .setOnClickListener { onCloseClick(this, it) }

            (dialog?.findViewById(R.id.tvTitle) as AppCompatTextView).text = title
            (dialog?.findViewById(R.id.tvMessage) as AppCompatTextView).text = message
            (dialog?.findViewById(R.id.bPartnerWithJugnoo) as AppCompatButton).text =
                activity.getString(
                    R.string.home_screen_dialog_tv_partner_with_format,
                    activity.getString(R.string.app_name)
                )

            // Reached from every close path, since each one goes through Dialog.dismiss.
            dialog?.setOnDismissListener { callback.onDismissed() }

            val constraintLayout = dialog!!.findViewById<ConstraintLayout>(R.id.clPartnerWithUs)
            val constraintSet = ConstraintSet()
            // The set first copies the current constraints. The ratio chosen in either branch only
            // reaches the layout when applyTo runs after the branch.
            constraintSet.clone(constraintLayout)
            val partnerData = Data.autoData?.partnerData
            // Only the image URL decides the branch. A null autoData, a null partnerData and a
            // null URL all take the else branch.
            if (partnerData?.imageUrl != null) {
                val requestOptions = RequestOptions().placeholder(R.drawable.ic_fresh_item_placeholder)
                // The placeholder shows until Glide finishes loading. In this branch the button
                // label set earlier is replaced by the partner_with_format_hi text.
                Glide.with(activity)
                    .load(partnerData.imageUrl)
                    .apply(requestOptions)
                    .into(dialog?.findViewById(R.id.imageViewBanner) as AppCompatImageView)
                // Where the banner's height follows from its width, 3:1 makes a banner 300 px wide
                // 100 px tall.
                constraintSet.setDimensionRatio(R.id.imageViewBanner, "3:1")
                (dialog?.findViewById(R.id.bPartnerWithJugnoo) as AppCompatButton)
                    .setOnClickListener { onPartnerClick(activity, this, it) }
                (dialog?.findViewById(R.id.bPartnerWithJugnoo) as AppCompatButton).text =
                    activity.getString(
                        R.string.partner_with_format_hi,
                        activity.getString(R.string.app_name)
                    )
                (dialog?.findViewById(R.id.tvChangeLanguage) as AppCompatTextView)
                    .setOnClickListener { onChangeLanguageClick(this, dialog!!, activity, it) }
            } else {
                (dialog?.findViewById(R.id.imageViewBanner) as AppCompatImageView)
                    .setImageResource(R.drawable.ic_partner_map)
                // tvChangeLanguage gets no click listener here, and the button keeps the label
                // built from home_screen_dialog_tv_partner_with_format.
                constraintSet.setDimensionRatio(R.id.imageViewBanner, "1:1")
                (dialog?.findViewById(R.id.bPartnerWithJugnoo) as AppCompatButton)
                    .setOnClickListener { onFranchiseClick(activity, this, it) }
            }
            constraintSet.applyTo(constraintLayout)
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCloseClick(partnerFranchiseDialog: PartnerWithJugnooDialog, view: View) {
        partnerFranchiseDialog.dialog?.dismiss()
    }

    private fun onPartnerClick(
        activity: Activity,
        partnerFranchiseDialog: PartnerWithJugnooDialog,
        view: View
    ) {
        // A failure in the menu action is printed, and the dialog is still dismissed afterwards.
        // The current Data.latitude and Data.longitude are passed as the location.
        try {
            MenuAdapter.onClickAction(
                MenuInfoTags.FREE_RIDES.getTag(), 0, 0,
                activity, LatLng(Data.latitude, Data.longitude)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        partnerFranchiseDialog.dialog?.dismiss()
    }

    /**
     * Swaps title, message and button label as a unit. While isEnglish is true it writes the
     * customer_partner_dialog_* texts and clears the flag; otherwise it writes the *_hi texts and
     * sets the flag again. The views are looked up on the passed Dialog, which is the one showing.
     */
    private fun onChangeLanguageClick(
        partnerFranchiseDialog: PartnerWithJugnooDialog,
        partnerFranchiseDialog1: Dialog, activity: Activity, view: View
    ) {
        if (partnerFranchiseDialog.isEnglish) {
            isEnglish = (false)
            (partnerFranchiseDialog1.findViewById(R.id.tvTitle) as AppCompatTextView).text =
                activity.getString(R.string.customer_partner_dialog_title)
            (partnerFranchiseDialog1.findViewById(R.id.tvMessage) as AppCompatTextView).text =
                activity.getString(R.string.customer_partner_dialog_message)
            (partnerFranchiseDialog1.findViewById(R.id.bPartnerWithJugnoo) as AppCompatButton).text =
                activity.getString(
                    R.string.home_screen_dialog_tv_partner_with_format,
                    activity.getString(R.string.app_name)
                )
        } else {
            isEnglish = (true)
            (partnerFranchiseDialog1.findViewById(R.id.tvTitle) as AppCompatTextView).text =
                activity.getString(R.string.customer_partner_dialog_title_hi)
            (partnerFranchiseDialog1.findViewById(R.id.tvMessage) as AppCompatTextView).text =
                activity.getString(R.string.customer_partner_dialog_message_hi)
            (partnerFranchiseDialog1.findViewById(R.id.bPartnerWithJugnoo) as AppCompatButton).text =
                activity.getString(
                    R.string.partner_with_format_hi,
                    activity.getString(R.string.app_name)
                )
        }
    }

    private fun onFranchiseClick(
        activity: Activity,
        partnerFranchiseDialog: PartnerWithJugnooDialog,
        view: View
    ) {
        try {
            // The link comes from the customer_partner_url preference, with a built-in default
            // when that is unset. An exception from opening it does not stop the dismiss below.
            Utils.openUrl(activity, Prefs.with(activity).getString("customer_partner_url", "https://www.company.example/franchise/"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        partnerFranchiseDialog.dialog?.dismiss()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

/*
 * Shows a screen where the user picks between referring a customer or a driver, and passes that
 * choice, or a tap on the close icon, to the host activity through InteractionListener. onAttach
 * makes sure the host implements the listener. onViewCreated then applies the top inset, styles
 * the texts, wires the click targets, fills the descriptions from stored preferences or the user's
 * referral messages, and starts loading the earnings animation. When Glide reports the image
 * ready, the listener posts a layout pass that resizes the gradient background to the image's
 * measured height plus the top margins, using the inset kept in windowInsetTopMargin.
 */
package product.clicklabs.jugnoo.promotion.parttimepartner.fragments

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mimevo.analytics.GAUtils

import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt

class ReferralTypesFragment : Fragment() {

    private var interactionListener: InteractionListener? = null
    /**
     * Last top inset applied, in pixels; adjustLayoutConstraints adds it so the background grows
     * along with the shifted content.
     */
    private var windowInsetTopMargin = 0

    /**
     * Does nothing before the view exists, so the stored inset is only updated while a view is
     * present; for example, with a 24px inset, ivCross sits 12dp plus 24px from the top.
     */
    fun applyWindowInsets(topMarginPx: Int) {
        if (view == null) return
        windowInsetTopMargin = topMarginPx

        val ivCross = requireView().findViewById<AppCompatImageView>(R.id.ivCross)
        UtilsKt.setMarginTop(ivCross, Utils.dpToPx(requireContext(), 12f) + topMarginPx)

        val ivEarningsGif = requireView().findViewById<AppCompatImageView>(R.id.ivEarningsGif)
        UtilsKt.setMarginTop(ivEarningsGif, topMarginPx + Utils.dpToPx(requireContext(), 20f))

    }

    interface InteractionListener {
        val userData: UserData?

        fun onSubmitSuccess()

        fun onReferralTypeSelected(isDriverReferral: Boolean)

        val windowInsetTop: Int
    }

    companion object {
        fun newInstance(): ReferralTypesFragment {
            val fragment = ReferralTypesFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }


    /**
     * Throws if the host does not implement InteractionListener, so the listener is set for as
     * long as the fragment is attached.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            interactionListener = context
        } else {
            throw Exception("Context not implementing ReferralTypesFragment.InteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_referral_types, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GAUtils.trackScreenView("Referral Type")

        applyWindowInsets(interactionListener?.windowInsetTop ?: 0)

        requireView().findViewById<TextView>(R.id.tvMakeMoney).setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvMakeMoneyDesc).setTypeface(Fonts.defaultFont(requireContext()))

        requireView().findViewById<TextView>(R.id.tvReferCustomer).setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvReferCustomerDesc).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvReferCustomerAction).setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)

        requireView().findViewById<TextView>(R.id.tvReferDriver).setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvReferDriverDesc).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvReferDriverAction).setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)

        requireView().findViewById<View>(R.id.vBgReferCustomer).setOnClickListener { onReferCustomerClick(it) }
        requireView().findViewById<View>(R.id.vBgReferDriver).setOnClickListener { onReferDriverClick(it) }
        requireView().findViewById<AppCompatImageView>(R.id.ivCross).setOnClickListener { onCrossClick(it) }

        // The descriptions are only filled when the host supplies user data; otherwise the
        // layout's own texts stay.
        interactionListener?.userData?.run {
            val senderRiderReferralInfo = Prefs.with(requireContext()).getString("c2d_referral_info", "")
            val DriverReferralInfo =   Prefs.with(requireContext()).getString("mlm_driver_referral_info", "")
            // The driver text prefers the stored driver-referral info and falls back to the c2d
            // info, which may itself be the empty default.
            requireView().findViewById<TextView>(R.id.tvReferDriverDesc).text =
                if (!TextUtils.isEmpty(DriverReferralInfo)) DriverReferralInfo else senderRiderReferralInfo

            val CusReferralInfo =   Prefs.with(requireContext()).getString("mlm_customer_referral_info", "")
            // The customer text uses the stored customer info unless it is empty, in which case
            // the user's referralMessages.info is shown.
            requireView().findViewById<TextView>(R.id.tvReferCustomerDesc).text =
                if (TextUtils.isEmpty(CusReferralInfo)) referralMessages.info else CusReferralInfo
        }

        loadEarningsGif()
    }

    /**
     * The flag is false for a customer referral and true for a driver referral.
     */
    private fun onReferCustomerClick(view: View?) {
        interactionListener?.onReferralTypeSelected(false)
    }

    private fun onReferDriverClick(view: View?) {
        interactionListener?.onReferralTypeSelected(true)
    }

    /**
     * The close icon reports onSubmitSuccess to the host rather than a separate dismiss callback.
     */
    private fun onCrossClick(view: View?) {
        interactionListener?.onSubmitSuccess()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener gets no progress view, so on success it only schedules the layout adjustment.
     */
    private fun loadEarningsGif() {
        val options = RequestOptions()
            .placeholder(R.drawable.ic_fresh_new_placeholder)

        Glide.with(requireContext())
            .load(R.drawable.ic_referral_earnings_moving)
            .apply(options)
            .listener(MyRequestListener(null))
            .into(requireView().findViewById<AppCompatImageView>(R.id.ivEarningsGif))
    }


    /**
     * Returns early when the view is gone, since the image load can finish after the view is
     * destroyed; posting defers the adjustment until after the pending layout pass so the measured
     * height reflects the loaded image.
     */
    private fun scheduleLayoutAdjust() {
        if (view == null) return
        val gifView = requireView().findViewById<AppCompatImageView>(R.id.ivEarningsGif)
        if (gifView == null) return
        gifView.measuredHeight
        gifView.post { adjustLayoutConstraints() }
    }

    // Sizes the gradient background to cover the top margins and the GIF's measured height.
    private fun adjustLayoutConstraints() {
        val contentTopMargin = Utils.dpToPx(requireContext(), 45f) + windowInsetTopMargin
        val gifTopMargin = Utils.dpToPx(requireContext(), 70f)
        // Example: at density 2 with a 24px inset, the content margin is 90 + 24 = 114px and the
        // GIF margin is 140px, so a 300px-tall image gives a 554px background.
        val productViewContainerHeight =
            requireView().findViewById<AppCompatImageView>(R.id.ivEarningsGif).measuredHeight + gifTopMargin + contentTopMargin
        // Cloning the root's current constraints means only the gradient's height changes when the
        // set is reapplied.
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
        constraintSet.constrainHeight(requireView().findViewById<AppCompatImageView>(R.id.vBgGradient).id, productViewContainerHeight)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
    }

    /**
     * Generic over the loaded resource type; progressView is optional and is passed as null here.
     */
    private inner class MyRequestListener<R>(private val progressView: ImageView?) :
        RequestListener<R> {

        override fun onLoadFailed(
            e: GlideException?, model: Any, target: Target<R>,
            isFirstResource: Boolean
        ): Boolean {
            if (progressView != null) {
                progressView.setVisibility(View.GONE)
            }
            // Returning false lets Glide go on to the target's own failure handling.
            return false
        }

        override fun onResourceReady(
            resource: R, model: Any, target: Target<R>,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Only runs when a progress view is given, and casts its drawable to AnimationDrawable
            // to stop the animation.
            if (progressView != null) {
                (progressView.drawable as AnimationDrawable).stop()
                progressView.setVisibility(View.GONE)
            }
            scheduleLayoutAdjust()
            // Returning false lets Glide put the resource into the image view itself.
            return false
        }
    }
}

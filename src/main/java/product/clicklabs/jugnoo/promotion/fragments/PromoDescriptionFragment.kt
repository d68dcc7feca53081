/*
 * Shows the details of one promo coupon or promotion passed in through the fragment arguments: the
 * offering name, a bold title, a "valid until" line with the date in bold, and the terms.
 * newInstance packs the offering name, client id and coupon into a Bundle. onCreateView reads them
 * back, so the fields are set before onViewCreated fills the views. Using the coupon stores its id
 * and its kind in Prefs under keys suffixed with the client id, then asks the app switcher to move
 * to that client from the host activity. For the rides client this is refused unless the home
 * screen is in search or initial mode.
 */
package product.clicklabs.jugnoo.promotion.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.CouponInfo
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.PromotionInfo
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.OfferAndUpdatesActivity
import product.clicklabs.jugnoo.newui.activity.RewardsActivity
import product.clicklabs.jugnoo.promotion.PromotionActivity
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class PromoDescriptionFragment : Fragment() {
    private var rootView: View? = null
    private var offeringName: String? = null
    private var clientId: String? = null
    private var promoCoupon: PromoCoupon? = null
    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that builds the
     * fragment; here it only delays the auto-applied toast.
     */
    private val handler = Handler()
    private fun applyCoupon(clientId: String) {
        if (Config.getRidesClientId() == clientId) {
            // Uses identity checks on enum constants. Any other HomeActivity mode, such as one
            // during an active ride, shows an alert and stops before anything is saved.
            if (PassengerScreenMode.P_SEARCH !== HomeActivity.passengerScreenMode && PassengerScreenMode.P_INITIAL !== HomeActivity.passengerScreenMode
            ) {
                Utils.showMessage(
                    requireActivity(),
                    getString(R.string.promo_description_screen_alert_cannot_apply_offer_during_ride)
                )
                return
            }
        }
        // Keys are built by suffixing the client id, e.g. client id "x" gives "sp_use_coupon_x"
        // and "sp_use_coupon_is_coupon_x". promoCoupon is non-null here because useCoupon checks
        // it before calling.
        Prefs.with(context).save("sp_use_coupon_" + clientId, promoCoupon!!.id)
        Prefs.with(context)
            .save("sp_use_coupon_is_coupon_" + clientId, promoCoupon is CouponInfo)
        // Only non-rides clients get the "auto applied" toast, 500 ms after the switch starts.
        if (Config.getRidesClientId() != clientId) {
            handler.postDelayed({ showAutoAppliedMessage() }, 500)
        }
        val latLng =
            LatLng(Data.latitude, Data.longitude)
        // Picks the cast that matches the host. The final branch assumes RewardsActivity, which
        // holds because useCoupon only proceeds for these three host types.
        if (context is PromotionActivity) {
            MyApplication.getInstance().getAppSwitcher()
                .switchApp(context as PromotionActivity?, clientId, latLng, true)
        } else if (context is OfferAndUpdatesActivity) {
            MyApplication.getInstance().getAppSwitcher()
                .switchApp(context as OfferAndUpdatesActivity, clientId, latLng, true)
        } else {
            MyApplication.getInstance().getAppSwitcher()
                .switchApp(context as RewardsActivity?, clientId, latLng, true)
        }
    }

    /**
     * Fills the message format with the localized checkout label and passes 1 as the duration
     * argument.
     */
    private fun showAutoAppliedMessage() {
        Utils.showToastWithDuration(
            context, requireContext().getString(
                R.string.promo_description_screen_alert_offer_auto_applied_message_format,
                requireContext().getString(R.string.promo_description_screen_tv_checkout)
            ), 1
        )
    }

    private fun onUseCouponButtonClick(v: View) {
        useCoupon()
    }

    /**
     * The keys must match those written in newInstance. arguments!! throws if the fragment was
     * created without an arguments Bundle.
     */
    private fun readArguments() {
        offeringName = arguments!!.getString("offering_name")
        clientId = arguments!!.getString("client_id")
        promoCoupon = arguments!!.getSerializable("promo_coupon") as PromoCoupon?
    }

    /**
     * Closes the host activity and then sets its exit transition to left_in/left_out. The view
     * parameter is not read.
     */
    private fun finishWithAnimation(view: View?) {
        requireActivity().finish()
        requireActivity().overridePendingTransition(
            R.anim.left_in,
            R.anim.left_out
        )
    }

    /**
     * Does nothing when the host is not one of the three expected activities or the coupon is
     * null. A null or empty client id shows an alert whose button closes the host activity instead
     * of applying the coupon.
     */
    fun useCoupon() {
        if ((context is PromotionActivity || context is RewardsActivity
                    || context is OfferAndUpdatesActivity)
            && promoCoupon != null
        ) {
            if (!TextUtils.isEmpty(clientId)) {
                applyCoupon(clientId!!)
            } else {
                DialogPopup.showAlertWithListener(
                    activity,
                    "", requireContext().getString(
                        R.string.promo_description_screen_alert_to_use_this_coupon
                    ), View.OnClickListener { finishWithAnimation(it) }
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_promo_description, container, false)
        // Runs here so offeringName and promoCoupon are ready before onViewCreated reads them.
        readArguments()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvOfferingName =
            requireView().findViewById<TextView>(R.id.tvOfferingName)
        tvOfferingName.text = offeringName
        // promoCoupon!! throws a NullPointerException if the arguments held no coupon.
        val offerTitle: String = promoCoupon!!.title
        val ssb1 = SpannableStringBuilder(offerTitle)
        ssb1.setSpan(StyleSpan(Typeface.BOLD), 0, ssb1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvOfferTitle =
            requireView().findViewById<TextView>(R.id.tvOfferTitle)
        tvOfferTitle.text = ssb1
        var validTillDateString = ""
        // expiryDate takes priority over endDate. If both are null or empty, validTillDateString
        // stays "" and no date is shown.
        if (promoCoupon!!.expiryDate != null && promoCoupon!!.expiryDate.length > 0) {
            validTillDateString = DateOperations.convertDateOnlyViaFormat(DateOperations.parseDateTime(promoCoupon!!.expiryDate))
        } else if (promoCoupon!!.endDate != null && promoCoupon!!.endDate.length > 0) {
            validTillDateString = DateOperations.convertDateOnlyViaFormat(DateOperations.parseDateTime(promoCoupon!!.endDate))
        }
        val expiryMessage: String = requireContext().getString(
            R.string.promo_description_screen_alert_valid_until_format,
            validTillDateString
        )
        val ssb2 = SpannableStringBuilder(expiryMessage)
        // Both spans assume the date is the trailing text of the formatted message. For example, a
        // 20-character message with an 8-character date gets the colour over 0..12 and bold over
        // 12..20. With an empty date, the colour covers the whole text and the bold span is empty.
        ssb2.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_color_87
                )
            ), 0, ssb2.length - validTillDateString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb2.setSpan(
            StyleSpan(Typeface.BOLD),
            ssb2.length - validTillDateString.length,
            ssb2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val tvOfferExpireDate =
            requireView().findViewById<TextView>(R.id.tvOfferExpireDate)
        tvOfferExpireDate.text = ssb2
        // CouponInfo terms are shown as plain text, while PromotionInfo terms go through
        // formatText and are then rendered as HTML. Any other PromoCoupon type leaves the layout's
        // text unchanged.
        if (promoCoupon is CouponInfo) {
            val tvOfferTerms =
                requireView().findViewById<TextView>(R.id.tvOfferTerms)
            tvOfferTerms.text = (promoCoupon as CouponInfo?)!!.terms
        } else if (promoCoupon is PromotionInfo) {
            val tvOfferTerms =
                requireView().findViewById<TextView>(R.id.tvOfferTerms)
            tvOfferTerms.text = Utils.fromHtml(Utils.formatText((promoCoupon as PromotionInfo?)!!.terms))
        }
        Utils.hideSoftKeyboard(activity)
        requireView().findViewById<Button>(R.id.bUseCoupon)
            .setOnClickListener { v -> onUseCouponButtonClick(v) }

        // The button and its shadow are hidden even though a listener is attached, so coupon use
        // from this screen goes through the public useCoupon.
        requireView().findViewById<Button>(R.id.bUseCoupon).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.vShadowOverUseCoupon).setVisibility(View.GONE)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Any argument may be null. readArguments reads them back under the same three keys.
         */
        @JvmStatic
        fun newInstance(
            offeringName: String?, clientId: String?, promoCoupon: PromoCoupon?
        ): PromoDescriptionFragment {
            val fragment = PromoDescriptionFragment()
            val args = Bundle()
            args.putString("offering_name", offeringName)
            args.putString("client_id", clientId)
            args.putSerializable("promo_coupon", promoCoupon)
            fragment.arguments = args
            return fragment
        }
    }
}

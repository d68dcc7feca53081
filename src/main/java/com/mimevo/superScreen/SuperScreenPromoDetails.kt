/*
 * Shows the details of a single promo coupon in an activity. onCreate copies the intent extras
 * into fields and then calls setupViews, which fills the name, bold title, expiry line and terms
 * text and wires the back button. Every view lookup goes through findCachedView, which stores
 * found views by id in viewCache. setupViews dereferences promoCoupon with !!, so the
 * "promoCoupon" extra must be present before it runs.
 */
package com.mimevo.superScreen

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import product.clicklabs.jugnoo.BaseFragmentActivity
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.datastructure.CouponInfo
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.PromotionInfo
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class SuperScreenPromoDetails : BaseFragmentActivity() {

    val viewCache = mutableMapOf<Int, View>()
    private var promoCoupon: PromoCoupon? = null
    private var username = ""
    private var clientId = ""
    private var promoTitle = ""
    private var expiryDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_screen_promo_details)
        if (intent.extras != null) {
            // A string template turns a missing extra into the literal text "null", not an empty
            // string.
            username = "${intent.getStringExtra("Username")}"
            clientId = "${intent.getStringExtra("ClientId")}"
            // A missing extra makes this null, and setupViews then throws at its first
            // promoCoupon!! access.
            promoCoupon = intent.getSerializableExtra("promoCoupon") as PromoCoupon?
            promoTitle = "${intent.getStringExtra("promoTitle")}"
            expiryDate = "${intent.getStringExtra("expDate")}"
        }
        setupViews()
    }

    private fun setupViews() {
        val title = promoCoupon!!.getTitle()
        val spanTitle = SpannableStringBuilder(title)
        // The bold style covers the whole title, from index 0 to its length.
        spanTitle.setSpan(StyleSpan(Typeface.BOLD), 0, spanTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findCachedView(id.tvSuperOfferingName)!!.let {
            it as TextView
            it.text = username
        }
        findCachedView(id.tvSuperOfferTitle)!!.let {
            it as TextView
            it.text = spanTitle
        }

        // The coupon's expiry is converted to local time before formatting, so the date shown
        // follows the device's zone.
        val dateString = DateOperations.formatDate(DateOperations.convertToLocal(promoCoupon!!.getExpiryDate()))
        var fulString = getString(R.string.promotions_screen_tv_valid_until_format, dateString)

        val spanDateStr = SpannableStringBuilder(fulString)
        // The spans assume the formatted date ends the string. With a 20-character string and an
        // 8-character date, indices 0 to 12 get the colour and 12 to 20 get bold.
        spanDateStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color_87)), 0, spanDateStr.length - dateString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanDateStr.setSpan(StyleSpan(Typeface.BOLD), spanDateStr.length - dateString.length, spanDateStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        findCachedView(id.tvSuperOfferExpireDate)!!.let {
            it as TextView
            it.text = spanDateStr
        }

        // The terms source depends on the coupon's runtime type. CouponInfo terms are set
        // directly, and PromotionInfo terms are formatted and converted for display. For any other
        // type the terms view keeps its layout text.
        promoCoupon?.run {

            if (this is CouponInfo) {
                findCachedView(R.id.tvSuperOfferTerms)!!.let {
                    it as TextView
                    it.setText(terms)
                }
            } else if (this is PromotionInfo) {
                findCachedView(R.id.tvSuperOfferTerms)!!.let {
                    it as TextView
                    it.text = Utils.toDisplayText(Utils.formatTerms(terms))
                }
            }
        }
        Utils.hideKeyboard(this)
        // The click lambda below uses this reference to reach the activity.
        val activity: SuperScreenPromoDetails = this
        findCachedView(id.ivBack)!!.let {
            it as AppCompatImageView
            it.setOnClickListener { view ->
                handleBackClick(activity, view)
            }
        }
        findCachedView(id.tvTitle)!!.let {
            it as AppCompatTextView
            it.text = resources.getString(R.string.terms_of_use)
        }
    }


    private fun handleBackClick(activity: SuperScreenPromoDetails, view: View) {
        activity.onBackPressed()
    }

    /**
     * Returns the cached view, or looks it up and caches it. A null result is not stored, so a
     * missing id calls findViewById again on each request.
     */
    fun findCachedView(id: Int): View? {
        viewCache.apply {
            return get(id) ?: findViewById<View>(id)?.apply { put(id, this) }
        }
    }
}

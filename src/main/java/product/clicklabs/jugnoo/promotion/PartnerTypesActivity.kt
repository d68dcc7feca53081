/*
 * Screen that presents the full-time and part-time partner programs, each with an image, a card
 * leading to its own signup activity and a video preview. onCreate reads everything from
 * Data.autoData. The partner flag decides whether the full-time card shows the already-partner
 * label with a coloured, clickable description, or the offer badge. The two video URLs are reduced
 * to IDs once. Tapping a card first resets both video areas, tapping a video resets the other one
 * and opens the full-screen player activity, and back finishes with the reverse slide animation.
 */
package product.clicklabs.jugnoo.promotion

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.promotion.fulltimepartner.FullTimePartnerActivity
import product.clicklabs.jugnoo.promotion.parttimepartner.PartTimePartnerActivity
import product.clicklabs.jugnoo.utils.CustomAppLauncher
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.clicklabs.jugnoo.youtube.YoutubeVideoFragment
import product.customer.alfa.R as AlfaR

class PartnerTypesActivity : BaseAppCompatActivity() {

    /**
     * Read only by the reset methods, which release the player when a fragment is present. When it
     * is null they just restore the placeholder views.
     */
    private var fullTimeVideoFragment: YoutubeVideoFragment? = null
    private var partTimeVideoFragment: YoutubeVideoFragment? = null
    /**
     * Filled once in onCreate from the configured URLs, so later changes to that data are not seen
     * while this screen lives.
     */
    private var fullTimeVideoId: String = ""
    private var partTimeVideoId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AlfaR.layout.activity_partner_types)

        fullTimeVideoId = Utils.extractYoutubeVideoId(Data.autoData.partnerTypeData.fullTimePartnerVideo)
        partTimeVideoId = Utils.extractYoutubeVideoId(Data.autoData.partnerTypeData.partTimePartnerVideo)

        // Keep the back button below the status bar and consume the top inset
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.clPartnerTypes)) { _, insets ->
            UtilsKt.setMarginTop(findViewById<AppCompatImageView>(R.id.ivBack),
                insets.systemWindowInsetTop + Utils.dpToPx(this, 12f))
            // Example: with a 63 px top inset and 12 dp converting to 36 px, the back button's top
            // margin becomes 99 px. The returned insets have top 0, so child views do not pad for
            // the status bar again.
            insets.replaceSystemWindowInsets(
                insets.systemWindowInsetLeft,
                0,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
        }

        // Content draws under the now transparent status bar, which is why the inset listener
        // above pushes the back button down.
        UtilsKt.makeStatusBarTransparent(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)


        (findViewById<TextView>(AlfaR.id.tvPartnerHeader)).typeface = Fonts.headingTypeface(this)
        (findViewById<TextView>(AlfaR.id.tvFullTimeLabel)).typeface = Fonts.headingTypeface(this)
        (findViewById<TextView>(AlfaR.id.tvPartTimeLabel)).typeface = Fonts.headingTypeface(this)
        findViewById<AppCompatImageView>(R.id.ivBack)?.setOnClickListener { onBackClicked(it) }


        // Only exactly 1 selects the already-partner layout. Any other value shows the offer
        // layout, but the card click opens signup only for 0.
        if (Data.autoData.isFullTimePartner == 1) {
            findViewById<AppCompatTextView>(R.id.tvFullTimeLabel)
                .text = getString(AlfaR.string.refer_earn_screen_tv_already_full_time_partner)
            findViewById<AppCompatTextView>(R.id.tvFullTimeDescription).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivFullTimeAlreadyPartner).visibility = View.VISIBLE
            findViewById<View>(R.id.tvFullTimePartnerView).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivFullTimeOffer).visibility = View.GONE


            val color = ForegroundColorSpan(ContextCompat.getColor(this, AlfaR.color.blue_purple_gradient_start))
            val descBuilder = SpannableString(
                getString(AlfaR.string.refer_earn_screen_tv_already_full_time_partner_description_1) +
                    getString(AlfaR.string.refer_earn_screen_tv_already_full_time_partner_description_2)
            )
            // Colours only the second string. If part 1 has 20 chars and part 2 has 10, the span
            // covers indices 20 to 30. EXCLUSIVE_INCLUSIVE means text appended at the end would
            // also take the colour.
            descBuilder.setSpan(
                color,
                getString(AlfaR.string.refer_earn_screen_tv_already_full_time_partner_description_1).length,
                descBuilder.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<AppCompatTextView>(R.id.tvFullTimeDescription).text = descBuilder
            // In this state the description is the way out of the screen, launching another app,
            // since the card click does nothing for partners.
            findViewById<AppCompatTextView>(R.id.tvFullTimeDescription).setOnClickListener { openAgentApp(it) }
        } else {
            findViewById<AppCompatTextView>(R.id.tvFullTimeLabel).text = getString(AlfaR.string.refer_earn_screen_tv_full_time_partner)
            findViewById<AppCompatTextView>(R.id.tvFullTimeDescription).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivFullTimeAlreadyPartner).visibility = View.GONE
            findViewById<View>(R.id.tvFullTimePartnerView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivFullTimeOffer).visibility = View.VISIBLE
        }

        findViewById<CardView>(R.id.cvFullTimePartner)?.setOnClickListener { onFullTimeClicked(it) }
        findViewById<CardView>(R.id.cvPartTimePartner)?.setOnClickListener { onPartTimeClicked(it) }

        // The placeholder drawable shows while each image URL loads into its card.
        Glide.with(this).load(Data.autoData.partnerTypeData.getFullTimeImageUrl()).apply(RequestOptions()
            .placeholder(AlfaR.drawable.ic_fresh_item_placeholder)).into(findViewById<AppCompatImageView>(R.id.ivFullTimePlaceholder))

        Glide.with(this).load(Data.autoData.partnerTypeData.getPartTimeImageUrl()).apply(RequestOptions()
            .placeholder(AlfaR.drawable.ic_fresh_item_placeholder)).into(findViewById<AppCompatImageView>(R.id.ivPartTimePlaceholder))

        findViewById<ConstraintLayout>(R.id.clFullTimeVideoView).setOnClickListener {
            onFullTimeVideoClicked(it)
        }
        findViewById<ConstraintLayout>(R.id.clPartTimeVideoView).setOnClickListener {
            onPartTimeVideoClicked(it)
        }
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun openAgentApp(v: View) {
        // Delegates to CustomAppLauncher with a fixed package name, and what happens when that app
        // is absent is decided there.
        CustomAppLauncher.launchApp(this, "com.jugnoo.Agent")
    }

    private fun onFullTimeClicked(v: View) {
        // Both video areas are reset before any navigation, releasing any player and restoring the
        // preview image and play icon.
        resetFullTimeVideo()
        resetPartTimeVideo()
        // Partners flagged 1 stay on this screen, so the full-time signup opens only for 0.
        if (Data.autoData.isFullTimePartner == 0) {
            val intent = Intent()
            intent.setClass(this@PartnerTypesActivity, FullTimePartnerActivity::class.java)
            intent.putExtra("share_activity_from_deep_link", false)
            startActivity(intent)
            // The next screen slides in from the right, and onBackPressed uses the left animations
            // for the way back.
            overridePendingTransition(AlfaR.anim.right_in, AlfaR.anim.right_out)
        }
    }

    private fun onPartTimeClicked(v: View) {
        resetFullTimeVideo()
        resetPartTimeVideo()
        val intent = Intent()
        intent.setClass(this@PartnerTypesActivity, PartTimePartnerActivity::class.java)
        intent.putExtra("share_activity_from_deep_link", false)
        startActivity(intent)
        overridePendingTransition(AlfaR.anim.right_in, AlfaR.anim.right_out)
    }

    private fun onFullTimeVideoClicked(v: View) {
        // Only the other video is reset. This one's player container is shown, and the video
        // itself plays in the full-screen activity using the ID extracted in onCreate.
        resetPartTimeVideo()
        findViewById<RelativeLayout>(R.id.rlFullTimeVideoPlayer).visibility = View.VISIBLE
        startActivity(YoutubeVideoFullScreenActivity.createIntent(this, fullTimeVideoId))
    }

    private fun onPartTimeVideoClicked(v: View) {
        resetFullTimeVideo()
        findViewById<RelativeLayout>(R.id.rlPartTimeVideoPlayer).visibility = View.VISIBLE
        startActivity(YoutubeVideoFullScreenActivity.createIntent(this, partTimeVideoId))
    }

    override fun onBackPressed() {
        finish()
        // Called after finish() so the left slide applies to this closing transition.
        overridePendingTransition(AlfaR.anim.left_in, AlfaR.anim.left_out)
    }

    /**
     * Releases the player when a fragment is held, then shows the image and play icon and hides
     * the player container. Calling it again just repeats the same visibility settings.
     */
    fun resetFullTimeVideo() {
        fullTimeVideoFragment?.getCurrentPlayer()?.release()
        findViewById<AppCompatImageView>(R.id.ivFullTimePlaceholder).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivFullTimeVideoPlay).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlFullTimeVideoPlayer).visibility = View.GONE
    }

    fun resetPartTimeVideo() {
        partTimeVideoFragment?.getCurrentPlayer()?.release()
        findViewById<AppCompatImageView>(R.id.ivPartTimePlaceholder).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivPartTimeVideoPlay).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlPartTimeVideoPlayer).visibility = View.GONE
    }
}

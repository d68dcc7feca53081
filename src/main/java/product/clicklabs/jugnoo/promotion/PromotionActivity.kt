/*
 * Shows PromoDescriptionFragment for the offer passed in the intent and forwards the use-offer
 * button to it. createIntent writes three extras whose keys onCreate reads back, so both sides
 * must change together. The fragment is found again by its class-name tag, so the button keeps
 * working after the activity is recreated.
 */
package product.clicklabs.jugnoo.promotion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.promotion.fragments.PromoDescriptionFragment
import product.customer.alfa.R

/**
 * An offer's description, with the button that uses it: the offer is applied to its service,
 * which then opens.
 */
open class PromotionActivity : BaseAppCompatActivity() {

    companion object {
        fun createIntent(context: Context, offeringName: String?, clientId: String?, promoCoupon: PromoCoupon): Intent =
            Intent(context, PromotionActivity::class.java)
                .putExtra("offering_name", offeringName)
                .putExtra("client_id", clientId)
                .putExtra("promo_coupon", promoCoupon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion)
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { finish() }
        // Runs only on first creation. After recreation, the fragment manager restores the
        // fragment with its tag, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, PromoDescriptionFragment.newInstance(
                intent.getStringExtra("offering_name"), intent.getStringExtra("client_id"),
                intent.getSerializableExtra("promo_coupon") as PromoCoupon?
            ), PromoDescriptionFragment::class.java.name).commit()
        }
        // If no fragment has the tag, the click does nothing.
        findViewById<Button>(R.id.bUseOffer).setOnClickListener {
            (supportFragmentManager.findFragmentByTag(PromoDescriptionFragment::class.java.name) as PromoDescriptionFragment?)?.useCoupon()
        }
    }
}

package product.clicklabs.jugnoo.promotion

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that may host the offer description (PromoDescriptionFragment); this app opens offers
 * in OfferAndUpdatesActivity, so nothing starts this one.
 */
class PromotionActivity : AppCompatActivity()

package product.clicklabs.jugnoo.newui.activity

import product.clicklabs.jugnoo.promotion.PromotionActivity

/**
 * The rewards screen, which shows an offer won as a reward the way any offer is shown.
 */
class RewardsActivity : PromotionActivity()

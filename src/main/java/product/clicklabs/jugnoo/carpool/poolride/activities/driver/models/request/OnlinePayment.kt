package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.utils.Prefs

/**
 * Whether a passenger's fare may be taken online at the end of their ride: the app's setting
 * "online_payment_enabled", off unless the server turned it on.
 */
fun defaultOnlinePaymentEnabled(): Boolean =
        Prefs.with(MyApplication.getInstance()).getInt("online_payment_enabled", 0) == 1

/*
 * Maps integer pool status codes to localized display strings, using a separate code table for
 * scheduled rides. Unrecognised codes fall back to a default string, so there is never an error or
 * empty result.
 */
package product.clicklabs.jugnoo.utils

import android.content.Context
import product.customer.alfa.R

class CarPoolingStatusUtils {
    companion object {
        // Display text for a pool request status code
        fun getStatusText(status: Int, context: Context): String {
            return when (status) {
                0 -> context.resources.getString(R.string.carpool_screen_tv_status_requested)
                1 -> context.resources.getString(R.string.carpool_screen_tv_status_started)
                2 -> context.resources.getString(R.string.carpool_screen_tv_status_ended)
                3 -> context.resources.getString(R.string.carpool_screen_tv_status_rejected)
                4 -> context.resources.getString(R.string.carpool_screen_tv_status_accepted)
                5 -> context.resources.getString(R.string.carpool_screen_tv_status_unlinked)
                6 -> context.resources.getString(R.string.carpool_screen_tv_status_cancelled)
                else -> {
                    context.resources.getString(R.string.carpool_screen_tv_status_requested)
                }
            }
        }
        // Display text for a scheduled pool ride status code
        fun getStatusTextOrScheduled(status: Int, context: Context): String {

            // The codes here mean something different: 3 is "cancelled", whereas in getStatusText
            // 3 is "rejected" and 6 is "cancelled".
            return when (status) {
                0 -> context.resources.getString(R.string.carpool_screen_tv_status_scheduled)
                1 -> context.resources.getString(R.string.carpool_screen_tv_status_started)
                2 -> context.resources.getString(R.string.carpool_screen_tv_status_ended)
                3 -> context.resources.getString(R.string.carpool_screen_tv_status_cancelled)
                else -> {
                    context.resources.getString(R.string.carpool_screen_tv_status_scheduled)
                }
            }
        }
    }
}

/*
 * Gives a job's status its colour resource and display text, returned as a Pair of resource id and
 * text.
 */
package com.mimevo.pros.ui.adapters

import android.app.Activity
import product.customer.alfa.R

/**
 * The catalogue of the pros (home services) offering; a job's status shows with its colour.
 */
class ProsCatalogueAdapter {

    companion object {
        /** A job's status as the server names it ("completed", "cancelled"...): colour and text. */
        @JvmStatic
        fun getStatusTextAndColor(activity: Activity, status: String?): Pair<Int, String> {
            val text = status?.replaceFirstChar { it.uppercase() } ?: ""
            // Any status containing "cancel", e.g. "Cancelled" or "user_cancelled", is red; every
            // other status, null included, is green.
            val color = if (status?.contains("cancel", ignoreCase = true) == true) R.color.red_status else R.color.green_status
            return color to text
        }
    }
}

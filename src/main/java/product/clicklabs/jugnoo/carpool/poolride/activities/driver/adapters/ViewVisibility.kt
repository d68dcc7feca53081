/*
 * Shorthand extensions that set a view to gone or to visible.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.adapters

import android.view.View

/** Hides the view and frees its space. */
fun View.setGone() {
    visibility = View.GONE
}

/** Shows the view. */
fun View.setVisible() {
    visibility = View.VISIBLE
}

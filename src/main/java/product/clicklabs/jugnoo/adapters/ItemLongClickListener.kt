/*
 * A single-method interface, so Java code can pass it as a lambda.
 */
package product.clicklabs.jugnoo.adapters

import android.view.View

/**
 * Receives a long press on a list row: the view pressed and the row's view.
 */
interface ItemLongClickListener {
    fun onLongClickItem(viewClicked: View, parentView: View)
}

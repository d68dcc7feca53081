/*
 * Holds one filter row's root view as containerView so the adapter can bind it.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.filters.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FilterViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView)

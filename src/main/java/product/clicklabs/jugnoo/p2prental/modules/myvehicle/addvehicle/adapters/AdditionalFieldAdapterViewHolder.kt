/*
 * Holds an extra-field row's root view as mItemView, for binding.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AdditionalFieldAdapterViewHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)

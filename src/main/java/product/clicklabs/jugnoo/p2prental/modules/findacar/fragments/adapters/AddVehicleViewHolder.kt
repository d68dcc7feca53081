/*
 * Holds a row's inflated root view as rootView, for binding.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AddVehicleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

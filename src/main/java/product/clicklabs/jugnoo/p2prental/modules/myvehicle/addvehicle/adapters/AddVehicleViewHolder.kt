/*
 * Holds a row's inflated root view as containerView so the adapter can bind it.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AddVehicleViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView)

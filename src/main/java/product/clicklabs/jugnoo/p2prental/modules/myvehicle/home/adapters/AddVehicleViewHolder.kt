/*
 * Holds an owner's vehicle row root as view so the adapter can bind it.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AddVehicleViewHolder(val view: View) : RecyclerView.ViewHolder(view)

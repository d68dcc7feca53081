/*
 * RecyclerView holder with no logic; its public view field is the row root that the binding code
 * fills.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.recycleviewadapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ConfirmRequestRentalViewHolder(val view: View) : RecyclerView.ViewHolder(view)

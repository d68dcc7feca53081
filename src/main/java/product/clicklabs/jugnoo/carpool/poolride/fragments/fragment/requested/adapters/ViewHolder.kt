/*
 * A row holder that keeps no view references, only itemView.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

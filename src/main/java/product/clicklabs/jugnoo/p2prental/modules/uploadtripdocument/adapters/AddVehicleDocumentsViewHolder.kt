/*
 * Bare RecyclerView holder; the public view field exposes the row's root view.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AddVehicleDocumentsViewHolder(val view: View) : RecyclerView.ViewHolder(view)

/*
 * Logic-free holder whose public view is the row that the list binds.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UploadDocumentVehicleViewHolder(val view: View) : RecyclerView.ViewHolder(view)

/*
 * Plain RecyclerView holder that adds nothing but public access to its root view as mItemView.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RentalHistoryViewHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)

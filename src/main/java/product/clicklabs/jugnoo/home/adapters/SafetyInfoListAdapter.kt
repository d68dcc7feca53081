/*
 * Shows each safety point's text in a one-TextView row, in the order of the given list, using the
 * secondary typeface.
 */
package product.clicklabs.jugnoo.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.home.models.SafetyInfoData.SafetyPoint
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class SafetyInfoListAdapter(private var items: ArrayList<SafetyPoint>) :
    RecyclerView.Adapter<SafetyInfoListAdapter.ViewHolderSafetyInfo>() {

    inner class ViewHolderSafetyInfo(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The typeface is set once when the holder is created, so bind only has to change the
            // text.
            itemView.findViewById<TextView>(R.id.textView)
                .setTypeface(Fonts.secondaryTypeface(itemView.context))
        }

        /**
         * Called from onBindViewHolder with the item at the holder's position; it overwrites the
         * whole text, so recycled rows keep nothing from earlier items.
         */
        fun bind(info: SafetyPoint) {
            (itemView.findViewById<TextView>(
                R.id.textView
            )).text = info.text
        }
    }

    override fun onBindViewHolder(holder: ViewHolderSafetyInfo, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSafetyInfo {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.textview_safety_info, parent, false)
        return ViewHolderSafetyInfo(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}

/*
 * Shows the companies as a radio list and remembers which one is chosen. A tap goes from the
 * holder's click listener to onClickItem, which finds the row, saves the company id to Prefs,
 * redraws every row and tells the callback. refreshSelection restores the mark from Prefs;
 * clearSelection removes it without touching Prefs. A row shows the green tick only when its id
 * equals selectedId.
 */
package product.clicklabs.jugnoo.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import product.clicklabs.jugnoo.retrofit.model.Corporate
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

/**
 * The companies a ride can be billed to, with one chosen. The choice is kept under the
 * "selected_corporate" pref; before any choice, the company the server marks selected is the one.
 */
class CorporatesAdapter(
    private val corporates: ArrayList<Corporate>,
    private val recyclerView: RecyclerView,
    private val typeface: Typeface?,
    private val callback: OnSelectedCallback
) : RecyclerView.Adapter<CorporatesAdapter.ViewHolderCorporate>(), ItemListener {

    /**
     * Null means no row is marked, and bind draws every row empty.
     */
    private var selectedId: Int? = null

    interface OnSelectedCallback {
        fun onCorporateSelected(corporate: Corporate)
    }

    override fun onClickItem(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        // A row no longer laid out gives NO_POSITION, and the tap is ignored.
        if (position != RecyclerView.NO_POSITION) {
            val corporate = corporates[position]
            selectedId = corporate.id
            // A company without an id is saved as 0, which refreshSelection matches only to a
            // company whose id is 0.
            Prefs.with(recyclerView.context).save(KEY_SELECTED_CORPORATE, corporate.id ?: 0)
            // Every row is redrawn, so the previous tick is cleared too.
            notifyDataSetChanged()
            callback.onCorporateSelected(corporate)
        }
    }

    /** Marks the company chosen last. */
    fun refreshSelection() {
        val savedId = Prefs.with(recyclerView.context).getInt(KEY_SELECTED_CORPORATE, 0)
        // Example: a saved id 7 marks company 7 when the list has one. With no company 7, or with
        // nothing saved (read as 0), the first company the server flags selected is marked;
        // without such a company, none is.
        selectedId = corporates.firstOrNull { it.id == savedId }?.id ?: corporates.firstOrNull { it.selected }?.id
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedId = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCorporate {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_corporate, parent, false)
        return ViewHolderCorporate(view, this)
    }

    override fun onBindViewHolder(holder: ViewHolderCorporate, position: Int) {
        holder.bind(corporates[position])
    }

    override fun getItemCount(): Int = corporates.size

    inner class ViewHolderCorporate(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.tvCorporateName)

        init {
            if (typeface != null) name.typeface = typeface
            // The whole row is clickable, and itemView is passed as the parent so onClickItem can
            // find its position.
            view.setOnClickListener { listener.onClickItem(it, itemView) }
        }

        fun bind(corporate: Corporate) {
            name.text = corporate.name
            // A company without an id never shows the tick, not even while nothing is selected.
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (corporate.id != null && corporate.id == selectedId) R.drawable.ic_radio_tick_green else R.drawable.ic_radio_empty_grey,
                0, 0, 0
            )
        }
    }

    companion object {
        private const val KEY_SELECTED_CORPORATE = "selected_corporate"
    }
}

/*
 * Shows preferences as labelled checkboxes. Every toggle sets the item's active field to 1 or 0
 * and hands the whole shared list to the listener, so the listener always sees the current state
 * of every row.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UserPreferences
import product.customer.alfa.R

interface PrefClickListener {
    fun onPreferencesChanged(items: ArrayList<UserPreferences>)
}

/**
 * The user's carpool preferences, one switchable row each. Each toggle writes is_active into the
 * item and hands the whole list back.
 */
class UserPrefAdapter(private val items: ArrayList<UserPreferences>, private val listener: PrefClickListener) :
        RecyclerView.Adapter<UserPrefAdapter.PrefViewHolder>() {

    class PrefViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvPreferenceName)
        val active: CheckBox = view.findViewById(R.id.cbPreference)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrefViewHolder =
            PrefViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_car_pool_preference, parent, false))

    override fun onBindViewHolder(holder: PrefViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // The old listener is detached before the checked state is restored, so binding a recycled
        // view does not fire the previous row's listener and change another item.
        holder.active.setOnCheckedChangeListener(null)
        holder.active.isChecked = item.active == 1
        holder.active.setOnCheckedChangeListener { _, checked ->
            item.active = if (checked) 1 else 0
            listener.onPreferencesChanged(items)
        }
        // A tap anywhere on the row toggles the box, which runs through the same checked-change
        // listener.
        holder.itemView.setOnClickListener { holder.active.toggle() }
    }

    override fun getItemCount(): Int = items.size
}

/*
 * Shows a list of strings as single-choice radio rows, optionally formatted through a string
 * resource that takes the value as its argument. The only selection state is selectedPosition. A
 * click stores the row's position and rebinds every row so only that one stays checked. Each bind
 * tells the hosting FiltersActivity's fragment whether a filter is applied.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.filters.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_view_filters_item.view.*
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.activites.FiltersActivity
import product.customer.alfa.R

class FilterAdapter(
        pFilters: java.util.ArrayList<String> = ArrayList(),
        mStringFormat: Int? = null
) : RecyclerView.Adapter<FilterViewHolder>() {

    /**
     * Null until a row is clicked or applySelection matches a value.
     */
    private var selectedPosition: Int? = null
    private var filters = pFilters
    private var stringFormat = mStringFormat

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        stringFormat?.let {
            holder.containerView.radioFilter.text = holder.containerView.context.getString(it, filters[position])
        } ?: kotlin.run {
            holder.containerView.radioFilter.text = filters[position]
        }
        // Every bind reports to the fragment: with rows 0 to 2 bound and row 1 selected, the calls
        // go false, true, false in bind order.
        if (selectedPosition != null && selectedPosition == position) {
            holder.containerView.radioFilter.isChecked = true
            updateFilterState(holder.containerView.context, true)
        } else {
            holder.containerView.radioFilter.isChecked = false
            updateFilterState(holder.containerView.context, false)
        }

        holder.containerView.radioFilter.setOnClickListener {
            // Uses the position captured at bind time; the full rebind then unchecks the previous
            // row.
            selectedPosition = position
            updateFilterState(holder.containerView.context, true)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_filters_item,
                parent, false)
        return FilterViewHolder(view)
    }

    fun selectedValue(): String? {
        return selectedPosition?.let { filters[it] } ?: kotlin.run { return null }
    }

    /**
     * If the rows are not hosted in FiltersActivity, the cast yields null and no update happens.
     */
    private fun updateFilterState(context: Context, isFilterApplied: Boolean) {
        (context as? FiltersActivity)?.filtersFragment()?.updateClearFilterButton(isFilterApplied)
    }

    fun hasSelection(): Boolean {
        return selectedValue() != null
    }

    // Selects the row holding the given value and clicks the given view, if any
    fun applySelection(pFilterValue: String?, pView: View?) {
        // A null value, or one this list does not hold, keeps the current selection, but rows
        // are still rebound.
        pFilterValue?.let {
            // indexOf gives -1 for an absent value, which takeIf turns into null, so the old
            // position stays; for [A, B, C] and "B", the position becomes 1.
            selectedPosition = filters.indexOf(pFilterValue).takeIf { it >= 0 } ?: selectedPosition
            pView?.performClick()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = filters.size
}

/*
 * Shows a row of service tabs from a list of HistoryOfferingsModel, one inflated binding per row.
 * Each tab's colour and underline come only from the model's selected flag. A tap never changes
 * that flag here: it hands the tapped model and its position to the listener, so the tabs restyle
 * only after the flags change and the list is redrawn, for example through updateList.
 */
package product.clicklabs.jugnoo.history.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.databinding.ItemHistoryOfferingsBinding
import product.clicklabs.jugnoo.history.model.HistoryOfferingsModel
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The ride history's service tabs; the selected one is underlined, and a tap reports the tab and
 * its position.
 */
class HistoryOfferingsAdapter(
    private val activity: Activity,
    private var offerings: List<HistoryOfferingsModel>,
    private val listener: CustomItemClickListener
) : RecyclerView.Adapter<HistoryOfferingsAdapter.OfferingHolder>() {

    interface CustomItemClickListener {
        fun onOfferingSelected(data: HistoryOfferingsModel?, position: Int)
    }

    class OfferingHolder(val binding: ItemHistoryOfferingsBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Swaps in the new list and rebinds every row with no diff, so even one changed selection
     * redraws all tabs.
     */
    fun updateList(offerings: List<HistoryOfferingsModel>) {
        this.offerings = offerings
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferingHolder =
        OfferingHolder(ItemHistoryOfferingsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Both the text colour and the underline are set in each branch, so a recycled row never keeps
     * the selected look of the tab it showed before.
     */
    override fun onBindViewHolder(holder: OfferingHolder, position: Int) {
        val offering = offerings[position]
        holder.binding.tvOfferingName.text = offering.name
        holder.binding.tvOfferingName.typeface = Fonts.headerFont(activity)
        holder.binding.tvOfferingName.setTextColor(ContextCompat.getColor(activity,
            if (offering.isSelected) R.color.theme_color else R.color.text_color))
        holder.binding.vOfferingSelected.visibility = if (offering.isSelected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, not taken from the bind's position,
            // because the row may have moved since; NO_POSITION (the row is being removed or the
            // list was just replaced) drops the tap.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) listener.onOfferingSelected(offerings[index], index)
        }
    }

    override fun getItemCount(): Int = offerings.size
}

/*
 * Shows a list of rule strings, one plain text row each in the app typeface. The owner pushes new
 * rules through notifyDataSetChanged(rules), which copies them and redraws.
 */
package product.clicklabs.jugnoo.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.utils.Fonts

/**
 * The rules of an outstation trip, one line each, as the fare summary lists them.
 */
class OutstationRulesAdapter(private val recyclerView: RecyclerView, private val callback: Callback) :
    RecyclerView.Adapter<OutstationRulesAdapter.ViewHolderRule>() {

    interface Callback

    private val rules = ArrayList<String>()

    /**
     * Copies into the adapter's own list, so later changes to the caller's list show only after
     * another call. An empty list clears all rows.
     */
    fun notifyDataSetChanged(rules: ArrayList<String>) {
        this.rules.clear()
        this.rules.addAll(rules)
        notifyDataSetChanged()
    }

    class ViewHolderRule(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRule {
        val textView = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        /**
         * The font is set once per created row, not on every bind.
         */
        textView.typeface = Fonts.getAppTypeface(parent.context)
        return ViewHolderRule(textView)
    }

    override fun onBindViewHolder(holder: ViewHolderRule, position: Int) {
        holder.textView.text = rules[position]
    }

    override fun getItemCount() = rules.size
}

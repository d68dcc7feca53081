/*
 * Shows one row per key of the given map, with a title and a spinner listing that key's options,
 * and records the user's pick for each key. Row position n always means the nth entry of
 * additionalFields.keys.toList(). Binding a row adds a prompt option to the front of that key's
 * list in place. The spinner listener then stores the chosen item in selectedValues under the
 * row's key, and validate checks those picks against the key count and each pick's pValue.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners.AdditionalFieldsSpinnerAdapters
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.AdditionalFieldItemModel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class AdditionalFieldAdapterRecyclerView(pAdditionalFields: HashMap<String, ArrayList<AdditionalFieldItemModel>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced on every bind, so it holds only the spinner adapter of the row bound most recently;
     * each spinner keeps its own adapter.
     */
    private lateinit var additionalFieldsSpinnerAdapter: AdditionalFieldsSpinnerAdapters
    private var additionalFields = pAdditionalFields
    /**
     * Keys are field keys from additionalFields and values are the AdditionalFieldItemModel picked
     * for each; this class only adds or overwrites entries and never removes them.
     */
    private val selectedValues: HashMap<String, Any> = hashMapOf()

    val selected get() = selectedValues

    // Maps a field key to its display label when one is defined, otherwise returns the key itself
    private fun resolveIdentifier(pHolder: AdditionalFieldAdapterViewHolder, pKey: String): String {

        val identifiers = pHolder.mItemView.context.resources.getStringArray(R.array.ptp_additional_field_indentifiers_keys)
        if (identifiers.asList().contains(pKey)) {
            val values = pHolder.mItemView.context.resources.getStringArray(R.array.ptp_additional_field_indentifiers_values)
            // The keys and values arrays are parallel: a key at index 2 of the keys array returns
            // entry 2 of the values array, so the values array must be at least as long as the
            // keys array.
            return values.asList()[pHolder.mItemView.context.resources.getStringArray(R.array.ptp_additional_field_indentifiers_keys).asList().indexOf(pKey)]
        }
        return pKey

    }

    private fun bindViewHolder(holder: AdditionalFieldAdapterViewHolder, position: Int) {


        holder.mItemView.findViewById<TextView>(id.tvAdditionalFieldTittle).text =
            resolveIdentifier(holder, additionalFields.keys.toList()[position])

        // Index 0 of the option list is a "-1" item labelled with the select prompt, added on the
        // row's first bind. The listener below treats position 0 as no choice.
        if (additionalFields[additionalFields.keys.toList()[position]]!!.firstOrNull()?.pValue !=
            holder.mItemView.context.resources.getString(R.string.rental_screen_tv_select))
        // The inner list is changed in place, so the prompt becomes part of the caller's data, and
        // the check above stops a rebind from adding a second prompt. Every real option moves up
        // one place: a list [A, B] becomes [prompt, A, B].
        additionalFields[additionalFields.keys.toList()[position]]!!.add(
            0,
            AdditionalFieldItemModel(
                "-1",
                holder.mItemView.context.resources.getString(R.string.rental_screen_tv_select)
            )
        )

        additionalFieldsSpinnerAdapter = AdditionalFieldsSpinnerAdapters(
            holder.mItemView.context,
            R.layout.layout_spinner_ptp,
            additionalFields[additionalFields.keys.toList()[position]]!!,
        )

        holder.mItemView.findViewById<AppCompatSpinner>(id.tvAdditionalFields).adapter = additionalFieldsSpinnerAdapter
        // Every bind shows the prompt again, even when selected already holds a pick for this key.
        holder.mItemView.findViewById<AppCompatSpinner>(id.tvAdditionalFields).setSelection(0, true)
        holder.mItemView.findViewById<AppCompatSpinner>(id.tvAdditionalFields).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                p3: Long
            ) {
                // Choosing the prompt at position 0 leaves any earlier stored pick for this key
                // unchanged.
                if (i != 0) {
                    selected[additionalFields.keys.toList()[position]] = additionalFields[additionalFields.keys.toList()[position]]!![i]
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                holder.mItemView.findViewById<AppCompatSpinner>(id.tvAdditionalFields).setSelection(0, true)
            }

        }
        additionalFieldsSpinnerAdapter.notifyDataSetChanged()

    }

    fun validate(pContext: Context): Boolean {

        // Every key needs a pick: with 3 keys and 2 entries in selected, this shows the toast and
        // returns false.
        return if (selected.size != additionalFields.size) {
            Utils.showToast(
                pContext,
                pContext.getString(
                    R.string.rental_screen_alert_add_additional_invalid
                )
            )
            false
        } else {
            // Only AdditionalFieldItemModel values are checked, and one pick with an empty pValue
            // fails the whole form.
            for ((key, value) in selected) {
                if (value is AdditionalFieldItemModel) {
                    if (value.pValue.isEmpty()) {
                        Utils.showToast(
                            pContext,
                            pContext.getString(
                                R.string.rental_screen_alert_add_additional_invalid
                            )
                        )
                        return false
                    }

                }
            }
            true
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AdditionalFieldAdapterViewHolder -> {
                bindViewHolder(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_additional_field, parent, false)
        return AdditionalFieldAdapterViewHolder(view)
    }

    override fun getItemCount(): Int = additionalFields.size
}

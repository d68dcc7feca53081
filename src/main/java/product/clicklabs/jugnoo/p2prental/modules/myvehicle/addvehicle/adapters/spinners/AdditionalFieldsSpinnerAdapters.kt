/*
 * An ArrayAdapter in which both the closed spinner view and each drop-down row go through label.
 * label replaces the default toString text with the option's pValue. The options list passed in is
 * the one the adapter shows, so label reads the same item the row stands for.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.AdditionalFieldItemModel

/** A spinner's rows, each showing an option's value. */
class AdditionalFieldsSpinnerAdapters(context: Context, resource: Int, val options: List<AdditionalFieldItemModel>) : ArrayAdapter<AdditionalFieldItemModel>(context, resource, options) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    /**
     * Runs after super has inflated or recycled the row, so the text set here overwrites the
     * toString text super just wrote.
     */
    private fun label(view: View, position: Int): View {
        (view as? TextView)?.text = options[position].pValue
        return view
    }
}

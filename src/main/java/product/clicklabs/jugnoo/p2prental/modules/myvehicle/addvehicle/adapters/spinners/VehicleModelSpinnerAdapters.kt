/*
 * An ArrayAdapter of plain strings. Both the closed spinner view and each drop-down row go through
 * label, which sets the row's text to the string at its position in values, the same list the
 * adapter was built on.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView


/** A spinner's rows, each showing a plain text. */
class VehicleModelSpinnerAdapters(context: Context, resource: Int, val values: List<String>) : ArrayAdapter<String>(context, resource, values) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    /**
     * Runs after super has inflated or recycled the row, so the text set here is the one that
     * shows.
     */
    private fun label(view: View, position: Int): View {
        (view as? TextView)?.text = values[position]
        return view
    }
}

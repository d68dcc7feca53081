/*
 * An ArrayAdapter in which both the closed spinner view and each drop-down row go through label.
 * label shows the model's pModelName in place of the default toString text. It indexes the same
 * makeModels list the adapter was built on, so a row's position maps to its model.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.MakeModelModel

/** A spinner's rows, each showing a model's name. */
class MakeSpinnerAdapters(context: Context, resource: Int, val makeModels: List<MakeModelModel>) : ArrayAdapter<MakeModelModel>(context, resource, makeModels) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    /**
     * Runs after super has prepared the row, so this text overwrites the toString text super
     * wrote.
     */
    private fun label(view: View, position: Int): View {
        (view as? TextView)?.text = makeModels[position].pModelName
        return view
    }
}

/*
 * Supplies seat choices as single-text rows for a dropdown. getView inflates a row only when no
 * recycled view is given, stores a holder for its label in the view's tag, and reads that holder
 * back on reuse. Every row is then forced to 40 dp tall and shows the string at its position. The
 * list passed in is held by reference.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.mimevo.utils.Utils
import product.customer.alfa.R

class SeatSpinnerAdapters(pListOfSeats: ArrayList<String>) : BaseAdapter() {
    private var seats: ArrayList<String> = pListOfSeats
    /**
     * Both fields are overwritten on each getView call, so they only ever describe the row built
     * most recently.
     */
    private lateinit var viewHolder: ItemRowHolder
    private lateinit var rootView: View

    private class ItemRowHolder(row: View?) {
        val label: TextView = row?.findViewById<View>(R.id.txtDropDownLabel) as TextView
    }

    override fun getView(position: Int, pConvertView: View?, pParent: ViewGroup?): View {
        if (pConvertView == null) {
            val inflater = LayoutInflater.from(pParent?.context)
            rootView = inflater.inflate(R.layout.custom_spinner_layout, pParent, false)
            viewHolder = ItemRowHolder(rootView)
            rootView.tag = viewHolder
        } else {
            rootView = pConvertView
            viewHolder = rootView.tag as ItemRowHolder
        }
        // The height is reset on every call, recycled rows included, so a row is 40 dp tall
        // whatever the layout file says.
        val param = rootView.layoutParams
        param.height = Utils.dpToPx(pParent?.context, 40.toFloat())
        rootView.layoutParams = param
        bindText(viewHolder, position)
        return rootView
    }

    private fun bindText(pView: ItemRowHolder, pPosition: Int) {
        pView.label.text = seats[pPosition]
    }

    override fun getItem(position: Int): Any {
        return seats[position]
    }

    /**
     * The id is just the position, so it changes when the list's order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return seats.size
    }

}

/*
 * Shows earnings tiles, each with a label and a currency-formatted amount, and reports taps
 * through Callback. Data arrives only through updateTiles, which replaces the width, list and
 * currency together and rebinds all rows; until then the list is null and nothing is shown. Each
 * tile's minimum width is worked out at bind time from screenWidth and the current tile count.
 */
package product.clicklabs.jugnoo.home.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class EarningTilesAdapter(private var screenWidth: Int, private val callback: Callback) :
    RecyclerView.Adapter<EarningTilesAdapter.TilesViewHolder>() {

    interface Callback {
        fun onTileClick(tile: EarningTile, view: View)
    }

    /**
     * Null until updateTiles; getItemCount then returns 0, so the !! in onBindViewHolder is never
     * reached on null.
     */
    private var earningTiles: ArrayList<EarningTile>? = null
    private var currency: String? = null

    override fun onBindViewHolder(holder: TilesViewHolder, position: Int) {
        val tile = earningTiles!![position]
        holder.tileText.text = tile.text
        holder.tileValue.text = Utils.formatCurrencyAmount(Data.getCurrency(currency), tile.amount, false)
        // Tiles share the width for up to three: 1080 px with 2 tiles gives 540 each, and with 5
        // tiles 360 each; itemCount cannot be 0 while a row is being bound.
        holder.container.minWidth = screenWidth / min(3, itemCount)
        // The last tile hides its separator so no divider trails the row.
        holder.separator.visibility = if (position == (itemCount - 1)) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TilesViewHolder {
        return TilesViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.list_item_earnings_tiles,
                viewGroup,
                false
            )
        )
    }

    fun updateTiles(screenWidth: Int, earningTiles: ArrayList<EarningTile>?, currency: String?) {
        this.screenWidth = screenWidth
        this.earningTiles = earningTiles
        this.currency = currency
        // A full refresh is needed because every tile's width depends on the count.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int = earningTiles?.size ?: 0

    inner class TilesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById<View>(R.id.clTiles) as ConstraintLayout
        val tileText: TextView = view.findViewById<View>(R.id.tvTileText) as TextView
        val tileValue: TextView = view.findViewById<View>(R.id.tvTileValue) as TextView
        val separator: View = view.findViewById(R.id.vSep)

        init {
            tileText.typeface = Fonts.regularFont(itemView.context)
            tileValue.setTypeface(Fonts.mediumFont(itemView.context), Typeface.BOLD)
            // The position is read at click time, and getOrNull ignores NO_POSITION (-1) or an
            // index past the current list.
            container.setOnClickListener { view ->
                earningTiles?.getOrNull(bindingAdapterPosition)?.let { callback.onTileClick(it, view) }
            }
        }
    }
}

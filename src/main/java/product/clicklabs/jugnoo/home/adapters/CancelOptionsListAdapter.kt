/*
 * Shows cancel options with a tick or empty box taken from each option's isSelected flag, and
 * reports taps to a Callback. Each view holder sends clicks on its text view to the adapter,
 * acting as ItemListener, together with the row view; the adapter finds the row's position through
 * rv and passes the matching CancelOption on. isSelected is only read here, so the list's owner
 * changes it and refreshes rows.
 */
package product.clicklabs.jugnoo.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import kotlinx.android.synthetic.main.list_item_cancel_option.view.*
import product.clicklabs.jugnoo.datastructure.CancelOption
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class CancelOptionsListAdapter(
    private val rv: RecyclerView,
    private var cancelOptions: ArrayList<CancelOption>,
    private val callback: Callback
) :
    RecyclerView.Adapter<CancelOptionsListAdapter.ViewHolderOffer>(), ItemListener {


    interface Callback {
        fun onCancelOptionSelected(cancelOption: CancelOption)
    }

    override fun onClickItem(viewClicked: View?, parentView: View?) {
        // rv must be the RecyclerView showing this adapter; a row without a settled layout
        // position yields NO_POSITION and the click is dropped.
        val position = rv.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            when(viewClicked?.id) {
                R.id.textViewCancelOption -> callback.onCancelOptionSelected(cancelOptions[position])
            }
        }
    }


    override fun onBindViewHolder(holderOffer: ViewHolderOffer, position: Int) {
        val requestOffer = cancelOptions[position]
        holderOffer.bind(requestOffer)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderOffer {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.list_item_cancel_option, viewGroup, false)
        return ViewHolderOffer(v, this)
    }


    override fun getItemCount(): Int {
        return cancelOptions.size
    }

    inner class ViewHolderOffer(view: View, listener: ItemListener) :
        RecyclerView.ViewHolder(view) {

        /**
         * Font and click listener are set once per holder; bind only changes the text and icon.
         */
        init {
            itemView.textViewCancelOption.typeface = Fonts.regularFont((itemView.textViewCancelOption.context))
            itemView.textViewCancelOption.setOnClickListener {listener.onClickItem(it, itemView)}
        }

        fun bind(cancelOption: CancelOption) {
            itemView.textViewCancelOption.text = cancelOption.name
            // The icon is placed at the start side, with no drawables on the other three sides.
            itemView.textViewCancelOption.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if(cancelOption.isSelected) R.drawable.ic_tick_green_square else R.drawable.ic_untick_grey_square, 0, 0, 0)
        }
    }

}

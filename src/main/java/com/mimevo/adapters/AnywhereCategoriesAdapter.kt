/*
 * Shows categories as text rows, each with a tick or untick icon that follows its selection flag.
 * A click on a row's text goes from the view holder's listener to the adapter's onItemClick. The
 * adapter works out the row's position and hands the matching category to the callback. The owner
 * of the callback decides what a click changes and asks for a redraw.
 */
package com.mimevo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimevo.datastructure.AnywhereCategory

import kotlinx.android.synthetic.main.list_item_anywhere_category.view.*
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The list is held by reference, so a flag that the callback changes on a category shows up on the
 * next bind.
 */
class AnywhereCategoriesAdapter(
    private var categories: ArrayList<AnywhereCategory>?,
    private val recyclerView: RecyclerView,
    private val callback: Callback
) : RecyclerView.Adapter<AnywhereCategoriesAdapter.ViewHolderAnywhereCategory>(), ItemListener {

    interface Callback {
        fun onCategoryClick(category: AnywhereCategory)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderAnywhereCategory {
        val itemView: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_anywhere_category, viewGroup, false)
        return ViewHolderAnywhereCategory(itemView, this)
    }

    override fun onBindViewHolder(holder: ViewHolderAnywhereCategory, position: Int) {
        // A null list gives a count of zero, so no row is ever bound while categories is null.
        val category: AnywhereCategory = categories!![position]
        holder.bind(category)
    }

    override fun getItemCount(): Int = categories?.size ?: 0

    override fun onItemClick(viewClicked: View?, parentView: View?) {
        val position: Int = recyclerView.getChildLayoutPosition(parentView!!)
        // A position of -1 means the view is not a laid-out child of the list, so the click is
        // dropped rather than used as an index.
        if (position == -1) return
        if (viewClicked?.id == R.id.textViewCategory) {
            callback.onCategoryClick(categories!![position])
        }
    }

    inner class ViewHolderAnywhereCategory(itemView: View, listener: ItemListener) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.textViewCategory.typeface = Fonts.defaultTypeface(itemView.context)
            // The callback passes the tapped text view as viewClicked and the row's root view as
            // parentView, because the root is what getChildLayoutPosition needs.
            itemView.textViewCategory.setOnClickListener { v -> listener.onItemClick(v, this@ViewHolderAnywhereCategory.itemView) }
        }
        fun bind(category: AnywhereCategory) {
            itemView.textViewCategory.text = category.categoryName
            // Holders are reused, so every bind sets the icon again; the icon goes in the start
            // slot and the zeros leave the other three slots empty.
            itemView.textViewCategory.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (category.isSelected) R.drawable.ic_tick_green_square else R.drawable.ic_untick_grey_square,
                0, 0, 0)
        }
    }
}

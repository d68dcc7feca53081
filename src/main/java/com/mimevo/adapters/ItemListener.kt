package com.mimevo.adapters

import android.view.View

/**
 * A row's click, handed from its view holder to the adapter: the row (or the view that was
 * tapped) and the view inside it. Adapters implement the form they use; the other stays empty.
 */
interface ItemListener {

    fun onClickItem(viewClicked: View?, parentView: View?) {}

    fun onItemClick(viewClicked: View?, parentView: View?) {}
}

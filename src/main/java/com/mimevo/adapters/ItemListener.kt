/*
 * Click callback for list rows. Every method is empty by default, so an implementer overrides only
 * the one its list calls.
 */
package com.mimevo.adapters

import android.view.View

/**
 * Receives the clicks of a list row: the view clicked and the row's view. Lists call it under
 * either name; a list's own listener answers the one it uses.
 */
interface ItemListener {
    fun onClickItem(viewClicked: View?, parentView: View?) {}

    fun onItemClick(viewClicked: View?, parentView: View?) {}

    fun onChildClick(viewClicked: View?, parentView: View?) {}
}

package com.mimevo.adapters;

import android.view.View;

/**
 * A click inside a list row: the row's view and the view tapped.
 */
public interface ItemListener {

    void onClickItem(View parentView, View childView);
}

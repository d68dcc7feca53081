package com.mimevo.adapters;

import android.view.View;

/**
 * A row's view was tapped: the view, and the row it belongs to.
 */
public interface ItemListener {
    void onClickItem(View viewClicked, View parentView);
}

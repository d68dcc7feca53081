/*
 * An abstract binding for list_item_shuttle_ride_new with no views that have an id and no
 * variables. It only offers inflate and bind, which return the concrete binding for that layout.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of list_item_shuttle_ride_new.xml that have an id.
 */
public abstract class ListItemShuttleRideNewBinding extends ViewDataBinding {
  /**
   * Takes no view arguments, so the only view reachable through this binding is its root, via
   * getRoot.
   */
  protected ListItemShuttleRideNewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static ListItemShuttleRideNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.list_item_shuttle_ride_new, root, attachToRoot);
  }

  public static ListItemShuttleRideNewBinding bind(View view) {
    return (ListItemShuttleRideNewBinding) bind(null, view, R.layout.list_item_shuttle_ride_new);
  }
}

/*
 * Declares the binding type for activity_pending_rides, which exposes no views by id. It offers
 * two ways to get an instance: inflate a new view tree, or attach to one already inflated from
 * this layout.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of activity_pending_rides.xml that have an id.
 */
public abstract class ActivityPendingRidesBinding extends ViewDataBinding {
  protected ActivityPendingRidesBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * With attachToRoot true the inflated tree is added to root; otherwise root only supplies layout
   * parameters.
   */
  public static ActivityPendingRidesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_pending_rides, root, attachToRoot);
  }

  /**
   * Passes no binding component and ties the view to this layout's resource id.
   */
  public static ActivityPendingRidesBinding bind(View view) {
    return (ActivityPendingRidesBinding) bind(null, view, R.layout.activity_pending_rides);
  }
}

/*
 * Declares the binding type for fragment_pending_rides, which exposes no views by id. Callers
 * either inflate a new view tree through it or attach it to a view already inflated from this
 * layout.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of fragment_pending_rides.xml that have an id.
 */
public abstract class FragmentPendingRidesBinding extends ViewDataBinding {
  protected FragmentPendingRidesBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * If attachToRoot is false, root gives only layout parameters and the tree is returned
   * unattached.
   */
  public static FragmentPendingRidesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_pending_rides, root, attachToRoot);
  }

  /**
   * Uses a null binding component and this layout's resource id.
   */
  public static FragmentPendingRidesBinding bind(View view) {
    return (FragmentPendingRidesBinding) bind(null, view, R.layout.fragment_pending_rides);
  }
}

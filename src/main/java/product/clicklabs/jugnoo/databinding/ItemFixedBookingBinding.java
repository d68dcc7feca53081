/*
 * Declares the binding type for item_fixed_booking, which exposes no views by id. Instances come
 * from inflating the layout or from attaching to a view already inflated from it.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of item_fixed_booking.xml that have an id.
 */
public abstract class ItemFixedBookingBinding extends ViewDataBinding {
  protected ItemFixedBookingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * When attachToRoot is false, root only lends layout parameters.
   */
  public static ItemFixedBookingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.item_fixed_booking, root, attachToRoot);
  }

  /**
   * Binds with no binding component against this layout's id.
   */
  public static ItemFixedBookingBinding bind(View view) {
    return (ItemFixedBookingBinding) bind(null, view, R.layout.item_fixed_booking);
  }
}

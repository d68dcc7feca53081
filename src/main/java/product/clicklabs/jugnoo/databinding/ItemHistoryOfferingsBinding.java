/*
 * Exposes the three views of the offerings history item that have an id as final fields. It offers
 * two static entry points: inflate builds the layout through DataBindingUtil, and bind wraps a
 * view that is already inflated. Both return this abstract type, and
 * ItemHistoryOfferingsBindingImpl fills the fields.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of item_history_offerings.xml that have an id.
 */
public abstract class ItemHistoryOfferingsBinding extends ViewDataBinding {
  public final android.widget.LinearLayout llOffering;

  public final android.widget.TextView tvOfferingName;

  public final android.view.View vOfferingSelected;

  protected ItemHistoryOfferingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout llOffering,
      android.widget.TextView tvOfferingName,
      android.view.View vOfferingSelected) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llOffering = llOffering;
    this.tvOfferingName = tvOfferingName;
    this.vOfferingSelected = vOfferingSelected;
  }

  /**
   * attachToRoot follows LayoutInflater: when true the new views are added to root, when false
   * root only supplies layout parameters and the caller adds getRoot itself.
   */
  public static ItemHistoryOfferingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.item_history_offerings, root, attachToRoot);
  }

  /**
   * The view is expected to be the root of item_history_offerings, because the layout id passed
   * here chooses which binding class comes back.
   */
  public static ItemHistoryOfferingsBinding bind(View view) {
    return (ItemHistoryOfferingsBinding) bind(null, view, R.layout.item_history_offerings);
  }
}

/*
 * Holds final references to the id-carrying views of the activity_payment_successful layout, set
 * once by the subclass constructor, with DataBindingUtil-backed inflate and bind entry points.
 * Unlike the history binding, it has no field for the root view, so the root is reachable only
 * through getRoot or the subclass's private field.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of activity_payment_successful.xml that have an id.
 */
public abstract class ActivityPaymentSuccessfulBinding extends ViewDataBinding {
  public final android.widget.Button btnDone;

  public final android.widget.ImageView ivBack;

  public final android.widget.ImageView ivPaymentSuccessful;

  public final android.widget.TextView tvHeading;

  public final android.widget.TextView tvMessage;

  public final android.widget.TextView tvRideDate;

  public final android.widget.TextView tvRideDateLabel;

  public final android.widget.TextView tvRideId;

  public final android.widget.TextView tvRideIdLabel;

  /**
   * Parameters follow field order, not slot order. ActivityPaymentSuccessfulBindingImpl must pass
   * its slots in this order, or the six TextViews would be swapped silently.
   */
  protected ActivityPaymentSuccessfulBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnDone,
      android.widget.ImageView ivBack,
      android.widget.ImageView ivPaymentSuccessful,
      android.widget.TextView tvHeading,
      android.widget.TextView tvMessage,
      android.widget.TextView tvRideDate,
      android.widget.TextView tvRideDateLabel,
      android.widget.TextView tvRideId,
      android.widget.TextView tvRideIdLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDone = btnDone;
    this.ivBack = ivBack;
    this.ivPaymentSuccessful = ivPaymentSuccessful;
    this.tvHeading = tvHeading;
    this.tvMessage = tvMessage;
    this.tvRideDate = tvRideDate;
    this.tvRideDateLabel = tvRideDateLabel;
    this.tvRideId = tvRideId;
    this.tvRideIdLabel = tvRideIdLabel;
  }

  public static ActivityPaymentSuccessfulBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_payment_successful, root, attachToRoot);
  }

  /**
   * The view must come from the activity_payment_successful layout, since that layout id is passed
   * along with it.
   */
  public static ActivityPaymentSuccessfulBinding bind(View view) {
    return (ActivityPaymentSuccessfulBinding) bind(null, view, R.layout.activity_payment_successful);
  }
}

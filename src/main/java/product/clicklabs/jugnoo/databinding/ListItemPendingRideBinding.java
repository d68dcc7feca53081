/*
 * Holds the view references for a pending-ride list row and declares its two bound variables, a
 * PendingRidesPresenter and a PendingRide. Every view field is final and set once in the
 * constructor, while subclasses implement the two setters that store the variables.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.home.pendingrides.PendingRide;
import product.clicklabs.jugnoo.home.pendingrides.PendingRidesPresenter;

public abstract class ListItemPendingRideBinding extends ViewDataBinding {
  public final View viewDivider;

  public final View viewStatusBar;

  public final ImageView ivIcon;

  public final TextView tvPickupAddress;

  public final TextView tvDropAddress;

  public final TextView tvFare;

  public final TextView tvDate;

  public final TextView tvTime;

  public final TextView tvStatus;

  public final TextView tvVehicle;

  /**
   * Set through setPresenter; it stays null until a subclass stores a value.
   */
  protected PendingRidesPresenter mPresenter;

  /**
   * Set through setPendingRide; it stays null until a subclass stores a value.
   */
  protected PendingRide mPendingRide;

  /**
   * Views are received by position, so a caller must pass them in exactly this parameter order.
   */
  protected ListItemPendingRideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View viewDivider, View viewStatusBar, ImageView ivIcon, TextView tvPickupAddress,
      TextView tvDropAddress, TextView tvFare, TextView tvDate, TextView tvTime, TextView tvStatus,
      TextView tvVehicle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewDivider = viewDivider;
    this.viewStatusBar = viewStatusBar;
    this.ivIcon = ivIcon;
    this.tvPickupAddress = tvPickupAddress;
    this.tvDropAddress = tvDropAddress;
    this.tvFare = tvFare;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
    this.tvStatus = tvStatus;
    this.tvVehicle = tvVehicle;
  }

  /**
   * Subclasses implement this to store the presenter; storing it does not change the pending ride.
   */
  public abstract void setPresenter(PendingRidesPresenter presenter);

  public abstract void setPendingRide(PendingRide pendingRide);
}

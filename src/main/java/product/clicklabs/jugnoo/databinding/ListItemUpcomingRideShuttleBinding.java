/*
 * Gives typed access to the views of the upcoming shuttle ride list item and to its one variable,
 * the UpcomingRide shown in it. The static inflate and bind go through DataBindingUtil with
 * list_item_upcoming_ride_shuttle, which hands back the implementation subclass. That subclass
 * finds the views and passes them to the protected constructor, and overrides setUpcomingRide to
 * store the ride and schedule a rebind. Callers work with this abstract type only.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of list_item_upcoming_ride_shuttle.xml that have an id, and its variables.
 */
public abstract class ListItemUpcomingRideShuttleBinding extends ViewDataBinding {
  /**
   * The root card: the implementation fills it from slot 0 of its mapped views, the slot whose tag
   * it also clears.
   */
  public final androidx.cardview.widget.CardView cvUpcomingShuttleRide;

  public final android.widget.ImageView ivCallDriver;

  public final android.widget.ImageView ivDriverImage;

  public final android.widget.LinearLayout llDriverInfo;

  public final android.widget.LinearLayout llUpcomingShuttleRide;

  public final android.widget.LinearLayout llbuttons;

  public final android.widget.TextView tvDriverName;

  public final android.widget.TextView tvDropAddress;

  public final android.widget.TextView tvModifyRide;

  public final android.widget.TextView tvPickupAddress;

  public final android.widget.TextView tvRideDate;

  public final android.widget.TextView tvRideTitle;

  public final android.widget.TextView tvViewDetails;

  /**
   * Written only by the implementation's setUpcomingRide and read when bindings run; while it is
   * null the item's texts are left untouched.
   */
  protected product.clicklabs.jugnoo.home.schedulerides.UpcomingRide mUpcomingRide;

  /**
   * Each view is assigned once here and the fields are final, so a binding always points at the
   * views of the one layout it was made for.
   */
  protected ListItemUpcomingRideShuttleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.cardview.widget.CardView cvUpcomingShuttleRide,
      android.widget.ImageView ivCallDriver,
      android.widget.ImageView ivDriverImage,
      android.widget.LinearLayout llDriverInfo,
      android.widget.LinearLayout llUpcomingShuttleRide,
      android.widget.LinearLayout llbuttons,
      android.widget.TextView tvDriverName,
      android.widget.TextView tvDropAddress,
      android.widget.TextView tvModifyRide,
      android.widget.TextView tvPickupAddress,
      android.widget.TextView tvRideDate,
      android.widget.TextView tvRideTitle,
      android.widget.TextView tvViewDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvUpcomingShuttleRide = cvUpcomingShuttleRide;
    this.ivCallDriver = ivCallDriver;
    this.ivDriverImage = ivDriverImage;
    this.llDriverInfo = llDriverInfo;
    this.llUpcomingShuttleRide = llUpcomingShuttleRide;
    this.llbuttons = llbuttons;
    this.tvDriverName = tvDriverName;
    this.tvDropAddress = tvDropAddress;
    this.tvModifyRide = tvModifyRide;
    this.tvPickupAddress = tvPickupAddress;
    this.tvRideDate = tvRideDate;
    this.tvRideTitle = tvRideTitle;
    this.tvViewDetails = tvViewDetails;
  }

  /**
   * Texts change on the next rebind, not during this call.
   */
  public abstract void setUpcomingRide(product.clicklabs.jugnoo.home.schedulerides.UpcomingRide upcomingRide);

  public product.clicklabs.jugnoo.home.schedulerides.UpcomingRide getUpcomingRide() {
    return mUpcomingRide;
  }

  /**
   * attachToRoot behaves as with LayoutInflater; a null root gives a detached item the list can
   * add itself.
   */
  public static ListItemUpcomingRideShuttleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.list_item_upcoming_ride_shuttle, root, attachToRoot);
  }

  public static ListItemUpcomingRideShuttleBinding bind(View view) {
    return (ListItemUpcomingRideShuttleBinding) bind(null, view, R.layout.list_item_upcoming_ride_shuttle);
  }
}

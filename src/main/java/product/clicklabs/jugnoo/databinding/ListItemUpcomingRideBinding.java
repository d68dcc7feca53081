/*
 * Exposes twenty-nine views of the upcoming ride card as final fields, plus two variables: an
 * UpcomingRide and a presenter typed only as Object. The concrete subclass passes the views in the
 * constructor's parameter order, which is alphabetical by name, and implements the two setters.
 * The getters here read the protected fields back. inflate and bind return the concrete binding
 * for list_item_upcoming_ride.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of list_item_upcoming_ride.xml that have an id, and its variables.
 */
public abstract class ListItemUpcomingRideBinding extends ViewDataBinding {
  /**
   * This is the root card and the one view whose tag the subclass clears.
   */
  public final androidx.cardview.widget.CardView cvUpcomingRide;

  /**
   * This class sets no click listener on the call icon; the caller attaches one.
   */
  public final android.widget.ImageView ivCallDriver;

  public final android.widget.LinearLayout llActions;

  public final android.widget.LinearLayout llDateTime;

  public final android.widget.LinearLayout llDistance;

  public final android.widget.LinearLayout llFare;

  public final android.widget.LinearLayout llFareDistance;

  public final android.widget.LinearLayout llUpcomingRide;

  public final android.widget.TextView tvDriverTrackingInfo;

  public final android.widget.TextView tvDropHeading;

  public final android.widget.TextView tvDropText;

  public final android.widget.TextView tvEstimatedDistance;

  public final android.widget.TextView tvEstimatedDistanceLabel;

  public final android.widget.TextView tvFareEstimate;

  public final android.widget.TextView tvFareEstimateLabel;

  public final android.widget.TextView tvMakeModelInfo;

  public final android.widget.TextView tvMessage;

  public final android.widget.TextView tvModify;

  public final android.widget.TextView tvMultipleStops;

  public final android.widget.TextView tvPickupHeading;

  public final android.widget.TextView tvPickupText;

  public final android.widget.TextView tvRideDate;

  public final android.widget.TextView tvRideNote;

  public final android.widget.TextView tvRideTime;

  public final android.widget.TextView tvStatus;

  public final android.widget.TextView tvSubtitle;

  public final android.widget.TextView tvTitle;

  public final android.widget.TextView tvVehicleHeading;

  public final android.widget.TextView tvVehicleText;

  /**
   * Holds the ride set through setUpcomingRide and stays null until then. While it is null, the
   * subclass's executeBindings leaves every text untouched.
   */
  protected product.clicklabs.jugnoo.home.schedulerides.UpcomingRide mUpcomingRide;

  /**
   * Typed as Object, so any presenter is accepted and callers must cast it back. setVariable in
   * the subclass passes it through without a check.
   */
  protected Object mPresenter;

  /**
   * _localFieldCount is handed to ViewDataBinding. The views are stored exactly as given, so
   * argument order alone decides which view lands in which field.
   */
  protected ListItemUpcomingRideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.cardview.widget.CardView cvUpcomingRide,
      android.widget.ImageView ivCallDriver,
      android.widget.LinearLayout llActions,
      android.widget.LinearLayout llDateTime,
      android.widget.LinearLayout llDistance,
      android.widget.LinearLayout llFare,
      android.widget.LinearLayout llFareDistance,
      android.widget.LinearLayout llUpcomingRide,
      android.widget.TextView tvDriverTrackingInfo,
      android.widget.TextView tvDropHeading,
      android.widget.TextView tvDropText,
      android.widget.TextView tvEstimatedDistance,
      android.widget.TextView tvEstimatedDistanceLabel,
      android.widget.TextView tvFareEstimate,
      android.widget.TextView tvFareEstimateLabel,
      android.widget.TextView tvMakeModelInfo,
      android.widget.TextView tvMessage,
      android.widget.TextView tvModify,
      android.widget.TextView tvMultipleStops,
      android.widget.TextView tvPickupHeading,
      android.widget.TextView tvPickupText,
      android.widget.TextView tvRideDate,
      android.widget.TextView tvRideNote,
      android.widget.TextView tvRideTime,
      android.widget.TextView tvStatus,
      android.widget.TextView tvSubtitle,
      android.widget.TextView tvTitle,
      android.widget.TextView tvVehicleHeading,
      android.widget.TextView tvVehicleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvUpcomingRide = cvUpcomingRide;
    this.ivCallDriver = ivCallDriver;
    this.llActions = llActions;
    this.llDateTime = llDateTime;
    this.llDistance = llDistance;
    this.llFare = llFare;
    this.llFareDistance = llFareDistance;
    this.llUpcomingRide = llUpcomingRide;
    this.tvDriverTrackingInfo = tvDriverTrackingInfo;
    this.tvDropHeading = tvDropHeading;
    this.tvDropText = tvDropText;
    this.tvEstimatedDistance = tvEstimatedDistance;
    this.tvEstimatedDistanceLabel = tvEstimatedDistanceLabel;
    this.tvFareEstimate = tvFareEstimate;
    this.tvFareEstimateLabel = tvFareEstimateLabel;
    this.tvMakeModelInfo = tvMakeModelInfo;
    this.tvMessage = tvMessage;
    this.tvModify = tvModify;
    this.tvMultipleStops = tvMultipleStops;
    this.tvPickupHeading = tvPickupHeading;
    this.tvPickupText = tvPickupText;
    this.tvRideDate = tvRideDate;
    this.tvRideNote = tvRideNote;
    this.tvRideTime = tvRideTime;
    this.tvStatus = tvStatus;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvVehicleHeading = tvVehicleHeading;
    this.tvVehicleText = tvVehicleText;
  }

  /**
   * The subclass stores the ride, marks bit 0 dirty and requests a rebind, so the card's texts
   * refresh on the following executeBindings.
   */
  public abstract void setUpcomingRide(product.clicklabs.jugnoo.home.schedulerides.UpcomingRide upcomingRide);

  /**
   * Returns the stored ride even if the views have not yet been rebound to it.
   */
  public product.clicklabs.jugnoo.home.schedulerides.UpcomingRide getUpcomingRide() {
    return mUpcomingRide;
  }

  /**
   * The subclass stores the presenter and notifies property 10 but marks nothing dirty; no view
   * reads the presenter during executeBindings.
   */
  public abstract void setPresenter(Object presenter);

  public Object getPresenter() {
    return mPresenter;
  }

  /**
   * When attachToRoot is false, root still supplies layout parameters for the card, but the caller
   * must add it.
   */
  public static ListItemUpcomingRideBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.list_item_upcoming_ride, root, attachToRoot);
  }

  public static ListItemUpcomingRideBinding bind(View view) {
    return (ListItemUpcomingRideBinding) bind(null, view, R.layout.list_item_upcoming_ride);
  }
}

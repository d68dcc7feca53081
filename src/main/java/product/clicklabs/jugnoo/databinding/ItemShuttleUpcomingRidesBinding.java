/*
 * Holds the public view references and the protected datum variable for an upcoming shuttle ride
 * item. ItemShuttleUpcomingRidesBindingImpl finds the views, passes them to this constructor and
 * implements setDatum. Every view field is final and set once in the constructor, so the
 * references stay fixed for the life of the binding.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;

public abstract class ItemShuttleUpcomingRidesBinding extends ViewDataBinding {
  public final View dividerAddress;

  public final View dividerDate;

  public final View dividerDetails;

  public final View dividerEstimatedDistanceFare;

  /**
   * A ConstraintLayout Group; setting its visibility applies to each view it references.
   */
  public final Group groupDriverDetails;

  public final ImageView imageViewCall;

  public final ImageView imageViewDriver;

  public final ImageView imageViewDriverRating;

  public final AppCompatImageView ivCircleDropStop;

  public final LinearLayout llButtons;

  /**
   * Written by the subclass's setDatum and read in its bind pass. It stays null until setDatum is
   * called, and the bind pass handles that case.
   */
  protected HistoryResponse.Datum mDatum;

  public final TextView tvRideTitle;

  public final AppCompatTextView tvDriverName;

  public final AppCompatTextView tvRideDate;

  public final AppCompatTextView tvPickupAddress;

  public final TextView tvDropAddress;

  public final TextView tvModifyRide;

  public final AppCompatTextView tvSeats;

  /**
   * The subclass fills this field from the view whose layout id is tvNoOfSeatsImage.
   */
  public final AppCompatImageView ivSeatsIcon;

  public final AppCompatTextView tvStopsCount;

  public final AppCompatTextView tvFare;

  public final TextView tvVehicleType;

  public final TextView tvDriverRating;

  public final AppCompatTextView tvStatus;

  public final TextView tvRideNumber;

  public final TextView tvViewDetails;

  public final View vCirclePickupStop;

  public final AppCompatImageView vDotsStop;

  /**
   * The subclass passes views by position, so parameter order is the contract: reordering or
   * adding a parameter requires the same change in the subclass's cast list. The subclass passes 0
   * for _localFieldCount.
   */
  protected ItemShuttleUpcomingRidesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dividerAddress, View dividerDate, View dividerDetails, View dividerEstimatedDistanceFare,
      Group groupDriverDetails, ImageView imageViewCall, ImageView imageViewDriver,
      ImageView imageViewDriverRating, AppCompatImageView ivCircleDropStop, LinearLayout llButtons,
      TextView tvRideTitle, AppCompatTextView tvDriverName, AppCompatTextView tvRideDate,
      AppCompatTextView tvPickupAddress, TextView tvDropAddress, TextView tvModifyRide,
      AppCompatTextView tvSeats, AppCompatImageView ivSeatsIcon, AppCompatTextView tvStopsCount,
      AppCompatTextView tvFare, TextView tvVehicleType, TextView tvDriverRating,
      AppCompatTextView tvStatus, TextView tvRideNumber, TextView tvViewDetails, View vCirclePickupStop,
      AppCompatImageView vDotsStop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerAddress = dividerAddress;
    this.dividerDate = dividerDate;
    this.dividerDetails = dividerDetails;
    this.dividerEstimatedDistanceFare = dividerEstimatedDistanceFare;
    this.groupDriverDetails = groupDriverDetails;
    this.imageViewCall = imageViewCall;
    this.imageViewDriver = imageViewDriver;
    this.imageViewDriverRating = imageViewDriverRating;
    this.ivCircleDropStop = ivCircleDropStop;
    this.llButtons = llButtons;
    this.tvRideTitle = tvRideTitle;
    this.tvDriverName = tvDriverName;
    this.tvRideDate = tvRideDate;
    this.tvPickupAddress = tvPickupAddress;
    this.tvDropAddress = tvDropAddress;
    this.tvModifyRide = tvModifyRide;
    this.tvSeats = tvSeats;
    this.ivSeatsIcon = ivSeatsIcon;
    this.tvStopsCount = tvStopsCount;
    this.tvFare = tvFare;
    this.tvVehicleType = tvVehicleType;
    this.tvDriverRating = tvDriverRating;
    this.tvStatus = tvStatus;
    this.tvRideNumber = tvRideNumber;
    this.tvViewDetails = tvViewDetails;
    this.vCirclePickupStop = vCirclePickupStop;
    this.vDotsStop = vDotsStop;
  }

  /**
   * The implementation stores the datum, marks it dirty and schedules a rebind, so the views
   * update on a later pass and not during this call.
   */
  public abstract void setDatum(HistoryResponse.Datum datum);
}

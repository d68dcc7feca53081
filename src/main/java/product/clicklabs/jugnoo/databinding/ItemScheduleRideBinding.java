/*
 * Holds the scheduled-ride card's views and its one Datum variable. Thirty views arrive as
 * constructor arguments and are stored one to one, so the subclass must pass them in exactly the
 * parameter order. The other eight are looked up under the root after all argument fields are set,
 * and each of those is null when the inflated layout lacks that id. The subclass writes mDatum
 * through setDatum, and getDatum reads it back unchanged.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.customer.alfa.R;

/**
 * The views of item_schedule_ride.xml, a scheduled ride's card in the ride history, and its Datum
 * variable. ItemScheduleRideBindingImpl supplies the bound views in the constructor's order; the
 * status, fare and call views that the ride history sets itself are found by id here.
 */
public abstract class ItemScheduleRideBinding extends ViewDataBinding {
  public final Barrier barrierDistanceFareBottom;

  public final View dividerAddress;

  public final View dividerDate;

  public final View dividerDetails;

  public final View dividerEstimatedDistanceFare;

  public final View dividerTime;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so those
   * views show or hide together rather than one by one. The same holds for the other Group fields.
   */
  public final Group groupEstimatedDistance;

  public final Group groupEstimatedFare;

  public final Group groupReturnTime;

  public final ImageView ivModify;

  public final TextView tvDatePickupTime;

  public final TextView tvDatePickupTimeText;

  public final TextView tvDateReturnTime;

  public final TextView tvDateReturnTimeText;

  public final TextView tvDriverName;

  public final TextView tvDriverNameLabel;

  /**
   * AppCompatTextView extends TextView, so code that only sets text or visibility can treat the
   * address texts like the plain TextView fields.
   */
  public final AppCompatTextView tvDropAddress;

  public final TextView tvEstimatedDistance;

  public final TextView tvEstimatedDistanceText;

  public final TextView tvEstimatedFareText;

  public final TextView tvEstimatedFareValue;

  public final TextView tvFlightNumber;

  public final TextView tvFlightNumberLabel;

  /** The make-and-model link (id tvMakeModelInfo), shown with the driver's name. */
  public final TextView tvDriverDetails;

  public final TextView tvModify;

  public final AppCompatTextView tvMultipleStops;

  public final AppCompatTextView tvPickupAddress;

  public final TextView tvStatus;

  public final TextView tvTrackingInfo;

  public final TextView tvVehicleName;

  public final TextView tvVehicleTypeText;

  /**
   * This field and the seven below are not constructor parameters, so a subclass cannot supply
   * them. findViewById searches the whole tree under _root, including _root itself.
   */
  public final TextView tvScheduleInfo;

  public final TextView tvRideStatus;

  public final TextView tvFare;

  public final Group groupFare;

  public final TextView tvStatusText;

  public final Group groupStatus;

  public final Group groupFareStatus;

  public final ImageView ivCallDriver;

  /**
   * Holds the Datum last passed to setDatum. Nothing here assigns it, so it is null until then.
   */
  protected HistoryResponse.Datum mDatum;

  /**
   * _localFieldCount goes straight to ViewDataBinding and sets how many observable fields the
   * subclass can watch. Every other argument is stored without a check, so a null view stays null
   * in its field.
   */
  protected ItemScheduleRideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierDistanceFareBottom, View dividerAddress, View dividerDate, View dividerDetails,
      View dividerEstimatedDistanceFare, View dividerTime, Group groupEstimatedDistance,
      Group groupEstimatedFare, Group groupReturnTime, ImageView ivModify, TextView tvDatePickupTime,
      TextView tvDatePickupTimeText, TextView tvDateReturnTime, TextView tvDateReturnTimeText,
      TextView tvDriverName, TextView tvDriverNameLabel, AppCompatTextView tvDropAddress,
      TextView tvEstimatedDistance, TextView tvEstimatedDistanceText, TextView tvEstimatedFareText,
      TextView tvEstimatedFareValue, TextView tvFlightNumber, TextView tvFlightNumberLabel,
      TextView tvDriverDetails, TextView tvModify, AppCompatTextView tvMultipleStops,
      AppCompatTextView tvPickupAddress, TextView tvStatus, TextView tvTrackingInfo,
      TextView tvVehicleName, TextView tvVehicleTypeText) {
    // The parent must be constructed first. Only after that are the final view fields assigned,
    // each exactly once in this constructor.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierDistanceFareBottom = barrierDistanceFareBottom;
    this.dividerAddress = dividerAddress;
    this.dividerDate = dividerDate;
    this.dividerDetails = dividerDetails;
    this.dividerEstimatedDistanceFare = dividerEstimatedDistanceFare;
    this.dividerTime = dividerTime;
    this.groupEstimatedDistance = groupEstimatedDistance;
    this.groupEstimatedFare = groupEstimatedFare;
    this.groupReturnTime = groupReturnTime;
    this.ivModify = ivModify;
    this.tvDatePickupTime = tvDatePickupTime;
    this.tvDatePickupTimeText = tvDatePickupTimeText;
    this.tvDateReturnTime = tvDateReturnTime;
    this.tvDateReturnTimeText = tvDateReturnTimeText;
    this.tvDriverName = tvDriverName;
    this.tvDriverNameLabel = tvDriverNameLabel;
    this.tvDropAddress = tvDropAddress;
    this.tvEstimatedDistance = tvEstimatedDistance;
    this.tvEstimatedDistanceText = tvEstimatedDistanceText;
    this.tvEstimatedFareText = tvEstimatedFareText;
    this.tvEstimatedFareValue = tvEstimatedFareValue;
    this.tvFlightNumber = tvFlightNumber;
    this.tvFlightNumberLabel = tvFlightNumberLabel;
    this.tvDriverDetails = tvDriverDetails;
    this.tvModify = tvModify;
    this.tvMultipleStops = tvMultipleStops;
    this.tvPickupAddress = tvPickupAddress;
    this.tvStatus = tvStatus;
    this.tvTrackingInfo = tvTrackingInfo;
    this.tvVehicleName = tvVehicleName;
    this.tvVehicleTypeText = tvVehicleTypeText;
    // These lookups need a non-null _root, or they throw a NullPointerException.
    this.tvScheduleInfo = _root.findViewById(R.id.tvScheduleInfo);
    this.tvRideStatus = _root.findViewById(R.id.tvRideStatus);
    this.tvFare = _root.findViewById(R.id.tvFare);
    this.groupFare = _root.findViewById(R.id.groupFare);
    this.tvStatusText = _root.findViewById(R.id.tvStatusText);
    this.groupStatus = _root.findViewById(R.id.groupStatus);
    this.groupFareStatus = _root.findViewById(R.id.groupFareStatus);
    this.ivCallDriver = _root.findViewById(R.id.ivCallDriver);
  }

  /**
   * Stores the datum and schedules a rebind; the views change on the next executeBindings.
   */
  public abstract void setDatum(HistoryResponse.Datum datum);

  /**
   * Returns the stored field as is. It reflects a setDatum call at once, even before the rebind
   * has updated the views.
   */
  public HistoryResponse.Datum getDatum() {
    return mDatum;
  }
}

/*
 * Declares the binding type for fragment_shuttle_ride_summary. It exposes sixty-two views by id as
 * final public fields: the scrolling root, journey and stop details, driver and vehicle info,
 * seats and stops, nine generic label/value rows, and fare, refund, net amount and payment lines.
 * There are no variables, so callers fill these views directly. A concrete subclass passes every
 * view into the constructor, which only stores them. inflate and bind are the two ways to get an
 * instance.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of fragment_shuttle_ride_summary.xml that have an id.
 */
public abstract class FragmentShuttleRideSummaryBinding extends ViewDataBinding {
  /**
   * Filled from slot 10 of the mapped view array; it is the only image view in the set.
   */
  public final android.widget.ImageView ivDriverImage;

  /**
   * Slot 55, followed by tvRefundLabel (56) and tvRefundAmount (57) in slot order; it is the only
   * container here without the ll prefix.
   */
  public final android.widget.LinearLayout layoutRefund;

  /**
   * Slot 9, followed by the driver image at 10 and llDriverText at 11.
   */
  public final android.widget.LinearLayout llDriver;

  public final android.widget.LinearLayout llDriverText;

  public final android.widget.LinearLayout llEighthRow;

  public final android.widget.LinearLayout llFare;

  public final android.widget.LinearLayout llFifthRow;

  /**
   * Rows one to nine each take three consecutive slots, container then label then value, so row n
   * starts at 22 + 3n. For example, row 4 uses 34, 35 and 36, and row 9 uses 49, 50 and 51.
   */
  public final android.widget.LinearLayout llFirstRow;

  public final android.widget.LinearLayout llFourthRow;

  /**
   * Slot 2, right after the summary container's slot 1; the journey date and status follow at 3
   * and 4.
   */
  public final android.widget.LinearLayout llJourney;

  public final android.widget.LinearLayout llNetAmount;

  public final android.widget.LinearLayout llNinthRow;

  public final android.widget.LinearLayout llSeats;

  public final android.widget.LinearLayout llSecondRow;

  public final android.widget.LinearLayout llSeventhRow;

  /**
   * Slot 1, the first view found by id under the root.
   */
  public final android.widget.LinearLayout llShuttleRideSummary;

  public final android.widget.LinearLayout llSixthRow;

  public final android.widget.LinearLayout llStops;

  public final android.widget.LinearLayout llThirdRow;

  /**
   * Slot 15, with tvVehicleNoLabel at 16 and tvVehicleNo at 17 after it.
   */
  public final android.widget.LinearLayout llVehicleNo;

  /**
   * The root view, in slot 0. It is the only field filled from the root rather than from an id
   * lookup, and the one whose tag the concrete class clears.
   */
  public final android.widget.ScrollView svShuttleRideSummary;

  public final android.widget.TextView tvDriverName;

  public final android.widget.TextView tvDriverRating;

  /**
   * Slots 5 to 8 hold pickup address, pickup time, drop address and drop time, in that order.
   */
  public final android.widget.TextView tvDropStopAddress;

  public final android.widget.TextView tvDropStopTime;

  public final android.widget.TextView tvEighthRowLabel;

  public final android.widget.TextView tvEighthRowValue;

  /**
   * Slot 54, between its label (53) and the refund container (55).
   */
  public final android.widget.TextView tvFare;

  /**
   * Slot 24, just before the nine generic rows that start at 25.
   */
  public final android.widget.TextView tvFareDetailsHeading;

  public final android.widget.TextView tvFareLabel;

  public final android.widget.TextView tvFifthRowLabel;

  public final android.widget.TextView tvFifthRowValue;

  public final android.widget.TextView tvFirstRowLabel;

  public final android.widget.TextView tvFirstRowValue;

  public final android.widget.TextView tvFourthRowLabel;

  public final android.widget.TextView tvFourthRowValue;

  public final android.widget.TextView tvJourneyDate;

  public final android.widget.TextView tvNetAmount;

  public final android.widget.TextView tvNetAmountLabel;

  public final android.widget.TextView tvNinthRowLabel;

  public final android.widget.TextView tvNinthRowValue;

  /**
   * Slot 23; llStops is 21 and tvStopsLabel is 22.
   */
  public final android.widget.TextView tvNumberOfStops;

  /**
   * Slot 61, the highest index, which is why the concrete class asks mapBindings for 62 slots.
   */
  public final android.widget.TextView tvPaymentType;

  public final android.widget.TextView tvPickupStopAddress;

  public final android.widget.TextView tvPickupStopTime;

  public final android.widget.TextView tvRefundAmount;

  public final android.widget.TextView tvRefundLabel;

  /**
   * Slot 20, after llSeats (18) and tvSeatsLabel (19).
   */
  public final android.widget.TextView tvSeatNumbers;

  public final android.widget.TextView tvSeatsLabel;

  public final android.widget.TextView tvSecondRowLabel;

  public final android.widget.TextView tvSecondRowValue;

  public final android.widget.TextView tvSeventhRowLabel;

  public final android.widget.TextView tvSeventhRowValue;

  public final android.widget.TextView tvSixthRowLabel;

  public final android.widget.TextView tvSixthRowValue;

  /**
   * Slot 4, right after the journey date.
   */
  public final android.widget.TextView tvStatus;

  public final android.widget.TextView tvStopsLabel;

  public final android.widget.TextView tvThirdRowLabel;

  public final android.widget.TextView tvThirdRowValue;

  /**
   * Slot 14, after the driver name (12) and rating (13); the vehicle number views follow at 15 to
   * 17.
   */
  public final android.widget.TextView tvVehicleDetails;

  public final android.widget.TextView tvVehicleNo;

  public final android.widget.TextView tvVehicleNoLabel;

  /**
   * Parameters follow the field names in alphabetical order, not slot order, and the concrete
   * class must pass each slot in this order. For example, the second argument is layoutRefund from
   * slot 55, and the twenty-first is the root from slot 0. The local field count goes to
   * ViewDataBinding unchanged.
   */
  protected FragmentShuttleRideSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivDriverImage,
      android.widget.LinearLayout layoutRefund,
      android.widget.LinearLayout llDriver,
      android.widget.LinearLayout llDriverText,
      android.widget.LinearLayout llEighthRow,
      android.widget.LinearLayout llFare,
      android.widget.LinearLayout llFifthRow,
      android.widget.LinearLayout llFirstRow,
      android.widget.LinearLayout llFourthRow,
      android.widget.LinearLayout llJourney,
      android.widget.LinearLayout llNetAmount,
      android.widget.LinearLayout llNinthRow,
      android.widget.LinearLayout llSeats,
      android.widget.LinearLayout llSecondRow,
      android.widget.LinearLayout llSeventhRow,
      android.widget.LinearLayout llShuttleRideSummary,
      android.widget.LinearLayout llSixthRow,
      android.widget.LinearLayout llStops,
      android.widget.LinearLayout llThirdRow,
      android.widget.LinearLayout llVehicleNo,
      android.widget.ScrollView svShuttleRideSummary,
      android.widget.TextView tvDriverName,
      android.widget.TextView tvDriverRating,
      android.widget.TextView tvDropStopAddress,
      android.widget.TextView tvDropStopTime,
      android.widget.TextView tvEighthRowLabel,
      android.widget.TextView tvEighthRowValue,
      android.widget.TextView tvFare,
      android.widget.TextView tvFareDetailsHeading,
      android.widget.TextView tvFareLabel,
      android.widget.TextView tvFifthRowLabel,
      android.widget.TextView tvFifthRowValue,
      android.widget.TextView tvFirstRowLabel,
      android.widget.TextView tvFirstRowValue,
      android.widget.TextView tvFourthRowLabel,
      android.widget.TextView tvFourthRowValue,
      android.widget.TextView tvJourneyDate,
      android.widget.TextView tvNetAmount,
      android.widget.TextView tvNetAmountLabel,
      android.widget.TextView tvNinthRowLabel,
      android.widget.TextView tvNinthRowValue,
      android.widget.TextView tvNumberOfStops,
      android.widget.TextView tvPaymentType,
      android.widget.TextView tvPickupStopAddress,
      android.widget.TextView tvPickupStopTime,
      android.widget.TextView tvRefundAmount,
      android.widget.TextView tvRefundLabel,
      android.widget.TextView tvSeatNumbers,
      android.widget.TextView tvSeatsLabel,
      android.widget.TextView tvSecondRowLabel,
      android.widget.TextView tvSecondRowValue,
      android.widget.TextView tvSeventhRowLabel,
      android.widget.TextView tvSeventhRowValue,
      android.widget.TextView tvSixthRowLabel,
      android.widget.TextView tvSixthRowValue,
      android.widget.TextView tvStatus,
      android.widget.TextView tvStopsLabel,
      android.widget.TextView tvThirdRowLabel,
      android.widget.TextView tvThirdRowValue,
      android.widget.TextView tvVehicleDetails,
      android.widget.TextView tvVehicleNo,
      android.widget.TextView tvVehicleNoLabel) {
    // Only stores each reference as given; nothing here reads or changes the views.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDriverImage = ivDriverImage;
    this.layoutRefund = layoutRefund;
    this.llDriver = llDriver;
    this.llDriverText = llDriverText;
    this.llEighthRow = llEighthRow;
    this.llFare = llFare;
    this.llFifthRow = llFifthRow;
    this.llFirstRow = llFirstRow;
    this.llFourthRow = llFourthRow;
    this.llJourney = llJourney;
    this.llNetAmount = llNetAmount;
    this.llNinthRow = llNinthRow;
    this.llSeats = llSeats;
    this.llSecondRow = llSecondRow;
    this.llSeventhRow = llSeventhRow;
    this.llShuttleRideSummary = llShuttleRideSummary;
    this.llSixthRow = llSixthRow;
    this.llStops = llStops;
    this.llThirdRow = llThirdRow;
    this.llVehicleNo = llVehicleNo;
    this.svShuttleRideSummary = svShuttleRideSummary;
    this.tvDriverName = tvDriverName;
    this.tvDriverRating = tvDriverRating;
    this.tvDropStopAddress = tvDropStopAddress;
    this.tvDropStopTime = tvDropStopTime;
    this.tvEighthRowLabel = tvEighthRowLabel;
    this.tvEighthRowValue = tvEighthRowValue;
    this.tvFare = tvFare;
    this.tvFareDetailsHeading = tvFareDetailsHeading;
    this.tvFareLabel = tvFareLabel;
    this.tvFifthRowLabel = tvFifthRowLabel;
    this.tvFifthRowValue = tvFifthRowValue;
    this.tvFirstRowLabel = tvFirstRowLabel;
    this.tvFirstRowValue = tvFirstRowValue;
    this.tvFourthRowLabel = tvFourthRowLabel;
    this.tvFourthRowValue = tvFourthRowValue;
    this.tvJourneyDate = tvJourneyDate;
    this.tvNetAmount = tvNetAmount;
    this.tvNetAmountLabel = tvNetAmountLabel;
    this.tvNinthRowLabel = tvNinthRowLabel;
    this.tvNinthRowValue = tvNinthRowValue;
    this.tvNumberOfStops = tvNumberOfStops;
    this.tvPaymentType = tvPaymentType;
    this.tvPickupStopAddress = tvPickupStopAddress;
    this.tvPickupStopTime = tvPickupStopTime;
    this.tvRefundAmount = tvRefundAmount;
    this.tvRefundLabel = tvRefundLabel;
    this.tvSeatNumbers = tvSeatNumbers;
    this.tvSeatsLabel = tvSeatsLabel;
    this.tvSecondRowLabel = tvSecondRowLabel;
    this.tvSecondRowValue = tvSecondRowValue;
    this.tvSeventhRowLabel = tvSeventhRowLabel;
    this.tvSeventhRowValue = tvSeventhRowValue;
    this.tvSixthRowLabel = tvSixthRowLabel;
    this.tvSixthRowValue = tvSixthRowValue;
    this.tvStatus = tvStatus;
    this.tvStopsLabel = tvStopsLabel;
    this.tvThirdRowLabel = tvThirdRowLabel;
    this.tvThirdRowValue = tvThirdRowValue;
    this.tvVehicleDetails = tvVehicleDetails;
    this.tvVehicleNo = tvVehicleNo;
    this.tvVehicleNoLabel = tvVehicleNoLabel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the new tree is returned
   * unattached.
   */
  public static FragmentShuttleRideSummaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_shuttle_ride_summary, root, attachToRoot);
  }

  /**
   * Attaches to an already inflated view of this layout with no binding component.
   */
  public static FragmentShuttleRideSummaryBinding bind(View view) {
    return (FragmentShuttleRideSummaryBinding) bind(null, view, R.layout.fragment_shuttle_ride_summary);
  }
}

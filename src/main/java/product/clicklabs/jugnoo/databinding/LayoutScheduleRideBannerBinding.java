/*
 * Exposes the eleven views of the scheduled-ride banner that have an id as final fields: a
 * CardView, three RelativeLayouts, a plain View and six AppCompatTextViews. The class declares no
 * variables, so callers write into these views directly. inflate and bind are the two ways to
 * obtain it; both return this abstract type, and the concrete subclass for the layout fills the
 * fields.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of layout_schedule_ride_banner.xml that have an id.
 */
public abstract class LayoutScheduleRideBannerBinding extends ViewDataBinding {
  public final android.view.View bannerView;

  /**
   * bannertextvalues and bannertextviews have the same type and differ only by id, so mixing them
   * up in calling code still compiles.
   */
  public final android.widget.RelativeLayout bannertextvalues;

  public final android.widget.RelativeLayout bannertextviews;

  public final androidx.cardview.widget.CardView cardView;

  public final android.widget.RelativeLayout statusGroup;

  /**
   * Every text field here is an AppCompatTextView, a TextView subclass, so setText and visibility
   * calls work on them as on any TextView.
   */
  public final androidx.appcompat.widget.AppCompatTextView tvDatePickupTime;

  public final androidx.appcompat.widget.AppCompatTextView tvDriverStartTime;

  public final androidx.appcompat.widget.AppCompatTextView tvDriverStartTimeText;

  public final androidx.appcompat.widget.AppCompatTextView tvRideStatus;

  public final androidx.appcompat.widget.AppCompatTextView tvVehicleType;

  public final androidx.appcompat.widget.AppCompatTextView tvVehicleTypeText;

  /**
   * Each argument is stored exactly as given with no check, so a null view stays null in its
   * field.
   */
  protected LayoutScheduleRideBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View bannerView,
      android.widget.RelativeLayout bannertextvalues,
      android.widget.RelativeLayout bannertextviews,
      androidx.cardview.widget.CardView cardView,
      android.widget.RelativeLayout statusGroup,
      androidx.appcompat.widget.AppCompatTextView tvDatePickupTime,
      androidx.appcompat.widget.AppCompatTextView tvDriverStartTime,
      androidx.appcompat.widget.AppCompatTextView tvDriverStartTimeText,
      androidx.appcompat.widget.AppCompatTextView tvRideStatus,
      androidx.appcompat.widget.AppCompatTextView tvVehicleType,
      androidx.appcompat.widget.AppCompatTextView tvVehicleTypeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerView = bannerView;
    this.bannertextvalues = bannertextvalues;
    this.bannertextviews = bannertextviews;
    this.cardView = cardView;
    this.statusGroup = statusGroup;
    this.tvDatePickupTime = tvDatePickupTime;
    this.tvDriverStartTime = tvDriverStartTime;
    this.tvDriverStartTimeText = tvDriverStartTimeText;
    this.tvRideStatus = tvRideStatus;
    this.tvVehicleType = tvVehicleType;
    this.tvVehicleTypeText = tvVehicleTypeText;
  }

  /**
   * With attachToRoot false, root only lends layout parameters, and the caller must add the
   * returned binding's getRoot view itself.
   */
  public static LayoutScheduleRideBannerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.layout_schedule_ride_banner, root, attachToRoot);
  }

  /**
   * Wraps a view already inflated from layout_schedule_ride_banner; the layout id passed along
   * decides which binding class is returned.
   */
  public static LayoutScheduleRideBannerBinding bind(View view) {
    return (LayoutScheduleRideBannerBinding) bind(null, view, R.layout.layout_schedule_ride_banner);
  }
}

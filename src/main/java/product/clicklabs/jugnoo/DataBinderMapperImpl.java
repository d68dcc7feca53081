/*
 * Connects this module's data-binding layouts to their generated binding classes. A layout
 * resource id is turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. That
 * constant picks a case in getDataBinder, which checks the root view's tag against the expected
 * "layout/<name>_0" string before it builds the binding. getLayoutId goes the other way, from a
 * root tag to a resource id, and convertBrIdToString turns a BR id into a variable name.
 * collectDependencies returns the mappers of the libraries this module binds against. All lookup
 * tables are static, are filled once in static initializers and are only read afterwards.
 */
package product.clicklabs.jugnoo;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.databinding.ActivityHistoryBindingImpl;
import product.clicklabs.jugnoo.databinding.ActivityPaymentSuccessfulBindingImpl;
import product.clicklabs.jugnoo.databinding.ActivityPendingRidesBindingImpl;
import product.clicklabs.jugnoo.databinding.ActivityUpcomingRidesBindingImpl;
import product.clicklabs.jugnoo.databinding.FragmentPendingRidesBindingImpl;
import product.clicklabs.jugnoo.databinding.FragmentShuttleRideSummaryBindingImpl;
import product.clicklabs.jugnoo.databinding.ItemFixedBookingBindingImpl;
import product.clicklabs.jugnoo.databinding.ItemHistoryOfferingsBindingImpl;
import product.clicklabs.jugnoo.databinding.ItemScheduleRideBindingImpl;
import product.clicklabs.jugnoo.databinding.ItemShuttleUpcomingRidesBindingImpl;
import product.clicklabs.jugnoo.databinding.LayoutScheduleRideBannerBindingImpl;
import product.clicklabs.jugnoo.databinding.LayoutTopBarNewBindingImpl;
import product.clicklabs.jugnoo.databinding.ListItemPendingRideBindingImpl;
import product.clicklabs.jugnoo.databinding.ListItemShuttleRideNewBindingImpl;
import product.clicklabs.jugnoo.databinding.ListItemUpcomingRideBindingImpl;
import product.clicklabs.jugnoo.databinding.ListItemUpcomingRideShuttleBindingImpl;
import product.customer.alfa.R;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1, not 0. SparseIntArray.get returns 0 for a missing key, so
   * getDataBinder reads 0 as "not a layout of this module". A new layout must take the next unused
   * positive number and be added to the lookup table, the switch and InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYHISTORY = 1;

  private static final int LAYOUT_ACTIVITYPAYMENTSUCCESSFUL = 2;

  private static final int LAYOUT_ACTIVITYPENDINGRIDES = 3;

  private static final int LAYOUT_ACTIVITYUPCOMINGRIDES = 4;

  private static final int LAYOUT_FRAGMENTPENDINGRIDES = 5;

  private static final int LAYOUT_FRAGMENTSHUTTLERIDESUMMARY = 6;

  private static final int LAYOUT_ITEMFIXEDBOOKING = 7;

  private static final int LAYOUT_ITEMHISTORYOFFERINGS = 8;

  private static final int LAYOUT_ITEMSCHEDULERIDE = 9;

  private static final int LAYOUT_ITEMSHUTTLEUPCOMINGRIDES = 10;

  private static final int LAYOUT_LAYOUTSCHEDULERIDEBANNER = 11;

  private static final int LAYOUT_LAYOUTTOPBARNEW = 12;

  private static final int LAYOUT_LISTITEMPENDINGRIDE = 13;

  private static final int LAYOUT_LISTITEMSHUTTLERIDENEW = 14;

  private static final int LAYOUT_LISTITEMUPCOMINGRIDE = 15;

  private static final int LAYOUT_LISTITEMUPCOMINGRIDESHUTTLE = 16;

  /**
   * The keys are R.layout resource ids and the values are the local constants above. The initial
   * capacity of 16 equals the number of layouts registered below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Each resource id needs exactly one entry here. A layout left out gets 0 from the lookup, so
    // getDataBinder returns null for it even if a case for it exists in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history, LAYOUT_ACTIVITYHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_payment_successful, LAYOUT_ACTIVITYPAYMENTSUCCESSFUL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pending_rides, LAYOUT_ACTIVITYPENDINGRIDES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upcoming_rides, LAYOUT_ACTIVITYUPCOMINGRIDES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pending_rides, LAYOUT_FRAGMENTPENDINGRIDES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_shuttle_ride_summary, LAYOUT_FRAGMENTSHUTTLERIDESUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fixed_booking, LAYOUT_ITEMFIXEDBOOKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_history_offerings, LAYOUT_ITEMHISTORYOFFERINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_schedule_ride, LAYOUT_ITEMSCHEDULERIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_shuttle_upcoming_rides, LAYOUT_ITEMSHUTTLEUPCOMINGRIDES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_schedule_ride_banner, LAYOUT_LAYOUTSCHEDULERIDEBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_top_bar_new, LAYOUT_LAYOUTTOPBARNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_pending_ride, LAYOUT_LISTITEMPENDINGRIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_shuttle_ride_new, LAYOUT_LISTITEMSHUTTLERIDENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_upcoming_ride, LAYOUT_LISTITEMUPCOMINGRIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_upcoming_ride_shuttle, LAYOUT_LISTITEMUPCOMINGRIDESHUTTLE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below. Each is a separate instance created
    // on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.sydedex.DataBinderMapperImpl());
    result.add(new paytm.assist.easypay.easypay.appinvoke.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a resource id that is not registered here, such as one from another library, maps
    // to 0. The block below is then skipped and the method returns null without reading the view's
    // tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here. A registered layout whose
      // root view has no tag fails with a RuntimeException before any binding is built.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case has the same shape: an exact string match on the tag builds that layout's
      // binding, and any other tag value throws IllegalArgumentException with the received tag in
      // the message. Only the "_0" form of each tag is accepted.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYHISTORY: {
          // equals is called on the literal, so a non-String tag simply fails the match and leads
          // to the exception below.
          if ("layout/activity_history_0".equals(tag)) {
            return new ActivityHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYMENTSUCCESSFUL: {
          if ("layout/activity_payment_successful_0".equals(tag)) {
            return new ActivityPaymentSuccessfulBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_payment_successful is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPENDINGRIDES: {
          if ("layout/activity_pending_rides_0".equals(tag)) {
            return new ActivityPendingRidesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pending_rides is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPCOMINGRIDES: {
          if ("layout/activity_upcoming_rides_0".equals(tag)) {
            return new ActivityUpcomingRidesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_upcoming_rides is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPENDINGRIDES: {
          if ("layout/fragment_pending_rides_0".equals(tag)) {
            return new FragmentPendingRidesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pending_rides is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHUTTLERIDESUMMARY: {
          if ("layout/fragment_shuttle_ride_summary_0".equals(tag)) {
            return new FragmentShuttleRideSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shuttle_ride_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIXEDBOOKING: {
          if ("layout/item_fixed_booking_0".equals(tag)) {
            return new ItemFixedBookingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_fixed_booking is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYOFFERINGS: {
          if ("layout/item_history_offerings_0".equals(tag)) {
            return new ItemHistoryOfferingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_offerings is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSCHEDULERIDE: {
          if ("layout/item_schedule_ride_0".equals(tag)) {
            return new ItemScheduleRideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_schedule_ride is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHUTTLEUPCOMINGRIDES: {
          if ("layout/item_shuttle_upcoming_rides_0".equals(tag)) {
            return new ItemShuttleUpcomingRidesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_shuttle_upcoming_rides is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSCHEDULERIDEBANNER: {
          if ("layout/layout_schedule_ride_banner_0".equals(tag)) {
            return new LayoutScheduleRideBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_schedule_ride_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOPBARNEW: {
          if ("layout/layout_top_bar_new_0".equals(tag)) {
            return new LayoutTopBarNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_top_bar_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMPENDINGRIDE: {
          if ("layout/list_item_pending_ride_0".equals(tag)) {
            return new ListItemPendingRideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_pending_ride is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMSHUTTLERIDENEW: {
          if ("layout/list_item_shuttle_ride_new_0".equals(tag)) {
            return new ListItemShuttleRideNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_shuttle_ride_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMUPCOMINGRIDE: {
          if ("layout/list_item_upcoming_ride_0".equals(tag)) {
            return new ListItemUpcomingRideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_upcoming_ride is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMUPCOMINGRIDESHUTTLE: {
          if ("layout/list_item_upcoming_ride_shuttle_0".equals(tag)) {
            return new ListItemUpcomingRideShuttleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_upcoming_ride_shuttle is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that this mapper does not register. Every registered id either
    // returns a binding or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below is never read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    // No layout of this module has a multi-root binding. For a registered id this overload
    // therefore only checks that the first view has a tag, throws if it does not, and otherwise
    // still returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag (below) both give 0, the same "not found" value the resource
    // lookup uses.
    if (tag == null) {
      return 0;
    }
    // InnerLayoutIdLookup is a nested holder class, so its map is built the first time this method
    // reads it, not when the outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing is guarded, because HashMap.get returns null for a missing tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id that is not in the table returns null, because SparseArray.get without a default gives
    // null for a missing key.
    return InnerBrLookup.sKeys.get(localId);
  }

  /** The variables' BR ids, as the binding classes notify and set them. */
  private static class InnerBrLookup {
    /**
     * The capacity of 5 matches the entries below. The ids are sparse (0, then 8 to 11), so
     * lookups of 1 to 7 return null.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(5);

    static {
      // These keys must match the BR constants that the binding classes use. A mismatch only
      // changes the name reported for that id.
      sKeys.put(0, "_all");
      sKeys.put(8, "datum");
      sKeys.put(9, "pendingRide");
      sKeys.put(10, "presenter");
      sKeys.put(11, "upcomingRide");
    }
  }

  /** The root tag of each layout of this module, and its layout id. */
  private static class InnerLayoutIdLookup {
    /**
     * The keys must be exactly the tag strings checked in getDataBinder's switch. A layout added
     * in one place but not the other is found by one method and rejected by the other.
     */
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/activity_history_0", R.layout.activity_history);
      sKeys.put("layout/activity_payment_successful_0", R.layout.activity_payment_successful);
      sKeys.put("layout/activity_pending_rides_0", R.layout.activity_pending_rides);
      sKeys.put("layout/activity_upcoming_rides_0", R.layout.activity_upcoming_rides);
      sKeys.put("layout/fragment_pending_rides_0", R.layout.fragment_pending_rides);
      sKeys.put("layout/fragment_shuttle_ride_summary_0", R.layout.fragment_shuttle_ride_summary);
      sKeys.put("layout/item_fixed_booking_0", R.layout.item_fixed_booking);
      sKeys.put("layout/item_history_offerings_0", R.layout.item_history_offerings);
      sKeys.put("layout/item_schedule_ride_0", R.layout.item_schedule_ride);
      sKeys.put("layout/item_shuttle_upcoming_rides_0", R.layout.item_shuttle_upcoming_rides);
      sKeys.put("layout/layout_schedule_ride_banner_0", R.layout.layout_schedule_ride_banner);
      sKeys.put("layout/layout_top_bar_new_0", R.layout.layout_top_bar_new);
      sKeys.put("layout/list_item_pending_ride_0", R.layout.list_item_pending_ride);
      sKeys.put("layout/list_item_shuttle_ride_new_0", R.layout.list_item_shuttle_ride_new);
      sKeys.put("layout/list_item_upcoming_ride_0", R.layout.list_item_upcoming_ride);
      sKeys.put("layout/list_item_upcoming_ride_shuttle_0", R.layout.list_item_upcoming_ride_shuttle);
    }
  }
}

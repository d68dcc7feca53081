/*
 * Builds the upcoming ride card's binding and fills its texts from an UpcomingRide. A static table
 * maps twenty-eight view ids to slots 1 to 28, mapBindings fills a twenty-nine-slot array, and the
 * private constructor passes the views to the parent in its alphabetical parameter order.
 * setUpcomingRide stores the ride, sets dirty bit 0 and requests a rebind. executeBindings then
 * reads the ride under the lock and writes seven texts. The presenter is only stored and
 * announced.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds list_item_upcoming_ride.xml: its views are found by id; the variables are kept for the screen that sets them.
 */
public class ListItemUpcomingRideBindingImpl extends ListItemUpcomingRideBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers decide the casts in the private constructor. Slot 0 is left for the
        // root card, which is found by its tag.
        sViewsWithIds.put(R.id.llUpcomingRide, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.tvSubtitle, 3);
        sViewsWithIds.put(R.id.llDateTime, 4);
        sViewsWithIds.put(R.id.tvRideDate, 5);
        sViewsWithIds.put(R.id.tvRideTime, 6);
        sViewsWithIds.put(R.id.tvStatus, 7);
        sViewsWithIds.put(R.id.tvPickupHeading, 8);
        sViewsWithIds.put(R.id.tvPickupText, 9);
        sViewsWithIds.put(R.id.tvMultipleStops, 10);
        sViewsWithIds.put(R.id.tvDropHeading, 11);
        sViewsWithIds.put(R.id.tvDropText, 12);
        sViewsWithIds.put(R.id.tvVehicleHeading, 13);
        sViewsWithIds.put(R.id.tvVehicleText, 14);
        sViewsWithIds.put(R.id.tvMakeModelInfo, 15);
        sViewsWithIds.put(R.id.llFareDistance, 16);
        sViewsWithIds.put(R.id.llFare, 17);
        sViewsWithIds.put(R.id.tvFareEstimateLabel, 18);
        sViewsWithIds.put(R.id.tvFareEstimate, 19);
        sViewsWithIds.put(R.id.llDistance, 20);
        sViewsWithIds.put(R.id.tvEstimatedDistanceLabel, 21);
        sViewsWithIds.put(R.id.tvEstimatedDistance, 22);
        sViewsWithIds.put(R.id.tvRideNote, 23);
        sViewsWithIds.put(R.id.tvDriverTrackingInfo, 24);
        sViewsWithIds.put(R.id.tvMessage, 25);
        sViewsWithIds.put(R.id.llActions, 26);
        sViewsWithIds.put(R.id.ivCallDriver, 27);
        sViewsWithIds.put(R.id.tvModify, 28);
    }

    public ListItemUpcomingRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 29 slots: the root plus the 28 ids above. A smaller size would leave no room for the
        // highest slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ListItemUpcomingRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Maps slots to parameters, for example slot 0 to cvUpcomingRide, slot 27 to ivCallDriver
        // and slot 26 to llActions. If a slot moves in the table, it must move in this list too,
        // or a cast fails or a field receives the wrong view.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            );
        // Clears the root card's layout tag and attaches this binding to the root. invalidateAll
        // then queues the first bind, which writes nothing until a ride is set.
        this.cvUpcomingRide.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces all flags with bit 0 rather than adding to them; because only bit 0 is used,
        // the result is the same.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUpcomingRide(product.clicklabs.jugnoo.home.schedulerides.UpcomingRide upcomingRide) {
        this.mUpcomingRide = upcomingRide;
        // Set under the same lock that executeBindings uses to clear the flag and read the ride.
        // As a result, a bind running on another thread cannot clear this mark without having read
        // the new ride.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // BR id of the upcomingRide variable
        notifyPropertyChanged(11);
        // The rebind is scheduled rather than run here, so several setter calls before it runs
        // lead to a single executeBindings.
        super.requestRebind();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Stores the presenter and notifies property 10 without setting a dirty bit, since no text
        // depends on it.
        this.mPresenter = presenter;
        // BR id of the presenter variable
        notifyPropertyChanged(10);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 11 and 10 are the BR ids the setters notify; any other id returns false. A ride of the
        // wrong type throws a ClassCastException, while the cast to Object for the presenter
        // accepts anything.
        if (11 == variableId) {
            setUpcomingRide((product.clicklabs.jugnoo.home.schedulerides.UpcomingRide) variable);
            return true;
        }
        if (10 == variableId) {
            setPresenter((Object) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The ride's texts: its vehicle, when it picks up, its status and its two ends.
        product.clicklabs.jugnoo.home.schedulerides.UpcomingRide ride;
        // Clears the flags and copies the ride under one lock. A setUpcomingRide arriving during
        // the writes below therefore marks the flags again and causes another bind.
        synchronized(this) {
            mDirtyFlags = 0;
            ride = mUpcomingRide;
        }
        // With no ride set, the views keep whatever text they already had, such as the layout's
        // defaults or a ride bound earlier.
        if (ride == null) return;
        // The vehicle name is written twice: as the title and again in the vehicle row below.
        tvTitle.setText(ride.getVehicleName());
        tvRideDate.setText(ride.getPickupDate());
        // The time row formats the ISO pickup value with DateOperations.formatDisplayDateTime,
        // while the date row shows getPickupDate as is.
        tvRideTime.setText(product.clicklabs.jugnoo.utils.DateOperations.formatDisplayDateTime(ride.getPickupDateIso()));
        tvStatus.setText(ride.getStatusText());
        tvPickupText.setText(ride.getPickUpAddress());
        tvDropText.setText(ride.getDestinationAddress());
        tvVehicleText.setText(ride.getVehicleName());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are tracked and field changes never
        // trigger a rebind.
        return false;
    }

    /**
     * Every bit stays set until the constructor's invalidateAll narrows it to bit 0, so
     * hasPendingBindings is true until the first bind.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

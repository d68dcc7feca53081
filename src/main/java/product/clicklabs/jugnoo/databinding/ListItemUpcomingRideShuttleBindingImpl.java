/*
 * Finds the list item's views and copies an upcoming ride's texts into them. A static table gives
 * each view id a slot in the array that mapBindings fills, and the constructor casts those slots
 * into the base class's fields. Setting the ride, directly or through setVariable, stores it, sets
 * a dirty bit under a lock on this binding and asks for a rebind. The library later runs
 * executeBindings, which clears the bit and writes five texts; mDirtyFlags is the state the setter
 * and that pass share.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds list_item_upcoming_ride_shuttle.xml: its views are found by id; the variables are kept for the screen that sets them.
 */
public class ListItemUpcomingRideShuttleBindingImpl extends ListItemUpcomingRideShuttleBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * The key is a view id and the value its slot in the bindings array; slot 0 is kept for the
     * root, hence 13 slots for 12 ids.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.llUpcomingShuttleRide, 1);
        sViewsWithIds.put(R.id.tvRideTitle, 2);
        sViewsWithIds.put(R.id.tvRideDate, 3);
        sViewsWithIds.put(R.id.tvPickupAddress, 4);
        sViewsWithIds.put(R.id.tvDropAddress, 5);
        sViewsWithIds.put(R.id.llDriverInfo, 6);
        sViewsWithIds.put(R.id.ivDriverImage, 7);
        sViewsWithIds.put(R.id.tvDriverName, 8);
        sViewsWithIds.put(R.id.ivCallDriver, 9);
        sViewsWithIds.put(R.id.llbuttons, 10);
        sViewsWithIds.put(R.id.tvModifyRide, 11);
        sViewsWithIds.put(R.id.tvViewDetails, 12);
    }

    public ListItemUpcomingRideShuttleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ListItemUpcomingRideShuttleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must take the slot its view was given in the table, e.g. ivCallDriver is
        // bindings[9] because its id was put with 9.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            );
        // The root's layout tag has served mapBindings and is cleared here; setRootTag then ties
        // this binding to the root view.
        this.cvUpcomingShuttleRide.setTag(null);
        setRootTag(root);
        // Marks the variable dirty so the first frame runs executeBindings even if no ride is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only bit this layout uses: the upcomingRide variable.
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
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // BR id of the upcomingRide variable
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (11 == variableId) {
            setUpcomingRide((product.clicklabs.jugnoo.home.schedulerides.UpcomingRide) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The booking's texts: its stops, the journey's date and time, and the driver.
        product.clicklabs.jugnoo.home.schedulerides.UpcomingRide ride;
        // The flags are cleared and the ride is read under one lock, so a ride set after this
        // point sets the bit again and gets its own pass.
        synchronized(this) {
            mDirtyFlags = 0;
            ride = mUpcomingRide;
        }
        // With no ride, the views keep whatever text they already held.
        if (ride == null) return;
        tvRideTitle.setText(ride.getVehicleName());
        // Date and pickup time are joined by one space, e.g. "12 Aug" and "09:30" give "12 Aug
        // 09:30".
        tvRideDate.setText(ride.getFormattedJourneyDate() + " " + ride.getPickupTimeLocal());
        tvPickupAddress.setText(ride.getPickupStopName());
        tvDropAddress.setText(ride.getDropStopName());
        tvDriverName.setText(ride.getDriverName());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change: the binding registers no observable fields, since the
        // field count it passes up is 0.
        return false;
    }

    /**
     * All ones until the constructor's invalidateAll sets it to 0x1L.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

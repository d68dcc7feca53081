/*
 * Builds the pending-ride list item's binding. A static table maps ten view ids to slots 1 to 10,
 * mapBindings fills an eleven-slot array from the inflated tree, and the private constructor
 * passes the views to the parent in its own parameter order, which differs from slot order. The
 * PendingRide and PendingRidesPresenter variables can be set directly or by BR id through
 * setVariable. No view reads either variable when bindings execute.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds list_item_pending_ride.xml: its views are found by id; the variables are kept for the screen that sets them.
 */
public class ListItemPendingRideBindingImpl extends ListItemPendingRideBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is kept for the root LinearLayout, which is found by its layout tag rather than
        // by an id.
        sViewsWithIds.put(R.id.viewStatusBar, 1);
        sViewsWithIds.put(R.id.ivIcon, 2);
        sViewsWithIds.put(R.id.tvPickupAddress, 3);
        sViewsWithIds.put(R.id.tvDropAddress, 4);
        sViewsWithIds.put(R.id.tvVehicle, 5);
        sViewsWithIds.put(R.id.tvDate, 6);
        sViewsWithIds.put(R.id.tvTime, 7);
        sViewsWithIds.put(R.id.tvFare, 8);
        sViewsWithIds.put(R.id.tvStatus, 9);
        sViewsWithIds.put(R.id.viewDivider, 10);
    }
    private final android.widget.LinearLayout mboundView0;

    public ListItemPendingRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 11 is the array size: the root plus the ten mapped ids. It must grow whenever an id with
        // a higher slot is added.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ListItemPendingRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameter order, not slot order. For example, slot 10
        // (viewDivider) is passed first, slot 1 (viewStatusBar) second, and slot 5 (tvVehicle)
        // last.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            );
        // The root is kept in a private field because the parent has no field for it. Its layout
        // tag is then cleared and the binding is attached to it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag. Setting it and calling requestRebind schedules a later
                // executeBindings.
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
    public void setPendingRide(product.clicklabs.jugnoo.home.pendingrides.PendingRide pendingRide) {
        // Stores the ride and notifies listeners of property 9. It leaves mDirtyFlags alone, and
        // executeBindings writes nothing from the ride.
        this.mPendingRide = pendingRide;
        // BR id of the pendingRide variable
        notifyPropertyChanged(9);
    }

    @Override
    public void setPresenter(product.clicklabs.jugnoo.home.pendingrides.PendingRidesPresenter presenter) {
        // Stores the presenter and notifies property 10. Like setPendingRide, it does not set
        // mDirtyFlags.
        this.mPresenter = presenter;
        // BR id of the presenter variable
        notifyPropertyChanged(10);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Dispatches by BR id: 9 and 10 call the typed setters and return true. Any other id
        // returns false, so the caller knows the variable is not on this layout. A value of the
        // wrong type throws a ClassCastException here.
        if (9 == variableId) {
            setPendingRide((product.clicklabs.jugnoo.home.pendingrides.PendingRide) variable);
            return true;
        }
        if (10 == variableId) {
            setPresenter((product.clicklabs.jugnoo.home.pendingrides.PendingRidesPresenter) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: a bind only clears the pending flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are tracked and no field change ever
        // requests a rebind.
        return false;
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Finds the schedule-ride banner's views and hands them to the base class, but binds no variables.
 * All ten child views are located by layout id through mapBindings, and the root CardView gets a
 * string-resource tag. executeBindings only clears the dirty flags, so after the first pass
 * hasPendingBindings reports false until invalidateAll is called again.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

public class LayoutScheduleRideBannerBindingImpl extends LayoutScheduleRideBannerBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Every non-root view is found by id into slots 1–10; slot 0 is the root card.
        sViewsWithIds.put(R.id.status_group, 1);
        sViewsWithIds.put(R.id.tv_date_pickup_time, 2);
        sViewsWithIds.put(R.id.tv_ride_status, 3);
        sViewsWithIds.put(R.id.banner_view, 4);
        sViewsWithIds.put(R.id.bannertextviews, 5);
        sViewsWithIds.put(R.id.tv_vehicle_type_text, 6);
        sViewsWithIds.put(R.id.tv_driver_start_time_text, 7);
        sViewsWithIds.put(R.id.bannertextvalues, 8);
        sViewsWithIds.put(R.id.tv_vehicle_type, 9);
        sViewsWithIds.put(R.id.tv_driver_start_time, 10);
    }

    public LayoutScheduleRideBannerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 11 is the array length: the root plus ten views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LayoutScheduleRideBannerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Unlike the item bindings, the root card is passed to the base class and becomes its
        // cardView field. The arguments must follow the base constructor's parameter order, since
        // each cast picks a slot by position.
        super(bindingComponent, root, 0, (android.view.View) bindings[4]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        // Instead of being cleared, the root's tag is set to a string resource, replacing any tag
        // the root had.
        cardView.setTag(cardView.getResources().getString(R.string.dont_touch_me));
        setRootTag(root);
        // Sets the flags and schedules a pass, and that pass only clears them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no variables, bit 0 is the only flag in use.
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
    public boolean setVariable(int variableId, Object variable) {
        // No variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind, so clearing the flags is the whole pass; after it,
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}

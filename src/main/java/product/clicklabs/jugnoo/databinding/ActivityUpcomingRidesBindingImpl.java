/*
 * Concrete binding for activity_upcoming_rides. mapBindings fills four slots: 0 is the root, 1 the
 * refresh layout, 2 the list and 3 the included top bar binding. The constructor hands these to
 * the parent fields. The top bar is treated as a child: invalidateAll, hasPendingBindings and
 * executeBindings each reach into it after handling this binding's single dirty bit.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds activity_upcoming_rides.xml: its views are found by id; the variables are kept for the screen that sets them.
 */
public class ActivityUpcomingRidesBindingImpl extends ActivityUpcomingRidesBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are four slots in all; the include sits under the root (slot 0) and fills slot 3
        // with a binding built from layout_top_bar_new.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"layout_top_bar_new"},
            new int[] {3},
            new int[] {R.layout.layout_top_bar_new});
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers must match the indices the constructor casts; for example
        // rvUpcomingRides maps to 2, which is cast to RecyclerView.
        sViewsWithIds.put(R.id.swipeRefreshLayout, 1);
        sViewsWithIds.put(R.id.rvUpcomingRides, 2);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityUpcomingRidesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityUpcomingRidesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            , (product.clicklabs.jugnoo.databinding.LayoutTopBarNewBinding) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The child is invalidated too, so a forced rebind also refreshes the top bar.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the top bar counts as pending here, even when this binding's own flag is
        // clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Storing sets no dirty bit, so no rebind is scheduled; only callbacks watching property
        // 10 learn of the change.
        this.mPresenter = presenter;
        // BR id of the presenter variable
        notifyPropertyChanged(10);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (10 == variableId) {
            setPresenter((Object) variable);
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
        // Runs the child's pending bindings after clearing this flag, which keeps the top bar in
        // step.
        executeBindingsOn(toolbar);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}

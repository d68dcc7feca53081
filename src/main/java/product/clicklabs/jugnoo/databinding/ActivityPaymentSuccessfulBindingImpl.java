/*
 * Collects the tagged views with mapBindings into a ten-slot array keyed by sViewsWithIds. It
 * keeps the root ConstraintLayout from slot 0 in its own private field and passes the other nine
 * slots to the base constructor. With no variables or expressions in the layout, binding passes
 * only track a pending flag: invalidateAll sets it and requests a rebind, and executeBindings
 * clears it.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds activity_payment_successful.xml: its views are found by id.
 */
public class ActivityPaymentSuccessfulBindingImpl extends ActivityPaymentSuccessfulBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivBack, 1);
        sViewsWithIds.put(R.id.tvHeading, 2);
        sViewsWithIds.put(R.id.ivPaymentSuccessful, 3);
        sViewsWithIds.put(R.id.tvMessage, 4);
        sViewsWithIds.put(R.id.tvRideIdLabel, 5);
        sViewsWithIds.put(R.id.tvRideId, 6);
        sViewsWithIds.put(R.id.tvRideDateLabel, 7);
        sViewsWithIds.put(R.id.tvRideDate, 8);
        sViewsWithIds.put(R.id.btnDone, 9);
    }
    /**
     * The base class declares no root field, so the root from slot 0 is kept here.
     */
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPaymentSuccessfulBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityPaymentSuccessfulBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in the base's parameter order, not numeric order: btnDone is the first argument
        // but comes from slot 9, and tvRideIdLabel is the last but comes from slot 5.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
    public boolean setVariable(int variableId, Object variable) {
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
        return false;
    }

    /**
     * Starts all ones so a pass counts as pending from construction. invalidateAll in the
     * constructor then sets it to 1, where it stays until executeBindings zeroes it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

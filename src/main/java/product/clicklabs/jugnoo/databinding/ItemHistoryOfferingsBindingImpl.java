/*
 * Builds the offerings history item's binding. A static table maps two view ids to array slots,
 * mapBindings walks the inflated tree to fill a three-slot array, and the private constructor
 * hands those views to the parent's fields. The layout has no bound expressions, so the
 * invalidateAll, requestRebind and executeBindings cycle only sets and clears one bit.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds item_history_offerings.xml: its views are found by id.
 */
public class ItemHistoryOfferingsBindingImpl extends ItemHistoryOfferingsBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root LinearLayout, found by its layout tag. The two ids map to slots 1 and
        // 2, and these numbers must match the casts in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvOfferingName, 1);
        sViewsWithIds.put(R.id.vOfferingSelected, 2);
    }

    public ItemHistoryOfferingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemHistoryOfferingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[2]
            );
        // Clears the layout tag that data binding placed on the root. setRootTag then attaches
        // this binding to the root view so it can be found from that view later.
        this.llOffering.setTag(null);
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
     * Starts with every bit set, so hasPendingBindings is true from the start. The constructor's
     * invalidateAll then narrows it to bit 0 until the first executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

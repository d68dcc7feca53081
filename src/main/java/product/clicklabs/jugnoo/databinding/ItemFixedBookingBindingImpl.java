/*
 * Concrete binding for item_fixed_booking, mapping only its root CardView into slot 0. With no
 * variables or expressions, one dirty bit is all the state it has. invalidateAll sets it and
 * requests a rebind, executeBindings resets it, and hasPendingBindings reports whether it is
 * nonzero.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds item_fixed_booking.xml: its views are found by id.
 */
public class ItemFixedBookingBindingImpl extends ItemFixedBookingBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No includes and an empty id table, so the mapped array needs just one slot, for the
        // root.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
    }
    private final androidx.cardview.widget.CardView mboundView0;

    public ItemFixedBookingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemFixedBookingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // Clears the root's layout marker tag after mapping, before setRootTag stores this binding
        // on the card.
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
        // No layout variables exist, so every id is refused.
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
     * All ones before the constructor's invalidateAll sets it to 0x1; any nonzero value means a
     * bind is pending.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Finds the tagged views once, through mapBindings, into an array whose slots come from
 * sViewsWithIds, with slot 0 for the root. It then casts each slot into the matching base-class
 * field. The layout binds no variables or expressions, so a binding pass has nothing to set.
 * mDirtyFlags only records whether a pass is pending: invalidateAll sets it and asks for a rebind,
 * and executeBindings clears it.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds activity_history.xml: its views are found by id.
 */
public class ActivityHistoryBindingImpl extends ActivityHistoryBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to its slot in the bindings array; slot 0 is taken by the root, so
        // these run from 1 to 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivBackIcon, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.ivFilterHistory, 3);
        sViewsWithIds.put(R.id.rvHistoryOfferings, 4);
        sViewsWithIds.put(R.id.groupOfferings, 5);
        sViewsWithIds.put(R.id.flContainerOfferingHistory, 6);
        sViewsWithIds.put(R.id.layoutNoHistory, 7);
        sViewsWithIds.put(R.id.ivNoHistory, 8);
        sViewsWithIds.put(R.id.tvNoHistory, 9);
    }

    public ActivityHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array size 10 covers the nine id slots plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[6]
            , (androidx.constraintlayout.widget.Group) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            );
        this.clTop.setTag(null);
        // setRootTag stores this binding on the root so it can be found from the view again.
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
        // No variable id is accepted, so every call returns false.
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
     * Field initializers run after the super constructor, so this all-ones value is in place
     * before the constructor's invalidateAll, which then lowers it to 1. hasPendingBindings stays
     * true until executeBindings sets it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

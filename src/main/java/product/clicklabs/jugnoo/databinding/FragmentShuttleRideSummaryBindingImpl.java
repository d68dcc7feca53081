/*
 * Concrete binding for fragment_shuttle_ride_summary. A static table maps sixty-one view ids to
 * slots 1 through 61. mapBindings walks the root with that table to fill a 62-slot array, and slot
 * 0 holds the root ScrollView. The private constructor casts each slot to its view type and passes
 * it to the parent in field-name order. After that, only one dirty bit is kept: invalidateAll sets
 * it and requests a rebind, and executeBindings clears it. There are no variables or observed
 * fields.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

/**
 * Binds fragment_shuttle_ride_summary.xml: its views are found by id.
 */
public class FragmentShuttleRideSummaryBindingImpl extends FragmentShuttleRideSummaryBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so no slot holds a nested binding.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow the views' order and start at 1 because slot 0 is the root. Every number
        // here must match an index cast in the constructor below.
        sViewsWithIds.put(R.id.llShuttleRideSummary, 1);
        sViewsWithIds.put(R.id.llJourney, 2);
        sViewsWithIds.put(R.id.tvJourneyDate, 3);
        sViewsWithIds.put(R.id.tvStatus, 4);
        sViewsWithIds.put(R.id.tvPickupStopAddress, 5);
        sViewsWithIds.put(R.id.tvPickupStopTime, 6);
        sViewsWithIds.put(R.id.tvDropStopAddress, 7);
        sViewsWithIds.put(R.id.tvDropStopTime, 8);
        sViewsWithIds.put(R.id.llDriver, 9);
        sViewsWithIds.put(R.id.ivDriverImage, 10);
        sViewsWithIds.put(R.id.llDriverText, 11);
        sViewsWithIds.put(R.id.tvDriverName, 12);
        sViewsWithIds.put(R.id.tvDriverRating, 13);
        sViewsWithIds.put(R.id.tvVehicleDetails, 14);
        sViewsWithIds.put(R.id.llVehicleNo, 15);
        sViewsWithIds.put(R.id.tvVehicleNoLabel, 16);
        sViewsWithIds.put(R.id.tvVehicleNo, 17);
        sViewsWithIds.put(R.id.llSeats, 18);
        sViewsWithIds.put(R.id.tvSeatsLabel, 19);
        sViewsWithIds.put(R.id.tvSeatNumbers, 20);
        sViewsWithIds.put(R.id.llStops, 21);
        sViewsWithIds.put(R.id.tvStopsLabel, 22);
        sViewsWithIds.put(R.id.tvNumberOfStops, 23);
        sViewsWithIds.put(R.id.tvFareDetailsHeading, 24);
        // The nine generic rows occupy 25 to 51 in groups of three: container, label, value.
        sViewsWithIds.put(R.id.llFirstRow, 25);
        sViewsWithIds.put(R.id.tvFirstRowLabel, 26);
        sViewsWithIds.put(R.id.tvFirstRowValue, 27);
        sViewsWithIds.put(R.id.llSecondRow, 28);
        sViewsWithIds.put(R.id.tvSecondRowLabel, 29);
        sViewsWithIds.put(R.id.tvSecondRowValue, 30);
        sViewsWithIds.put(R.id.llThirdRow, 31);
        sViewsWithIds.put(R.id.tvThirdRowLabel, 32);
        sViewsWithIds.put(R.id.tvThirdRowValue, 33);
        sViewsWithIds.put(R.id.llFourthRow, 34);
        sViewsWithIds.put(R.id.tvFourthRowLabel, 35);
        sViewsWithIds.put(R.id.tvFourthRowValue, 36);
        sViewsWithIds.put(R.id.llFifthRow, 37);
        sViewsWithIds.put(R.id.tvFifthRowLabel, 38);
        sViewsWithIds.put(R.id.tvFifthRowValue, 39);
        sViewsWithIds.put(R.id.llSixthRow, 40);
        sViewsWithIds.put(R.id.tvSixthRowLabel, 41);
        sViewsWithIds.put(R.id.tvSixthRowValue, 42);
        sViewsWithIds.put(R.id.llSeventhRow, 43);
        sViewsWithIds.put(R.id.tvSeventhRowLabel, 44);
        sViewsWithIds.put(R.id.tvSeventhRowValue, 45);
        sViewsWithIds.put(R.id.llEighthRow, 46);
        sViewsWithIds.put(R.id.tvEighthRowLabel, 47);
        sViewsWithIds.put(R.id.tvEighthRowValue, 48);
        sViewsWithIds.put(R.id.llNinthRow, 49);
        sViewsWithIds.put(R.id.tvNinthRowLabel, 50);
        sViewsWithIds.put(R.id.tvNinthRowValue, 51);
        // Fare (52 to 54), refund (55 to 57) and net amount (58 to 60) follow the same container,
        // label, value pattern.
        sViewsWithIds.put(R.id.llFare, 52);
        sViewsWithIds.put(R.id.tvFareLabel, 53);
        sViewsWithIds.put(R.id.tvFare, 54);
        sViewsWithIds.put(R.id.layoutRefund, 55);
        sViewsWithIds.put(R.id.tvRefundLabel, 56);
        sViewsWithIds.put(R.id.tvRefundAmount, 57);
        sViewsWithIds.put(R.id.llNetAmount, 58);
        sViewsWithIds.put(R.id.tvNetAmountLabel, 59);
        sViewsWithIds.put(R.id.tvNetAmount, 60);
        sViewsWithIds.put(R.id.tvPaymentType, 61);
    }

    public FragmentShuttleRideSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The size must be one more than the largest slot in sViewsWithIds: 61 + 1 = 62, counting
        // the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 62, sIncludes, sViewsWithIds));
    }
    private FragmentShuttleRideSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are listed in the parent's parameter order, which goes by field name. The first
        // argument, ivDriverImage, is slot 10, and the last, tvVehicleNoLabel, is slot 16. A local
        // field count of 0 means no observable fields are watched.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[55]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[46]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[58]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            );
        // The root is the parent's svShuttleRideSummary field, so its marker tag is cleared
        // through that field; there is no separate mboundView0.
        this.svShuttleRideSummary.setTag(null);
        // Stores this binding on the root view, where DataBindingUtil.getBinding can find it.
        setRootTag(root);
        // Starts with one bind pending even though nothing is bound; executeBindings only clears
        // the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the flag is set and outside the lock, so the scheduled bind sees the dirty
        // state.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so every id returns false.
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
        // Never asks for a rebind because nothing is observed.
        return false;
    }

    /**
     * All ones until the constructor's invalidateAll narrows it to 0x1; any nonzero value counts
     * as pending.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds one scheduled-ride card. The constructor takes the card's 32 views from the inflated
 * layout through mapBindings, and each setDatum call sets a dirty bit and asks for a rebind.
 * executeBindings then reads the HistoryResponse.Datum fields once and turns empty strings into
 * GONE rows. It turns the statusModifiable value into VISIBLE or INVISIBLE, and then writes text
 * and visibility to the views. mDirtyFlags is the only shared state, and every method reads or
 * writes it under the instance lock, so a setDatum on one thread does not lose an update to a bind
 * pass on another.
 */
package product.clicklabs.jugnoo.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

public class ItemScheduleRideBindingImpl extends ItemScheduleRideBinding {

    /**
     * Null because the layout includes no nested binding layouts, so mapBindings has nothing
     * nested to bind.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots 15–31 of the bindings array; slots 0–14 hold the root card and
        // the views that receive bound values, and mapBindings locates those without this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.divider_date, 15);
        sViewsWithIds.put(R.id.tv_vehicle_type_text, 16);
        sViewsWithIds.put(R.id.divider_details, 17);
        sViewsWithIds.put(R.id.tv_date_pickup_time_text, 18);
        sViewsWithIds.put(R.id.divider_time, 19);
        sViewsWithIds.put(R.id.tv_date_return_time_text, 20);
        sViewsWithIds.put(R.id.divider_address, 21);
        sViewsWithIds.put(R.id.tvMultipleStops, 22);
        sViewsWithIds.put(R.id.divider_estimated_distance_fare, 23);
        sViewsWithIds.put(R.id.tv_estimated_fare_text, 24);
        sViewsWithIds.put(R.id.tv_estimated_fare_value, 25);
        sViewsWithIds.put(R.id.groupEstimatedFare, 26);
        sViewsWithIds.put(R.id.tv_estimated_distance_text, 27);
        sViewsWithIds.put(R.id.tv_estimated_distance, 28);
        sViewsWithIds.put(R.id.groupEstimatedDistance, 29);
        sViewsWithIds.put(R.id.barrierDistanceFareBottom, 30);
        sViewsWithIds.put(R.id.tv_tracking_info, 31);
    }
    /**
     * The root card is kept here rather than passed to the base constructor, so it is not exposed
     * as a public field.
     */
    private final androidx.cardview.widget.CardView cardView;

    public ItemScheduleRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 32 is the array length, one past the highest slot 31. A new view needs a slot that stays
        // below this length and a matching cast in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ItemScheduleRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields, which is why onFieldChange never has
        // work to do. Each cast picks a view by slot, so the argument order must match the base
        // constructor's parameter order exactly, or a view lands in the wrong field or the cast
        // fails.
        super(bindingComponent, root, 0, (androidx.constraintlayout.widget.Barrier) bindings[30]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[29]
            , (androidx.constraintlayout.widget.Group) bindings[26]
            , (androidx.constraintlayout.widget.Group) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[16]
            );
        // Clears the tags that mapBindings used to find the bound views (slots 0–14), so those
        // views start with no tag; views found by id keep their tags.
        this.groupReturnTime.setTag(null);
        this.ivModify.setTag(null);
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.tvDatePickupTime.setTag(null);
        this.tvDateReturnTime.setTag(null);
        this.tvDriverName.setTag(null);
        this.tvDriverNameLabel.setTag(null);
        this.tvDropAddress.setTag(null);
        this.tvFlightNumber.setTag(null);
        this.tvFlightNumberLabel.setTag(null);
        this.tvDriverDetails.setTag(null);
        this.tvModify.setTag(null);
        this.tvPickupAddress.setTag(null);
        this.tvStatus.setTag(null);
        this.tvVehicleName.setTag(null);
        // Links the root view to this binding so the binding can be looked up from the view later.
        setRootTag(root);
        // Queues the first full bind, so the views get values even if setDatum is never called;
        // with a null datum every optional row then becomes GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending bit 0 is replaced by bit 1;
                // executeBindings treats both the same through its 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it now, so several changes before the next
        // frame cost one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The full-rebind bit left by the constructor counts as pending until the first
            // executeBindings clears the word.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDatum(product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum datum) {
        // The datum is stored outside the lock. A datum set while a pass is running also sets bit
        // 0 again, so a following pass picks it up.
        this.mDatum = datum;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // BR id of the datum variable
        notifyPropertyChanged(8);
        // notifyPropertyChanged informs observers registered on this binding; requestRebind then
        // schedules the view update.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // BR id 8 is the datum variable.
        if (8 == variableId) {
            // The cast throws ClassCastException if an object of another type is passed under id
            // 8.
            setDatum((product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum) variable);
            return true;
        }
        // Returning false tells the caller that this layout has no variable with that id.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means changes that arrive during the pass set
            // fresh bits and cause another pass, instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum datum = mDatum;
        Integer modifiableInt = null;
        String pickupAddress = null;
        String modifiableText = null;
        String flightNumber = null;
        String vehicleType = null;
        String endTime = null;
        String driverName = null;
        String startTime = null;
        String dropAddress = null;
        int endTimeVisibility = 0;
        int modifiableVisibility = 0;
        int driverNameVisibility = 0;
        int dropAddressVisibility = 0;
        int flightNumberVisibility = 0;

        // The mask 0x3 covers both the datum-changed bit and the full-rebind bit. Either one
        // recomputes and rewrites every view, because no view is updated on its own.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null datum every string and modifiableInt stay null, so the code below
                // treats each field as empty.
                if (datum != null) {
                    // read datum.getStatusModifiable()
                    modifiableInt = datum.getStatusModifiable();
                    // read datum.getPickupAddress()
                    pickupAddress = datum.getPickupAddress();
                    // read datum.getModifiableText()
                    modifiableText = datum.getModifiableText();
                    // read datum.getFlightNumber()
                    flightNumber = datum.getFlightNumber();
                    // read datum.getVehicleName()
                    vehicleType = datum.getVehicleName();
                    // read datum.getEndTime()
                    endTime = datum.getEndTime();
                    // read datum.getDriverName()
                    driverName = datum.getDriverName();
                    // read datum.getStartTime()
                    startTime = datum.getStartTime();
                    // read datum.getDropAddress()
                    dropAddress = datum.getDropAddress();
                }

            // safeUnbox turns a null Integer into 0, so a missing status reads the same as 0.
            int modifiableIntJavaLangIntegerParseInt1 = ViewDataBinding.safeUnbox(modifiableInt);

            // TextUtils.isEmpty is true for both null and "". For example, an endTime of "" gives
            // GONE for the return-time group, while "10:30" gives VISIBLE.
            boolean endTimeNotApplicable = TextUtils.isEmpty(endTime);
            boolean dropAddressNotApplicable = TextUtils.isEmpty(dropAddress);
            boolean flightNotApplicable = TextUtils.isEmpty(flightNumber);
            boolean driverNameNotApplicable = TextUtils.isEmpty(driverName);
            // These branch bits go only into the local copy, which is dropped when the method
            // returns; they never reach mDirtyFlags.
            if((dirtyFlags & 0x3L) != 0) {
                if(endTimeNotApplicable) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(dropAddressNotApplicable) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(flightNotApplicable) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(driverNameNotApplicable) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            // Only an exact 1 counts. For 1 the modify icon and text become VISIBLE; for 0, 2 or
            // null they become INVISIBLE, which keeps their space in the layout, unlike the GONE
            // used for the other rows.
            boolean modifiableIntJavaLangIntegerParseInt1Int1 = modifiableIntJavaLangIntegerParseInt1 == 1;
            endTimeVisibility = endTimeNotApplicable ? View.GONE : View.VISIBLE;
            dropAddressVisibility = dropAddressNotApplicable ? View.GONE : View.VISIBLE;
            // The flight-number row and its label show the flight number and hide when it is empty.
            flightNumberVisibility = flightNotApplicable ? View.GONE : View.VISIBLE;
            // One value controls tvDriverName, its label and tvDriverDetails, so all three show or
            // hide together.
            driverNameVisibility = driverNameNotApplicable ? View.GONE : View.VISIBLE;
            if((dirtyFlags & 0x3L) != 0) {
                if(modifiableIntJavaLangIntegerParseInt1Int1) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            modifiableVisibility = modifiableIntJavaLangIntegerParseInt1Int1 ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // groupReturnTime is a ConstraintLayout Group, so this visibility applies to every
            // view the group references.
            this.groupReturnTime.setVisibility(endTimeVisibility);
            this.ivModify.setVisibility(modifiableVisibility);
            // tvDatePickupTime shows startTime; the pickup address goes to tvPickupAddress below.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDatePickupTime, startTime);
            // The text is written even when the row is hidden, so a null or empty value clears any
            // text left from an earlier datum.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDateReturnTime, endTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDriverName, driverName);
            this.tvDriverName.setVisibility(driverNameVisibility);
            this.tvDriverNameLabel.setVisibility(driverNameVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDropAddress, dropAddress);
            this.tvDropAddress.setVisibility(dropAddressVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFlightNumber, flightNumber);
            this.tvFlightNumber.setVisibility(flightNumberVisibility);
            this.tvFlightNumberLabel.setVisibility(flightNumberVisibility);
            this.tvDriverDetails.setVisibility(driverNameVisibility);
            this.tvModify.setVisibility(modifiableVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPickupAddress, pickupAddress);
            // tvStatus shows modifiableText; the status value only sets visibility.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStatus, modifiableText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvVehicleName, vehicleType);
        }
    }

    /**
     * There are no observable local fields to watch, so no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // bit 0: datum changed, bit 1: full rebind; higher bits record which branch each binding took
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds an upcoming shuttle ride card. The constructor takes 28 views through mapBindings, and
 * setDatum stores a HistoryResponse.Datum, sets a dirty bit and schedules a rebind.
 * executeBindings reads the datum once, builds three labelled strings, and writes text to twelve
 * views. Unlike the scheduled-ride card, no visibility is changed. mDirtyFlags is the only shared
 * state, and every method here touches it under the instance lock.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;

import product.customer.alfa.R;

public class ItemShuttleUpcomingRidesBindingImpl extends ItemShuttleUpcomingRidesBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots 13–27. Slot 0 is the root card, and slots 1–12 are the views
        // that receive bound text.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.divider_date, 13);
        sViewsWithIds.put(R.id.vCirclePickupStop, 14);
        sViewsWithIds.put(R.id.vDotsStop, 15);
        sViewsWithIds.put(R.id.ivCircleDropStop, 16);
        sViewsWithIds.put(R.id.divider_details, 17);
        sViewsWithIds.put(R.id.tvNoOfSeatsImage, 18);
        sViewsWithIds.put(R.id.divider_address, 19);
        sViewsWithIds.put(R.id.imageViewDriver, 20);
        sViewsWithIds.put(R.id.imageViewDriverRating, 21);
        sViewsWithIds.put(R.id.imageViewCall, 22);
        sViewsWithIds.put(R.id.divider_estimated_distance_fare, 23);
        sViewsWithIds.put(R.id.groupDriverDetails, 24);
        sViewsWithIds.put(R.id.llbuttons, 25);
        sViewsWithIds.put(R.id.tvModifyRide, 26);
        sViewsWithIds.put(R.id.tvViewDetails, 27);
    }
    /**
     * The root card is kept only here, because the base class has no field for it.
     */
    private final androidx.cardview.widget.CardView cardView;

    public ItemShuttleUpcomingRidesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 28 is the array length, one past the highest slot 27.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ItemShuttleUpcomingRidesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means there are no observable local fields. Each cast selects a slot by position,
        // so this list must follow the base constructor's parameter order.
        super(bindingComponent, root, 0, (android.view.View) bindings[19]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[23]
            , (androidx.constraintlayout.widget.Group) bindings[24]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[27]
            , (android.view.View) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            );
        // Clears the tags on the card and on the twelve bound text views (slots 0–12); views found
        // by id keep their tags.
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.tvRideTitle.setTag(null);
        this.tvDriverName.setTag(null);
        this.tvRideDate.setTag(null);
        this.tvPickupAddress.setTag(null);
        this.tvDropAddress.setTag(null);
        this.tvSeats.setTag(null);
        this.tvStopsCount.setTag(null);
        this.tvFare.setTag(null);
        this.tvVehicleType.setTag(null);
        this.tvDriverRating.setTag(null);
        this.tvStatus.setTag(null);
        this.tvRideNumber.setTag(null);
        // Links the root view to this binding so the binding can be found from the view.
        setRootTag(root);
        // Queues the first full bind; with no datum set, the labelled strings read "Seats: null",
        // "#null" and "No. of Stops: null".
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, so any pending datum bit is replaced by the full-rebind
                // bit; both fall under the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The full-rebind bit left by the constructor counts as pending until the first bind
            // pass clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDatum(product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum datum) {
        // Stored outside the lock. A datum set while a pass runs sets bit 0 again, so a following
        // pass picks it up.
        this.mDatum = datum;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // BR id of the datum variable
        notifyPropertyChanged(8);
        // Schedules executeBindings, so several setDatum calls before the next frame lead to one
        // pass.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // BR id 8 is the datum variable.
        if (8 == variableId) {
            // The cast throws ClassCastException if another type is passed under id 8.
            setDatum((product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum) variable);
            return true;
        }
        // False tells the caller that this layout has no variable with that id.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps bits set during the pass for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        product.clicklabs.jugnoo.retrofit.model.HistoryResponse.Datum datum = mDatum;
        String rideTypeNumber = null;
        String noOfStops = null;
        String pickupLocation = null;
        String driverName = null;
        String transactionDate = null;
        Integer noOfTickets = null;
        String fare = null;
        String driverRating = null;
        String vehicleName = null;
        Integer bookingId = null;
        String providerSubName = null;
        String dropLocation = null;
        String seatsJavaLangStringValueOfNoOfTickets = null;
        String hashBookingId = null;
        String stopsText = null;

        // Either the datum bit or the full-rebind bit recomputes every value; there is no
        // per-field update.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null datum every field stays null, and each view below gets null text.
                if (datum != null) {
                    rideTypeNumber = datum.getRideTypeNumber();
                    noOfStops = datum.getNoOfStops();
                    pickupLocation = datum.getPickupLocation();
                    // read datum.getDriverName()
                    driverName = datum.getDriverName();
                    // read datum.getTransactionDate()
                    transactionDate = datum.getTransactionDate();
                    // read datum.getNoOfTickets()
                    noOfTickets = datum.getNoOfTickets();
                    fare = datum.getFare();
                    driverRating = datum.getDriverRating();
                    vehicleName = datum.getVehicleName();
                    // read datum.getBookingId()
                    bookingId = datum.getBookingId();
                    // read datum.getProviderSubName()
                    providerSubName = datum.getProviderSubName();
                    dropLocation = datum.getDropLocation();
                }

                // read ("Seats: ") + (noOfTickets)
                seatsJavaLangStringValueOfNoOfTickets = "Seats: " + noOfTickets;
                // read ("#") + (bookingId)
                hashBookingId = "#" + bookingId;
                // Java string concatenation prints null as "null". For example, noOfStops "3"
                // gives "No. of Stops: 3", noOfTickets 2 gives "Seats: 2", and bookingId 1042
                // gives "#1042".
                stopsText = "No. of Stops: " + noOfStops;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Every text is rewritten on each pass, so values from a recycled item's earlier datum
            // do not remain.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRideTitle, rideTypeNumber);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDriverName, driverName);
            // tvRideDate shows the transaction date, and tvStatus below shows providerSubName.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRideDate, transactionDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPickupAddress, pickupLocation);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDropAddress, dropLocation);
            // Shows the built "Seats: " string, not the raw ticket count.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSeats, seatsJavaLangStringValueOfNoOfTickets);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStopsCount, stopsText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFare, fare);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvVehicleType, vehicleName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDriverRating, driverRating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStatus, providerSubName);
            // Shows the booking id with a leading "#".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRideNumber, hashBookingId);
        }
    }

    /**
     * With no observable fields, a field change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // bit 0: datum changed, bit 1: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

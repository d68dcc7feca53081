/*
 * Holds one route booking record that arrives as JSON, mapped through Gson's SerializedName and
 * Expose annotations, and travels between Android components as a Parcelable. Coordinates are
 * stored as private strings and become LatLng values only when a getter is called, and the status
 * code decides the display text, label, colours and the current map target. Three methods change
 * state: setSelectedSeats rewrites seatId and seatNumber, getActiveSlot may mark the first slot
 * selected, and getSortedSlots reorders slots in place. Those changes are written out by
 * writeToParcel, whose write order must match the read order of the Parcel constructor exactly.
 */
package product.clicklabs.jugnoo.fixedRoute.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Collections
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and a deserializer that uses it starts from these defaults for any key missing from the JSON.
 * Most properties are nullable, but stops and slots default to empty lists. The private properties
 * can only be reached through the methods below or through parcelling.
 */
class RouteData(
    @SerializedName("route_id")
    @Expose
    var routeId: Int? = 0,

    @SerializedName("pickup_stop_id")
    @Expose
    var pickupStopId: Int? = 0,

    @SerializedName("pickup_stop_latitude")
    @Expose
    private var pickupStopLatitude: String? = null,

    @SerializedName("pickup_stop_longitude")
    @Expose
    private var pickupStopLongitude: String? = null,

    @SerializedName("pickup_stop_name")
    @Expose
    var pickupStopName: String? = null,

    @SerializedName("pickup_stop_address")
    @Expose
    var pickupStopAddress: String? = null,

    @SerializedName("drop_stop_id")
    @Expose
    var dropStopId: Int? = 0,

    @SerializedName("drop_stop_latitude")
    @Expose
    private var dropStopLatitude: String? = null,

    @SerializedName("drop_stop_longitude")
    @Expose
    private var dropStopLongitude: String? = null,

    @SerializedName("drop_stop_name")
    @Expose
    var dropStopName: String? = null,

    @SerializedName("drop_stop_address")
    @Expose
    var dropStopAddress: String? = null,

    @SerializedName("duration")
    @Expose
    var duration: Int? = 0,

    @SerializedName("number_of_stops")
    @Expose
    var numberOfStops: Int? = 0,

    @SerializedName("stops")
    @Expose
    var stops: ArrayList<Stops> = ArrayList<Stops>(),

    @SerializedName("slots")
    @Expose
    var slots: ArrayList<Slots> = ArrayList<Slots>(),

    @SerializedName("fare")
    @Expose
    var fare: Fare? = null,

    @SerializedName("driver_id")
    @Expose
    var driverId: String? = null,

    @SerializedName("vehicle_no")
    @Expose
    var vehicleNo: String? = null,

    @SerializedName("driver_name")
    @Expose
    var driverName: String? = null,

    @SerializedName("journey_date")
    @Expose
    var journeyDate: String? = null,

    @SerializedName("time")
    @Expose
    var time: String? = null,

    @SerializedName("amount")
    @Expose
    var amount: Double? = 0.0,

    @SerializedName("no_of_tickets")
    @Expose
    private var tickets: String? = null,

    @SerializedName("seat_id")
    @Expose
    private var seatId: String? = null,

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null,

    @SerializedName("driver_image")
    @Expose
    var driverImage: String? = null,

    @SerializedName("driver_rating")
    @Expose
    private var driverRating: Double? = null,

    @SerializedName("currency")
    @Expose
    var currency: String? = null,

    @SerializedName("time_to_reach_pickup")
    @Expose
    private var timeToReachPickup: Int? = null,

    @SerializedName("engagement_id")
    @Expose
    var engagementId: Int? = 0,

    @SerializedName("vehicle_name")
    @Expose
    var vehicleName: String? = null,

    @SerializedName("driver_current_latitiude")
    @Expose
    var driverCurrentLatitude: String? = null,

    @SerializedName("driver_current_longitude")
    @Expose
    var driverCurrentLongitude: String? = null,

    @SerializedName("driver_last_latitude")
    @Expose
    private var driverlastLatitude: String? = null,

    @SerializedName("driver_last_longitude")
    @Expose
    private var driverlastLongitude: String? = null,

    @SerializedName("driver_phone_number")
    @Expose
    var driverPhoneNumber: String? = null,

    @SerializedName("request_pickup_latitude")
    @Expose
    private var requestPickupLatitude: String? = null,

    @SerializedName("request_pickup_longitude")
    @Expose
    private var requestPickupLongitude: String? = null,

    @SerializedName("request_pickup_address")
    @Expose
    var requestPickupAddress: String? = null,

    @SerializedName("request_drop_latitude")
    @Expose
    private var requestDropLatitude: String? = null,

    @SerializedName("request_drop_longitude")
    @Expose
    private var requestDropLongitude: String? = null,

    @SerializedName("request_drop_address")
    @Expose
    var requestDropAddress: String? = null,

    @SerializedName("current_enroute_stop")
    @Expose
    private var currentEnrouteStop: String? = null,

    @SerializedName("time_to_reach_drop")
    @Expose
    var timeToReachDrop: Int? = 0,

    @SerializedName("order_id")
    @Expose
    private var orderId: Int? = 0,

    @SerializedName("booking_id")
    @Expose
    var bookingId: Int? = 0,

    @SerializedName("journey_id")
    @Expose
    private var journeyId: Int? = 0,

    @SerializedName("operator_id")
    @Expose
    private var operatorId: Int? = 0,

    @SerializedName("status")
    @Expose
    var status: Int? = 0,

    @SerializedName("fleet_id")
    @Expose
    private var fleetId: Int? = 0,

    @SerializedName("is_corporate_ride")
    @Expose
    private var isCorporateRide: Int? = 0,

    @SerializedName("pickup_stop_order_id")
    @Expose
    private var pickUpStopOderId: Int? = 0,

    @SerializedName("drop_stop_order_id")
    @Expose
    private var dropStopOrderId: Int? = 0,

    @SerializedName("luggage_count")
    @Expose
    private var luggagecount: Int? = 0,

    @SerializedName("journey_distance")
    @Expose
    private var journeyDistance: Double? = 0.0,

    @SerializedName("booking_type")
    @Expose
    private var bookingType: Double? = 0.0,

    @SerializedName("drop_off_time")
    @Expose
    private var dropOffTime: String? = null,

    @SerializedName("passenger_name")
    @Expose
    private var passengerName: String? = null,

    @SerializedName("fleet_name")
    @Expose
    private var fleetName: String? = null,

    @SerializedName("ticket_qr_url")
    @Expose
    var ticketQrUrl: String? = null,

    @SerializedName("otp")
    @Expose
    var ticketotp: String? = null,

    @SerializedName("refund_amount")
    @Expose
    var refundAmount: Double? = 0.0,

    @SerializedName("driver_engagement_rating")
    @Expose
    var driverEngagementRating: Double? = 0.0,

    @SerializedName("payment_preference")
    @Expose
    var paymentPreference: Int? = 0,

    ) : Parcelable {

    fun getPickupLatLng() : LatLng {
        return LatLng(pickupStopLatitude!!.toDouble(), pickupStopLongitude!!.toDouble())
    }


    // Has the same preconditions as getPickupLatLng, applied to the drop stop coordinate strings.
    fun getDropLatLng() : LatLng {
        return LatLng(dropStopLatitude!!.toDouble(), dropStopLongitude!!.toDouble())
    }

    fun getRequestPickupLatLng() : LatLng? {
        return if(requestPickupLatitude != null && requestPickupLongitude != null)
            LatLng(requestPickupLatitude!!.toDouble(), requestPickupLongitude!!.toDouble())
        else
            null
    }

    // Mirrors getRequestPickupLatLng for the requested drop point, returning null when either
    // coordinate is absent.
    fun getRequestDropLatLng() : LatLng? {
        return if(requestDropLatitude != null && requestDropLongitude != null)
            LatLng(requestDropLatitude!!.toDouble(), requestDropLongitude!!.toDouble())
        else
            null
    }

    // Requested pickup point while the ride is accepted, requested drop point once it has started
    fun getCurrentTargetLatLng() : LatLng? {
        return if(status == ShuttleEngagementStatus.ACCEPTED.type) {
            if(requestPickupLatitude != null && requestPickupLongitude != null)
                LatLng(requestPickupLatitude!!.toDouble(), requestPickupLongitude!!.toDouble())
            else
                null
        } else if(status == ShuttleEngagementStatus.STARTED.type && requestDropLatitude != null && requestDropLongitude != null)
            LatLng(requestDropLatitude!!.toDouble(), requestDropLongitude!!.toDouble())
        else
            null
    }

    // Both amount and refundAmount must be non-null, or the double-bang throws. For example, an
    // amount of 250.0 with a refund of 50.0 gives 200.0.
    fun getNetAmount() : Double {
        return amount!! - refundAmount!!
    }

    // Formats the gross amount, not the net amount, and requires amount to be non-null.
    fun getFormattedAmount() : String {
        return Utils.formatCurrencyValue(currency, amount!!)
    }

    // When no driver rating is present, the formatter receives the Int 4 in place of the rating.
    fun getFormattedDriverRating() : String {
        return Utils.getDecimalFormat1Decimal().format(driverRating?:4)
    }

    // Works like getFormattedDriverRating, except that a missing rating falls back to the Double
    // 4.0.
    fun getDriverRatingOneDecimal() : String {
        return Utils.getDecimalFormat1Decimal().format(driverRating?:4.0)
    }

    // Resolves a display name for the numeric payment preference through the wallet core held by
    // the application instance. Throws if paymentPreference is null.
    fun getPaymentPreferenceText(context: Context): String{
        return MyApplication.getInstance().getWalletCore().getPaymentOptionName(paymentPreference!!, context)
    }

    // Joins the chosen seats into two parallel comma-separated strings whose positions line up.
    // For example, seats (id 11, number A1) and (id 12, number A2) give seatId "11,12" and
    // seatNumber "A1,A2". An empty list sets both to empty strings. Because seatId is written to
    // the parcel, the selection survives being passed between components.
    fun setSelectedSeats(currentSeatsSelected: ArrayList<BookedSeats>){
        val selectedSeatIds = StringBuilder()
        val selectedSeatNumbers = StringBuilder()
        for (seat in currentSeatsSelected) {
            // The separator is added only once the builder already holds text, so no comma comes
            // before the first entry.
            if (selectedSeatIds.isNotEmpty()) {
                selectedSeatIds.append(",")
            }
            selectedSeatIds.append(seat.seatId)

            if (selectedSeatNumbers.isNotEmpty()) {
                selectedSeatNumbers.append(",")
            }
            selectedSeatNumbers.append(seat.seatNumber)
        }
        seatId = selectedSeatIds.toString()
        seatNumber = selectedSeatNumbers.toString()
    }

    // Returns a null or empty date unchanged. Otherwise the date is converted to local time first
    // and then formatted.
    fun getFormattedJourneyDate() : String?{
        return if(journeyDate.isNullOrEmpty()) journeyDate
        else DateOperations.formatDate(DateOperations.convertToLocalDate(journeyDate))
    }

    // Only time is checked for null or empty. journeyDate is passed on as it is, even when it is
    // null.
    fun getFormattedTime() : String?{
        return if(time.isNullOrEmpty()) time
        else DateOperations.formatJourneyTime(journeyDate,time)
    }

    // Returns the first slot whose selected flag is 1. If no slot has that flag, slot 0 is marked
    // selected and returned, so later calls return that same slot. With an empty slots list, the
    // fallback throws IndexOutOfBoundsException.
    fun getActiveSlot() : Slots{
        return slots.firstOrNull{ it.getSelected() == 1 } ?: run {
            slots[0].setSelected(1)
            slots[0]
        }
    }

    // Any status not listed here, including null and the cancellation codes, gets the same text as
    // STARTED.
    fun getStatusText(context: Context) : String{
        return when(status) {
            ShuttleEngagementStatus.STARTED.type -> context.getString(R.string.shuttle_screen_tv_ride_started)
            ShuttleEngagementStatus.ACCEPTED.type -> context.getString(R.string.shuttle_screen_tv_moving_to_destination)
            ShuttleEngagementStatus.REJECTED_BY_DRIVER.type -> context.getString(R.string.shuttle_screen_tv_rejected_by_driver)
            ShuttleEngagementStatus.ENDED.type -> context.getString(R.string.shuttle_screen_tv_your_ride_has_ended)
            else -> context.getString(R.string.shuttle_screen_tv_ride_started)
        }
    }

    // Returns a colour resource id, not a resolved colour, so the caller must resolve it against a
    // Context. The three cancellation or rejection codes map to red, and every other status, null
    // included, maps to green.
    fun getStatusColor() : Int{
        return when(status) {
            ShuttleEngagementStatus.CANCELLED_BY_USER.type -> R.color.shuttle_status_red
            ShuttleEngagementStatus.REJECTED_BY_DRIVER.type -> R.color.shuttle_status_red
            ShuttleEngagementStatus.CANCELLED_BY_ADMIN.type -> R.color.shuttle_status_red
            else -> R.color.shuttle_status_green
        }
    }

    // Uses the same status split as getStatusColor but returns the matching background colour
    // resource ids.
    fun getStatusBgColor() : Int{
        return when(status) {
            ShuttleEngagementStatus.CANCELLED_BY_USER.type -> R.color.shuttle_status_red_bg
            ShuttleEngagementStatus.REJECTED_BY_DRIVER.type -> R.color.shuttle_status_red_bg
            ShuttleEngagementStatus.CANCELLED_BY_ADMIN.type -> R.color.shuttle_status_red_bg
            else -> R.color.shuttle_status_green_bg
        }
    }

    // ENDED, null and any unlisted code all fall into the else branch and get the completed label.
    fun getStatusLabel(context: Context) : String{
        return when(status) {
            ShuttleEngagementStatus.STARTED.type -> context.getString(R.string.shuttle_screen_tv_started)
            ShuttleEngagementStatus.ACCEPTED.type -> context.getString(R.string.shuttle_screen_tv_accepted)
            ShuttleEngagementStatus.CANCELLED_BY_USER.type -> context.getString(R.string.shuttle_screen_tv_cancelled)
            ShuttleEngagementStatus.REJECTED_BY_DRIVER.type -> context.getString(R.string.shuttle_screen_tv_cancelled_by_driver)
            ShuttleEngagementStatus.CANCELLED_BY_ADMIN.type -> context.getString(R.string.shuttle_screen_tv_cancelled_by_admin)
            else -> context.getString(R.string.shuttle_screen_tv_completed)
        }
    }

    // Builds the estimate from the scheduled journey date and time, not from the current time.
    fun getEstimatedDropTime(): String {
        return try {
            // Keeps only the part of journeyDate before the first "T" and appends the time after a
            // space. A null journeyDate throws here and is caught below.
            val formattedDate = journeyDate!!.split("T")[0] + " " + time
            val dateTimeParts = DateOperations.utcToLocal(formattedDate).split(" ")
            // Takes the second space-separated part of the local result as the clock time and
            // keeps its first two colon fields. For example, "14:05:00" becomes "14:05".
            val timeParts = dateTimeParts[1].split(":")
            val formattedTime = "${timeParts[0]}:${timeParts[1]}"
            // Passes that clock time to addMinutes with timeToReachDrop, or with 30 when
            // timeToReachDrop is null.
            val finalTime = DateOperations.addMinutes(formattedTime, timeToReachDrop ?: 30)
            DateOperations.formatDisplayTime(finalTime)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // Sorts the backing list itself and returns that same list, so every holder of slots sees the
    // new order. This includes the slot-0 fallback in getActiveSlot.
    fun getSortedSlots(): ArrayList<Slots> {
        Collections.sort(slots, SlotComparator())
        return slots
    }

    // Reads values in the order written by writeToParcel
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(), // pickupStopLatitude
        parcel.readString(), // pickupStopLongitude
        parcel.readString(), // pickupStopName
        parcel.readString(), // pickupStopAddress
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(), // dropStopLatitude
        parcel.readString(), // dropStopLongitude
        parcel.readString(), // dropStopName
        parcel.readString(), // dropStopAddress
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readArrayList(Stops::class.java.classLoader) as ArrayList<Stops>,
        parcel.readArrayList(Slots::class.java.classLoader) as ArrayList<Slots>,
        parcel.readParcelable<Fare>(Fare::class.java.classLoader),
        parcel.readString(), // driverId
        parcel.readString(), // vehicleNo
        parcel.readString(), // driverName
        parcel.readString(), // journeyDate
        parcel.readString(), // time
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(), // tickets
        parcel.readString(), // seatId
        parcel.readString(), // seatNumber
        parcel.readString(), // driverImage
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(), // currency
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(), // vehicleName
        parcel.readString(), // driverCurrentLatitude
        parcel.readString(), // driverCurrentLongitude
        parcel.readString(), // driverlastLatitude
        parcel.readString(), // driverlastLongitude
        parcel.readString(), // driverPhoneNumber
        parcel.readString(), // requestPickupLatitude
        parcel.readString(), // requestPickupLongitude
        parcel.readString(), // requestPickupAddress
        parcel.readString(), // requestDropLatitude
        parcel.readString(), // requestDropLongitude
        parcel.readString(), // requestDropAddress
        parcel.readString(), // currentEnrouteStop
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(), // dropOffTime
        parcel.readString(), // passengerName
        parcel.readString(), // fleetName
        parcel.readString(), // ticketQrUrl
        parcel.readString(), // ticketotp
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    // Each value is written in exactly the position where the Parcel constructor reads it back.
    // Adding or moving a property means changing the primary constructor order, this method and
    // the Parcel constructor together. Nullable numbers go through writeValue so that null
    // survives the round trip.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Integers
        parcel.writeValue(this.routeId)
        // Reading uses safe casts, so a value of the wrong type in a given position becomes null
        // instead of failing.
        parcel.writeValue(this.pickupStopId)
        // pickupStopLatitude
        parcel.writeString(this.pickupStopLatitude)
        // pickupStopLongitude
        parcel.writeString(this.pickupStopLongitude)
        // pickupStopName
        parcel.writeString(this.pickupStopName)
        // pickupStopAddress
        parcel.writeString(this.pickupStopAddress)
        // Integers
        parcel.writeValue(this.dropStopId)
        // dropStopLatitude
        parcel.writeString(this.dropStopLatitude)
        // dropStopLongitude
        parcel.writeString(this.dropStopLongitude)
        // dropStopName
        parcel.writeString(this.dropStopName)
        // dropStopAddress
        parcel.writeString(this.dropStopAddress)
        // Integers
        parcel.writeValue(this.duration)
        parcel.writeValue(this.numberOfStops)
        // ArrayList types
        parcel.writeList(this.stops as List<Any?>)
        // writeList can only write elements of types Parcel supports. The constructor reads stops
        // first and then slots, each with its own class loader.
        parcel.writeList(this.slots as List<Any?>)
        // Parcelable object
        parcel.writeParcelable(this.fare, flags)
        // driverId
        parcel.writeString(this.driverId)
        // vehicleNo
        parcel.writeString(this.vehicleNo)
        // driverName
        parcel.writeString(this.driverName)
        // journeyDate
        parcel.writeString(this.journeyDate)
        // time
        parcel.writeString(this.time)
        // Double
        parcel.writeValue(this.amount)
        // String types
        parcel.writeString(this.tickets)
        // seatId and seatNumber hold whatever setSelectedSeats last stored, so a changed seat
        // selection is carried across.
        parcel.writeString(this.seatId)
        parcel.writeString(this.seatNumber)
        // driverImage
        parcel.writeString(this.driverImage)
        // Double
        parcel.writeValue(this.driverRating)
        // Currency
        parcel.writeString(this.currency)
        // Integers
        parcel.writeValue(this.timeToReachPickup)
        // engagementId follows timeToReachPickup, and both are read back as Int.
        parcel.writeValue(this.engagementId)
        // vehicleName
        parcel.writeString(this.vehicleName)
        // driverCurrentLatitude
        parcel.writeString(this.driverCurrentLatitude)
        // driverCurrentLongitude
        parcel.writeString(this.driverCurrentLongitude)
        // driverlastLatitude
        parcel.writeString(this.driverlastLatitude)
        // driverlastLongitude
        parcel.writeString(this.driverlastLongitude)
        // driverPhoneNumber
        parcel.writeString(this.driverPhoneNumber)
        // String types
        parcel.writeString(this.requestPickupLatitude)
        parcel.writeString(this.requestPickupLongitude)
        parcel.writeString(this.requestPickupAddress)
        parcel.writeString(this.requestDropLatitude)
        parcel.writeString(this.requestDropLongitude)
        parcel.writeString(this.requestDropAddress)
        parcel.writeString(this.currentEnrouteStop)
        // Integers
        parcel.writeValue(this.timeToReachDrop)
        // This run of eleven Int values, from timeToReachDrop through luggagecount, matches eleven
        // Int reads in the constructor in the same order.
        parcel.writeValue(this.orderId)
        parcel.writeValue(this.bookingId)
        parcel.writeValue(this.journeyId)
        parcel.writeValue(this.operatorId)
        parcel.writeValue(this.status)
        parcel.writeValue(this.fleetId)
        parcel.writeValue(this.isCorporateRide)
        parcel.writeValue(this.pickUpStopOderId)
        parcel.writeValue(this.dropStopOrderId)
        parcel.writeValue(this.luggagecount)
        // Double
        parcel.writeValue(this.journeyDistance)
        // bookingType is declared as a Double, and the constructor reads it back as a Double right
        // after journeyDistance.
        parcel.writeValue(this.bookingType)
        // String types
        parcel.writeString(this.dropOffTime)
        parcel.writeString(this.passengerName)
        parcel.writeString(this.fleetName)
        parcel.writeString(this.ticketQrUrl)
        parcel.writeString(this.ticketotp)
        // Double
        parcel.writeValue(this.refundAmount)
        // driverEngagementRating is followed by paymentPreference, the last value written and the last one read.
        parcel.writeValue(this.driverEngagementRating)
        // paymentPreference is the final value, so the constructor's last argument must stay the
        // final Int read.
        parcel.writeValue(this.paymentPreference)
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
    // when it rebuilds a RouteData from a Parcel.
    companion object CREATOR : Parcelable.Creator<RouteData> {
        /**
         * Delegates to the Parcel constructor, which reads the values in writeToParcel order.
         */
        override fun createFromParcel(parcel: Parcel): RouteData {
            return RouteData(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the Parcel framework to fill in.
         */
        override fun newArray(size: Int): Array<RouteData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds one scheduled or booked ride that Gson fills from server JSON using the @SerializedName
 * keys, and turns its raw fields into display text: local times and dates, a status label and
 * colors, fare, distance, a destination list and seat ids. The integer status drives
 * getStatusText, both color getters, isActive and isOngoing, so a new status code has to be added
 * to each of them. Seat ids live in one comma-separated string, written by setSeatIdsFrom and read
 * back by getSeatIdList. Several getters read app-wide state (the activity held by MyApplication,
 * Data.userData, Data.getDefaultCurrency), so that state must be set before they are called.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.content.Context
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONArray
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Fields declared private are reached only through the formatting methods below; coordinates
 * arrive as strings and are converted only in getDropLatLng.
 */
data class UpcomingRide(
        @com.google.gson.annotations.Expose
        @SerializedName("pickup_id")
        var engagementId: String,

        @com.google.gson.annotations.Expose
        @SerializedName("pickup_location_address")
        var pickUpAddress: String,

        @com.google.gson.annotations.Expose
        @SerializedName("drop_location_address")
        var destinationAddress: String,

        @com.google.gson.annotations.Expose
        @SerializedName("latitude")
        var pickupLatitude: String,

        @com.google.gson.annotations.Expose
        @SerializedName("longitude")
        var pickupLongitude: String,

        @com.google.gson.annotations.Expose
        @SerializedName("op_drop_latitude")
        var opDropLatitude: String,

        @com.google.gson.annotations.Expose
        @SerializedName("op_drop_longitude")
        var opDropLongitude: String,

        @com.google.gson.annotations.Expose
        @SerializedName("preferred_payment_mode")
        private var preferredPaymentMode: String,

        @com.google.gson.annotations.Expose
        @SerializedName("customer_note")
        private var customerNotes: String,

        @com.google.gson.annotations.Expose
        @SerializedName("vehicle_name")
        var vehicleName: String,

        @com.google.gson.annotations.Expose
        @SerializedName("region_id")
        var regionId: Int,

        @com.google.gson.annotations.Expose
        @SerializedName("vehicle_type")
        var vehicleType: Int,

        @com.google.gson.annotations.Expose
        @SerializedName("pickup_time")
        private val pickUpTime: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("drop_time")
        private val dropTime: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("modifiable")
        private val isModifiable: Int,

        @com.google.gson.annotations.Expose
        @SerializedName("status")
        private val status: Int,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_rating")
        val driver_rating: Double?,

        @com.google.gson.annotations.Expose
        @SerializedName("flight_number")
        val flightNumber: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("multiple_destinations")
        private val multipleDestinations: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("vehicle_services")
        private val vehicleServices: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_name")
        val driverName: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_vehicle_image")
        val driverVehicleImage: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_image")
        val driverImage: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("business_id")
        private val businessId: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_vehicle_brand")
        val driverVehicleBrand: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("vehicle_no")
        val driverVehicleNumber: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_number")
        val driverNumber: String?,

        @com.google.gson.annotations.Expose
        @SerializedName("driver_vehicle_name")
        val driverVehicleName: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("return_time")
        private val returnTime: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("customer_fare_estimate")
        val customerFareEstimate: Double?,
        @com.google.gson.annotations.Expose
        @SerializedName("estimated_distance")
        private val estimatedDistance: Double?,

        @com.google.gson.annotations.Expose
        @SerializedName("scheduler_alarm_time")
        val schedulerAlarmTime: Double?,
        @com.google.gson.annotations.Expose
        @SerializedName("ride_type")
        val rideType: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("booking_id")
        val bookingId: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("journey_id")
        val journeyId: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("journey_date")
        val journeyDate: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("pickup_stop_id")
        val pickupStopId: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("drop_stop_id")
        val dropStopId: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("no_of_tickets")
        val noOfTickets: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("no_of_stops")
        val noOfStops: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("pickup_stop_name")
        val pickupStopName: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("drop_stop_name")
        val dropStopName: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("route_id")
        val routeId: Int?,
        @com.google.gson.annotations.Expose
        @SerializedName("seat_id")
        var seatIds: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("amount")
        private val amount: Double?,
        @com.google.gson.annotations.Expose
        @SerializedName("currency")
        private val currency: String?,
        @com.google.gson.annotations.Expose
        @SerializedName("engagement_id")
        val shuttleEngagementId: String?

        ) : Serializable {
    // Converts pickUpTime together with journeyDate through utcToLocalTimeAMPM; journeyDate is
    // passed even when null, and a missing pickUpTime gives an empty string.
    fun getPickupTimeLocal(): String {
        if (pickUpTime != null) {
            return DateOperations.utcToLocalTimeAMPM(journeyDate, pickUpTime)
        }
        return ""
    }

    // Same conversion as getPickupTimeLocal but for dropTime, again anchored on journeyDate.
    fun getDropTimeLocal(): String {
        if (dropTime != null) {
            return DateOperations.utcToLocalTimeAMPM(journeyDate, dropTime)
        }
        return ""
    }


    // Codes 1 to 6 each map to their own string resource, looked up through the activity held by
    // MyApplication, so a current activity must exist; any other code, including 0, shows the
    // scheduled label.
    fun getStatusText(): String {
        return when (status) {
            1 -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_in_progress_status)
            2 -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_processed_status)
            3 -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_cancelled_status)
            4 -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_waiting_for_driver_confirmation)
            5 -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_cancelled_by_customer)
            6 -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_no_driver_available)
            else -> MyApplication.getInstance().getmActivity().resources.getString(R.string.upcoming_rides_screen_tv_ride_scheduled_status)
        }
    }

    // Each value is the getStatusColor color with a "30" alpha byte in front of the RGB, e.g.
    // status 3 gives "#30F53C37" against "#F53C37"; statuses 1 and 2 use the theme alpha color
    // resource instead, so edit both methods together.
    fun getStatusBackgroundColorAlpha(): String {
        val themeColorAlpha08Hex = Utils.getHexColor(R.color.theme_color_alpha_08)
        return when (status) {
            1 -> themeColorAlpha08Hex
            2 -> themeColorAlpha08Hex
            3 -> "#30F53C37"
            4 -> "#30faaf40"
            5 -> "#30F53C37"
            6 -> "#30faaf40"
            else -> "#302ca456"
        }
    }

    // Statuses 3 and 5 share the same color, as do 4 and 6, and 1 and 2 use the theme color; the
    // else branch covers 0 and any unknown code.
    fun getStatusColor(): String {
        val themeColorHex = Utils.getHexColor(R.color.theme_color)
        return when (status) {
            1 -> themeColorHex
            2 -> themeColorHex
            3 -> "#F53C37"
            4 -> "#faaf40"
            5 -> "#F53C37"
            6 -> "#faaf40"
            else -> "#2ca456"
        }
    }

    // Statuses 0, 1, 4 and 6 count as active; 2, 3, 5 and any other code return false.
    fun isActive(): Boolean {
        return when (status) {
            0, 1, 4, 6 -> true
            else -> false
        }
    }

    // The server sends modifiable as an int, and only exactly 1 counts as true.
    fun isModifiable(): Boolean {
        return isModifiable == 1
    }


    // A missing rating is shown as 4, formatted with the shared decimal format.
    fun getDriverRatingText(): String {
        return Utils.getDecimalFormat().format((driver_rating ?: 4))
    }

    // Null, zero or negative estimates give an empty string; the currency comes from the caller,
    // not from this ride's currency field.
    fun getFareEstimateText(currency: String): String {
        return if (customerFareEstimate != null && customerFareEstimate > 0) {
            Utils.formatCurrencyValue(currency, customerFareEstimate)
        } else
            ""
    }

    // Converts pickUpTime alone from UTC to local and formats it as a date, unlike
    // getPickupTimeLocal, which also uses journeyDate.
    fun getPickupDate(): String {
        return pickUpTime?.let { DateOperations.formatDate(DateOperations.utcToLocal(it)) } ?: ""
    }

    // The unit text follows the user's distance-unit setting and is appended right after the
    // number with no space; a null or non-positive distance gives an empty string.
    fun getEstimatedDistanceText(): String {
        return if (estimatedDistance != null && estimatedDistance > 0) {
            val unit = Utils.getDistanceUnitText(Data.userData.getDistanceUnit())
            Utils.getDecimalFormat().format(estimatedDistance) + unit
        } else
            ""
    }

    fun getDropLatLng(): LatLng {
        return LatLng(opDropLatitude.toDouble(), opDropLongitude.toDouble())
    }

    // True only for statuses 1 and 2, the two that share the theme color.
    fun isOngoing(): Boolean {
        return (status != 0) && (status == 1 || status == 2)
    }

    // multipleDestinations holds a JSON array of objects, and the chosen_address of each one
    // becomes a bulleted line, so two entries A and B give "<bullet>  A", a newline, then
    // "<bullet>  B"; null or empty input gives "", and malformed JSON makes the JSONArray
    // constructor throw JSONException.
    fun getChosenAddressesText(context: Context): String {
        var text = StringBuilder()
        if (!TextUtils.isEmpty(multipleDestinations)) {
            val destinationsJSONArray = JSONArray(multipleDestinations)
            val length = destinationsJSONArray.length()
            for (i in 0 until length) {
                // The separator goes in only from the second entry on, so there is no leading or
                // trailing newline.
                if (text.isNotEmpty()) {
                    text.append("\n")
                }
                text.append(context.getString(R.string.home_screen_tv_bullet_spaces))
                text.append("  ")
                text.append(destinationsJSONArray.optJSONObject(i).optString("chosen_address"))
            }
        }
        return text.toString()
    }

    // Returns the local-converted pickup string without the date formatting that getPickupDate
    // applies.
    fun getPickupDateIso(): String {
        return pickUpTime?.let { DateOperations.utcToLocal(it) } ?: ""
    }

    // Joins the seat ids in list order with commas, e.g. seats 12 and 15 give "12,15"; an empty
    // list stores "".
    fun setSeatIdsFrom(currentSeatsSelected: ArrayList<BookedSeats>) {
        val sb = StringBuilder()
        currentSeatsSelected.forEach {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(it.getSeatId())
        }
        this.seatIds = sb.toString()
    }

    // Reverses setSeatIdsFrom, keeping the first occurrence of each id and silently dropping
    // pieces that aren't integers, e.g. "12,15,12,x" gives [12, 15]; an empty string splits into
    // one empty piece that fails toInt, so it yields an empty list.
    fun getSeatIdList(): ArrayList<Int> {
        val idList = ArrayList<Int>()
        seatIds?.apply {
            this.split(",").forEach {
                try {
                    if (!idList.contains(it.toInt())) {
                        idList.add(it.toInt())
                    }
                } catch (ignore: NumberFormatException) {
                }
            }
        }
        return idList
    }
    // Assumes journeyDate carries a midnight time, e.g. "D 00:00:00" with pickUpTime "09:30:00"
    // gives "D 09:30:00"; if that text is absent, journeyDate comes back unchanged, and a null in
    // either field gives "".
    fun getJourneyDateTime(): String {
        return if (pickUpTime != null && journeyDate != null)
            journeyDate.replace("00:00:00", pickUpTime)
        else
            ""
    }

    // Falls back to Data.getDefaultCurrency when currency is null; a null amount gives an empty
    // string.
    fun getFormattedAmount(): String {
        amount?.apply {
            return Utils.formatCurrencyValue(currency ?: Data.getDefaultCurrency(), amount)
        }
        return ""
    }

    // Converts journeyDate from UTC to local and formats it with formatDisplayDate, a different
    // formatter from getPickupDate.
    fun getFormattedJourneyDate(): String {
        return journeyDate?.let { DateOperations.formatDisplayDate(DateOperations.utcToLocal(it)) } ?: ""
    }

    // Returns 195 when routeId is null.
    fun getRouteIdOrDefault(): Int {
        return routeId?:195
    }

    // Formats returnTime the same way getPickupDate formats pickUpTime, or returns "" when it is
    // absent.
    fun getReturnDate(): String {
        return returnTime?.let { DateOperations.formatDate(DateOperations.utcToLocal(it)) } ?: ""
    }
}

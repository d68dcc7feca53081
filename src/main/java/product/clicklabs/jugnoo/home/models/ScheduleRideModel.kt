/*
 * Gathers the fields of a scheduled ride request into one immutable value, which fromBundle builds
 * from an Android Bundle with snake_case keys. Every key is read with a fallback, so even a sparse
 * Bundle yields a model. Pickup falls back to the current Data coordinates, and the drop fields
 * stay null without "drop_latitude". Optional strings and flags fall back to empty strings or
 * false. The region arrives as a JSON string and is decoded with Gson.
 */
package product.clicklabs.jugnoo.home.models

import android.os.Bundle

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.util.Date

import product.clicklabs.jugnoo.Data

class ScheduleRideModel(val region: Region?, val regionId: Int?, private val rideType: Int?, val pickupLatLng: LatLng?,
                        val pickupLocationAddress: String?, val dropLatLng: LatLng?, val dropLocationAddress: String?,
                        val formattedDateTime: String?, val formattedDateTimeReturn: String?, val vehicleType: Int?,
                        val preferredPaymentMode: Int?, val packageId: Int?, val customerNotes: String?, val flightNumber: String?,
                        val manualRideRequest: String?, val multipleDestinations: String?, val vehicleServices: String?,
                        val serviceId: Int?, val dateSelectedForScheduleReturn: Date?, val selectedServiceAirport: Boolean?,
                        val roundTripSelected: Boolean?, val encodedPolyline: String?, val poolFareId: Int?) {

    companion object {
        /**
         * Reads each key independently. The only exception is drop_longitude, which is read only
         * when drop_latitude is present.
         */
        fun fromBundle(intent: Bundle): ScheduleRideModel {

            val pickupLatLng = LatLng(intent.getDouble("pickup_latitude", Data.latitude),
                    intent.getDouble("pickup_longitude", Data.longitude))
            val pickupLocationAddress = intent.getString("pickup_location_address")

            val encodedPolyline = if (intent.containsKey("encoded_polyline"))
                "${intent.getString("encoded_polyline")}"
            else
                ""

            val dropLatLng: LatLng?
            val dropLocationAddress: String?
            if (intent.containsKey("drop_latitude")) {
                dropLatLng = LatLng(intent.getDouble("drop_latitude", Data.latitude),
                        intent.getDouble("drop_longitude", Data.longitude))
                dropLocationAddress = intent.getString("drop_location_address")
            } else {
                dropLatLng = null
                dropLocationAddress = null
            }

            // Gson.fromJson returns null for a null string, so a Bundle without "region" gives a
            // null region.
            val region = Gson().fromJson(intent.getString("region"), Region::class.java)
            val rideType: Int = intent.getInt("ride_type", RideTypeValue.NORMAL.getOrdinal())

            val formattedDateTime: String? = if (intent.containsKey("schedule_ride_formated_date_time"))
                intent.getString("schedule_ride_formated_date_time") else null

            val formattedDateTimeReturn: String? = if (intent.containsKey("schedule_ride_formated_date_time_return"))
                intent.getString("schedule_ride_formated_date_time_return") else null

            // regionId stays null when the key is absent, unlike vehicleType, preferredPaymentMode
            // and packageId, which default to 0.
            val regionId: Int? = if (intent.containsKey("schedule_ride_selected_region_id")) {
                intent.getInt("schedule_ride_selected_region_id", 0)
            } else {
                null
            }

            val vehicleType: Int = intent.getInt("vehicle_type", 0)
            val preferredPaymentMode: Int = intent.getInt("preferred_payment_mode", 0)
            val packageId: Int = intent.getInt("package_id", 0)
            // A missing key gives an empty string. A key that is present but holds null still
            // yields null, so these values stay nullable.
            val customerNotes: String? = if (intent.containsKey("customer_note")) intent.getString("customer_note") else ""
            val flightNumber: String? = if (intent.containsKey("flight_number")) intent.getString("flight_number") else ""
            val manualRideRequest: String? = if (intent.containsKey("manual_ride_request")) intent.getString("manual_ride_request") else ""
            val multipleDestinations: String? = if (intent.containsKey("multiple_destinations")) intent.getString("multiple_destinations") else ""
            val vehicleServices: String? = if (intent.containsKey("vehicle_services")) intent.getString("vehicle_services") else ""

            // This 0 is used only when service_id is absent. theServiceId is the value passed to
            // the model, and thePoolFareId below is built the same way.
            val serviceId: Int? = 0
            val theServiceId = if (intent.containsKey("service_id")) {
                intent.getInt("service_id")
            } else {
                serviceId
            }

            val dateSelectedForScheduleReturn: Date? = if (intent.containsKey("schedule_ride_date_time_return")) {
                // A non-Date value stored under this key makes the cast throw ClassCastException,
                // while a stored null passes through as null.
                intent.getSerializable("schedule_ride_date_time_return") as Date?
            } else {
                null
            }

            // getBoolean returns a plain boolean and the missing-key branch gives false, so these
            // flags are never null when built here.
            val selectedServiceAirport: Boolean? = if (intent.containsKey("is_selected_service_airport")) {
                intent.getBoolean("is_selected_service_airport")
            } else {
                false
            }

            val roundTripSelected: Boolean? = if (intent.containsKey("is_round_trip_selected")) {
                intent.getBoolean("is_round_trip_selected")
            } else {
                false
            }

            val poolFareId: Int? = 0
            val thePoolFareId = if (intent.containsKey("pool_fare_id")) {
                intent.getInt("pool_fare_id")
            } else {
                poolFareId
            }

            // The arguments must follow the constructor order exactly. Many neighbouring
            // parameters share a type (Int? or String?), so swapping two of them would still
            // compile and silently misplace values.
            return ScheduleRideModel(region, regionId, rideType, pickupLatLng, pickupLocationAddress, dropLatLng, dropLocationAddress, formattedDateTime,
                    formattedDateTimeReturn, vehicleType, preferredPaymentMode, packageId, customerNotes, flightNumber, manualRideRequest, multipleDestinations,
                    vehicleServices, theServiceId, dateSelectedForScheduleReturn, selectedServiceAirport, roundTripSelected, encodedPolyline, thePoolFareId)
        }
    }

}

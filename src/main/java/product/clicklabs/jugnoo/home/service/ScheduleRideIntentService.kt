/*
 * Books a scheduled ride, and for an airport round trip its return ride too, then broadcasts the
 * server's answer. onHandleIntent reads a ScheduleRideModel from the bundle, turns it into request
 * parameters and waits on a latch. hitScheduleRideLongTimeout sends those parameters from an IO
 * coroutine and hands the body to a callback. That callback records the first answer and calls
 * handleResponse, then runs prepareReturnRide. prepareReturnRide either swaps pickup and drop and
 * sends the same map again, or reports a null return answer at once. handleResponse calls
 * broadcastScheduleResponse once every expected answer is in, and that broadcast counts the latch
 * down so the next intent can start.
 */
package product.clicklabs.jugnoo.home.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch

import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.models.ScheduleRideModel
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DateOperations
import product.customer.alfa.R

import retrofit.mime.TypedByteArray

/**
 * IntentService handles queued intents one at a time on a single worker thread, so this one
 * instance and its fields serve every intent in turn.
 */
class ScheduleRideIntentService : IntentService("ScheduleRideIntentService") {

    /**
     * Shared between the request callbacks and handleResponse, which run on IO and Main threads;
     * onHandleIntent resets them for each intent.
     */
    private var response: String? = null
    private var responseReturn: String? = null
    private var responseReady = false
    private var returnResponseReady = false
    // Counted down by the broadcast, so the next intent starts only once this one is answered.
    private var answered = CountDownLatch(0)

    companion object {
        @JvmStatic
        fun launch(context: Context, bundle: Bundle) {
            val intent = Intent(context, ScheduleRideIntentService::class.java)
            intent.putExtras(bundle)
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            val bundle = intent!!.extras
            val scheduleRideModel =
                ScheduleRideModel.fromBundle(bundle!!)
            // Reset before any request starts, so flags left set by the previous intent cannot
            // trigger an early broadcast for this one.
            response = null
            responseReturn = null
            responseReady = false
            returnResponseReady = false
            // Armed only after the model is read; if building the parameters throws, the catch
            // broadcasts an error and never waits.
            answered = CountDownLatch(1)

            val scheduleRideParams = HashMap<String, String>()
            val accessToken = AccessTokenGenerator.getAccessTokenPair(this).first
            scheduleRideParams.put("access_token", accessToken)
            scheduleRideParams.put(
                "region_id",
                scheduleRideModel.regionId.toString()
            )

            scheduleRideParams.put(
                "pickup_time",
                DateOperations.localToUTC(scheduleRideModel.formattedDateTime!!)
            )

            // The polyline is sent only when it is non-null and non-empty.
            if (scheduleRideModel.encodedPolyline != null && scheduleRideModel.encodedPolyline != "") {
                scheduleRideParams.put(
                    "encoded_polyline",
                    scheduleRideModel.encodedPolyline.toString()
                )
            }
            if (scheduleRideModel.formattedDateTimeReturn != null) {
                scheduleRideParams.put(
                    "return_time",
                    DateOperations.localToUTC(scheduleRideModel.formattedDateTimeReturn!!)
                )
            }

            val pickupLatLng = scheduleRideModel.pickupLatLng
            // Pickup keys are sent only with a pickup point, and then the pickup address must be
            // non-null, else the throw lands in the catch and an error is broadcast.
            if (pickupLatLng != null) {
                scheduleRideParams.put(
                    "latitude",
                    pickupLatLng.latitude.toString()
                )
                scheduleRideParams.put(
                    "longitude",
                    pickupLatLng.longitude.toString()
                )
                scheduleRideParams.put(
                    "pickup_location_address",
                    scheduleRideModel.pickupLocationAddress!!
                )
            }

            val dropLatLng = scheduleRideModel.dropLatLng
            if (dropLatLng != null) {
                scheduleRideParams.put(
                    "op_drop_latitude",
                    dropLatLng.latitude.toString()
                )
                scheduleRideParams.put(
                    "op_drop_longitude",
                    dropLatLng.longitude.toString()
                )
                scheduleRideParams.put(
                    "drop_location_address",
                    scheduleRideModel.dropLocationAddress!!
                )
            }

            scheduleRideParams.put(
                "vehicle_type",
                scheduleRideModel.vehicleType.toString()
            )

            // A null or zero packageId leaves the key out; the same rule holds for service_id and
            // pool_fare_id below.
            if (scheduleRideModel.packageId != null && scheduleRideModel.packageId!! > 0) {
                scheduleRideParams.put("package_id", scheduleRideModel.packageId.toString())
            }
            scheduleRideParams.put(
                "preferred_payment_mode",
                scheduleRideModel.preferredPaymentMode.toString()
            )
            scheduleRideParams.put(
                "customer_note",
                scheduleRideModel.customerNotes.toString()
            )
            if (scheduleRideModel.serviceId != null && scheduleRideModel.serviceId!! > 0) {
                scheduleRideParams.put("service_id", scheduleRideModel.serviceId!!.toString())
            }
            // TextUtils.isEmpty is true for null and for "", so either leaves this optional key
            // out.
            if (!TextUtils.isEmpty(scheduleRideModel.flightNumber)) {
                scheduleRideParams.put(
                    "flight_number",
                    scheduleRideModel.flightNumber.toString()
                )
            }
            if (!TextUtils.isEmpty(scheduleRideModel.multipleDestinations)) {
                scheduleRideParams.put(
                    "multiple_destinations",
                    scheduleRideModel.multipleDestinations.toString()
                )
            }
            if (!TextUtils.isEmpty(scheduleRideModel.vehicleServices)) {
                scheduleRideParams.put(
                    "vehicle_services",
                    scheduleRideModel.vehicleServices.toString()
                )
            }
            if (!TextUtils.isEmpty(scheduleRideModel.manualRideRequest)) {
                scheduleRideParams.put(
                    "manual_ride_request",
                    scheduleRideModel.manualRideRequest.toString()
                )
            }
            if (scheduleRideModel.poolFareId != null && scheduleRideModel.poolFareId!! > 0) {
                scheduleRideParams.put("pool_fare_id", scheduleRideModel.poolFareId!!.toString())
            }

            HomeUtil.addCommonParams(scheduleRideParams)

            // The request runs in a GlobalScope coroutine and the callback runs on the IO thread;
            // onHandleIntent waits below until the answer is broadcast, so intents don't overlap.
            hitScheduleRideLongTimeout(scheduleRideModel, scheduleRideParams) { model, responseStr ->
                response = responseStr
                // Set even when responseStr is null after a failed call, so a failed first leg
                // still produces a broadcast, with a null "response".
                responseReady = true
                handleResponse(model)

                // Once the first leg is answered, book the return leg (if any)
                GlobalScope.launch(Dispatchers.Main) {
                    prepareReturnRide(scheduleRideModel, scheduleRideParams) { returnModel, returnResponseStr ->
                        responseReturn = returnResponseStr
                        returnResponseReady = true
                        handleResponse(returnModel)
                    }
                }
            }
            // Blocks the worker thread until broadcastScheduleResponse counts down, which holds
            // the next queued intent back.
            answered.await()

        } catch (e: Exception) {
            e.printStackTrace()
            val intentScheduleRideResponse = Intent("product.clicklabs.jugnoo.INTENT_ACTION_SCHEDULE_RIDE_RESPONSE")
            intentScheduleRideResponse.putExtra(
                "error",
                getString(R.string.alert_some_error_occured_try_again)
            )
            sendBroadcast(intentScheduleRideResponse)
        }
    }

    private fun hitScheduleRideLongTimeout(
        scheduleRideModel: ScheduleRideModel,
        scheduleRideParams: HashMap<String, String>,
        callback: (ScheduleRideModel, String?) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = RestClient.getApiService().scheduleRide(scheduleRideParams)
                // The body is read as raw bytes; any body that is not a TypedByteArray fails the
                // cast and falls to the catch.
                val responseStr = String((response.body as TypedByteArray).bytes)
                callback(scheduleRideModel, responseStr)
            } catch (e: Exception) {
                // Any failure, network or parsing, reaches the callback as a null response, so
                // handleResponse still runs.
                callback(scheduleRideModel, null)
            }
        }
    }

    /**
     * Broadcasts once every expected response has arrived: both legs for an
     * airport round trip, otherwise only the first one.
     */
    private fun handleResponse(scheduleRideModel: ScheduleRideModel) {
        // This three-part test is repeated in prepareReturnRide and broadcastScheduleResponse. All
        // three copies must agree, or the service would broadcast before the return leg or never
        // broadcast and leave onHandleIntent blocked.
        if (scheduleRideModel.selectedServiceAirport == true && scheduleRideModel.roundTripSelected == true && scheduleRideModel.dateSelectedForScheduleReturn != null) {
            // In a round trip the first answer only sets responseReady and sends nothing; the
            // return answer then makes both flags true and one broadcast carries both strings.
            if (responseReady && returnResponseReady) {
                broadcastScheduleResponse(scheduleRideModel, response, responseReturn)
            }
        } else if (responseReady) {
            // Cleared once sent, so the empty report that follows outside a round trip sends
            // nothing more.
            responseReady = false
            broadcastScheduleResponse(scheduleRideModel, response, null)
        }
    }

    /**
     * For an airport round trip, swaps pickup and drop and schedules the return ride;
     * otherwise reports no return response.
     */
    private fun prepareReturnRide(
        scheduleRideModel: ScheduleRideModel,
        scheduleRideParams: HashMap<String, String>,
        callback: (ScheduleRideModel, String?) -> Unit
    ) {
        if (scheduleRideModel.selectedServiceAirport == true && scheduleRideModel.roundTripSelected == true && scheduleRideModel.dateSelectedForScheduleReturn != null) {
            // The return leg's pickup time is the chosen return date, formatted with
            // HomeActivity's time format and then converted to UTC.
            scheduleRideParams["pickup_time"] = DateOperations.localToUTC(
                HomeActivity.getTimeFormat().format(scheduleRideModel.dateSelectedForScheduleReturn!!)
            )
            // The return request carries no return_time of its own.
            scheduleRideParams.remove("return_time")
            // These keys exist only when both pickupLatLng and dropLatLng were set. A missing one
            // is sent empty, and the return leg's answer tells of it.
            val orgPickupLatitude = scheduleRideParams["latitude"].orEmpty()
            val orgPickupLongitude = scheduleRideParams["longitude"].orEmpty()
            val orgPickupAddress = scheduleRideParams["pickup_location_address"].orEmpty()

            val orgDropLatitude = scheduleRideParams["op_drop_latitude"].orEmpty()
            val orgDropLongitude = scheduleRideParams["op_drop_longitude"].orEmpty()
            val orgDropAddress = scheduleRideParams["drop_location_address"].orEmpty()

            // Swaps the ends of the trip. Example: pickup (1, 1, "Gate A") and drop (2, 2,
            // "Unnamed Road") become pickup (2, 2, "") and drop (1, 1, "Gate A").
            scheduleRideParams.put("latitude", orgDropLatitude)
            scheduleRideParams.put("longitude", orgDropLongitude)
            // The test ignores case, so "unnamed road" is also sent as an empty address.
            if (!orgDropAddress.startsWith("Unnamed", true)) {
                scheduleRideParams.put("pickup_location_address", orgDropAddress)
            } else {
                scheduleRideParams.put("pickup_location_address", "")
            }
            scheduleRideParams.put("op_drop_latitude", orgPickupLatitude)
            scheduleRideParams.put("op_drop_longitude", orgPickupLongitude)
            if (!orgPickupAddress.startsWith("Unnamed", true)) {
                scheduleRideParams.put("drop_location_address", orgPickupAddress)
            } else {
                scheduleRideParams.put("drop_location_address", "")
            }
            // The same callback receives the return answer, filling responseReturn and letting
            // handleResponse send the combined broadcast.
            hitScheduleRideLongTimeout(scheduleRideModel, scheduleRideParams, callback)
        } else {
            // Outside a round trip this still reports back, with a null response. handleResponse
            // has already broadcast the first leg, so it sends nothing more.
            callback(scheduleRideModel, null)
        }
    }

    private fun broadcastScheduleResponse(
        scheduleRideModel: ScheduleRideModel,
        responseStr: String?,
        responseStrReturn: String?
    ) {
        // Success and error broadcasts share this action; receivers tell them apart by the
        // "response" or "error" extra.
        val intentScheduleRideResponse = Intent("product.clicklabs.jugnoo.INTENT_ACTION_SCHEDULE_RIDE_RESPONSE")
        intentScheduleRideResponse.putExtra("response", responseStr)
        // Only the round-trip path passes a return response, so only it adds "response_return".
        if (responseStrReturn != null) {
            intentScheduleRideResponse.putExtra("response_return", responseStrReturn)
        }

        // A fare estimate is attached only when the model has a region and that region has a
        // regionFare.
        if (scheduleRideModel.region != null && scheduleRideModel.region!!.regionFare != null) {
            intentScheduleRideResponse.putExtra(
                "fare",
                scheduleRideModel.region!!.regionFare!!.estimate(scheduleRideModel.region!!.id, scheduleRideModel.region!!, true)
                    .toString()
            )
        }
        // Taken from the model, not the map, so even after the return leg the first leg's pickup
        // time and pickup address are sent.
        intentScheduleRideResponse.putExtra(
            "pickup_time", DateOperations.localToUTC(scheduleRideModel.formattedDateTime!!))
        intentScheduleRideResponse.putExtra(
            "pickup_location_address", scheduleRideModel.pickupLocationAddress!!)
        if (scheduleRideModel.dropLocationAddress != null) {
            intentScheduleRideResponse.putExtra(
                "drop_location_address", scheduleRideModel.dropLocationAddress
            )
        }
        // An explicit return time wins; otherwise an airport round trip reports its return date,
        // converted the same way as the return leg's pickup_time.
        if (scheduleRideModel.formattedDateTimeReturn != null) {
            intentScheduleRideResponse.putExtra(
                "return_time", DateOperations.localToUTC(scheduleRideModel.formattedDateTimeReturn!!)
            )
        } else {
            if (scheduleRideModel.selectedServiceAirport == true && scheduleRideModel.roundTripSelected == true && scheduleRideModel.dateSelectedForScheduleReturn != null) {
                intentScheduleRideResponse.putExtra(
                    "return_time", DateOperations.localToUTC(
                        HomeActivity.getTimeFormat().format(scheduleRideModel.dateSelectedForScheduleReturn!!)
                    )
                )
            }
        }
        sendBroadcast(intentScheduleRideResponse)
        // Releases onHandleIntent's await. handleResponse sends at most one broadcast per intent,
        // so the count reaches zero exactly once.
        answered.countDown()
    }
}

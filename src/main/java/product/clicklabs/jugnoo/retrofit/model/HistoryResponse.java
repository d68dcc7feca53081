/*
 * Gson turns one page of the history reply into a list of Datum entries plus the total count, and
 * getData never returns null. Each Datum carries the fields of every kind of entry, and most are
 * left null or 0 for the kinds that don't use them. Its helper methods turn raw values into
 * display text, colour resources and defaults. toUpcomingRide copies a Datum into a JsonObject and
 * lets Gson map that object onto UpcomingRide.
 */
package product.clicklabs.jugnoo.retrofit.model;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Pair;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.Utils;
import product.customer.alfa.R;

/**
 * A page of the user's ride and order history, newest first, and how many entries there are in
 * all (the list shows "show more" while it holds fewer).
 */
public class HistoryResponse extends FeedCommonResponse {

    /**
     * Null when the reply has no data key; read it through getData, which covers that case.
     */
    @SerializedName("data")
    private ArrayList<Datum> data;
    /**
     * The total number of entries across all pages, not the size of this page; it reads 0 when
     * missing.
     */
    @SerializedName("history_size")
    private int historySize;

    public ArrayList<Datum> getData() {
        // The empty list made for a missing key is new on each call, so changes to it are not
        // kept.
        return data == null ? new ArrayList<>() : data;
    }

    public int getHistorySize() {
        return historySize;
    }

    /** Whether an order is collected by the user, so it has no delivery address. */
    public static class PickupInfo implements Serializable {
        @SerializedName("self_pickup")
        private int selfPickup;

        public boolean isSelfPickup() {
            // Only 1 counts as self pickup; 0, a missing key or any other value reads as not.
            return selfPickup == 1;
        }
    }

    /**
     * One ride or order. Which fields are set depends on its kind: rides have ride_type, orders
     * and jobs product_type; upcoming_ride_flag 1 marks a ride that has yet to happen.
     */
    public static class Datum implements Serializable {
        /**
         * Boxed ids and flags such as rideType and productType stay null when the entry's kind
         * lacks them, while int fields read 0. A caller that unboxes an Integer getter must check
         * for null first.
         */
        @SerializedName("ride_type")
        private Integer rideType;
        @SerializedName("product_type")
        private Integer productType;
        /**
         * An int that reads 0 when missing; toUpcomingRide copies it as a number.
         */
        @SerializedName("status")
        private int status;
        @SerializedName("engagement_id")
        private int engagementId;
        @SerializedName("booking_id")
        private Integer bookingId;
        @SerializedName("session_id")
        private int sessionId;
        @SerializedName("pickup_id")
        private Integer pickupId;
        @SerializedName("order_id")
        private Integer orderId;
        @SerializedName("job_id")
        private Integer jobId;
        /**
         * Boxed, so getUpcomingRideFlag gives null, not 0, for entries without the flag.
         */
        @SerializedName("upcoming_ride_flag")
        private Integer upcomingRideFlag;
        /**
         * isCancelledRide, isScheduled and inProgress are int flags that read 0 when missing; only
         * inProgress is turned into a boolean, by isInProgress.
         */
        @SerializedName("is_cancelled_ride")
        private int isCancelledRide;
        @SerializedName("is_scheduled")
        private int isScheduled;
        @SerializedName("is_in_progress")
        private int inProgress;

        @SerializedName("currency")
        private String currency;
        @SerializedName("currency_code")
        private String currencyCode;
        @SerializedName("amount")
        private double amount;
        @SerializedName("discounted_amount")
        private double discountedAmount;
        @SerializedName("refund_amount")
        private double refundAmount;
        /**
         * Boxed, so a missing estimate is null rather than 0; getExpectedFare, getFareText and
         * toUpcomingRide all treat null apart from a number.
         */
        @SerializedName("customer_fare_estimate")
        private Double customerFareEstimate;

        @SerializedName("driver_name")
        private String driverName;
        @SerializedName("driver_number")
        private String driverNumber;
        @SerializedName("driver_image")
        private String driverImage;
        @SerializedName("driver_vehicle_name")
        private String driverVehicleName;
        /**
         * The driver's rating arrives as text, not a number, and is passed through unparsed.
         */
        @SerializedName("driver_rating")
        private String driverRating;

        @SerializedName("region_name")
        private String regionName;
        @SerializedName("pickup_address")
        private String pickupAddress;
        @SerializedName("drop_address")
        private String dropAddress;
        /**
         * Coordinates read 0.0 when missing; toUpcomingRide sends them on as strings.
         */
        @SerializedName("pickup_latitude")
        private double pickupLatitude;
        @SerializedName("pickup_longitude")
        private double pickupLongitude;
        @SerializedName("drop_latitude")
        private double dropLatitude;
        @SerializedName("drop_longitude")
        private double dropLongitude;
        /**
         * Shuttle bookings use these stop names where rides use the addresses; toUpcomingRide
         * picks between them by its isShuttle flag.
         */
        @SerializedName("pickup_stop_name")
        private String pickupStopName;
        @SerializedName("drop_stop_name")
        private String dropStopName;
        @SerializedName("delivery_address")
        private String deliveryAddress;
        @SerializedName("restaurant_name")
        private String restaurantName;
        @SerializedName("restaurant_address")
        private String restaurantAddress;
        @SerializedName("feed_address")
        private String feedAddress;
        @SerializedName("drop_details")
        private String dropDetails;
        @SerializedName("job_address")
        private String jobAddress;

        @SerializedName("job_time")
        private String jobTime;
        @SerializedName("order_time")
        private String orderTime;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("ride_time")
        private String rideTime;
        @SerializedName("trip_time")
        private String tripTime;
        /**
         * The JSON key is pickup_time. The value is treated as UTC text, which getScheduleRideInfo
         * converts to local time before showing it.
         */
        @SerializedName("pickup_time")
        private String pickupDatetime;
        /**
         * returnTime has no getter; only toUpcomingRide reads it.
         */
        @SerializedName("return_time")
        private String returnTime;
        /**
         * A number, unlike the other times here, which are text; it reads 0 when missing.
         */
        @SerializedName("scheduler_alarm_time")
        private double schedulerAlarmTime;
        @SerializedName("expected_delivery_date")
        private String expectedDeliveryDate;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        @SerializedName("transaction_date")
        private String transactionDate;

        /**
         * Null when missing; toUpcomingRide sends 0 in its place, and a missing vehicleName
         * becomes "" there.
         */
        @SerializedName("vehicle_type")
        private Integer vehicleType;
        @SerializedName("vehicle_name")
        private String vehicleName;
        /**
         * An int with no getter, sent to UpcomingRide as a number and 0 when missing.
         */
        @SerializedName("region_id")
        private int regionId;
        @SerializedName("icon_set")
        private String iconSet;
        @SerializedName("history_icon")
        private String historyIcon;
        @SerializedName("autos_status_text")
        private String autosStatusText;
        @SerializedName("autos_status_color")
        private String autosStatusColor;
        @SerializedName("order_status")
        private String orderStatus;
        @SerializedName("order_status_color")
        private String orderStatusColor;
        @SerializedName("order_status_int")
        private Integer orderStatusInt;
        @SerializedName("shuttle_status_text")
        private String shuttleStatusText;
        @SerializedName("status_text")
        private String statusText;
        @SerializedName("status_color")
        private String statusColor;
        @SerializedName("status_background_color")
        private String statusBackgroundColor;
        @SerializedName("merchant_image")
        private String merchantImage;
        @SerializedName("pickup_info")
        private PickupInfo pickupInfo;
        @SerializedName("product_name")
        private String productName;
        @SerializedName("job_amount")
        private String jobAmount;

        /**
         * The JSON key is modifiable; toUpcomingRide sends 0 in place of a missing value.
         */
        @SerializedName("modifiable")
        private Integer statusModifiable;
        @SerializedName("modifiable_text")
        private String modifiableText;
        @SerializedName("flight_number")
        private String flightNumber;
        @SerializedName("no_of_tickets")
        private Integer noOfTickets;
        @SerializedName("no_of_stops")
        private String noOfStops;
        @SerializedName("ride_type_number")
        private String rideTypeNumber;
        @SerializedName("fare")
        private String fare;
        @SerializedName("provider_sub_name")
        private String providerSubName;
        @SerializedName("route_id")
        private Integer routeId;
        @SerializedName("journey_id")
        private Integer journeyId;
        @SerializedName("journey_date")
        private String journeyDate;
        @SerializedName("pickup_stop_id")
        private Integer pickupStopId;
        @SerializedName("drop_stop_id")
        private Integer dropStopId;
        /**
         * Kept as raw text and passed to toUpcomingRide unchanged under the seat_id key.
         */
        @SerializedName("seat_id")
        private String seatIds;

        /**
         * Gson uses this no-argument constructor when parsing, so every field starts at its Java
         * default until the reply sets it.
         */
        public Datum() {
        }

        /** A carpool ride as its repeat and reschedule dialogs take it. */
        public Datum(int sessionId, String pickupAddress, String dropAddress, String tripTime) {
            // Only the session id, the two addresses and the trip time are set. Every other field
            // keeps its default, so getRideType returns null and getAmount returns 0.
            this.sessionId = sessionId;
            this.pickupAddress = pickupAddress;
            this.dropAddress = dropAddress;
            this.tripTime = tripTime;
        }

        public Integer getRideType() {
            return rideType;
        }

        public Integer getProductType() {
            return productType;
        }

        public int getStatus() {
            return status;
        }

        public int getEngagementId() {
            return engagementId;
        }

        public Integer getBookingId() {
            return bookingId;
        }

        public int getSessionId() {
            return sessionId;
        }

        public Integer getOrderId() {
            return orderId;
        }

        public Integer getJobId() {
            return jobId;
        }

        public Integer getUpcomingRideFlag() {
            return upcomingRideFlag;
        }

        public int getIsCancelledRide() {
            return isCancelledRide;
        }

        public int getIsScheduled() {
            return isScheduled;
        }

        public boolean isInProgress() {
            // Only 1 means in progress; 0, a missing key or any other value gives false.
            return inProgress == 1;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public double getAmount() {
            return amount;
        }

        public double getDiscountedAmount() {
            return discountedAmount;
        }

        public double getRefundAmount() {
            return refundAmount;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getDriverNumber() {
            return driverNumber;
        }

        public String getDriverImage() {
            return driverImage;
        }

        public String getDriverVehicleName() {
            return driverVehicleName;
        }

        public String getDriverRating() {
            return driverRating;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getPickupAddress() {
            return pickupAddress;
        }

        public String getDropAddress() {
            return dropAddress;
        }

        public String getPickupStopName() {
            return pickupStopName;
        }

        public String getDropStopName() {
            return dropStopName;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public String getRestaurantAddress() {
            return restaurantAddress;
        }

        public String getFeedAddress() {
            return feedAddress;
        }

        public String getDropDetails() {
            return dropDetails;
        }

        public String getJobAddress() {
            return jobAddress;
        }

        public String getJobTime() {
            return jobTime;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getRideTime() {
            return rideTime;
        }

        public String getTripTime() {
            return tripTime;
        }

        public double getSchedulerAlarmTime() {
            return schedulerAlarmTime;
        }

        public String getExpectedDeliveryDate() {
            return expectedDeliveryDate;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getTransactionDate() {
            return transactionDate;
        }

        public Integer getVehicleType() {
            return vehicleType;
        }

        public String getVehicleName() {
            return vehicleName;
        }

        public String getIconSet() {
            return iconSet;
        }

        public String getHistoryIcon() {
            return historyIcon;
        }

        public String getAutosStatusText() {
            return autosStatusText;
        }

        public String getAutosStatusColor() {
            return autosStatusColor;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getOrderStatusColor() {
            return orderStatusColor;
        }

        /** The status colour to use when the server's colour can't be read. */
        public int getOrderStatusColorRes() {
            // Only an isCancelledRide of 1 picks the red resource; 0, 2 or a missing value all
            // give green.
            return isCancelledRide == 1 ? R.color.red_status : R.color.green_status;
        }

        public Integer getOrderStatusInt() {
            return orderStatusInt;
        }

        public String getShuttleStatusText() {
            return shuttleStatusText;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getStatusColor() {
            return statusColor;
        }

        public String getStatusBackgroundColor() {
            return statusBackgroundColor;
        }

        public String getMerchantImage() {
            return merchantImage;
        }

        public PickupInfo getPickupInfo() {
            // A missing pickup_info yields a new default PickupInfo whose selfPickup is 0, so
            // isSelfPickup is false and callers need no null check.
            return pickupInfo == null ? new PickupInfo() : pickupInfo;
        }

        /** A job's product and its amount ("" when it has none). */
        public Pair<String, String> getProductNameAndJobAmount() {
            // Each null part becomes an empty string on its own, so a job with a name but no
            // amount gives the pair (name, "").
            return new Pair<>(productName == null ? "" : productName, jobAmount == null ? "" : jobAmount);
        }

        public Integer getStatusModifiable() {
            return statusModifiable;
        }

        public String getPickupDatetime() {
            return pickupDatetime;
        }

        public String getModifiableText() {
            return modifiableText;
        }

        public String getExpectedFare() {
            // Null gives "". Any other value, zero and negatives included, goes through the shared
            // decimal format; getFareText instead drops values that are not above 0.
            return customerFareEstimate == null ? "" : Utils.getDecimalFormat().format(customerFareEstimate);
        }

        public String getFlightNumber() {
            return flightNumber;
        }

        public Integer getNoOfTickets() {
            return noOfTickets;
        }

        public String getNoOfStops() {
            return noOfStops;
        }

        public String getRideTypeNumber() {
            return rideTypeNumber;
        }

        /**
         * Returns the same value as getPickupStopName, just as getDropLocation mirrors
         * getDropStopName.
         */
        public String getPickupLocation() {
            return pickupStopName;
        }

        public String getDropLocation() {
            return dropStopName;
        }

        public String getFare() {
            return fare;
        }

        public String getProviderSubName() {
            return providerSubName;
        }

        /** The estimated fare of a scheduled ride, in the given currency; "" when there is none. */
        public String getFareText(String currency) {
            // A null or non-positive estimate gives "", so an estimate of 0 shows no fare. A
            // positive one, for example 250.0, goes to Utils.formatCurrencyValue with the caller's
            // currency, not this entry's currency field.
            return customerFareEstimate != null && customerFareEstimate > 0
                    ? Utils.formatCurrencyValue(currency, customerFareEstimate) : "";
        }

        /** When a scheduled ride picks the user up, as its card's header tells it. */
        public String getScheduleRideInfo(Activity activity) {
            // TextUtils.isEmpty covers both null and "", so an entry without a pickup time gets an
            // empty header and no conversion is attempted.
            if (TextUtils.isEmpty(pickupDatetime)) {
                return "";
            }
            // The stored time is converted from UTC to local time first, then formatted for
            // display and placed into the scheduled-for string resource. The Activity supplies the
            // resources for that lookup.
            return activity.getString(R.string.ride_transactions_screen_tv_scheduled_for_format,
                    DateOperations.formatDisplayDate(DateOperations.utcToLocal(pickupDatetime)));
        }

        /**
         * The upcoming ride this entry stands for, as the upcoming-rides screens read it: a shuttle
         * booking (with its route, stops and seats) or a scheduled ride.
         */
        public UpcomingRide toUpcomingRide(boolean isShuttle) {
            // The JSON is built by hand and then mapped by Gson, so each key must match a
            // serialized name in UpcomingRide to be read. Gson ignores any key that has no
            // matching field, and that field is left unset.
            JsonObject ride = new JsonObject();
            // Shuttle entries use engagementId as the pickup id; other entries use pickupId, or 0
            // when it is missing. Either way the id goes in as text, so an engagementId of 512
            // gives "512" and a missing pickupId gives "0".
            ride.addProperty("pickup_id", String.valueOf(isShuttle ? engagementId : (pickupId == null ? 0 : pickupId)));
            ride.addProperty("pickup_location_address", isShuttle ? pickupStopName : pickupAddress);
            ride.addProperty("drop_location_address", isShuttle ? dropStopName : dropAddress);
            // Coordinates are turned into strings, so a missing value arrives as "0.0", not as an
            // absent key.
            ride.addProperty("latitude", String.valueOf(pickupLatitude));
            ride.addProperty("longitude", String.valueOf(pickupLongitude));
            ride.addProperty("op_drop_latitude", String.valueOf(dropLatitude));
            ride.addProperty("op_drop_longitude", String.valueOf(dropLongitude));
            // Payment mode and customer note are always sent empty, since a history entry holds
            // neither.
            ride.addProperty("preferred_payment_mode", "");
            ride.addProperty("customer_note", "");
            ride.addProperty("vehicle_name", vehicleName == null ? "" : vehicleName);
            ride.addProperty("region_id", regionId);
            ride.addProperty("vehicle_type", vehicleType == null ? 0 : vehicleType);
            // From here on, values go in as stored, without defaults. addProperty turns a null
            // into JsonNull, so the matching UpcomingRide field stays null.
            ride.addProperty("pickup_time", pickupDatetime);
            ride.addProperty("modifiable", statusModifiable == null ? 0 : statusModifiable);
            ride.addProperty("status", status);
            ride.addProperty("flight_number", flightNumber);
            ride.addProperty("driver_name", driverName);
            ride.addProperty("driver_image", driverImage);
            ride.addProperty("driver_number", driverNumber);
            ride.addProperty("driver_vehicle_name", driverVehicleName);
            ride.addProperty("return_time", returnTime);
            // A null estimate becomes JsonNull here, while scheduler_alarm_time below is a
            // primitive and is always sent, as 0 when missing.
            ride.addProperty("customer_fare_estimate", customerFareEstimate);
            ride.addProperty("scheduler_alarm_time", schedulerAlarmTime);
            ride.addProperty("ride_type", rideType);
            ride.addProperty("booking_id", bookingId);
            ride.addProperty("journey_id", journeyId);
            ride.addProperty("journey_date", journeyDate);
            ride.addProperty("pickup_stop_id", pickupStopId);
            ride.addProperty("drop_stop_id", dropStopId);
            ride.addProperty("no_of_tickets", noOfTickets);
            ride.addProperty("pickup_stop_name", pickupStopName);
            ride.addProperty("drop_stop_name", dropStopName);
            ride.addProperty("route_id", routeId);
            ride.addProperty("seat_id", seatIds);
            ride.addProperty("amount", amount);
            ride.addProperty("currency", currency);
            // Also sent as text, so a shuttle entry carries the same engagementId under both
            // pickup_id and engagement_id.
            ride.addProperty("engagement_id", String.valueOf(engagementId));
            // A new Gson instance is made on each call, and the result is a new UpcomingRide built
            // from the JSON copy, so later changes to this Datum don't reach it.
            return new Gson().fromJson(ride, UpcomingRide.class);
        }
    }
}

/*
 * Serves the calls made during and after a ride, working on the rides that s.home holds and
 * keeping each ride's added state in extras under its engagement id, created on first use.
 * userStatus is the call that moves that state on: the first status with a driver stamps
 * acceptedAt and seeds the driver's position and path, the first one at STARTED or later stamps
 * startedAt, and an answer carrying ended_engagement_id stamps endedAt and fixes the fare.
 * driverLocation, cancelRide and the drop and tip calls act only on the user's current ride, while
 * payment and rating also find past rides through rideOf. Setting holdAt keeps a ride that has
 * reached that status reported at it, instead of the booking calls' status.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static standin.StandInServer.*;

/**
 * The stand-in's calls of a ride with its driver and of its end: the driver's way to the pickup
 * and on to the drop, cancelling with a reason, a new drop with its fare, a tip, payments (which
 * answer unpaid: no payment is taken here), and the rating. What each ride has on top of the
 * booking calls' ride (HomeRoutes.Ride) is kept here by its engagement id.
 */
public class EngagedRoutes {

    /** The cancelling of a ride by its customer went through (the app's RIDE_CANCELLED_BY_CUSTOMER). */
    static final int RIDE_CANCELLED_BY_CUSTOMER = 128;

    /** A ride's part of this area. */
    public static class RideExtras {
        public int paymentOption = 1;
        public double driverLat, driverLng, tip;
        public List<double[]> driverPath = new ArrayList<>();
        public Date acceptedAt, startedAt, endedAt;
        public String cancelReason, feedback = "", feedbackReasons = "";
        public int rating, paymentAttempts;
        public double fare;
    }

    final StandInServer s;
    final JsonObject engaged;
    public final Map<String, RideExtras> extras = new HashMap<>();
    /** A test's own setting: rides stay at this engagement status (HomeRoutes' codes) once there. */
    public Integer holdAt;

    EngagedRoutes(StandInServer s) {
        this.s = s;
        this.engaged = s.catalogue.getAsJsonObject("engaged");
    }

    static EngagedRoutes register(StandInServer s) {
        EngagedRoutes e = new EngagedRoutes(s);
        s.route("/request_ride", e::requestRide);
        s.route("/get_current_user_status", e::userStatus);
        s.route("/get_driver_current_location", e::driverLocation);
        s.route("/cancel_ride_by_customer", e::cancelRide);
        s.route("/fare_estimate_with_new_drop", e::fareWithNewDrop);
        s.route("/add_drop_location", e::addDropLocation);
        s.route("/edit_tip", e::editTip);
        s.route("/initiate_ride_end_payment", e::initiatePayment);
        s.route("/rate_the_driver", e::rateTheDriver);
        return e;
    }

    static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    RideExtras extras(HomeRoutes.Ride ride) {
        return extras.computeIfAbsent(ride.engagementId, id -> new RideExtras());
    }

    /** The user's ride now, or null. */
    HomeRoutes.Ride currentRide(User user) {
        return s.home.rides.get(user.userId);
    }

    /** A ride of the user, now or past, by its engagement id; or null. */
    HomeRoutes.Ride rideOf(User user, String engagementId) {
        HomeRoutes.Ride ride = currentRide(user);
        if (ride != null && ride.engagementId.equals(engagementId)) return ride;
        for (HomeRoutes.Ride past : s.home.pastRides) {
            if (past.userId == user.userId && past.engagementId.equals(engagementId)) return past;
        }
        return null;
    }

    /** The booking call, keeping the way to pay the ride was asked with. */
    JsonObject requestRide(Map<String, String> p) {
        JsonObject answer = s.home.requestRide(p);
        User user = s.userFor(p.get("access_token"));
        if (user != null && currentRide(user) != null) {
            extras(currentRide(user)).paymentOption = (int) HomeRoutes.number(p, "preferred_payment_mode");
        }
        return answer;
    }

    /** The fare of the ride from its pickup to its drop, by its vehicle's fare structure or its package, with its tip. */
    double fare(HomeRoutes.Ride ride) {
        JsonObject fare = s.home.region(ride.regionId).getAsJsonObject("fare_structure");
        double metres = HomeRoutes.distance(ride.pickupLat, ride.pickupLng, ride.dropLat, ride.dropLng);
        double amount = HomeRoutes.rideFare(s.home.region(ride.regionId), metres / 1000, s.home.minutesFor(metres), ride.packageId);
        return Math.round(Math.max(amount, fare.get("min_fare").getAsDouble())) + extras(ride).tip;
    }

    String currency(HomeRoutes.Ride ride) {
        return s.home.region(ride.regionId).getAsJsonObject("fare_structure").get("currency").getAsString();
    }

    /**
     * The booking calls' status, moved on as they move it (unless held), with this area's part:
     * the ride's session, settings and driver while it goes on, and its bill and rating once ended.
     */
    JsonObject userStatus(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = currentRide(user);
        JsonObject answer;
        if (ride != null && holdAt != null && ride.status >= holdAt) {
            answer = answer(ACTION_COMPLETE, "");
            answer.addProperty("engagement_status", ride.status);
            answer.addProperty("engagement_id", ride.engagementId);
            if (ride.driver != null) answer.add("driver_info", ride.driver);
        } else {
            answer = s.home.userStatus(p);
        }
        if (ride == null || ride.driver == null) return answer;
        RideExtras x = extras(ride);
        if (x.acceptedAt == null) {
            x.acceptedAt = new Date();
            x.driverLat = ride.driver.get("latitude").getAsDouble();
            x.driverLng = ride.driver.get("longitude").getAsDouble();
            x.driverPath.add(new double[]{x.driverLat, x.driverLng});
        }
        if (ride.status >= HomeRoutes.STARTED && x.startedAt == null) x.startedAt = new Date();
        if (answer.has("ended_engagement_id")) {
            x.endedAt = new Date();
            x.fare = fare(ride);
            answer.addProperty("engagement_id", ride.engagementId);
            answer.add("driver_info", ride.driver);
            answer.add("end_ride_data", endRideData(ride, user));
            answer.add("feedback_reasons", engaged.get("feedback_reasons"));
            answer.add("feedback_rating_data", engaged.get("feedback_rating_data"));
            answer.addProperty("tip_enabled", 1);
            return answer;
        }
        if (ride.status == HomeRoutes.ARRIVED) {
            x.driverLat = ride.pickupLat;
            x.driverLng = ride.pickupLng;
        }
        JsonObject driver = ride.driver;
        driver.addProperty("latitude", x.driverLat);
        driver.addProperty("longitude", x.driverLng);
        driver.addProperty("currency", currency(ride));
        driver.addProperty("payment_method", x.paymentOption);
        driver.addProperty("promo_name", "No promo code applied");
        if (!driver.has("image")) driver.addProperty("image", "");
        driver.addProperty("cancellation_time", utc(new Date(x.acceptedAt.getTime() + engaged.get("free_cancel_minutes").getAsLong() * 60000)));
        driver.addProperty("customer_fare_adjustment", 1);
        driver.addProperty("in_ride_payment_enabled", 1);
        driver.addProperty("amount_to_pay", fare(ride));
        if (x.tip > 0) driver.addProperty("tip_amount", x.tip);
        else driver.remove("tip_amount");
        answer.addProperty("session_id", "s" + ride.engagementId);
        answer.addProperty("ride_otp_enabled", 1);
        answer.addProperty("tip_enabled", 1);
        answer.addProperty("split_fare_enabled", 1);
        answer.addProperty("outstation_flag", 1);
        answer.add("cancel_options", engaged.get("cancel_options"));
        answer.addProperty("cancellation_charges_popup_text_line1", "Your driver was assigned more than "
            + engaged.get("free_cancel_minutes").getAsInt() + " minutes ago.");
        answer.addProperty("cancellation_charges_popup_text_line2", "Cancelling now costs " + currency(ride) + " "
            + engaged.get("cancellation_charge").getAsInt() + ".");
        if (x.startedAt != null) {
            answer.addProperty("in_ride_payment_time_limit", utc(new Date(x.startedAt.getTime()
                + engaged.get("in_ride_payment_minutes").getAsLong() * 60000)));
            JsonArray options = new JsonArray();
            options.add(10);
            answer.add("in_ride_payment_options", options);
        }
        JsonArray path = new JsonArray();
        for (double[] at : x.driverPath) path.add(HomeRoutes.pair(at));
        answer.add("driver_path", path);
        return answer;
    }

    JsonObject endRideData(HomeRoutes.Ride ride, User user) {
        RideExtras x = extras(ride);
        JsonObject end = new JsonObject();
        end.addProperty("engagement_id", ride.engagementId);
        end.addProperty("ride_id", ride.engagementId);
        end.addProperty("ride_date", utc(x.endedAt).substring(0, 10));
        end.addProperty("ride_end_time", utc(x.endedAt));
        end.addProperty("currency", currency(ride));
        end.addProperty("fare", x.fare);
        end.addProperty("to_pay", x.fare);
        end.addProperty("driver_name", ride.driver.get("name").getAsString());
        JsonObject upiIds = engaged.getAsJsonObject("driver_upi_ids");
        String driverId = ride.driver.get("driver_id").getAsString();
        end.addProperty("driver_upi_id", upiIds.has(driverId) ? upiIds.get(driverId).getAsString() : "");
        end.addProperty("payment_option", x.paymentOption);
        end.addProperty("pay_online_enabled", 1);
        end.addProperty("payment_status", 0);
        end.addProperty("tip_payment_status", 0);
        end.addProperty("driver_tip_amount", x.tip);
        end.addProperty("driver_tip_enabled", 1);
        return end;
    }

    /** Where the driver is: each call is a step of the way to the pickup, and once started, to the drop. */
    JsonObject driverLocation(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = currentRide(user);
        if (ride == null || ride.driver == null || !ride.engagementId.equals(p.get("engagement_id"))) {
            return failed("There is no driver on the way.");
        }
        RideExtras x = extras(ride);
        if (x.acceptedAt != null && ride.status != HomeRoutes.ARRIVED) {
            double toLat = ride.status >= HomeRoutes.STARTED ? ride.dropLat : ride.pickupLat;
            double toLng = ride.status >= HomeRoutes.STARTED ? ride.dropLng : ride.pickupLng;
            // No driver reports this position; each call moves it a third of the way that is left
            // to the target. For example, a latitude of 0.30 heading for 0.00 becomes 0.20, then
            // about 0.133. It comes near the pickup but never reaches it; only the ARRIVED status,
            // in userStatus, puts it there.
            x.driverLat += (toLat - x.driverLat) / 3;
            x.driverLng += (toLng - x.driverLng) / 3;
            x.driverPath.add(new double[]{x.driverLat, x.driverLng});
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("latitude", x.driverLat);
        answer.addProperty("longitude", x.driverLng);
        return answer;
    }

    /** Cancels the ride with its driver, before it starts, for a reason. */
    JsonObject cancelRide(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = currentRide(user);
        if (ride == null) return failed("You have no ride to cancel.");
        if (ride.driver == null) return failed("No driver has taken your ride yet.");
        if (ride.status >= HomeRoutes.STARTED) return failed("Your ride has started; it can't be cancelled now.");
        String reason = p.getOrDefault("reasons", "").trim();
        if (reason.isEmpty()) return failed("Please tell us why you cancel.");
        RideExtras x = extras(ride);
        x.cancelReason = reason + (p.getOrDefault("addn_reason", "").isEmpty() ? "" : ": " + p.get("addn_reason"));
        s.home.rides.remove(user.userId);
        s.home.pastRides.add(ride);
        boolean charged = x.acceptedAt != null
            && System.currentTimeMillis() > x.acceptedAt.getTime() + engaged.get("free_cancel_minutes").getAsLong() * 60000;
        log("ride " + ride.engagementId + " cancelled by user " + user.userId + ": " + x.cancelReason);
        return answer(RIDE_CANCELLED_BY_CUSTOMER, charged ? "Your ride has been cancelled. A cancellation charge of "
            + currency(ride) + " " + engaged.get("cancellation_charge").getAsInt() + " applies." : "Your ride has been cancelled.");
    }

    /** The fare of the ride with a new drop, by the distance (m) and time (s) of the new route. */
    JsonObject fareWithNewDrop(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = currentRide(user);
        if (ride == null || !ride.engagementId.equals(p.get("engagement_id"))) return failed("This ride is not under way.");
        JsonObject fare = s.home.region(ride.regionId).getAsJsonObject("fare_structure");
        double amount = fare.get("fare_fixed").getAsDouble() + fare.get("fare_per_km").getAsDouble() * HomeRoutes.number(p, "distance") / 1000
            + fare.get("fare_per_min").getAsDouble() * HomeRoutes.number(p, "time") / 60;
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("fare_fixed", Math.round(Math.max(amount, fare.get("min_fare").getAsDouble())));
        answer.addProperty("fare_factor", s.home.region(ride.regionId).get("fare_factor").getAsDouble());
        answer.addProperty("ride_type_enabled", 1);
        return answer;
    }

    /** The ride's new drop. */
    JsonObject addDropLocation(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = currentRide(user);
        if (ride == null || !ride.engagementId.equals(p.get("engagement_id"))) return failed("This ride is not under way.");
        if (!p.containsKey("op_drop_latitude") || !p.containsKey("op_drop_longitude")) return failed("Please choose a drop location.");
        ride.dropLat = HomeRoutes.number(p, "op_drop_latitude");
        ride.dropLng = HomeRoutes.number(p, "op_drop_longitude");
        ride.dropAddress = p.getOrDefault("drop_location_address", "");
        log("ride " + ride.engagementId + " drop changed to " + ride.dropAddress);
        return answer(ACTION_COMPLETE, "Your drop location has been changed.");
    }

    /** The tip of the ride under way; 0 takes it off. */
    JsonObject editTip(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = currentRide(user);
        if (ride == null || !ride.engagementId.equals(p.get("engagement_id"))) return failed("This ride is not under way.");
        double tip = HomeRoutes.number(p, "tip_amount");
        if (tip < 0) return failed("Please enter a valid tip.");
        extras(ride).tip = tip;
        return answer(ACTION_COMPLETE, tip > 0 ? "Your tip has been added." : "Your tip has been removed.");
    }

    /** A payment of a ride (or its tip): no payment is taken here, so it answers unpaid. */
    JsonObject initiatePayment(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = rideOf(user, p.getOrDefault("engagement_id", ""));
        if (ride == null) return failed("This ride is not yours.");
        extras(ride).paymentAttempts++;
        JsonObject answer = failed("The payment could not be completed. Please pay the driver.");
        answer.addProperty("payment_status", 0);
        return answer;
    }

    /** The rating of an ended ride, once. */
    JsonObject rateTheDriver(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        HomeRoutes.Ride ride = rideOf(user, p.getOrDefault("engagement_id", ""));
        if (ride == null || ride.status != HomeRoutes.ENDED) return failed("Only an ended ride of yours can be rated.");
        int rating = (int) HomeRoutes.number(p, "given_rating");
        if (rating < 1 || rating > 5) return failed("Please rate the ride from 1 to 5 stars.");
        RideExtras x = extras(ride);
        if (x.rating > 0) return failed("You have rated this ride already.");
        if (!ride.driver.get("driver_id").getAsString().equals(p.get("driver_id"))) return failed("This driver did not drive your ride.");
        x.rating = rating;
        x.feedback = p.getOrDefault("feedback", "");
        x.feedbackReasons = p.getOrDefault("feedback_reasons", "");
        return answer(ACTION_COMPLETE, "Thank you for your feedback.");
    }
}

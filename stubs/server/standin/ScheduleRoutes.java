package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

import static standin.StandInServer.*;

/**
 * The stand-in's calls of the scheduled rides and of shuttle tracking. A ride booked for later
 * (the home's /schedule_ride) becomes an upcoming row of the user's history, which the scheduled
 * rides list reads; the home data names the next one for its banner. The list's drop change and
 * deletion go to the history's calls (the list names the new drop drop_*, the history op_drop_*);
 * a shuttle booking is cancelled by its booking id. A finished shuttle ride is rated here, and its
 * driver's profile carries the reviews riders gave.
 */
public class ScheduleRoutes {

    /** A shuttle engagement's status codes, as the app reads them. */
    static final int SHUTTLE_ENDED = 3, SHUTTLE_CANCELLED_BY_USER = 5;

    private final StandInServer s;
    /** The reviews each driver was given, newest first. */
    public final Map<String, List<JsonObject>> reviewsByDriver = new HashMap<>();
    /** Ratings of rides that are not shuttle rides, by engagement id. */
    public final Map<String, Double> ratingsByEngagement = new HashMap<>();
    private int nextReviewId = 1;
    /** What the pushes told of each shuttle booking so far: its status and the stops passed. */
    private final Map<Integer, int[]> toldOfBookings = new HashMap<>();

    private ScheduleRoutes(StandInServer s) {
        this.s = s;
    }

    static ScheduleRoutes register(StandInServer s) {
        ScheduleRoutes r = new ScheduleRoutes(s);
        Function<Map<String, String>, JsonObject> schedule = s.routeAt("/schedule_ride");
        Function<Map<String, String>, JsonObject> findADriver = s.routeAt("/find_a_driver");
        Function<Map<String, String>, JsonObject> modify = s.routeAt("/modify_pickup_schedule");
        Function<Map<String, String>, JsonObject> delete = s.routeAt("/delete_schedule_ride");
        Function<Map<String, String>, JsonObject> rate = s.routeAt("/rate_the_driver");
        s.route("/schedule_ride", p -> r.scheduleRide(schedule, p));
        s.route("/find_a_driver", p -> r.homeData(findADriver, p));
        s.route("/modify_pickup_schedule", p -> modify.apply(r.withHistoryDropNames(p)));
        s.route("/delete_schedule_ride", p -> "1".equals(p.get("is_fixed_route")) ? s.signedInCall(p, r::cancelShuttleBooking) : delete.apply(p));
        s.route("/rate_the_driver", p -> "1".equals(p.get("is_fixed_route")) || rate == null ? s.signedInCall(p, r::rateDriver) : rate.apply(p));
        s.route("/fetch_driver_details", p -> s.signedInCall(p, r::driverDetails));
        Function<Map<String, String>, JsonObject> book = s.routeAt("/book_fixed_ride");
        if (book != null) s.route("/book_fixed_ride", p -> r.bookShuttle(book, p));
        Function<Map<String, String>, JsonObject> bookingDetails = s.routeAt("/fixed_route_fetch_booking_details");
        s.route("/fixed_route_fetch_booking_details", p -> s.signedInCall(p, (user, q) -> r.bookingDetails(bookingDetails, user, q)));
        s.push.clockSources.add(r::shuttlePushes);
        return r;
    }

    private JsonObject catalogue() {
        return s.catalogue.getAsJsonObject("schedule");
    }

    // Rides booked for later

    /** The home's booking for later; once booked, the ride is an upcoming row of the history. */
    private JsonObject scheduleRide(Function<Map<String, String>, JsonObject> schedule, Map<String, String> p) {
        JsonObject answer = schedule.apply(p);
        User user = s.userFor(p.get("access_token"));
        if (user == null || answer.get("flag").getAsInt() != ACTION_COMPLETE) return answer;
        JsonObject row = new JsonObject();
        int regionId = Integer.parseInt(p.get("region_id"));
        row.addProperty("pickup_id", answer.get("schedule_id").getAsInt());
        row.addProperty("upcoming_ride_flag", 1);
        row.addProperty("is_scheduled", 1);
        row.addProperty("modifiable", 1);
        row.addProperty("status", 0);
        row.addProperty("ride_type", number(p, "ride_type", 0));
        row.addProperty("region_id", regionId);
        row.addProperty("vehicle_type", number(p, "vehicle_type", 0));
        JsonObject region = region(regionId);
        String vehicle = region == null ? "" : region.get("region_name").getAsString();
        row.addProperty("vehicle_name", vehicle);
        row.addProperty("region_name", vehicle);
        row.addProperty("pickup_address", p.getOrDefault("pickup_location_address", ""));
        row.addProperty("drop_address", p.getOrDefault("drop_location_address", ""));
        row.addProperty("pickup_latitude", Double.parseDouble(p.get("latitude")));
        row.addProperty("pickup_longitude", Double.parseDouble(p.get("longitude")));
        row.addProperty("drop_latitude", Double.parseDouble(p.getOrDefault("op_drop_latitude", "0")));
        row.addProperty("drop_longitude", Double.parseDouble(p.getOrDefault("op_drop_longitude", "0")));
        row.addProperty("pickup_time", answer.get("pickup_time").getAsString());
        row.addProperty("start_time", answer.get("pickup_time").getAsString());
        if (p.containsKey("return_time")) {
            row.addProperty("return_time", p.get("return_time"));
            row.addProperty("end_time", p.get("return_time"));
        }
        if (p.containsKey("flight_number")) row.addProperty("flight_number", p.get("flight_number"));
        if (p.containsKey("customer_fare_estimate")) row.addProperty("customer_fare_estimate", Double.parseDouble(p.get("customer_fare_estimate")));
        row.addProperty("currency", s.catalogue.getAsJsonObject("home").get("currency").getAsString());
        s.history.recordRide(user, row);
        return answer;
    }

    private JsonObject region(int regionId) {
        for (JsonElement e : s.catalogue.getAsJsonObject("home").getAsJsonArray("regions")) {
            if (e.getAsJsonObject().get("region_id").getAsInt() == regionId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The home data, with the user's next ride yet to come (the soonest) for the home's banner. */
    private JsonObject homeData(Function<Map<String, String>, JsonObject> findADriver, Map<String, String> p) {
        JsonObject answer = findADriver.apply(p);
        User user = s.userFor(p.get("access_token"));
        if (user == null || answer.get("flag").getAsInt() != ACTION_COMPLETE) return answer;
        JsonObject next = null;
        for (JsonObject row : s.history.ridesByUser.getOrDefault(user.userId, List.of())) {
            if (!row.has("upcoming_ride_flag") || row.get("upcoming_ride_flag").getAsInt() != 1 || !row.has("pickup_time")) continue;
            if (next == null || row.get("pickup_time").getAsString().compareTo(next.get("pickup_time").getAsString()) < 0) next = row;
        }
        if (next != null) answer.add("upcoming_ride", upcomingRide(next));
        return answer;
    }

    /** A history row in the fields of the app's upcoming ride. */
    private static JsonObject upcomingRide(JsonObject row) {
        JsonObject ride = new JsonObject();
        String[][] names = {{"pickup_id", "pickup_id"}, {"pickup_address", "pickup_location_address"},
            {"drop_address", "drop_location_address"}, {"pickup_latitude", "latitude"}, {"pickup_longitude", "longitude"},
            {"drop_latitude", "op_drop_latitude"}, {"drop_longitude", "op_drop_longitude"}, {"vehicle_name", "vehicle_name"},
            {"region_id", "region_id"}, {"vehicle_type", "vehicle_type"}, {"pickup_time", "pickup_time"},
            {"modifiable", "modifiable"}, {"status", "status"}, {"ride_type", "ride_type"}, {"booking_id", "booking_id"},
            {"engagement_id", "engagement_id"}, {"journey_date", "journey_date"}, {"customer_fare_estimate", "customer_fare_estimate"},
            {"driver_name", "driver_name"}, {"scheduler_alarm_time", "scheduler_alarm_time"}};
        for (String[] name : names) {
            if (row.has(name[0])) ride.add(name[1], row.get(name[0]));
        }
        ride.addProperty("preferred_payment_mode", "");
        ride.addProperty("customer_note", "");
        return ride;
    }

    /** The scheduled rides list sends the new drop as drop_*; the history's call reads op_drop_*. */
    private Map<String, String> withHistoryDropNames(Map<String, String> p) {
        Map<String, String> q = new HashMap<>(p);
        for (String key : new String[]{"latitude", "longitude", "address"}) {
            if (!q.containsKey("op_drop_" + key) && q.containsKey("drop_" + key)) q.put("op_drop_" + key, q.get("drop_" + key));
        }
        return q;
    }

    // Shuttle bookings

    /**
     * A shuttle booking, once made, carries the ride the tracking screen follows ("route"): its
     * stops from the pickup to the drop, the route's driver, the journey's date and time and the
     * seats; the booking's row of the history gets the same date, time and seats.
     */
    private JsonObject bookShuttle(Function<Map<String, String>, JsonObject> book, Map<String, String> p) {
        JsonObject answer = book.apply(p);
        User user = s.userFor(p.get("access_token"));
        if (user == null || answer.get("flag").getAsInt() != ACTION_COMPLETE) return answer;
        ShuttleRoutes.Booking booking = s.shuttle.bookings.get(s.shuttle.bookings.size() - 1);
        JsonObject row = null;
        for (JsonObject r : s.history.ridesByUser.getOrDefault(user.userId, List.of())) {
            if (r.has("booking_id") && r.get("booking_id").getAsInt() == booking.bookingId) row = r;
        }
        JsonObject catalogueRoute = null;
        for (JsonElement e : s.catalogue.getAsJsonObject("shuttle").getAsJsonArray("routes")) {
            if (e.getAsJsonObject().get("route_id").getAsInt() == booking.routeId) catalogueRoute = e.getAsJsonObject();
        }
        if (row == null || catalogueRoute == null) return answer;
        String time = "00:00";
        for (JsonElement journey : catalogueRoute.getAsJsonArray("journeys")) {
            if (journey.getAsJsonObject().get("journey_id").getAsInt() == booking.journeyId) time = journey.getAsJsonObject().get("time").getAsString();
        }
        String date = booking.journeyDate.split("[T ]")[0];
        JsonObject route = new JsonObject();
        route.addProperty("route_id", booking.routeId);
        route.addProperty("booking_id", booking.bookingId);
        route.addProperty("engagement_id", booking.bookingId);
        route.addProperty("journey_date", date);
        route.addProperty("time", time + ":00");
        route.addProperty("status", 0);
        route.addProperty("payment_preference", booking.paymentPreference);
        route.add("currency", catalogueRoute.get("currency"));
        route.add("vehicle_name", catalogueRoute.get("vehicle_name"));
        route.addProperty("request_pickup_address", booking.pickupAddress);
        route.addProperty("request_drop_address", booking.dropAddress);
        for (String point : new String[]{"request_pickup_latitude", "request_pickup_longitude", "request_drop_latitude", "request_drop_longitude"}) {
            if (p.containsKey(point)) route.addProperty(point, p.get(point));
        }
        JsonArray stops = new JsonArray();
        boolean on = false;
        int pickupMinutes = 0, dropMinutes = 0;
        for (JsonElement e : catalogueRoute.getAsJsonArray("stops")) {
            JsonObject stop = e.getAsJsonObject();
            int id = stop.get("stop_id").getAsInt();
            if (id == booking.pickupStopId) {
                on = true;
                pickupMinutes = stop.get("time_to_reach").getAsInt();
                copyStop(stop, route, "pickup_stop_");
            }
            if (on) {
                JsonObject copy = stop.deepCopy();
                copy.addProperty("route_id", booking.routeId);
                copy.addProperty("stop_status", 0);
                stops.add(copy);
            }
            if (id == booking.dropStopId) {
                dropMinutes = stop.get("time_to_reach").getAsInt();
                copyStop(stop, route, "drop_stop_");
                break;
            }
        }
        route.add("stops", stops);
        route.addProperty("number_of_stops", stops.size());
        route.addProperty("time_to_reach_drop", dropMinutes - pickupMinutes);
        for (JsonElement e : catalogue().getAsJsonArray("shuttle_drivers")) {
            JsonObject driver = e.getAsJsonObject();
            if (driver.get("route_id").getAsInt() != booking.routeId) continue;
            route.add("driver_id", driver.get("driver_id"));
            route.add("driver_name", driver.get("driver_name"));
            route.add("driver_image", driver.get("driver_image"));
            route.add("driver_rating", driver.get("driver_rating"));
            route.add("vehicle_no", driver.get("vehicle_number"));
            route.add("driver_phone_number", driver.get("driver_phone_number"));
        }
        row.add("route", route);
        ShuttleRoutes.writeSeats(booking, row);
        row.addProperty("journey_date", date);
        row.addProperty("pickup_time", time + ":00");
        row.addProperty("transaction_date", date + " " + time);
        row.addProperty("created_at", date + " " + time + ":00");
        row.addProperty("no_of_stops", stops.size());
        row.add("vehicle_name", catalogueRoute.get("vehicle_name"));
        if (route.has("driver_name")) row.add("driver_name", route.get("driver_name"));
        return answer;
    }

    private static void copyStop(JsonObject stop, JsonObject route, String prefix) {
        route.add(prefix + "id", stop.get("stop_id"));
        route.add(prefix + "name", stop.get("stop_name"));
        route.add(prefix + "address", stop.get("stop_address"));
        route.add(prefix + "latitude", stop.get("stop_latitude"));
        route.add(prefix + "longitude", stop.get("stop_longitude"));
    }

    /**
     * A shuttle booking's ride, where it is now: before its journey starts it waits (0); from the
     * start until it reaches the drop it is under way (2), its driver at the last stop passed; then
     * it has ended (3), unrated (-1) until the rider rates it. A cancelled ride stays cancelled.
     */
    private JsonObject bookingDetails(Function<Map<String, String>, JsonObject> history, User user, Map<String, String> p) {
        JsonObject row = booking(user, number(p, "booking_id", -1));
        if (row != null) advance(row);
        return history.apply(p);
    }

    private void advance(JsonObject row) {
        JsonObject route = row.getAsJsonObject("route");
        int status = route.get("status").getAsInt();
        if (status >= SHUTTLE_ENDED || !route.has("time")) return;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start;
        try {
            start = format.parse(route.get("journey_date").getAsString() + " " + route.get("time").getAsString()).getTime();
        } catch (java.text.ParseException e) {
            return;
        }
        JsonArray stops = route.getAsJsonArray("stops");
        int first = stops.get(0).getAsJsonObject().get("time_to_reach").getAsInt();
        double minutes = (System.currentTimeMillis() - start) / 60_000.0 - first;
        if (minutes < 0) return;
        JsonObject at = null;
        for (JsonElement e : stops) {
            JsonObject stop = e.getAsJsonObject();
            boolean passed = stop.get("time_to_reach").getAsInt() - first <= minutes;
            stop.addProperty("stop_status", passed ? 1 : 0);
            if (passed) at = stop;
        }
        if (minutes >= route.get("time_to_reach_drop").getAsInt()) {
            route.addProperty("status", SHUTTLE_ENDED);
            route.addProperty("driver_engagement_rating", -1);
            row.addProperty("upcoming_ride_flag", 0);
            row.addProperty("status", SHUTTLE_ENDED);
        } else {
            route.addProperty("status", 2);
            row.addProperty("status", 2);
        }
        route.add("driver_current_latitiude", at.get("stop_latitude"));
        route.add("driver_current_longitude", at.get("stop_longitude"));
    }

    /**
     * Pushes for the user's shuttle bookings that the clock moved on since the last look: the
     * driver at a further stop, or the ride ended.
     */
    private void shuttlePushes(User user) {
        for (JsonObject row : s.history.ridesByUser.getOrDefault(user.userId, List.of())) {
            if (!row.has("booking_id") || !row.has("route")) continue;
            JsonObject route = row.getAsJsonObject("route");
            advance(row);
            int status = route.get("status").getAsInt(), stops = 0;
            JsonObject at = null;
            for (JsonElement e : route.getAsJsonArray("stops")) {
                if (e.getAsJsonObject().get("stop_status").getAsInt() == 1) {
                    stops++;
                    at = e.getAsJsonObject();
                }
            }
            int[] told = toldOfBookings.computeIfAbsent(row.get("booking_id").getAsInt(), k -> new int[]{0, 0});
            if (status == SHUTTLE_ENDED && told[0] != SHUTTLE_ENDED) {
                s.push.send(user.userId, PushRoutes.RIDE_ENDED, "Shuttle", "Your shuttle ride has ended. Please rate it.", null);
            } else if (status == 2 && stops > told[1]) {
                s.push.send(user.userId, PushRoutes.DRIVER_ARRIVED, "Shuttle", "Your shuttle is at " + at.get("stop_name").getAsString() + ".", null);
            }
            told[0] = status;
            told[1] = stops;
        }
    }

    private JsonObject booking(User user, int bookingId) {
        for (JsonObject row : s.history.ridesByUser.getOrDefault(user.userId, List.of())) {
            if (row.has("booking_id") && row.get("booking_id").getAsInt() == bookingId && row.has("route")) return row;
        }
        return null;
    }

    /** A shuttle booking not yet under way is cancelled: it leaves the upcoming rides. */
    private JsonObject cancelShuttleBooking(User user, Map<String, String> p) {
        JsonObject row = booking(user, number(p, "booking_id", -1));
        if (row == null) return failed("No such booking.");
        JsonObject route = row.getAsJsonObject("route");
        int status = route.has("status") ? route.get("status").getAsInt() : 0;
        if (row.get("upcoming_ride_flag").getAsInt() != 1 || status == 2 || status >= SHUTTLE_ENDED) {
            return failed("This ride can no longer be cancelled.");
        }
        route.addProperty("status", SHUTTLE_CANCELLED_BY_USER);
        row.addProperty("status", SHUTTLE_CANCELLED_BY_USER);
        row.addProperty("upcoming_ride_flag", 0);
        row.addProperty("is_cancelled_ride", 1);
        return answer(ACTION_COMPLETE, "Your shuttle ride has been cancelled.");
    }

    /** A rating of a finished shuttle ride: kept on the ride and among its driver's reviews. */
    private JsonObject rateDriver(User user, Map<String, String> p) {
        double rating;
        try {
            rating = Double.parseDouble(p.getOrDefault("given_rating", ""));
        } catch (NumberFormatException e) {
            return failed("Please rate your ride.");
        }
        if (rating < 1 || rating > 5) return failed("Please rate your ride.");
        String engagementId = p.getOrDefault("engagement_id", "");
        if (!"1".equals(p.get("is_fixed_route"))) {
            ratingsByEngagement.put(engagementId, rating);
            return answer(ACTION_COMPLETE, "Thank you for rating your ride.");
        }
        JsonObject route = null;
        for (JsonObject row : s.history.ridesByUser.getOrDefault(user.userId, List.of())) {
            if (row.has("route") && engagementId.equals(row.getAsJsonObject("route").get("engagement_id").getAsString())) {
                route = row.getAsJsonObject("route");
            }
        }
        if (route == null) return failed("No such ride.");
        if (!route.has("status") || route.get("status").getAsInt() != SHUTTLE_ENDED) return failed("This ride has not ended yet.");
        if (route.has("driver_engagement_rating") && route.get("driver_engagement_rating").getAsDouble() > 0) {
            return failed("You have already rated this ride.");
        }
        route.addProperty("driver_engagement_rating", rating);
        JsonObject review = new JsonObject();
        review.addProperty("feedback_id", nextReviewId++);
        review.addProperty("rating", (int) rating);
        review.addProperty("review_desc", p.getOrDefault("feedback", ""));
        review.addProperty("created_at", utcNow());
        review.addProperty("user_name", user.userName);
        review.add("image_badges", new JsonArray());
        reviewsByDriver.computeIfAbsent(route.get("driver_id").getAsString(), k -> new ArrayList<>()).add(0, review);
        return answer(ACTION_COMPLETE, "Thanks for your feedback.");
    }

    /** A shuttle driver's profile from the catalogue; rating and rides count the reviews given. */
    private JsonObject driverDetails(User user, Map<String, String> p) {
        String driverId = p.getOrDefault("driver_id", "");
        JsonObject driver = null;
        for (JsonElement e : catalogue().getAsJsonArray("shuttle_drivers")) {
            if (e.getAsJsonObject().get("driver_id").getAsString().equals(driverId)) driver = e.getAsJsonObject().deepCopy();
        }
        if (driver == null) return failed("No such driver.");
        List<JsonObject> reviews = reviewsByDriver.getOrDefault(driverId, List.of());
        int rated = driver.get("ratings_count").getAsInt();
        double total = driver.get("driver_rating").getAsDouble() * rated;
        JsonArray feedbacks = new JsonArray();
        for (JsonObject review : reviews) {
            total += review.get("rating").getAsInt();
            feedbacks.add(review.deepCopy());
        }
        driver.addProperty("driver_rating", Math.round(total / (rated + reviews.size()) * 10) / 10.0);
        driver.addProperty("number_of_rides", driver.get("number_of_rides").getAsInt() + reviews.size());
        driver.remove("ratings_count");
        driver.add("feedbacks_list", feedbacks);
        driver.add("badges_list", new JsonArray());
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", driver);
        return answer;
    }

    private static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static int number(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.getOrDefault(key, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

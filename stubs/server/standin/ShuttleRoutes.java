/*
 * Serves shuttle requests from the catalogue's shuttle data and from the bookings and passes kept
 * in memory. The register method wraps the handlers that routeAt returns for the fare estimate,
 * home data and subscription details calls, and hands non-shuttle requests back to them. Seat
 * availability for a journey is derived from stored bookings matched by route, journey and day,
 * with seat ids formed as route id times 100 plus the seat number. Each booking also writes a row
 * into the ride history, and a later seat change finds that row again to check the ride is still
 * upcoming and to rewrite its seats and fare.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static standin.StandInServer.*;

/**
 * The stand-in's shuttle calls: routes between two points, a route's stops, a journey's seats,
 * fares and cancellation policy, seat bookings, and shuttle passes. Routes, seat maps and passes
 * come from the catalogue's "shuttle" key; bookings and passes bought are kept here. Payments other
 * than cash go through payment services that answer unpaid unless a test says otherwise.
 */
public class ShuttleRoutes {

    static final int CASH = 1;
    /** The shuttle ride type and the booking status of a seat booked and not yet ridden. */
    static final int SHUTTLE = 5, ACCEPTED = 0;

    /** A booking of seats on one journey of a route, on one day. */
    public static class Booking {
        public int bookingId, userId, routeId, journeyId, pickupStopId, dropStopId, paymentPreference;
        public String journeyDay, journeyDate, pickupAddress, dropAddress;
        public List<Integer> seatIds = new ArrayList<>();
        public double amount;
    }

    /** A pass a user bought. */
    public static class Pass {
        public int userId, subscriptionId;
        public String boughtOn, expiryDate;
        public int usedCount;
    }

    /** What earlier requests stored. */
    public final List<Booking> bookings = new ArrayList<>();
    public final List<Pass> passes = new ArrayList<>();
    /** The app each user said it is in now (update_client_id). */
    public final Map<Integer, String> clientIds = new HashMap<>();
    /** The operator runs shuttles only and sells passes for them (the catalogue's shuttle_mode). */
    public boolean shuttleMode;
    /** The payment services' answer: unpaid, unless a test's own call says payments go through. */
    public boolean paymentsGoThrough = false;
    int nextBookingId = 7001;

    private final StandInServer s;
    private final JsonObject catalogue;

    private ShuttleRoutes(StandInServer s) {
        this.s = s;
        this.catalogue = s.catalogue.getAsJsonObject("shuttle");
        this.shuttleMode = catalogue.get("shuttle_mode").getAsInt() == 1;
    }

    static ShuttleRoutes register(StandInServer s) {
        ShuttleRoutes r = new ShuttleRoutes(s);
        s.route("/fetch_fixed_routes", p -> s.signedInCall(p, r::fixedRoutes));
        s.route("/fetch_fixed_route_list", p -> s.signedInCall(p, r::routeStops));
        s.route("/fetch_available_seats", p -> s.signedInCall(p, r::availableSeats));
        // A shuttle trip's fare names its route; the home's ride fare (no route) stays the home's.
        java.util.function.Function<Map<String, String>, JsonObject> rideFare = s.routeAt("/fetch_fair_estimate");
        s.route("/fetch_fair_estimate", p -> p.containsKey("route_id") || rideFare == null ? s.signedInCall(p, r::fareEstimate) : rideFare.apply(p));
        s.route("/fetch_cancellation_policy", p -> s.signedInCall(p, r::cancellationPolicy));
        // A booking id names a booking whose seats change; without one, seats are booked.
        s.route("/book_fixed_ride", p -> s.signedInCall(p, p.containsKey("booking_id") ? r::changeSeats : r::book));
        s.route("/buy_shuttle_subscription", p -> s.signedInCall(p, r::buyPass));
        s.route("/update_client_id", p -> s.signedInCall(p, (user, q) -> {
            r.clientIds.put(user.userId, q.getOrDefault("client_id", ""));
            return answer(ACTION_COMPLETE, "");
        }));
        // In shuttle mode the home data says so while the user holds no pass.
        Function<Map<String, String>, JsonObject> homeData = s.routeAt("/find_a_driver");
        s.route("/find_a_driver", p -> {
            JsonObject answer = homeData.apply(p);
            User user = s.userFor(p.get("access_token"));
            if (r.shuttleMode && user != null && r.passes.stream().noneMatch(pass -> pass.userId == user.userId)) {
                answer.addProperty("shuttle_mode", 1);
            }
            return answer;
        });
        // The pass list shares its call with the partner programme's plans.
        Function<Map<String, String>, JsonObject> partnerPlans = s.routeAt("/fetch_subscription_details");
        s.route("/fetch_subscription_details", p -> "shuttle".equals(p.get("subscription_for"))
            ? s.signedInCall(p, r::passes) : partnerPlans.apply(p));
        return r;
    }

    private static double doubleParam(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JsonObject route(int routeId) {
        for (JsonElement route : catalogue.getAsJsonArray("routes")) {
            if (route.getAsJsonObject().get("route_id").getAsInt() == routeId) return route.getAsJsonObject();
        }
        return null;
    }

    private static double km(JsonObject stop, double lat, double lng) {
        return HistoryRoutes.distanceKm(stop.get("stop_latitude").getAsDouble(), stop.get("stop_longitude").getAsDouble(), lat, lng);
    }

    /** The stop of the route nearest to a point, among the stops from index `from` on. */
    private static int nearestStop(JsonArray stops, int from, double lat, double lng) {
        int best = -1;
        for (int i = from; i < stops.size(); i++) {
            if (best < 0 || km(stops.get(i).getAsJsonObject(), lat, lng) < km(stops.get(best).getAsJsonObject(), lat, lng)) best = i;
        }
        return best;
    }

    private static int stopIndex(JsonArray stops, int stopId) {
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getAsJsonObject().get("stop_id").getAsInt() == stopId) return i;
        }
        return -1;
    }

    /** The day of a journey: the date part of the app's journey_date ("yyyy-MM-dd HH:mm:ss", UTC). */
    private static String day(Map<String, String> p) {
        String date = p.getOrDefault("journey_date", "");
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    private int seatCount() {
        int count = 0;
        for (JsonElement row : catalogue.getAsJsonObject("seat_map").getAsJsonArray("rows")) {
            for (JsonElement seat : row.getAsJsonArray()) if (seat.getAsInt() != 0) count++;
        }
        return count;
    }

    private List<Integer> bookedSeats(int routeId, int journeyId, String day) {
        List<Integer> booked = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.routeId == routeId && booking.journeyId == journeyId && booking.journeyDay.equals(day)) booked.addAll(booking.seatIds);
        }
        return booked;
    }

    /** A seat's id on a route: the route id and the seat number, so ids differ between routes. */
    private static int seatId(int routeId, int seatNumber) {
        return routeId * 100 + seatNumber;
    }

    private JsonObject fixedRoutes(User user, Map<String, String> p) {
        double pickupLat = doubleParam(p, "pickup_latitude"), pickupLng = doubleParam(p, "pickup_longitude");
        double dropLat = doubleParam(p, "drop_latitude"), dropLng = doubleParam(p, "drop_longitude");
        if (Double.isNaN(pickupLat) || Double.isNaN(dropLat)) return failed("Please choose where to go.");
        double radius = catalogue.get("search_radius_km").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("routes")) {
            JsonObject route = element.getAsJsonObject();
            JsonArray stops = route.getAsJsonArray("stops");
            int from = nearestStop(stops, 0, pickupLat, pickupLng);
            int to = from < 0 ? -1 : nearestStop(stops, from + 1, dropLat, dropLng);
            if (to < 0 || km(stops.get(from).getAsJsonObject(), pickupLat, pickupLng) > radius
                || km(stops.get(to).getAsJsonObject(), dropLat, dropLng) > radius) continue;
            JsonObject pickup = stops.get(from).getAsJsonObject(), drop = stops.get(to).getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("route_id", route.get("route_id").getAsInt());
            for (String end : new String[]{"pickup", "drop"}) {
                JsonObject stop = end.equals("pickup") ? pickup : drop;
                data.addProperty(end + "_stop_id", stop.get("stop_id").getAsInt());
                data.add(end + "_stop_latitude", stop.get("stop_latitude"));
                data.add(end + "_stop_longitude", stop.get("stop_longitude"));
                data.add(end + "_stop_name", stop.get("stop_name"));
                data.add(end + "_stop_address", stop.get("stop_address"));
            }
            data.addProperty("duration", drop.get("time_to_reach").getAsInt() - pickup.get("time_to_reach").getAsInt());
            data.addProperty("number_of_stops", to - from + 1);
            JsonObject fare = new JsonObject();
            fare.add("amount", route.get("fare"));
            data.add("fare", fare);
            data.add("amount", route.get("fare"));
            data.add("currency", route.get("currency"));
            JsonArray slots = new JsonArray();
            for (JsonElement j : route.getAsJsonArray("journeys")) {
                JsonObject journey = j.getAsJsonObject();
                int free = seatCount() - bookedSeats(route.get("route_id").getAsInt(), journey.get("journey_id").getAsInt(), day(p)).size();
                JsonObject slot = new JsonObject();
                slot.add("journey_id", journey.get("journey_id"));
                slot.add("time", journey.get("time"));
                slot.addProperty("available_seats_count", free);
                slot.addProperty("available_seats_status", free + " seats left");
                slot.add("cancellation_policy_id", route.get("cancellation_policy_id"));
                slot.add("driver_vehicle_name", route.get("vehicle_name"));
                slots.add(slot);
            }
            data.add("slots", slots);
            data.addProperty("walk_km", km(pickup, pickupLat, pickupLng));
            found.add(data);
        }
        // The route with the nearest pickup stop comes first.
        found.sort((a, b) -> Double.compare(a.get("walk_km").getAsDouble(), b.get("walk_km").getAsDouble()));
        JsonArray routes = new JsonArray();
        found.forEach(routes::add);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", routes);
        return answer;
    }

    private JsonObject routeStops(User user, Map<String, String> p) {
        JsonObject route = route(intParam(p, "route_id"));
        if (route == null) return failed("No such route.");
        JsonArray stops = new JsonArray();
        int order = 1;
        for (JsonElement element : route.getAsJsonArray("stops")) {
            JsonObject stop = element.getAsJsonObject().deepCopy();
            stop.add("route_id", route.get("route_id"));
            stop.addProperty("stop_order_id", order++);
            stops.add(stop);
        }
        JsonObject data = new JsonObject();
        data.add("stops", stops);
        data.addProperty("pickup_stop_id", intParam(p, "pickup_stop_id"));
        data.addProperty("drop_stop_id", intParam(p, "drop_stop_id"));
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject availableSeats(User user, Map<String, String> p) {
        int routeId = intParam(p, "route_id"), journeyId = intParam(p, "journey_id");
        if (route(routeId) == null) return failed("No such route.");
        List<Integer> booked = bookedSeats(routeId, journeyId, day(p));
        JsonArray seats = new JsonArray();
        JsonObject map = catalogue.getAsJsonObject("seat_map");
        for (JsonElement row : map.getAsJsonArray("rows")) {
            for (JsonElement number : row.getAsJsonArray()) {
                JsonObject seat = new JsonObject();
                int seatNumber = number.getAsInt();
                seat.addProperty("seat_id", seatNumber == 0 ? 0 : seatId(routeId, seatNumber));
                seat.addProperty("route_id", routeId);
                seat.addProperty("seat_number", seatNumber);
                seat.addProperty("is_booked", seatNumber != 0 && booked.contains(seatId(routeId, seatNumber)));
                seats.add(seat);
            }
        }
        JsonObject data = new JsonObject();
        data.add("columns", map.get("columns"));
        data.add("seats", seats);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject fareEstimate(User user, Map<String, String> p) {
        JsonObject route = route(intParam(p, "route_id"));
        int tickets = intParam(p, "no_of_tickets");
        if (route == null) return failed("No such route.");
        if (tickets < 1) return failed("Please select a seat.");
        JsonObject data = new JsonObject();
        data.add("base_fare", route.get("fare"));
        data.addProperty("fare", route.get("fare").getAsDouble() * tickets);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject cancellationPolicy(User user, Map<String, String> p) {
        JsonElement policies = catalogue.getAsJsonObject("cancellation_policies").get(p.getOrDefault("cancellation_policy_id", ""));
        if (policies == null) return failed("No such cancellation policy.");
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("policies", policies.deepCopy());
        return answer;
    }

    private JsonObject book(User user, Map<String, String> p) {
        JsonObject route = route(intParam(p, "route_id"));
        if (route == null) return failed("No such route.");
        JsonArray stops = route.getAsJsonArray("stops");
        int pickupAt = stopIndex(stops, intParam(p, "pickup_stop_id")), dropAt = stopIndex(stops, intParam(p, "drop_stop_id"));
        if (pickupAt < 0 || dropAt <= pickupAt) return failed("Please choose the stops again.");
        Booking booking = new Booking();
        booking.routeId = route.get("route_id").getAsInt();
        booking.journeyId = intParam(p, "journey_id");
        boolean journeyFound = false;
        for (JsonElement journey : route.getAsJsonArray("journeys")) {
            journeyFound |= journey.getAsJsonObject().get("journey_id").getAsInt() == booking.journeyId;
        }
        if (!journeyFound) return failed("Please select a slot before proceeding.");
        booking.journeyDay = day(p);
        booking.journeyDate = p.getOrDefault("journey_date", "");
        booking.seatIds = seatIds(p);
        String refused = seatsRefused(booking, booking.seatIds);
        if (refused != null) return failed(refused);
        booking.paymentPreference = intParam(p, "payment_preference");
        booking.amount = route.get("fare").getAsDouble() * booking.seatIds.size();
        // Only cash is paid on board; any other option is charged now through its payment service.
        if (booking.paymentPreference != CASH && !paymentsGoThrough) {
            return failed("Your payment could not be completed. Please try again.");
        }
        booking.bookingId = nextBookingId++;
        booking.userId = user.userId;
        booking.pickupStopId = intParam(p, "pickup_stop_id");
        booking.dropStopId = intParam(p, "drop_stop_id");
        booking.pickupAddress = p.getOrDefault("request_pickup_address", "");
        booking.dropAddress = p.getOrDefault("request_drop_address", "");
        bookings.add(booking);
        s.history.recordRide(user, historyEntry(booking, route, stops.get(pickupAt).getAsJsonObject(), stops.get(dropAt).getAsJsonObject()));

        JsonObject data = new JsonObject();
        data.addProperty("booking_id", booking.bookingId);
        data.addProperty("route_id", booking.routeId);
        data.addProperty("journey_id", booking.journeyId);
        data.addProperty("journey_date", booking.journeyDate);
        StringBuilder numbers = new StringBuilder();
        for (int seatId : booking.seatIds) numbers.append(numbers.length() == 0 ? "" : ", ").append(seatId - booking.routeId * 100);
        data.addProperty("seat_numbers", numbers.toString());
        data.addProperty("amount", booking.amount);
        JsonObject answer = answer(ACTION_COMPLETE, "Your seats are booked.");
        answer.add("booking_data", data);
        return answer;
    }

    /** The seats a request names ("seats_selected", a JSON array of seat ids). */
    private static List<Integer> seatIds(Map<String, String> p) {
        List<Integer> seatIds = new ArrayList<>();
        for (JsonElement seat : com.google.gson.JsonParser.parseString(p.getOrDefault("seats_selected", "[]")).getAsJsonArray()) seatIds.add(seat.getAsInt());
        return seatIds;
    }

    /** Why these seats can't be had on the booking's journey (other bookings hold them), or null. */
    private String seatsRefused(Booking booking, List<Integer> seatIds) {
        if (seatIds.isEmpty()) return "Please select a seat.";
        List<Integer> taken = bookedSeats(booking.routeId, booking.journeyId, booking.journeyDay);
        if (bookings.contains(booking)) taken.removeAll(booking.seatIds);
        for (int seatId : seatIds) {
            int number = seatId - booking.routeId * 100;
            if (seatId / 100 != booking.routeId || number < 1 || number > seatCount()) return "No such seat.";
            if (taken.contains(seatId)) return "Seat " + number + " has just been booked by someone else. Please choose another.";
        }
        return null;
    }

    /**
     * Other seats on a booked journey not yet under way: the booking and its row of the history
     * take them; a fare that grows is charged as the booking was paid.
     */
    private JsonObject changeSeats(User user, Map<String, String> p) {
        Booking booking = null;
        for (Booking b : bookings) if (b.userId == user.userId && b.bookingId == intParam(p, "booking_id")) booking = b;
        JsonObject row = booking == null ? null : s.history.rideWith(user, "booking_id", booking.bookingId);
        if (row == null || row.get("upcoming_ride_flag").getAsInt() != 1 || row.get("status").getAsInt() != ACCEPTED) {
            return failed("This ride can no longer be changed.");
        }
        List<Integer> seatIds = seatIds(p);
        String refused = seatsRefused(booking, seatIds);
        if (refused != null) return failed(refused);
        double amount = route(booking.routeId).get("fare").getAsDouble() * seatIds.size();
        if (booking.paymentPreference != CASH && amount > booking.amount && !paymentsGoThrough) {
            return failed("Your payment could not be completed. Please try again.");
        }
        booking.seatIds = seatIds;
        booking.amount = amount;
        writeSeats(booking, row);
        return answer(ACTION_COMPLETE, "Your seats have been changed.");
    }

    /** The booking's seats and fare on its row of the history, and on the ride the row carries. */
    static void writeSeats(Booking booking, JsonObject row) {
        StringBuilder ids = new StringBuilder(), numbers = new StringBuilder();
        for (int seatId : booking.seatIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(seatId);
            numbers.append(numbers.length() == 0 ? "" : ",").append(seatId - booking.routeId * 100);
        }
        row.addProperty("seat_id", ids.toString());
        row.addProperty("no_of_tickets", booking.seatIds.size());
        row.addProperty("amount", booking.amount);
        row.addProperty("fare", row.get("currency").getAsString() + " " + new java.text.DecimalFormat("0.##").format(booking.amount));
        if (!row.has("route")) return;
        JsonObject route = row.getAsJsonObject("route");
        route.addProperty("seat_id", ids.toString());
        route.addProperty("seat_number", numbers.toString());
        route.addProperty("amount", booking.amount);
    }

    /** The booking as the ride history lists it: an upcoming shuttle ride. */
    private static JsonObject historyEntry(Booking booking, JsonObject route, JsonObject pickup, JsonObject drop) {
        JsonObject ride = new JsonObject();
        ride.addProperty("engagement_id", booking.bookingId);
        ride.addProperty("booking_id", booking.bookingId);
        ride.addProperty("route_id", booking.routeId);
        ride.addProperty("journey_id", booking.journeyId);
        ride.addProperty("ride_type", SHUTTLE);
        ride.addProperty("service_id", 1);
        ride.addProperty("upcoming_ride_flag", 1);
        ride.addProperty("status", ACCEPTED);
        ride.addProperty("pickup_stop_id", booking.pickupStopId);
        ride.addProperty("drop_stop_id", booking.dropStopId);
        ride.add("pickup_stop_name", pickup.get("stop_name"));
        ride.add("drop_stop_name", drop.get("stop_name"));
        ride.add("pickup_address", pickup.get("stop_address"));
        ride.add("drop_address", drop.get("stop_address"));
        ride.add("currency", route.get("currency"));
        writeSeats(booking, ride);
        return ride;
    }

    private JsonObject plan(int id) {
        for (JsonElement plan : catalogue.getAsJsonArray("subscriptions")) {
            if (plan.getAsJsonObject().get("id").getAsInt() == id) return plan.getAsJsonObject();
        }
        return null;
    }

    private JsonObject passes(User user, Map<String, String> p) {
        JsonArray active = new JsonArray();
        for (Pass pass : passes) {
            if (pass.userId != user.userId) continue;
            JsonObject held = plan(pass.subscriptionId).deepCopy();
            held.addProperty("expiry_date", pass.expiryDate);
            held.addProperty("used_count", pass.usedCount);
            active.add(held);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("active_subscriptions", active);
        answer.add("subscriptions", catalogue.getAsJsonArray("subscriptions").deepCopy());
        return answer;
    }

    private static JsonObject refused(String reason) {
        JsonObject answer = failed(reason);
        answer.addProperty("message", reason);
        return answer;
    }

    private JsonObject buyPass(User user, Map<String, String> p) {
        JsonObject plan = plan(intParam(p, "subscription_id"));
        if (plan == null) return failed("No such pass.");
        // The pass screen shows an answer's message, so a refusal carries its reason as both.
        if (intParam(p, "payment_preference") == CASH) return refused("A pass can't be paid in cash. Please choose another way to pay.");
        if (!paymentsGoThrough) return refused("Your payment could not be completed. Please try again.");
        Pass pass = new Pass();
        pass.userId = user.userId;
        pass.subscriptionId = plan.get("id").getAsInt();
        java.time.LocalDateTime now = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC);
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        pass.boughtOn = now.format(format);
        pass.expiryDate = now.plusDays(plan.get("expiry_days").getAsInt()).format(format);
        passes.add(pass);
        return answer(ACTION_COMPLETE, "Your " + plan.get("name").getAsString() + " is active.");
    }
}

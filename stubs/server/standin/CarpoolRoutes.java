package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static standin.StandInServer.*;

/**
 * The stand-in's carpool calls: drivers' pool rides and the passengers' requests for seats on
 * them, each ride's start, stops and end, positions, ratings, reports, emergencies and the user's
 * carpool preferences.
 *
 * A ride is a driver's session (SCHEDULED 0, STARTED 1, ENDED 2, CANCELLED 3); a request is a
 * passenger's engagement on it (REQUESTED 0, STARTED 1, ENDED 2, REJECTED 3, ACCEPTED 4,
 * UNLINKED 5, CANCELLED 6). Drivers are users of the stand-in or, for the catalogue's rides,
 * catalogue drivers.
 */
public class CarpoolRoutes {

    public static final int SCHEDULED = 0, RIDE_STARTED = 1, RIDE_ENDED = 2, RIDE_CANCELLED = 3;
    public static final int REQUESTED = 0, STARTED = 1, ENDED = 2, REJECTED = 3, ACCEPTED = 4, UNLINKED = 5, CANCELLED = 6;

    public static class Place {
        public double latitude, longitude;
        public String address = "", placeId = "";

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("latitude", latitude);
            o.addProperty("longitude", longitude);
            o.addProperty("address", address);
            o.addProperty("place_id", placeId);
            return o;
        }
    }

    public static class Ride {
        public int sessionId, driverId, seats, status = SCHEDULED, genderPreference;
        public boolean catalogueDriver;
        public double fare;
        public long startTime;
        public Place start, end, driverPosition;
        public boolean emergency;
    }

    public static class Request {
        public int engagementId, sessionId, passengerId, seats, status = REQUESTED, paymentMode;
        public Place pickup, drop, passengerPosition;
        public double fare, paidCash, paidOnline;
        public int driverRating, passengerRating;
        public boolean emergency;
        public final Map<Integer, Integer> coPassengerRatings = new LinkedHashMap<>();
    }

    public static class Preferences {
        public String vehicleNumber = "", make = "", model = "", color = "";
        public int hidePhone, allowFlexible;
        public final Map<Integer, Integer> active = new LinkedHashMap<>();
    }

    /** What earlier requests stored. */
    public final Map<Integer, Ride> rides = new LinkedHashMap<>();
    public final Map<Integer, Request> requests = new LinkedHashMap<>();
    public final Map<Integer, Preferences> preferences = new LinkedHashMap<>();
    final Map<Integer, List<Integer>> ratingsOfUser = new LinkedHashMap<>();
    public final List<JsonObject> incidents = new ArrayList<>();
    public final List<JsonObject> rideStatusMessages = new ArrayList<>();
    int nextSessionId = 501, nextEngagementId = 12001;

    private final StandInServer s;
    public final JsonObject catalogue;

    CarpoolRoutes(StandInServer s) {
        this.s = s;
        this.catalogue = s.catalogue.getAsJsonObject("carpool");
        long now = System.currentTimeMillis();
        for (JsonElement element : catalogue.getAsJsonArray("rides")) {
            JsonObject r = element.getAsJsonObject();
            Ride ride = new Ride();
            ride.sessionId = nextSessionId++;
            ride.driverId = r.get("driver_id").getAsInt();
            ride.catalogueDriver = true;
            ride.start = cataloguePlace(r.get("start").getAsString());
            ride.end = cataloguePlace(r.get("end").getAsString());
            ride.startTime = now + r.get("hours_from_now").getAsLong() * 3600_000L;
            ride.seats = r.get("seats").getAsInt();
            ride.fare = r.get("fare").getAsDouble();
            rides.put(ride.sessionId, ride);
        }
    }

    static void register(StandInServer s) {
        CarpoolRoutes c = new CarpoolRoutes(s);
        s.carpool = c;
        // passenger
        s.route("/carpool/customer/fetch_ongoing_rides", p -> s.signedInCall(p, (u, params) -> c.ongoingRides(u, p)));
        s.route("/carpool/customer/fetch_estimated_fare", p -> s.signedInCall(p, (u, params) -> c.estimatedFare(p)));
        s.route("/carpool/customer/book_ride", p -> s.signedInCall(p, (u, params) -> c.bookRide(u, p)));
        s.route("/carpool/customer/cancel_ongoing_request", p -> s.signedInCall(p, (u, params) -> c.passengerCancel(u, p)));
        s.route("/carpool/customer/cancel_ride", p -> s.signedInCall(p, (u, params) -> c.passengerCancel(u, p)));
        s.route("/carpool/customer/ride_history", p -> s.signedInCall(p, (u, params) -> c.passengerHistory(u, p)));
        s.route("/carpool/customer/update_location", p -> s.signedInCall(p, (u, params) -> c.passengerLocation(u, p)));
        s.route("/carpool/customer/driver_location", p -> s.signedInCall(p, (u, params) -> c.driverLocation(u, p)));
        s.route("/carpool/customer/rate_driver", p -> s.signedInCall(p, (u, params) -> c.rateDriver(u, p)));
        s.route("/carpool/customer/rate_co_passenger", p -> s.signedInCall(p, (u, params) -> c.rateCoPassenger(u, p)));
        s.route("/carpool/customer/report_incident", p -> s.signedInCall(p, (u, params) -> c.reportIncident(u, p, false)));
        // driver
        s.route("/carpool/driver/schedule_ride", p -> s.signedInCall(p, (u, params) -> c.scheduleRide(u, p)));
        s.route("/carpool/driver/requested_rides", p -> s.signedInCall(p, (u, params) -> c.requestedRides(u)));
        s.route("/carpool/driver/accept_request", p -> s.signedInCall(p, (u, params) -> c.answerRequest(u, p, true)));
        s.route("/carpool/driver/reject_request", p -> s.signedInCall(p, (u, params) -> c.answerRequest(u, p, false)));
        s.route("/carpool/driver/ride_history", p -> s.signedInCall(p, (u, params) -> c.driverHistory(u, p)));
        s.route("/carpool/driver/start_ride", p -> s.signedInCall(p, (u, params) -> c.driverRideStatus(u, p, RIDE_STARTED)));
        s.route("/carpool/driver/end_ride", p -> s.signedInCall(p, (u, params) -> c.driverRideStatus(u, p, RIDE_ENDED)));
        s.route("/carpool/driver/cancel_ride", p -> s.signedInCall(p, (u, params) -> c.driverRideStatus(u, p, RIDE_CANCELLED)));
        s.route("/carpool/driver/start_customer_ride", p -> s.signedInCall(p, (u, params) -> c.passengerStatus(u, p, STARTED)));
        s.route("/carpool/driver/end_customer_ride", p -> s.signedInCall(p, (u, params) -> c.passengerStatus(u, p, ENDED)));
        s.route("/carpool/driver/unlink_customer", p -> s.signedInCall(p, (u, params) -> c.passengerStatus(u, p, UNLINKED)));
        s.route("/carpool/driver/update_location", p -> s.signedInCall(p, (u, params) -> c.driverPosition(u, p)));
        s.route("/carpool/driver/rate_customer", p -> s.signedInCall(p, (u, params) -> c.ratePassenger(u, p)));
        s.route("/carpool/driver/repeat_ride", p -> s.signedInCall(p, (u, params) -> c.repeatRide(u, p)));
        s.route("/carpool/driver/reschedule_ride", p -> s.signedInCall(p, (u, params) -> c.rescheduleRide(u, p)));
        s.route("/carpool/driver/report_incident", p -> s.signedInCall(p, (u, params) -> c.reportIncident(u, p, true)));
        // preferences
        s.route("/carpool/preferences/fetch", p -> s.signedInCall(p, (u, params) -> c.fetchPreferences(u)));
        s.route("/carpool/preferences/save", p -> s.signedInCall(p, (u, params) -> c.savePreferences(u, p)));
        // emergency help on a ride
        s.route("/emergency/alert", p -> s.signedInCall(p, (u, params) -> c.emergency(u, p, true)));
        s.route("/emergency/disable", p -> s.signedInCall(p, (u, params) -> c.emergency(u, p, false)));
        s.route("/emergency/send_ride_status", p -> s.signedInCall(p, (u, params) -> c.sendRideStatus(u, p)));
    }

    // ---- passenger ----

    private JsonObject ongoingRides(User user, Map<String, String> p) {
        int seats = intOf(p.get("seats"), 1);
        int gender = intOf(p.get("gender"), 0);
        Place pickup = place(p.get("pickup"));
        Place drop = place(p.get("drop"));
        JsonArray list = new JsonArray();
        List<Ride> soonestFirst = new ArrayList<>(rides.values());
        soonestFirst.sort((a, b) -> Long.compare(a.startTime, b.startTime));
        for (Ride ride : soonestFirst) {
            if (ride.status != SCHEDULED && ride.status != RIDE_STARTED) continue;
            if (!ride.catalogueDriver && ride.driverId == user.userId) continue;
            Request own = activeRequestOf(user.userId, ride.sessionId);
            if (own == null) {
                if (seatsLeft(ride) < seats) continue;
                if (gender != 0 && driverGender(ride) != gender) continue;
                // A ride fits when it starts within 2 km of the pickup and ends within 2 km of the drop.
                if (pickup != null && km(pickup, ride.start) > 2) continue;
                if (drop != null && km(drop, ride.end) > 2) continue;
            }
            JsonObject core = new JsonObject();
            core.addProperty("session_id", ride.sessionId);
            core.add("driver_info", userInfo(ride.driverId, ride.catalogueDriver));
            core.add("start", ride.start.json());
            core.add("end", ride.end.json());
            core.addProperty("date_time", utc(ride.startTime));
            core.addProperty("fare", ride.fare);
            core.addProperty("seats_available", seatsLeft(ride));
            core.addProperty("shuffle_type", 0);
            if (own != null) core.add("engagement_info", engagementInfo(own));
            list.add(core);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("rides", list);
        return answer;
    }

    /** The share of the ride's fare for the stretch asked, per seat, never below the minimum. */
    private double fareFor(Ride ride, Place pickup, Place drop, int seats) {
        double whole = Math.max(km(ride.start, ride.end), 0.1);
        double share = Math.min(1.0, km(pickup, drop) / whole);
        double perSeat = Math.max(catalogue.get("minimum_fare").getAsDouble(), ride.fare * share);
        return Math.round(perSeat * seats * 100) / 100.0;
    }

    private JsonObject estimatedFare(Map<String, String> p) {
        Ride ride = rides.get(intOf(p.get("session_id"), -1));
        Place pickup = place(p.get("pickup")), drop = place(p.get("drop"));
        if (ride == null) return failed("This ride is no longer available.");
        if (pickup == null || drop == null) return failed("Please choose your pickup and drop.");
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("fare", fareFor(ride, pickup, drop, intOf(p.get("seats_booked"), 1)));
        return answer;
    }

    private JsonObject bookRide(User user, Map<String, String> p) {
        Ride ride = rides.get(intOf(p.get("session_id"), -1));
        if (ride == null || (ride.status != SCHEDULED && ride.status != RIDE_STARTED)) return failed("This ride is no longer available.");
        if (!ride.catalogueDriver && ride.driverId == user.userId) return failed("You can't book a seat on your own ride.");
        if (activeRequestOf(user.userId, ride.sessionId) != null) return failed("You have already asked for seats on this ride.");
        Place pickup = place(p.get("pickup")), drop = place(p.get("drop"));
        if (pickup == null || drop == null) return failed("Please choose your pickup and drop.");
        int seats = intOf(p.get("seats_booked"), 0);
        if (seats < 1) return failed("Please book at least one seat.");
        if (seats > seatsLeft(ride)) return failed("Only " + seatsLeft(ride) + " seats are left on this ride.");
        Request request = new Request();
        request.engagementId = nextEngagementId++;
        request.sessionId = ride.sessionId;
        request.passengerId = user.userId;
        request.seats = seats;
        request.pickup = pickup;
        request.drop = drop;
        request.fare = fareFor(ride, pickup, drop, seats);
        request.paymentMode = intOf(p.get("payment_mode"), 1);
        requests.put(request.engagementId, request);
        if (!ride.catalogueDriver) {
            push(ride.driverId, PushRoutes.CARPOOL_NEW_REQUEST, user.nameOrPhone() + " asks for " + seats + " seats on your ride.", request);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "Your request has been sent to the driver.");
        answer.addProperty("engagement_id", request.engagementId);
        return answer;
    }

    /** A passenger withdraws a request, or cancels a seat not yet started. */
    private JsonObject passengerCancel(User user, Map<String, String> p) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        if (request == null || request.passengerId != user.userId) return failed("No such request.");
        if (request.status != REQUESTED && request.status != ACCEPTED) return failed("This ride can no longer be cancelled.");
        request.status = CANCELLED;
        Ride ride = rides.get(request.sessionId);
        if (ride != null && !ride.catalogueDriver) {
            push(ride.driverId, PushRoutes.CARPOOL_RIDE_UPDATE, user.nameOrPhone() + " has cancelled their seat.", request);
        }
        return answer(ACTION_COMPLETE, "Your ride has been cancelled.");
    }

    private JsonObject passengerHistory(User user, Map<String, String> p) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        JsonArray list = new JsonArray();
        if (request != null && request.passengerId == user.userId) {
            Ride ride = rides.get(request.sessionId);
            JsonObject summary = scheduledRide(ride, request.fare);
            JsonArray active = new JsonArray();
            active.add(activeRequest(request, false));
            summary.add("active_requests", active);
            JsonArray coPassengers = new JsonArray();
            for (Request other : requests.values()) {
                if (other.sessionId != ride.sessionId || other == request) continue;
                if (other.status != ACCEPTED && other.status != STARTED && other.status != ENDED) continue;
                JsonObject co = new JsonObject();
                co.addProperty("user_id", other.passengerId);
                co.addProperty("user_name", nameOf(other.passengerId));
                co.addProperty("rating", request.coPassengerRatings.getOrDefault(other.passengerId, 0));
                coPassengers.add(co);
            }
            summary.add("co_passengers", coPassengers);
            list.add(summary);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("is_scheduled", 0);
        answer.add("booked_rides", list);
        return answer;
    }

    private JsonObject passengerLocation(User user, Map<String, String> p) {
        Place position = place(p.get("passenger_location"));
        for (Request request : requests.values()) {
            if (request.passengerId == user.userId && request.sessionId == intOf(p.get("session_id"), -1)
                    && (request.status == ACCEPTED || request.status == STARTED)) {
                request.passengerPosition = position;
            }
        }
        return answer(ACTION_COMPLETE, "");
    }

    /** Where the driver is, and the minutes until the pickup while the driver is on the way. */
    private JsonObject driverLocation(User user, Map<String, String> p) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        if (request == null || request.passengerId != user.userId) return failed("No such request.");
        Ride ride = rides.get(request.sessionId);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        Place position = ride.driverPosition != null ? ride.driverPosition : ride.start;
        answer.add("driver_location", position.json());
        if (request.status == ACCEPTED) {
            answer.addProperty("eta", km(position, request.pickup) / catalogue.get("average_speed_kmph").getAsDouble() * 60);
        } else {
            answer.add("eta", JsonNull.INSTANCE);
        }
        return answer;
    }

    private JsonObject rateDriver(User user, Map<String, String> p) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        if (request == null || request.passengerId != user.userId) return failed("No such ride.");
        if (request.status != ENDED) return failed("You can rate the driver once your ride has ended.");
        int rating = intOf(p.get("rating"), 0);
        if (rating < 1 || rating > 5) return failed("Please give a rating from 1 to 5.");
        if (request.driverRating > 0) return failed("You have already rated this ride.");
        request.driverRating = rating;
        ratingsOfUser.computeIfAbsent(rides.get(request.sessionId).driverId, k -> new ArrayList<>()).add(rating);
        return answer(ACTION_COMPLETE, "Thank you for your feedback.");
    }

    private JsonObject rateCoPassenger(User user, Map<String, String> p) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        int ratedTo = intOf(p.get("rated_to"), -1);
        int rating = intOf(p.get("rating"), 0);
        if (request == null || request.passengerId != user.userId) return failed("No such ride.");
        Request other = null;
        for (Request r : requests.values()) {
            if (r.sessionId == request.sessionId && r.passengerId == ratedTo && r != request) other = r;
        }
        if (other == null) return failed("This passenger did not ride with you.");
        if (rating < 1 || rating > 5) return failed("Please give a rating from 1 to 5.");
        request.coPassengerRatings.put(ratedTo, rating);
        ratingsOfUser.computeIfAbsent(ratedTo, k -> new ArrayList<>()).add(rating);
        return answer(ACTION_COMPLETE, "Thank you for your feedback.");
    }

    // ---- driver ----

    /** A driver offers a ride: route, time ("yyyy-MM-dd HH:mm:ss" UTC), seats and fare per seat. */
    private JsonObject scheduleRide(User user, Map<String, String> p) {
        Place start = place(p.get("start")), end = place(p.get("end"));
        if (start == null || end == null) return failed("Please choose where the ride starts and ends.");
        int seats = intOf(p.get("seats_allowed"), 0);
        if (seats < 1) return failed("Please offer at least one seat.");
        long time = parseUtc(p.get("time"));
        if (time < 0) time = System.currentTimeMillis() + 3600_000L;
        Ride ride = newRide(user.userId, start, end, seats, doubleOf(p.get("fare"), 0), time);
        ride.genderPreference = intOf(p.get("gender_preference"), 0);
        JsonObject answer = answer(ACTION_COMPLETE, "Your ride has been scheduled.");
        answer.addProperty("session_id", ride.sessionId);
        return answer;
    }

    private Ride newRide(int driverId, Place start, Place end, int seats, double fare, long time) {
        Ride ride = new Ride();
        ride.sessionId = nextSessionId++;
        ride.driverId = driverId;
        ride.start = start;
        ride.end = end;
        ride.seats = seats;
        ride.fare = fare;
        ride.startTime = time;
        rides.put(ride.sessionId, ride);
        return ride;
    }

    private JsonObject requestedRides(User user) {
        JsonArray list = new JsonArray();
        for (Ride ride : rides.values()) {
            if (ride.catalogueDriver || ride.driverId != user.userId) continue;
            if (ride.status != SCHEDULED && ride.status != RIDE_STARTED) continue;
            JsonArray pending = new JsonArray();
            for (Request request : requests.values()) {
                if (request.sessionId != ride.sessionId || request.status != REQUESTED) continue;
                JsonObject info = new JsonObject();
                info.add("user_info", userInfo(request.passengerId, false));
                info.add("engagement_info", engagementInfo(request));
                info.add("pickup", request.pickup.json());
                info.add("drop", request.drop.json());
                info.addProperty("seats_booked", request.seats);
                info.addProperty("fare", request.fare);
                info.addProperty("shuffle_ride", 0);
                pending.add(info);
            }
            if (pending.size() == 0) continue;
            JsonObject details = new JsonObject();
            details.addProperty("session_id", ride.sessionId);
            details.add("start", ride.start.json());
            details.add("end", ride.end.json());
            details.addProperty("date_time", utc(ride.startTime));
            details.addProperty("seats_available", seatsLeft(ride));
            JsonObject core = new JsonObject();
            core.add("ride_details", details);
            core.add("requests", pending);
            list.add(core);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("rides", list);
        return answer;
    }

    private JsonObject answerRequest(User user, Map<String, String> p, boolean accept) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        Ride ride = request == null ? null : rides.get(request.sessionId);
        if (ride == null || ride.catalogueDriver || ride.driverId != user.userId) return failed("No such request.");
        if (request.status != REQUESTED) return failed("This request has already been answered.");
        if (accept && request.seats > seatsLeft(ride)) return failed("Not enough seats are left on this ride.");
        request.status = accept ? ACCEPTED : REJECTED;
        push(request.passengerId, PushRoutes.CARPOOL_RIDE_UPDATE, accept ? "Your seat has been confirmed by "
            + user.nameOrPhone() + "." : "Your request for seats was declined.", request);
        return answer(ACTION_COMPLETE, accept ? "The passenger has been added to your ride." : "The request has been rejected.");
    }

    private JsonObject driverHistory(User user, Map<String, String> p) {
        Ride ride = rides.get(intOf(p.get("session_id"), -1));
        JsonArray list = new JsonArray();
        if (ride != null && !ride.catalogueDriver && ride.driverId == user.userId) {
            double total = 0;
            JsonArray active = new JsonArray();
            for (Request request : requests.values()) {
                if (request.sessionId != ride.sessionId || request.status == REJECTED) continue;
                active.add(activeRequest(request, true));
                if (request.status != REQUESTED && request.status != CANCELLED && request.status != UNLINKED) total += request.fare;
            }
            JsonObject summary = scheduledRide(ride, total);
            summary.add("active_requests", active);
            list.add(summary);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("is_scheduled", 1);
        answer.add("scheduled_rides", list);
        return answer;
    }

    private JsonObject driverRideStatus(User user, Map<String, String> p, int status) {
        Ride ride = rides.get(intOf(p.get("session_id"), -1));
        if (ride == null || ride.catalogueDriver || ride.driverId != user.userId) return failed("No such ride.");
        Place position = place(p.get("driver_location"));
        if (position != null) ride.driverPosition = position;
        if (status == RIDE_STARTED && ride.status != SCHEDULED) return failed("This ride can't be started.");
        if (status == RIDE_CANCELLED && ride.status != SCHEDULED) return failed("A ride that has started can't be cancelled.");
        if (status == RIDE_ENDED) {
            if (ride.status != RIDE_STARTED) return failed("This ride hasn't started.");
            for (Request request : requests.values()) {
                if (request.sessionId == ride.sessionId && request.status == STARTED) {
                    return failed("Drop every passenger before ending the ride.");
                }
            }
        }
        ride.status = status;
        // A ride that ends or is cancelled takes with it the requests that never started.
        if (status == RIDE_ENDED || status == RIDE_CANCELLED) {
            for (Request request : requests.values()) {
                if (request.sessionId != ride.sessionId) continue;
                if (request.status == REQUESTED) request.status = status == RIDE_ENDED ? REJECTED : CANCELLED;
                if (request.status == ACCEPTED) request.status = status == RIDE_ENDED ? UNLINKED : CANCELLED;
            }
        }
        String message = status == RIDE_STARTED ? "Your ride has started." : status == RIDE_ENDED ? "Your ride has ended." : "Your ride has been cancelled.";
        String told = status == RIDE_STARTED ? "Your driver has started the ride." : status == RIDE_ENDED
            ? "Your driver has ended the ride." : "Your driver has cancelled the ride.";
        for (Request request : requests.values()) {
            if (request.sessionId == ride.sessionId && request.status != REJECTED) {
                push(request.passengerId, PushRoutes.CARPOOL_RIDE_UPDATE, told, request);
            }
        }
        return answer(ACTION_COMPLETE, message);
    }

    /** The driver picks a passenger up (ACCEPTED to STARTED), drops them, or lets them go. */
    private JsonObject passengerStatus(User user, Map<String, String> p, int status) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        Ride ride = request == null ? null : rides.get(request.sessionId);
        if (ride == null || ride.catalogueDriver || ride.driverId != user.userId) return failed("No such passenger.");
        Place position = place(p.get("driver_location"));
        if (position != null) ride.driverPosition = position;
        JsonObject answer;
        if (status == STARTED) {
            if (ride.status != RIDE_STARTED) return failed("Start the ride first.");
            if (request.status != ACCEPTED) return failed("This passenger can't join now.");
            request.status = STARTED;
            answer = answer(ACTION_COMPLETE, "The passenger has joined.");
            push(request.passengerId, PushRoutes.CARPOOL_RIDE_UPDATE, "Your carpool ride has started.", request);
        } else if (status == ENDED) {
            if (request.status != STARTED) return failed("This passenger's ride hasn't started.");
            request.status = ENDED;
            boolean online = "true".equals(p.get("online_payment_enabled")) && request.paymentMode != 1;
            request.paidOnline = online ? request.fare : 0;
            request.paidCash = online ? 0 : request.fare;
            answer = answer(ACTION_COMPLETE, "The passenger's ride has ended.");
            JsonObject payment = new JsonObject();
            payment.addProperty("paid_cash", request.paidCash);
            payment.addProperty("paid_online", request.paidOnline);
            payment.addProperty("payment_status", 1);
            answer.add("payment_details", payment);
            push(request.passengerId, PushRoutes.CARPOOL_RIDE_UPDATE, "You have reached your drop. Rate your ride.", request);
        } else {
            if (request.status != ACCEPTED) return failed("Only a passenger who hasn't joined can be let go.");
            request.status = UNLINKED;
            answer = answer(ACTION_COMPLETE, "The passenger has been removed from your ride.");
            push(request.passengerId, PushRoutes.CARPOOL_RIDE_UPDATE, "The driver has removed you from the ride.", request);
        }
        return answer;
    }

    private JsonObject driverPosition(User user, Map<String, String> p) {
        Ride ride = rides.get(intOf(p.get("session_id"), -1));
        if (ride == null || ride.catalogueDriver || ride.driverId != user.userId) return failed("No such ride.");
        Place position = place(p.get("driver_location"));
        if (position != null) ride.driverPosition = position;
        return answer(ACTION_COMPLETE, "");
    }

    private JsonObject ratePassenger(User user, Map<String, String> p) {
        Request request = requests.get(intOf(p.get("engagement_id"), -1));
        Ride ride = request == null ? null : rides.get(request.sessionId);
        if (ride == null || ride.catalogueDriver || ride.driverId != user.userId) return failed("No such passenger.");
        if (request.status != ENDED) return failed("You can rate a passenger once their ride has ended.");
        int rating = intOf(p.get("rating"), 0);
        if (rating < 1 || rating > 5) return failed("Please give a rating from 1 to 5.");
        request.passengerRating = rating;
        ratingsOfUser.computeIfAbsent(request.passengerId, k -> new ArrayList<>()).add(rating);
        return answer(ACTION_COMPLETE, "Thank you for your feedback.");
    }

    /** The driver offers a past ride again, or its return (is_return 1: end to start), on each of the given start dates (UTC). */
    private JsonObject repeatRide(User user, Map<String, String> p) {
        Ride past = rides.get(intOf(p.get("session_id"), -1));
        if (past == null || past.catalogueDriver || past.driverId != user.userId) return failed("No such ride.");
        JsonArray dates = p.containsKey("start_dates") ? JsonParser.parseString(p.get("start_dates")).getAsJsonArray() : new JsonArray();
        if (dates.size() == 0) return failed("Please choose when to ride.");
        JsonArray sessions = new JsonArray();
        for (JsonElement date : dates) {
            long time = parseUtc(date.getAsString());
            if (time < System.currentTimeMillis()) return failed("A past date or time can't be chosen.");
            boolean back = "1".equals(p.get("is_return"));
            sessions.add(newRide(user.userId, back ? past.end : past.start, back ? past.start : past.end, past.seats, past.fare, time).sessionId);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "Your ride has been scheduled.");
        answer.add("session_ids", sessions);
        return answer;
    }

    private JsonObject rescheduleRide(User user, Map<String, String> p) {
        Ride ride = rides.get(intOf(p.get("session_id"), -1));
        if (ride == null || ride.catalogueDriver || ride.driverId != user.userId) return failed("No such ride.");
        if (ride.status != SCHEDULED) return failed("Only a scheduled ride can be rescheduled.");
        long time = parseUtc(p.get("updated_timestamp"));
        if (time < System.currentTimeMillis()) return failed("A past date or time can't be chosen.");
        ride.startTime = time;
        return answer(ACTION_COMPLETE, "Your ride has been rescheduled.");
    }

    private JsonObject reportIncident(User user, Map<String, String> p, boolean driver) {
        String incident = p.getOrDefault("incident", "").trim();
        if (incident.isEmpty()) return failed("Please describe the incident.");
        int id = intOf(p.get("engagement_id"), -1);
        boolean own = driver ? rides.containsKey(id) && rides.get(id).driverId == user.userId || rentalOf(user, id) != null
                : requests.containsKey(id) && requests.get(id).passengerId == user.userId;
        if (!own) return failed("No such ride.");
        JsonObject report = new JsonObject();
        report.addProperty("user_id", user.userId);
        report.addProperty("engagement_id", id);
        report.addProperty("is_driver", driver);
        report.addProperty("incident", incident);
        incidents.add(report);
        return answer(ACTION_COMPLETE, "Your report has been sent. Our team will get back to you.");
    }

    // ---- preferences ----

    private JsonObject fetchPreferences(User user) {
        Preferences prefs = preferences.computeIfAbsent(user.userId, k -> new Preferences());
        JsonObject answer = answer(ACTION_COMPLETE, "");
        JsonArray list = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("preferences")) {
            JsonObject pref = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", pref.get("id").getAsInt());
            row.addProperty("name", pref.get("name").getAsString());
            row.addProperty("is_active", prefs.active.getOrDefault(pref.get("id").getAsInt(), 0));
            list.add(row);
        }
        answer.add("user_preferences", list);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("make", prefs.make);
        vehicle.addProperty("model", prefs.model);
        vehicle.addProperty("color", prefs.color);
        vehicle.addProperty("vehicle_number", prefs.vehicleNumber);
        answer.add("vehicle_info", vehicle);
        answer.add("available_models", catalogue.getAsJsonArray("vehicle_models").deepCopy());
        answer.add("available_colors", catalogue.getAsJsonArray("vehicle_colors").deepCopy());
        answer.addProperty("hide_phone_no", prefs.hidePhone);
        answer.addProperty("allow_flexible_ride", prefs.allowFlexible);
        return answer;
    }

    private JsonObject savePreferences(User user, Map<String, String> p) {
        Preferences prefs = preferences.computeIfAbsent(user.userId, k -> new Preferences());
        String number = p.getOrDefault("vehicle_number", "").trim();
        if (number.isEmpty()) return failed("Please enter your vehicle number.");
        if (p.containsKey("model_id")) {
            JsonObject model = byId(catalogue.getAsJsonArray("vehicle_models"), intOf(p.get("model_id"), -1));
            if (model == null) return failed("Please choose a model from the list.");
            prefs.make = model.get("brand").getAsString();
            prefs.model = model.get("model_name").getAsString();
        }
        if (p.containsKey("color_id")) {
            JsonObject color = byId(catalogue.getAsJsonArray("vehicle_colors"), intOf(p.get("color_id"), -1));
            if (color == null) return failed("Please choose a colour from the list.");
            prefs.color = color.get("color").getAsString();
        }
        if (prefs.model.isEmpty()) return failed("Please choose your vehicle's model.");
        prefs.vehicleNumber = number;
        prefs.hidePhone = intOf(p.get("hide_phone_no"), prefs.hidePhone);
        prefs.allowFlexible = intOf(p.get("allow_flexible_ride"), prefs.allowFlexible);
        if (p.containsKey("user_preferences")) {
            for (JsonElement element : JsonParser.parseString(p.get("user_preferences")).getAsJsonArray()) {
                JsonObject pref = element.getAsJsonObject();
                int id = pref.get("id").getAsInt();
                if (byId(catalogue.getAsJsonArray("preferences"), id) == null) return failed("Unknown preference " + id + ".");
                prefs.active.put(id, pref.get("is_active").getAsInt());
            }
        }
        return answer(ACTION_COMPLETE, "Your preferences have been saved.");
    }

    // ---- emergencies ----



    /**
     * Emergency mode on or off for the user's ride: a driver names the session, a passenger the
     * engagement; a rental's screens name the rental's session, as a driver.
     */
    private JsonObject emergency(User user, Map<String, String> p, boolean on) {
        int id = intOf(p.get("engagement_id"), -1);
        boolean driver = "1".equals(p.get("is_cp_driver"));
        if (driver) {
            Ride ride = rides.get(id);
            if (ride != null && ride.driverId == user.userId) ride.emergency = on;
            else if (rentalOf(user, id) == null) return failed("No such ride.");
        } else {
            Request request = requests.get(id);
            if (request == null || request.passengerId != user.userId) return failed("No such ride.");
            request.emergency = on;
        }
        return answer(ACTION_COMPLETE, on ? "Emergency mode is on. Our team has been alerted." : "Emergency mode is off.");
    }

    /** The user's rental in progress on this rental session (listing), or null. */
    private P2PRoutes.Booking rentalOf(User user, int sessionId) {
        for (P2PRoutes.Booking booking : s.p2p.bookings.values()) {
            if (booking.customerId == user.userId && booking.sessionId == sessionId && booking.status == P2PRoutes.RIDE_STARTED) return booking;
        }
        return null;
    }

    private JsonObject sendRideStatus(User user, Map<String, String> p) {
        String phone = p.getOrDefault("phone_no", "").trim();
        if (phone.isEmpty()) return failed("Please enter a phone number.");
        JsonObject message = new JsonObject();
        message.addProperty("from_user_id", user.userId);
        message.addProperty("engagement_id", p.getOrDefault("engagement_id", ""));
        message.addProperty("phone_no", phone);
        rideStatusMessages.add(message);
        log("SMS to " + phone + ": " + nameOf(user.userId) + " shares a ride's status with you");
        return answer(ACTION_COMPLETE, "Your ride's status has been sent to " + phone + ".");
    }

    // ---- helpers ----

    private int seatsLeft(Ride ride) {
        int taken = 0;
        for (Request request : requests.values()) {
            if (request.sessionId == ride.sessionId && (request.status == ACCEPTED || request.status == STARTED)) taken += request.seats;
        }
        return ride.seats - taken;
    }

    private Request activeRequestOf(int userId, int sessionId) {
        for (Request request : requests.values()) {
            if (request.passengerId == userId && request.sessionId == sessionId
                    && (request.status == REQUESTED || request.status == ACCEPTED || request.status == STARTED)) return request;
        }
        return null;
    }

    private JsonObject scheduledRide(Ride ride, double totalFare) {
        JsonObject summary = new JsonObject();
        summary.addProperty("session_id", ride.sessionId);
        summary.addProperty("ride_id", ride.sessionId);
        summary.addProperty("status", ride.status);
        summary.addProperty("currency", catalogue.get("currency").getAsString());
        summary.addProperty("total_fare", totalFare);
        summary.addProperty("date_time", utc(ride.startTime));
        summary.add("start", ride.start.json());
        summary.add("end", ride.end.json());
        return summary;
    }

    /** A request as the ride screens read it: user_info is the passenger for the driver, else the driver (also as driver_info). */
    private JsonObject activeRequest(Request request, boolean forDriver) {
        JsonObject active = new JsonObject();
        active.add("engagement_info", engagementInfo(request));
        active.addProperty("seats_booked", request.seats);
        active.add("pickup", request.pickup.json());
        active.add("drop", request.drop.json());
        active.addProperty("fare", request.fare);
        active.addProperty("paid_cash", request.paidCash);
        active.addProperty("paid_online", request.paidOnline);
        active.addProperty("is_flexible", 0);
        Ride ride = rides.get(request.sessionId);
        JsonObject info = forDriver ? userInfo(request.passengerId, false) : userInfo(ride.driverId, ride.catalogueDriver);
        // The rating is the one this user gave the other on this ride, 0 until given.
        info.addProperty("rating", forDriver ? request.passengerRating : request.driverRating);
        active.add("user_info", info);
        if (!forDriver) {
            JsonObject driver = new JsonObject();
            driver.addProperty("driver_image", info.get("image_url").getAsString());
            driver.addProperty("driver_name", info.get("name").getAsString());
            driver.addProperty("driver_phone_no", info.get("phone_no").getAsString());
            driver.addProperty("driver_rating", info.get("rating").getAsDouble());
            active.add("driver_info", driver);
        }
        return active;
    }

    private static JsonObject engagementInfo(Request request) {
        JsonObject info = new JsonObject();
        info.addProperty("engagement_id", request.engagementId);
        info.addProperty("engagement_status", request.status);
        return info;
    }

    /** A user as the other party sees them; a catalogue driver from the catalogue. */
    private JsonObject userInfo(int userId, boolean catalogueDriver) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", userId);
        if (catalogueDriver) {
            JsonObject driver = catalogueDriver(userId);
            info.addProperty("name", driver.get("name").getAsString());
            info.addProperty("image_url", driver.get("image_url").getAsString());
            info.addProperty("rating", driver.get("rating").getAsDouble());
            info.addProperty("phone_no", driver.get("phone_no").getAsString());
            return info;
        }
        User user = s.userById(userId);
        info.addProperty("name", user != null ? user.userName : "");
        info.addProperty("image_url", "");
        info.addProperty("rating", ratingOf(userId));
        boolean hidden = preferences.containsKey(userId) && preferences.get(userId).hidePhone == 1;
        info.addProperty("phone_no", user != null && !hidden ? user.phoneNo : "");
        return info;
    }

    /** The average of the ratings a user was given, 5 until the first one. */
    double ratingOf(int userId) {
        List<Integer> ratings = ratingsOfUser.get(userId);
        if (ratings == null || ratings.isEmpty()) return 5.0;
        double sum = 0;
        for (int r : ratings) sum += r;
        return Math.round(sum / ratings.size() * 10) / 10.0;
    }

    /**
     * Tells a user of a change to a seat: the ride's session, and to the passenger the seat's engagement; a seat
     * ridden to its drop also says the fuel and CO2 saved by sharing the car (km at 15 km a litre,
     * 2.3 kg of CO2 a litre).
     */
    private void push(int userId, int flag, String message, Request request) {
        JsonObject fields = new JsonObject();
        fields.addProperty("session_id", request.sessionId);
        // Only the passenger's pushes name the seat: the ride screens take engagement_id for a passenger's update.
        if (userId == request.passengerId) fields.addProperty("engagement_id", request.engagementId);
        if (request.status == ENDED) {
            double litres = HomeRoutes.distance(request.pickup.latitude, request.pickup.longitude,
                request.drop.latitude, request.drop.longitude) / 1000 / 15;
            fields.addProperty("fuel", Math.round(litres * 10) / 10.0);
            fields.addProperty("co2", Math.round(litres * 2.3 * 10) / 10.0);
        }
        s.push.send(userId, flag, "Carpool", message, fields);
    }

    private String nameOf(int userId) {
        User user = s.userById(userId);
        return user != null ? user.userName : "";
    }

    private int driverGender(Ride ride) {
        if (ride.catalogueDriver) return catalogueDriver(ride.driverId).get("gender").getAsInt();
        User user = s.userById(ride.driverId);
        String gender = user == null ? "" : user.gender.toLowerCase(Locale.ENGLISH);
        return gender.startsWith("f") || gender.equals("2") ? 2 : gender.startsWith("m") || gender.equals("1") ? 1 : 0;
    }

    private JsonObject catalogueDriver(int driverId) {
        for (JsonElement element : catalogue.getAsJsonArray("drivers")) {
            if (element.getAsJsonObject().get("driver_id").getAsInt() == driverId) return element.getAsJsonObject();
        }
        throw new IllegalStateException("no catalogue driver " + driverId);
    }

    /** A place of the home catalogue as a request names it, for tests playing other devices. */
    public String placeJson(String placeId) {
        return cataloguePlace(placeId).json().toString();
    }

    /** A place of the home catalogue, where the place search finds it too. */
    private Place cataloguePlace(String placeId) {
        for (JsonElement element : s.catalogue.getAsJsonObject("home").getAsJsonArray("places")) {
            JsonObject o = element.getAsJsonObject();
            if (o.get("place_id").getAsString().equals(placeId)) {
                Place place = new Place();
                place.latitude = o.get("latitude").getAsDouble();
                place.longitude = o.get("longitude").getAsDouble();
                place.address = o.get("name").getAsString() + ", " + o.get("address").getAsString();
                place.placeId = placeId;
                return place;
            }
        }
        throw new IllegalStateException("no catalogue place " + placeId);
    }

    private static JsonObject byId(JsonArray list, int id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    /** A point of the request ({"latitude", "longitude", "address", "place_id"}), or null. */
    static Place place(String json) {
        if (json == null || !json.trim().startsWith("{")) return null;
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        if (!o.has("latitude") || !o.has("longitude")) return null;
        Place place = new Place();
        place.latitude = o.get("latitude").getAsDouble();
        place.longitude = o.get("longitude").getAsDouble();
        place.address = o.has("address") ? o.get("address").getAsString() : "";
        place.placeId = o.has("place_id") ? o.get("place_id").getAsString() : "";
        return place;
    }

    /** Great-circle distance in km. */
    static double km(Place a, Place b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double doubleOf(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String utc(long time) {
        return utcFormat().format(new Date(time));
    }

    /** A UTC time "yyyy-MM-dd HH:mm:ss", or -1. */
    static long parseUtc(String text) {
        try {
            return text == null ? -1 : utcFormat().parse(text.trim()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.*;

/**
 * The stand-in's booking calls: what the home screen offers around a point (services, vehicles
 * with their ETAs from the nearest driver, banners, places, offers), place search and addresses,
 * routes between points, fare estimates from each vehicle's fare structure, and a ride request
 * that the status calls move through its states: a driver assigned, arrived, started, ended.
 */
public class HomeRoutes {

    /** engagement_status codes as the app reads them. */
    static final int REQUESTED = 1, ACCEPTED = 2, ARRIVED = 3, STARTED = 4, ENDED = 5;

    public static class Ride {
        public String engagementId;
        public int status = REQUESTED, regionId, userId;
        public double pickupLat, pickupLng, dropLat, dropLng;
        public String pickupAddress, dropAddress, packageId, customerPhoneNo, flightNumber;
        public JsonObject driver;
    }

    final StandInServer s;
    final JsonObject home;
    /** The ride of each user now, by user id; ended and cancelled rides move to pastRides. */
    public final Map<Integer, Ride> rides = new HashMap<>();
    public final List<Ride> pastRides = new ArrayList<>();
    int nextEngagementId = 9001;

    HomeRoutes(StandInServer s) {
        this.s = s;
        this.home = s.catalogue.getAsJsonObject("home");
    }

    static void register(StandInServer s) {
        HomeRoutes h = new HomeRoutes(s);
        s.home = h;
        s.route("/find_a_driver", h::findADriver);
        s.route("/places/autocomplete", h::autocomplete);
        s.route("/places/details", h::placeDetails);
        s.route("/geocode", h::geocode);
        s.route("/directions", h::directions);
        s.route("/fetch_fair_estimate", h::fareEstimate);
        s.route("/request_ride", h::requestRide);
        s.route("/cancel_request_by_customer", h::cancelRequest);
        s.route("/get_current_user_status", h::userStatus);
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static double number(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double minutesFor(double metres) {
        return metres / 1000.0 / home.get("average_speed_kmph").getAsDouble() * 60;
    }

    JsonObject region(int regionId) {
        for (JsonElement e : home.getAsJsonArray("regions")) {
            if (e.getAsJsonObject().get("region_id").getAsInt() == regionId) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject place(String placeId) {
        for (JsonElement e : home.getAsJsonArray("places")) {
            if (e.getAsJsonObject().get("place_id").getAsString().equals(placeId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The nearest driver of a vehicle type to a point, or null. */
    JsonObject nearestDriver(int vehicleType, double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : home.getAsJsonArray("drivers")) {
            JsonObject driver = e.getAsJsonObject();
            if (driver.get("vehicle_type").getAsInt() != vehicleType) continue;
            double d = distance(lat, lng, driver.get("latitude").getAsDouble(), driver.get("longitude").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = driver;
            }
        }
        return best;
    }

    JsonObject findADriver(Map<String, String> p) {
        if (s.userFor(p.get("access_token")) == null) return sessionExpired();
        double lat = number(p, "latitude"), lng = number(p, "longitude");
        JsonObject answer = answer(ACTION_COMPLETE, "");
        for (String key : new String[]{"currency", "distance_unit", "service_types", "banners", "coupons", "promotions",
            "payment_mode_config_data", "outstation_config", "promo_flag"}) {
            answer.add(key, home.get(key).deepCopy());
        }
        for (JsonElement banner : answer.getAsJsonArray("banners")) {
            JsonObject b = banner.getAsJsonObject();
            b.addProperty("image_url", s.address() + b.get("image_url").getAsString());
        }
        JsonArray regions = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"image_url", "icon_url", "tab_image_url"}) {
                JsonObject images = region.getAsJsonObject("images");
                images.addProperty(key, s.address() + images.get(key).getAsString());
            }
            JsonObject driver = nearestDriver(region.get("vehicle_type").getAsInt(), lat, lng);
            double metres = driver == null ? Double.MAX_VALUE
                : distance(lat, lng, driver.get("latitude").getAsDouble(), driver.get("longitude").getAsDouble());
            // A vehicle is offered only where its drivers work.
            if (metres > home.get("service_radius_km").getAsDouble() * 1000) continue;
            region.addProperty("eta", String.valueOf(Math.max(1, Math.round(minutesFor(metres)))));
            regions.add(region);
        }
        answer.add("regions", regions);
        JsonArray destinations = new JsonArray();
        for (JsonElement id : home.getAsJsonArray("popular_destinations")) {
            JsonObject place = place(id.getAsString()).deepCopy();
            destinations.add(place);
        }
        answer.add("popular_destinations", destinations);
        return answer;
    }

    /** Places whose name or address holds the text, nearest to the location first. */
    JsonObject autocomplete(Map<String, String> p) {
        String input = p.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        double[] around = p.containsKey("location") ? point(p.get("location")) : new double[]{0, 0};
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : home.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            String text = (place.get("name").getAsString() + " " + place.get("address").getAsString()).toLowerCase(Locale.ROOT);
            if (!input.isEmpty() && text.contains(input)) found.add(place);
        }
        found.sort(Comparator.comparingDouble(place -> distance(around[0], around[1],
            place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble())));
        JsonArray predictions = new JsonArray();
        for (JsonObject place : found) {
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", place.get("name").getAsString() + ", " + place.get("address").getAsString());
            prediction.addProperty("place_id", place.get("place_id").getAsString());
            predictions.add(prediction);
        }
        JsonObject answer = new JsonObject();
        answer.add("predictions", predictions);
        // Empty or missing input finds nothing here and gives ZERO_RESULTS, whereas Google Places
        // Autocomplete answers a missing input with INVALID_REQUEST; matches come only from the
        // catalogue's places, by plain substring of name and address.
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    static JsonObject result(JsonObject place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.get("latitude").getAsDouble());
        location.addProperty("lng", place.get("longitude").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("name", place.get("name").getAsString());
        result.addProperty("formatted_address", place.get("name").getAsString() + ", " + place.get("address").getAsString());
        result.addProperty("place_id", place.get("place_id").getAsString());
        result.add("geometry", geometry);
        return result;
    }

    JsonObject placeDetails(Map<String, String> p) {
        JsonObject place = place(p.getOrDefault("place_id", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", place == null ? "NOT_FOUND" : "OK");
        if (place != null) answer.add("result", result(place));
        return answer;
    }

    /** The address at a point: the nearest known place. */
    JsonObject geocode(Map<String, String> p) {
        double[] at = point(p.getOrDefault("latlng", "0,0"));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : home.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double d = distance(at[0], at[1], place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        // Only the single nearest catalogue place is returned, however far it lies, with its
        // location replaced by the asked point; Google's reverse geocoding instead gives the
        // addresses found at the point itself.
        JsonArray results = new JsonArray();
        if (nearest != null) {
            JsonObject result = result(nearest);
            result.getAsJsonObject("geometry").getAsJsonObject("location").addProperty("lat", at[0]);
            result.getAsJsonObject("geometry").getAsJsonObject("location").addProperty("lng", at[1]);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    /** A straight route from the origin through the waypoints to the destination. */
    JsonObject directions(Map<String, String> p) {
        List<double[]> stops = new ArrayList<>();
        stops.add(point(p.get("origin")));
        if (p.containsKey("waypoints") && !p.get("waypoints").isEmpty()) {
            for (String waypoint : p.get("waypoints").split("\\|")) stops.add(point(waypoint));
        }
        stops.add(point(p.get("destination")));
        JsonArray points = new JsonArray();
        double metres = 0;
        for (int i = 0; i < stops.size(); i++) {
            double[] at = stops.get(i);
            if (i > 0) {
                double[] from = stops.get(i - 1);
                metres += distance(from[0], from[1], at[0], at[1]);
                double[] mid = {(from[0] + at[0]) / 2, (from[1] + at[1]) / 2};
                points.add(pair(mid));
            }
            points.add(pair(at));
        }
        double minutes = minutesFor(metres);
        JsonObject route = new JsonObject();
        route.add("points", points);
        route.addProperty("distance_value", Math.round(metres));
        route.addProperty("distance_text", String.format(Locale.ROOT, "%.1f km", metres / 1000));
        route.addProperty("duration_value", Math.round(minutes * 60));
        route.addProperty("duration_text", Math.max(1, Math.round(minutes)) + " mins");
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("routes", routes);
        return answer;
    }

    static JsonArray pair(double[] at) {
        JsonArray pair = new JsonArray();
        pair.add(at[0]);
        pair.add(at[1]);
        return pair;
    }

    /**
     * The fare of a ride of this distance and time in a region, less an offer that applies; a
     * round trip's fare covers the way back too.
     */
    JsonObject fareEstimate(Map<String, String> p) {
        if (s.userFor(p.get("access_token")) == null) return sessionExpired();
        JsonObject region = region((int) number(p, "region_id"));
        if (region == null) return failed("This vehicle is not available here.");
        JsonObject fare = region.getAsJsonObject("fare_structure");
        int legs = "1".equals(p.get("round_trip")) ? 2 : 1;
        double km = number(p, "ride_distance") * legs, minutes = number(p, "ride_time") * legs;
        double amount = rideFare(region, km, minutes, p.get("package_id"));
        amount = Math.max(amount, fare.get("min_fare").getAsDouble()) * region.get("fare_factor").getAsDouble();
        amount -= discount(p.get("coupon_id"), region.get("region_id").getAsInt(), amount);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("currency", fare.get("currency").getAsString());
        answer.addProperty("fare", Math.round(amount));
        answer.addProperty("distance", Math.round(km * 10) / 10.0);
        answer.addProperty("distance_unit", fare.get("distance_unit").getAsString());
        answer.addProperty("ride_time", Math.round(minutes));
        answer.addProperty("ride_time_unit", "min");
        answer.addProperty("convenience_charge", 0);
        answer.addProperty("toll_charge", 0);
        answer.addProperty("text", "");
        return answer;
    }

    /** A ride's fare in a region: its package's fare, else the fare structure's for its km and minutes. */
    static double rideFare(JsonObject region, double km, double minutes, String packageId) {
        if (packageId != null && region.has("packages")) {
            for (JsonElement e : region.getAsJsonArray("packages")) {
                if (e.getAsJsonObject().get("package_id").getAsString().equals(packageId)) return e.getAsJsonObject().get("fare").getAsDouble();
            }
        }
        JsonObject fare = region.getAsJsonObject("fare_structure");
        return fare.get("fare_fixed").getAsDouble() + fare.get("fare_per_km").getAsDouble() * km + fare.get("fare_per_min").getAsDouble() * minutes;
    }

    /** What an offer takes off a fare: a fixed amount, or a share up to a cap for its region. */
    double discount(String offerId, int regionId, double amount) {
        if (offerId == null) return 0;
        for (String key : new String[]{"coupons", "promotions"}) {
            for (JsonElement e : home.getAsJsonArray(key)) {
                JsonObject offer = e.getAsJsonObject();
                if (!offer.get("id").getAsString().equals(offerId)) continue;
                if (offer.has("region_id") && offer.get("region_id").getAsInt() != regionId) return 0;
                if (offer.has("discount")) return Math.min(amount, offer.get("discount").getAsDouble());
                return Math.min(offer.get("max_discount").getAsDouble(), amount * offer.get("discount_percent").getAsDouble() / 100);
            }
        }
        return 0;
    }

    JsonObject requestRide(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        if (rides.containsKey(user.userId)) return failed("You already have a ride in progress.");
        JsonObject region = region((int) number(p, "region_id"));
        if (region == null) return failed("This vehicle is not available here.");
        Ride ride = new Ride();
        ride.engagementId = String.valueOf(nextEngagementId++);
        ride.userId = user.userId;
        ride.regionId = region.get("region_id").getAsInt();
        ride.pickupLat = number(p, "latitude");
        ride.pickupLng = number(p, "longitude");
        ride.pickupAddress = p.getOrDefault("pickup_location_address", "");
        ride.dropLat = number(p, "op_drop_latitude");
        ride.dropLng = number(p, "op_drop_longitude");
        ride.dropAddress = p.getOrDefault("drop_location_address", "");
        ride.packageId = p.get("package_id");
        ride.customerPhoneNo = p.get("customer_phone_no");
        ride.flightNumber = p.get("flight_number");
        rides.put(user.userId, ride);
        log("ride " + ride.engagementId + " requested by user " + user.userId + " for region " + ride.regionId);
        return answer(ACTION_COMPLETE, "Finding a driver for you.");
    }

    JsonObject cancelRequest(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        Ride ride = rides.get(user.userId);
        if (ride == null) return failed("You have no ride to cancel.");
        if (ride.status >= ARRIVED) return failed("Your driver has arrived; the request can't be cancelled now.");
        rides.remove(user.userId);
        pastRides.add(ride);
        return answer(ACTION_COMPLETE, "Your request has been cancelled.");
    }

    /** The user's ride now; each call moves it one state on, as a driver would. */
    JsonObject userStatus(Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        Ride ride = rides.get(user.userId);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        if (ride == null) {
            answer.addProperty("engagement_status", 0);
            return answer;
        }
        ride.status++;
        if (ride.status == ACCEPTED) {
            JsonObject driver = nearestDriver(region(ride.regionId).get("vehicle_type").getAsInt(), ride.pickupLat, ride.pickupLng);
            ride.driver = driver == null ? null : driver.deepCopy();
            if (ride.driver == null) {
                rides.remove(user.userId);
                pastRides.add(ride);
                answer.addProperty("engagement_status", 0);
                answer.addProperty("message", "No driver is free right now.");
                return answer;
            }
            ride.driver.addProperty("pickup_latitude", ride.pickupLat);
            ride.driver.addProperty("pickup_longitude", ride.pickupLng);
            ride.driver.addProperty("eta", String.valueOf(Math.max(1, Math.round(minutesFor(distance(ride.pickupLat, ride.pickupLng,
                ride.driver.get("latitude").getAsDouble(), ride.driver.get("longitude").getAsDouble()))))));
        }
        if (ride.status == ENDED) {
            rides.remove(user.userId);
            pastRides.add(ride);
            answer.addProperty("engagement_status", 0);
            answer.addProperty("ended_engagement_id", ride.engagementId);
            return answer;
        }
        answer.addProperty("engagement_status", ride.status);
        answer.addProperty("engagement_id", ride.engagementId);
        if (ride.driver != null) answer.add("driver_info", ride.driver);
        return answer;
    }
}

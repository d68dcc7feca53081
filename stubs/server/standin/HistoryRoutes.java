package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.*;

/**
 * The stand-in's calls of the ride history, receipt and account screens: the ride and order
 * history (pages, filters, scheduled rides, carpool summaries), fares of a place, favourite
 * drivers, the app-list sync, the 3-D Secure card setup, verification documents, the help centre
 * and locale strings. The list shows the rides the home screen's flow ended or cancelled and
 * the user's carpool rides and seat requests, read from those areas' state; other rides and
 * orders (scheduled rides, shuttle bookings, deliveries) come from recordRide, and favourite
 * drivers from addFavouriteDriver, as those flows' calls would. A carpool ride's summary and its
 * cancelling are the carpool area's calls, answered under the paths the history's screens use.
 */
public class HistoryRoutes {

    static final int PAGE_SIZE = 10;
    /** A document's status, as the app's Constants.DocStatuses reads it. */
    static final int NOT_UPLOADED = 0, UPLOADED = 1;

    private final StandInServer s;
    /** Each user's rides and orders, newest first. */
    public final Map<Integer, List<JsonObject>> ridesByUser = new HashMap<>();
    public final Map<Integer, List<JsonObject>> favouriteDriversByUser = new HashMap<>();
    /** The app data each user's device posted last. */
    public final Map<Integer, JsonArray> appDataByUser = new HashMap<>();
    public final Map<Integer, String> setupIntentByUser = new HashMap<>();
    public final Map<Integer, List<JsonObject>> cardsByUser = new HashMap<>();
    public final Map<Integer, JsonArray> documentsByUser = new HashMap<>();
    /** When the list first showed each of the home flow's past rides (the flow keeps no time). */
    private final Map<String, Long> homeRideTimes = new HashMap<>();

    private HistoryRoutes(StandInServer s) {
        this.s = s;
    }

    static HistoryRoutes register(StandInServer s) {
        HistoryRoutes h = new HistoryRoutes(s);
        s.route("/get_recent_rides", p -> s.signedInCall(p, h::recentRides));
        s.route("/delete_schedule_ride", p -> s.signedInCall(p, h::deleteScheduleRide));
        s.route("/modify_pickup_schedule", p -> s.signedInCall(p, h::modifyPickupSchedule));
        s.route("/fixed_route_fetch_booking_details", p -> s.signedInCall(p, h::shuttleBooking));
        // A carpool ride's summary and cancelling, as the carpool area answers them.
        s.route("/passenger_history", p -> s.routeAt("/carpool/customer/ride_history").apply(p));
        s.route("/fetch_schedule_ride", p -> s.routeAt("/carpool/driver/ride_history").apply(p));
        s.route("/cancel_request_by_driver", p -> s.routeAt("/carpool/driver/cancel_ride").apply(p));
        s.route("/unlink_passenger", p -> s.routeAt("/carpool/driver/unlink_customer").apply(p));
        // A carpool seat request is cancelled by its engagement id; the home screen's ride request otherwise.
        java.util.function.Function<Map<String, String>, JsonObject> homeCancel = s.routeAt("/cancel_request_by_customer");
        s.route("/cancel_request_by_customer", p -> s.carpool != null && s.carpool.requests.containsKey(intParam(p, "engagement_id", -1))
            ? s.routeAt("/carpool/customer/cancel_ride").apply(p)
            : homeCancel == null ? failed("You have no ride to cancel.") : homeCancel.apply(p));
        s.route("/fare_details", h::fareDetails);
        s.route("/fetch_user_driver_mapping", p -> s.signedInCall(p, h::favouriteDrivers));
        s.route("/remove_favourite_driver", p -> s.signedInCall(p, h::removeFavouriteDriver));
        s.route("/fetch_app_list", p -> s.signedInCall(p, (user, q) -> h.appList()));
        s.route("/post_app_data", p -> s.signedInCall(p, h::postAppData));
        s.route("/get_client_secret_for_3d_card", p -> s.signedInCall(p, h::clientSecret));
        s.route("/confirm_3d_card", p -> s.signedInCall(p, h::confirmCard));
        s.route("/fetch_documents", p -> s.signedInCall(p, h::fetchDocuments));
        s.route("/upload_verication_documents", p -> s.signedInCall(p, h::uploadDocument));
        s.route("/delete_document", p -> s.signedInCall(p, h::deleteDocument));
        s.route("/update_doc_fields", p -> s.signedInCall(p, h::updateDocFields));
        s.route("/knowledge_base/get_data", h::knowledgeBase);
        s.route("/locales/en.json", p -> h.catalogue().getAsJsonObject("locale_strings").getAsJsonObject("en").deepCopy());
        return h;
    }

    private JsonObject catalogue() {
        return s.catalogue.getAsJsonObject("history");
    }

    // The user's data of the sign-in answer

    /** What the sign-in answer tells of the user for these screens: history tabs, store page. */
    void addUserData(User user, JsonObject userData) {
        userData.add("history_enabled_offerings", catalogue().getAsJsonArray("history_offerings").deepCopy());
        userData.addProperty("fatafat_url", catalogue().get("fatafat_url").getAsString() + "?user_id=" + user.userId);
        // The home menu's items of these screens.
        if (!userData.has("menu_tags")) userData.add("menu_tags", new JsonArray());
        for (JsonElement tag : catalogue().getAsJsonArray("menu_tags")) userData.getAsJsonArray("menu_tags").add(tag.deepCopy());
    }

    // Ride history

    /** Another flow's ride or order, in the app's history entry fields; upcoming ones too. */
    public void recordRide(User user, JsonObject ride) {
        ridesByUser.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(0, ride);
    }

    private JsonObject recentRides(User user, Map<String, String> p) {
        int serviceId = intParam(p, "service_id", 1);
        boolean upcoming = "1".equals(p.get("show_upcoming"));
        boolean past = "1".equals(p.get("show_past"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject ride : rowsOf(user)) {
            if (ride.has("service_id") && ride.get("service_id").getAsInt() != serviceId) continue;
            boolean isUpcoming = ride.has("upcoming_ride_flag") && ride.get("upcoming_ride_flag").getAsInt() == 1;
            // Neither or both boxes ticked: everything.
            if (upcoming != past && isUpcoming != upcoming) continue;
            matching.add(ride);
        }
        int from = Math.max(0, intParam(p, "start_from", 0));
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(matching.size(), from + PAGE_SIZE); i++) page.add(withStatusLook(matching.get(i).deepCopy()));
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", page);
        answer.addProperty("history_size", matching.size());
        return answer;
    }

    /** An upcoming ride's status as the server words and colours it, where its flow gave none. */
    private static JsonObject withStatusLook(JsonObject ride) {
        if (!ride.has("upcoming_ride_flag") || ride.get("upcoming_ride_flag").getAsInt() != 1) return ride;
        if (!ride.has("status_text")) ride.addProperty("status_text", "Scheduled");
        if (!ride.has("status_color")) ride.addProperty("status_color", "#FFFFFF");
        if (!ride.has("status_background_color")) ride.addProperty("status_background_color", "#2E7D32");
        return ride;
    }

    JsonObject rideWith(User user, String key, int id) {
        for (JsonObject ride : ridesByUser.getOrDefault(user.userId, List.of())) {
            if (ride.has(key) && ride.get(key).getAsInt() == id) return ride;
        }
        return null;
    }

    private JsonObject deleteScheduleRide(User user, Map<String, String> p) {
        JsonObject ride = rideWith(user, "pickup_id", intParam(p, "pickup_id", -1));
        if (ride == null || ride.get("upcoming_ride_flag").getAsInt() != 1) return failed("This ride can no longer be changed.");
        ridesByUser.get(user.userId).remove(ride);
        return answer(ACTION_COMPLETE, "Your scheduled ride has been cancelled.");
    }

    private JsonObject modifyPickupSchedule(User user, Map<String, String> p) {
        JsonObject ride = rideWith(user, "pickup_id", intParam(p, "pickup_id", -1));
        if (ride == null || !ride.has("modifiable") || ride.get("modifiable").getAsInt() != 1) {
            return failed("This ride can no longer be changed.");
        }
        String address = p.getOrDefault("op_drop_address", "");
        if (address.isEmpty()) return failed("Please choose a drop location.");
        ride.addProperty("drop_address", address);
        ride.addProperty("drop_latitude", doubleParam(p, "op_drop_latitude"));
        ride.addProperty("drop_longitude", doubleParam(p, "op_drop_longitude"));
        return answer(ACTION_COMPLETE, "Your drop location has been changed.");
    }

    /** A shuttle booking's route, as the ride's flow recorded it with the ride ("route"). */
    private JsonObject shuttleBooking(User user, Map<String, String> p) {
        JsonObject ride = rideWith(user, "booking_id", intParam(p, "booking_id", -1));
        if (ride == null || !ride.has("route")) return failed("No such booking.");
        JsonObject route = ride.getAsJsonObject("route").deepCopy();
        if ("1".equals(p.get("is_cancelled_ride"))) route.addProperty("status", 5);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("routes", routes);
        return answer;
    }

    // The rows of other areas' rides

    /** The recorded rows, the home flow's past rides and the carpool's, newest first. */
    private List<JsonObject> rowsOf(User user) {
        List<JsonObject> rows = new ArrayList<>(ridesByUser.getOrDefault(user.userId, List.of()));
        if (s.home != null) {
            for (HomeRoutes.Ride ride : s.home.pastRides) {
                if (ride.userId == user.userId) rows.add(homeRow(ride));
            }
        }
        if (s.carpool != null) {
            for (CarpoolRoutes.Ride ride : s.carpool.rides.values()) {
                if (!ride.catalogueDriver && ride.driverId == user.userId) rows.add(carpoolDriverRow(ride));
            }
            for (CarpoolRoutes.Request request : s.carpool.requests.values()) {
                if (request.passengerId == user.userId) rows.add(carpoolPassengerRow(request));
            }
        }
        rows.sort((a, b) -> Long.compare(timeOf(b), timeOf(a)));
        return rows;
    }

    private static long timeOf(JsonObject row) {
        for (String key : new String[]{"ride_time", "created_at", "pickup_time"}) {
            if (row.has(key) && !row.get(key).isJsonNull()) {
                long time = CarpoolRoutes.parseUtc(row.get(key).getAsString());
                if (time >= 0) return time;
            }
        }
        return 0;
    }

    /** A ride of the home screen's flow, ended or cancelled, as a ride row of the "Rides" tab. */
    private JsonObject homeRow(HomeRoutes.Ride ride) {
        long time = homeRideTimes.computeIfAbsent(ride.engagementId, k -> System.currentTimeMillis());
        JsonObject region = s.home.region(ride.regionId);
        JsonObject fare = region == null ? null : region.getAsJsonObject("fare_structure");
        boolean ended = ride.status == HomeRoutes.ENDED;
        JsonObject row = new JsonObject();
        row.addProperty("service_id", 1);
        row.addProperty("product_type", 1);
        row.addProperty("ride_type", region == null ? 0 : region.get("ride_type").getAsInt());
        row.addProperty("engagement_id", Integer.parseInt(ride.engagementId));
        row.addProperty("region_name", region == null ? "" : region.get("region_name").getAsString());
        if (region != null) row.addProperty("vehicle_type", region.get("vehicle_type").getAsInt());
        row.addProperty("pickup_address", ride.pickupAddress);
        row.addProperty("drop_address", ride.dropAddress);
        if (ride.flightNumber != null) row.addProperty("flight_number", ride.flightNumber);
        row.addProperty("currency", fare == null ? "INR" : fare.get("currency").getAsString());
        double amount = 0;
        if (ended && fare != null) {
            double metres = HomeRoutes.distance(ride.pickupLat, ride.pickupLng, ride.dropLat, ride.dropLng);
            amount = HomeRoutes.rideFare(region, metres / 1000, s.home.minutesFor(metres), ride.packageId);
            // As the home's fare estimate reckons it.
            amount = Math.round(Math.max(amount, fare.get("min_fare").getAsDouble()) * region.get("fare_factor").getAsDouble());
        }
        row.addProperty("amount", amount);
        row.addProperty("is_cancelled_ride", ended ? 0 : 1);
        row.addProperty("upcoming_ride_flag", 0);
        row.addProperty("created_at", CarpoolRoutes.utc(time));
        if (ride.driver != null && ride.driver.has("name")) row.addProperty("driver_name", ride.driver.get("name").getAsString());
        return row;
    }

    private JsonObject carpoolRow(CarpoolRoutes.Ride ride) {
        JsonObject row = new JsonObject();
        row.addProperty("service_id", 1);
        row.addProperty("product_type", 10);
        row.addProperty("ride_type", 0);
        row.addProperty("session_id", ride.sessionId);
        row.addProperty("currency", s.carpool.catalogue.get("currency").getAsString());
        row.addProperty("ride_time", CarpoolRoutes.utc(ride.startTime));
        row.addProperty("trip_time", CarpoolRoutes.utc(ride.startTime));
        row.addProperty("upcoming_ride_flag", 0);
        return row;
    }

    /** The driver's own pool ride: its route, its status and what its passengers pay. */
    private JsonObject carpoolDriverRow(CarpoolRoutes.Ride ride) {
        JsonObject row = carpoolRow(ride);
        row.addProperty("is_scheduled", 1);
        row.addProperty("status", ride.status);
        row.addProperty("pickup_address", ride.start.address);
        row.addProperty("drop_address", ride.end.address);
        row.addProperty("pickup_latitude", ride.start.latitude);
        row.addProperty("pickup_longitude", ride.start.longitude);
        row.addProperty("drop_latitude", ride.end.latitude);
        row.addProperty("drop_longitude", ride.end.longitude);
        double total = 0;
        for (CarpoolRoutes.Request request : s.carpool.requests.values()) {
            if (request.sessionId != ride.sessionId) continue;
            int st = request.status;
            if (st == CarpoolRoutes.ACCEPTED || st == CarpoolRoutes.STARTED || st == CarpoolRoutes.ENDED) total += request.fare;
        }
        row.addProperty("amount", total);
        return row;
    }

    /** A passenger's seat request on a pool ride: its own pickup, drop, fare and status. */
    private JsonObject carpoolPassengerRow(CarpoolRoutes.Request request) {
        JsonObject row = carpoolRow(s.carpool.rides.get(request.sessionId));
        row.addProperty("is_scheduled", 0);
        row.addProperty("engagement_id", request.engagementId);
        row.addProperty("status", request.status);
        row.addProperty("pickup_address", request.pickup.address);
        row.addProperty("drop_address", request.drop.address);
        row.addProperty("amount", request.fare);
        return row;
    }

    // Fare details

    private JsonObject fareDetails(Map<String, String> p) {
        double lat = doubleParam(p, "latitude"), lng = doubleParam(p, "longitude");
        JsonObject nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (JsonElement element : catalogue().getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            double km = distanceKm(lat, lng, city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble());
            if (km <= city.get("radius_km").getAsDouble() && km < nearestKm) {
                nearest = city;
                nearestKm = km;
            }
        }
        if (nearest == null) return failed("We don't serve this area yet.");
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("regions", nearest.getAsJsonArray("regions").deepCopy());
        answer.add("currency", nearest.get("currency"));
        answer.add("distance_unit", nearest.get("distance_unit"));
        answer.add("extra_info", nearest.get("extra_info"));
        return answer;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Favourite drivers

    /** A driver the user marked as favourite, from another flow (the ride's end). */
    public void addFavouriteDriver(User user, int driverId, String name, String vehicleNo, double rating) {
        JsonObject driver = new JsonObject();
        driver.addProperty("driver_id", driverId);
        driver.addProperty("driver_name", name);
        driver.addProperty("vehicle_no", vehicleNo);
        driver.addProperty("rating", rating);
        driver.addProperty("driver_image", "");
        driver.addProperty("status", 1);
        favouriteDriversByUser.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(driver);
    }

    private JsonObject favouriteDrivers(User user, Map<String, String> p) {
        JsonArray drivers = new JsonArray();
        favouriteDriversByUser.getOrDefault(user.userId, List.of()).forEach(d -> drivers.add(d.deepCopy()));
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("drivers", drivers);
        return answer;
    }

    private JsonObject removeFavouriteDriver(User user, Map<String, String> p) {
        int driverId = intParam(p, "driver_id", -1);
        for (JsonObject driver : favouriteDriversByUser.getOrDefault(user.userId, List.of())) {
            if (driver.get("driver_id").getAsInt() == driverId && driver.get("status").getAsInt() == 1) {
                driver.addProperty("status", 0);
                return answer(ACTION_COMPLETE, driver.get("driver_name").getAsString() + " is no longer a favourite.");
            }
        }
        return failed("This driver is not one of your favourites.");
    }

    // App-list sync

    private JsonObject appList() {
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("app_list", catalogue().getAsJsonArray("monitored_apps").deepCopy());
        return answer;
    }

    private JsonObject postAppData(User user, Map<String, String> p) {
        JsonArray posted;
        try {
            posted = JsonParser.parseString(p.getOrDefault("app_data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return failed("The app data could not be read.");
        }
        appDataByUser.put(user.userId, posted);
        return answer(ACTION_COMPLETE, "App data saved.");
    }

    // 3-D Secure card setup

    private JsonObject clientSecret(User user, Map<String, String> p) {
        // The setup intent id and client secret are random hex made here in the shape of a Stripe
        // SetupIntent's, so no such SetupIntent exists at Stripe and the secret cannot be
        // confirmed there. Confirmation happens only against this map in confirmCard.
        String intent = "seti_" + Long.toHexString(s.random.nextLong());
        setupIntentByUser.put(user.userId, intent);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("client_secret", intent + "_secret_" + Long.toHexString(s.random.nextLong()));
        return answer;
    }

    private JsonObject confirmCard(User user, Map<String, String> p) {
        String intent = setupIntentByUser.get(user.userId);
        if (intent == null || !intent.equals(p.get("setup_intent_id"))) return failed("This card setup has expired. Please add the card again.");
        // The card itself stays with the payment processor: a setup carrying its number or code is refused.
        if (p.containsKey("card_number") || p.containsKey("cvv")) return failed("Card details go to the payment processor only.");
        String last4 = p.getOrDefault("last_4", "");
        if (!last4.matches("\\d{4}")) return failed("Please check the card number.");
        setupIntentByUser.remove(user.userId);
        JsonObject card = new JsonObject();
        card.addProperty("card_id", "card_" + Long.toHexString(s.random.nextLong()));
        card.addProperty("brand", p.getOrDefault("brand", ""));
        card.addProperty("last4", last4);
        card.addProperty("exp_month", p.getOrDefault("exp_month", ""));
        card.addProperty("exp_year", p.getOrDefault("exp_year", ""));
        cardsByUser.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(card);
        return answer(ACTION_COMPLETE, "Your card ending in " + last4 + " has been added.");
    }

    // Verification documents

    private JsonArray documents(User user) {
        return documentsByUser.computeIfAbsent(user.userId, k -> {
            JsonArray documents = new JsonArray();
            for (JsonElement element : catalogue().getAsJsonArray("documents")) {
                JsonObject document = element.getAsJsonObject().deepCopy();
                document.addProperty("doc_status", NOT_UPLOADED);
                document.addProperty("images_editable", 1);
                document.addProperty("fields_editable", 1);
                JsonArray images = new JsonArray();
                for (int i = 0; i < document.get("num_images_required").getAsInt(); i++) images.add("");
                document.add("images", images);
                documents.add(document);
            }
            return documents;
        });
    }

    private JsonObject document(User user, int docId) {
        for (JsonElement element : documents(user)) {
            if (element.getAsJsonObject().get("doc_id").getAsInt() == docId) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject fetchDocuments(User user, Map<String, String> p) {
        int type = intParam(p, "document_type", -1);
        JsonArray list = new JsonArray();
        for (JsonElement element : documents(user)) {
            if (type < 0 || element.getAsJsonObject().get("doc_type").getAsInt() == type) list.add(element.deepCopy());
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("documents", list);
        return answer;
    }

    /** A document is uploaded once all its images are there and its mandatory fields filled. */
    private static void updateStatus(JsonObject document) {
        boolean imagesDone = true;
        for (JsonElement image : document.getAsJsonArray("images")) imagesDone &= !image.getAsString().isEmpty();
        boolean fieldsDone = true;
        for (JsonElement element : document.getAsJsonArray("doc_fields")) {
            JsonObject field = element.getAsJsonObject();
            if (field.has("is_mandatory") && field.get("is_mandatory").getAsBoolean()) {
                fieldsDone &= field.has("value") && !field.get("value").getAsString().isEmpty();
            }
        }
        document.addProperty("doc_status", imagesDone && fieldsDone ? UPLOADED : NOT_UPLOADED);
    }

    private JsonObject imagesAnswer(JsonObject document, String message) {
        JsonObject answer = answer(ACTION_COMPLETE, message);
        answer.add("images", document.getAsJsonArray("images").deepCopy());
        return answer;
    }

    private JsonObject uploadDocument(User user, Map<String, String> p) {
        JsonObject document = document(user, intParam(p, "doc_id", -1));
        if (document == null) return failed("No such document.");
        int position = intParam(p, "img_position", -1);
        JsonArray images = document.getAsJsonArray("images");
        if (position < 0 || position >= images.size()) return failed("No such image of this document.");
        if (!p.getOrDefault("image", "").startsWith("file:")) return failed("Please choose an image to upload.");
        images.set(position, new com.google.gson.JsonPrimitive("http://127.0.0.1:8123/documents/" + user.userId + "/"
            + document.get("doc_id").getAsInt() + "/" + position + "-" + Long.toHexString(s.random.nextLong()) + ".jpg"));
        updateStatus(document);
        return imagesAnswer(document, "Your document has been uploaded.");
    }

    private JsonObject deleteDocument(User user, Map<String, String> p) {
        JsonObject document = document(user, intParam(p, "doc_id", -1));
        if (document == null) return failed("No such document.");
        int position = intParam(p, "img_position", -1);
        JsonArray images = document.getAsJsonArray("images");
        if (position < 0 || position >= images.size() || images.get(position).getAsString().isEmpty()) {
            return failed("There is no image to delete here.");
        }
        images.set(position, new com.google.gson.JsonPrimitive(""));
        updateStatus(document);
        return imagesAnswer(document, "The image has been deleted.");
    }

    private JsonObject updateDocFields(User user, Map<String, String> p) {
        JsonObject document = document(user, intParam(p, "doc_id", -1));
        if (document == null) return failed("No such document.");
        JsonArray values;
        try {
            values = JsonParser.parseString(p.getOrDefault("doc_values", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return failed("The document's details could not be read.");
        }
        for (JsonElement element : document.getAsJsonArray("doc_fields")) {
            JsonObject field = element.getAsJsonObject();
            for (JsonElement sent : values) {
                JsonObject value = sent.getAsJsonObject();
                if (value.get("key").getAsString().equals(field.get("key").getAsString())) {
                    String text = value.has("value") && !value.get("value").isJsonNull() ? value.get("value").getAsString() : "";
                    if (field.has("is_mandatory") && field.get("is_mandatory").getAsBoolean() && text.isEmpty()) {
                        return failed(field.get("label").getAsString() + " can't be empty.");
                    }
                    field.addProperty("value", text);
                }
            }
        }
        updateStatus(document);
        return answer(ACTION_COMPLETE, "Your details have been saved.");
    }

    // Help centre of the support SDK

    private JsonObject knowledgeBase(Map<String, String> p) {
        JsonArray categories = catalogue().getAsJsonArray("knowledge_base");
        JsonObject data = new JsonObject();
        String articleId = p.getOrDefault("article_id", "");
        if (articleId.isEmpty()) {
            JsonArray list = new JsonArray();
            for (JsonElement element : categories) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                category.addProperty("article_count", category.getAsJsonArray("articles").size());
                list.add(category);
            }
            data.add("categories", list);
        } else {
            JsonArray articles = new JsonArray();
            for (JsonElement category : categories) {
                for (JsonElement article : category.getAsJsonObject().getAsJsonArray("articles")) {
                    if (article.getAsJsonObject().get("article_id").getAsString().equals(articleId)) articles.add(article.deepCopy());
                }
            }
            data.add("articles", articles);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static int intParam(Map<String, String> p, String key, int defaultValue) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static double doubleParam(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

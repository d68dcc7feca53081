/*
 * Every call works only on the in-memory maps and id counters held by one instance, which register
 * creates and hangs on the server before wiring each path through signedInCall, so nothing lasts
 * beyond the process. The constructor fills those maps from the "p2prental" part of the server's
 * catalogue, giving each catalogue vehicle a listing that began an hour earlier and runs thirty
 * days ahead. Each handler finds its vehicle, listing or booking from the ids in the query, checks
 * the booking's current status and who owns it, and only then moves the status on. Trip and
 * vehicle photos are never kept: storePhoto accepts any value starting with "file:" and records a
 * made-up address in its place. Catalogue vehicles cannot be managed by any user, because the
 * owner calls turn away every vehicle marked catalogueOwner.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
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
 * The stand-in's peer-to-peer rental calls. Owners add vehicles (information, then document
 * photos; a vehicle whose documents are complete is approved) and list them for a time window at
 * a place and an hourly fare; each listing is a session. Customers search the listings by place
 * and time, ask to book one (an engagement), and after the owner accepts they pay, upload the
 * trip's pickup photos, start, upload the drop photos, end and rate the rental.
 *
 * Engagement statuses as the app reads them: REQUESTED 1, REJECT 3, CUSTOMER_CANCEL_BEFORE_CONFIRM 4,
 * ACCEPTED_BY_RENTAL 5, OWNER_CANCEL_AFTER_CONFIRM 6, CUSTOMER_CANCEL_AFTER_CONFIRM 7, PAID 8,
 * RIDE_STARTED 9, RIDE_ENDED 10, PICKUP_STARTED 12 (the owner is delivering the car). Payment by
 * card goes to a card payment service the stand-in does not have, so it always answers unpaid.
 */
public class P2PRoutes {

    static final int READY_FOR_BOOKING = -1, REQUESTED = 1, REJECT = 3, CUSTOMER_CANCEL_BEFORE_CONFIRM = 4,
        ACCEPTED = 5, OWNER_CANCEL_AFTER_CONFIRM = 6, CUSTOMER_CANCEL_AFTER_CONFIRM = 7, PAID = 8,
        RIDE_STARTED = 9, RIDE_ENDED = 10, PICKUP_STARTED = 12;
    static final int LISTING_DISABLED = 0, LISTING_ENABLED = 1, BOOKING_CONFIRMED = 3, IN_RIDE = 4;
    static final int DOCUMENT_NOT_UPLOADED = 0, DOCUMENT_UPLOADED = 1, DOCUMENT_APPROVED = 3;
    /** Flags of the rental calls: trip photos are missing; a document photo was stored. */
    static final int FILL_ENGAGEMENT_DOCUMENTS = 146, DOCUMENT_IMAGE_UPLOADED = 143;
    static final int CASH = 1, STRIPE_CARDS = 5, PAY_STACK_CARD = 6;
    static final int OWNER = 1;

    public static class Vehicle {
        public int vehicleId, ownerId, vehicleType, cityId, vehicleYear, pickupDeliveryAvailable, verificationStatus;
        public boolean catalogueOwner;
        public String modelId, brand, modelName, regionName, seats, vehicleNumber, image;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String> tags = new ArrayList<>(), accessories = new ArrayList<>();
        /** document id -> photo slot -> stored photo. */
        public final Map<Integer, Map<Integer, String>> documents = new LinkedHashMap<>();
        public Listing listing;
        public double ratingSum;
        public int ratingCount;
    }

    /** A vehicle offered for rent: a session. */
    public static class Listing {
        public int sessionId, vehicleId;
        public long start, end;
        public String address = "", preferences = "";
        public double latitude, longitude, farePerHour;
        public boolean enabled = true;
    }

    public static class Booking {
        public int engagementId, sessionId, vehicleId, customerId, status = REQUESTED, delivery, paymentMode, rating;
        public long start, end, pickupStartedAt;
        public double latitude, longitude, fare, calculatedFare;
        public String address = "", feedback = "";
        public final List<Integer> badges = new ArrayList<>();
        /** document id -> photo slot -> stored photo. */
        public final Map<Integer, Map<Integer, String>> tripDocuments = new LinkedHashMap<>();
    }

    public static class Card {
        public String cardId, brand, last4;
    }

    /** What earlier requests stored. */
    public final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    public final Map<Integer, Listing> listings = new LinkedHashMap<>();
    public final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    public final Map<Integer, List<Card>> cards = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> chats = new LinkedHashMap<>();
    int nextVehicleId = 301, nextSessionId = 7001, nextEngagementId = 41001, nextCardId = 1;

    private final StandInServer s;
    private final JsonObject catalogue;

    P2PRoutes(StandInServer s) {
        this.s = s;
        this.catalogue = s.catalogue.getAsJsonObject("p2prental");
        long now = System.currentTimeMillis();
        for (JsonElement element : catalogue.getAsJsonArray("vehicles")) {
            JsonObject v = element.getAsJsonObject();
            Vehicle vehicle = new Vehicle();
            vehicle.ownerId = v.get("owner_id").getAsInt();
            vehicle.catalogueOwner = true;
            fillModel(vehicle, v.get("vehicle_type").getAsInt(), v.get("model_id").getAsString());
            vehicle.cityId = v.get("city_id").getAsInt();
            vehicle.vehicleNumber = v.get("vehicle_number").getAsString();
            vehicle.vehicleYear = v.get("vehicle_year").getAsInt();
            for (Map.Entry<String, JsonElement> f : v.getAsJsonObject("additional_fields").entrySet()) {
                vehicle.fields.put(f.getKey(), f.getValue().getAsString());
            }
            for (JsonElement t : v.getAsJsonArray("tags")) vehicle.tags.add(t.getAsString());
            for (JsonElement a : v.getAsJsonArray("accessories")) vehicle.accessories.add(a.getAsString());
            vehicle.pickupDeliveryAvailable = v.get("pickup_delivery_available").getAsInt();
            vehicle.verificationStatus = 1;
            addVehicle(vehicle);
            Listing listing = new Listing();
            listing.start = now - 3600_000L;
            listing.end = now + 30L * 24 * 3600_000L;
            listing.address = v.get("address").getAsString();
            listing.latitude = v.get("latitude").getAsDouble();
            listing.longitude = v.get("longitude").getAsDouble();
            listing.farePerHour = v.get("fare_per_hour").getAsDouble();
            listing.preferences = v.get("preferences").getAsString();
            list(vehicle, listing);
        }
    }

    static void register(StandInServer s) {
        P2PRoutes p = new P2PRoutes(s);
        s.p2p = p;
        // customer: find a car, book, pay, ride
        s.route("/p2p/customer/fetch_offer_vehicle_list", q -> s.signedInCall(q, (u, params) -> p.offerList(u, q)));
        s.route("/p2p/customer/fetch_vehicle_detail", q -> s.signedInCall(q, (u, params) -> p.vehicleDetail(u, q)));
        s.route("/p2p/customer/request_booking", q -> s.signedInCall(q, (u, params) -> p.requestBooking(u, q)));
        s.route("/p2p/customer/confirm_booking", q -> s.signedInCall(q, (u, params) -> p.confirmBooking(u, q)));
        s.route("/p2p/customer/start_ride", q -> s.signedInCall(q, (u, params) -> p.startRide(u, q)));
        s.route("/p2p/customer/end_ride", q -> s.signedInCall(q, (u, params) -> p.endRide(u, q)));
        s.route("/p2p/customer/track_vehicle_delivery", q -> s.signedInCall(q, (u, params) -> p.track(u, q)));
        s.route("/p2p/customer/current_rental_status", q -> s.signedInCall(q, (u, params) -> p.currentStatus(u)));
        s.route("/p2p/customer/rental_history", q -> s.signedInCall(q, (u, params) -> p.history(u, q)));
        s.route("/p2p/customer/rental_feedback", q -> s.signedInCall(q, (u, params) -> p.feedback(u, q)));
        s.route("/p2p/customer/fetch_trip_documents", q -> s.signedInCall(q, (u, params) -> p.tripDocuments(u, q)));
        s.route("/p2p/customer/upload_trip_document", q -> s.signedInCall(q, (u, params) -> p.uploadTripDocument(u, q)));
        s.route("/p2p/cancel_ride", q -> s.signedInCall(q, (u, params) -> p.cancel(u, q)));
        // owner: vehicles and the requests for them
        s.route("/p2p/owner/fetch_cities", q -> s.signedInCall(q, (u, params) -> p.cities(q)));
        s.route("/p2p/owner/fetch_vehicle_make_models", q -> s.signedInCall(q, (u, params) -> p.makeModels(q)));
        s.route("/p2p/owner/fetch_additional_fields", q -> s.signedInCall(q, (u, params) -> p.additionalFields()));
        s.route("/p2p/owner/insert_vehicle_information", q -> s.signedInCall(q, (u, params) -> p.insertVehicle(u, q)));
        s.route("/p2p/owner/fetch_vehicle_detail", q -> s.signedInCall(q, (u, params) -> p.ownVehicleDetail(u, q)));
        s.route("/p2p/owner/fetch_my_vehicles", q -> s.signedInCall(q, (u, params) -> p.myVehicles(u)));
        s.route("/p2p/owner/change_vehicle_working_status", q -> s.signedInCall(q, (u, params) -> p.changeWorkingStatus(u, q)));
        s.route("/p2p/owner/fetch_vehicle_documents", q -> s.signedInCall(q, (u, params) -> p.vehicleDocuments(u, q)));
        s.route("/p2p/owner/upload_vehicle_document_image", q -> s.signedInCall(q, (u, params) -> withMessage(p.uploadVehicleDocument(u, q))));
        s.route("/p2p/owner/fetch_requested_rides", q -> s.signedInCall(q, (u, params) -> p.requestedRides(u, q)));
        s.route("/p2p/owner/update_requested_ride", q -> s.signedInCall(q, (u, params) -> p.updateRequestedRide(u, q)));
        // the payment modes and saved cards, and the chat between customer and owner
        s.route("/fetch_wallet_balance", q -> s.signedInCall(q, (u, params) -> p.wallet(u)));
        s.route("/add_card", q -> s.signedInCall(q, (u, params) -> p.addCard(u, q)));
        s.route("/chat/fetch_messages", q -> s.signedInCall(q, (u, params) -> p.chat(u, q, null)));
        s.route("/chat/send_message", q -> s.signedInCall(q, (u, params) -> p.chat(u, q, q.get("message"))));
    }

    // ---- vehicles and listings ----

    public void fillModel(Vehicle vehicle, int vehicleType, String modelId) {
        vehicle.vehicleType = vehicleType;
        vehicle.modelId = modelId;
        JsonObject makes = catalogue.getAsJsonObject("makes").getAsJsonObject(String.valueOf(vehicleType));
        if (makes == null) return;
        for (Map.Entry<String, JsonElement> make : makes.entrySet()) {
            for (JsonElement m : make.getValue().getAsJsonArray()) {
                JsonObject model = m.getAsJsonObject();
                if (!model.get("model_id").getAsString().equals(modelId)) continue;
                vehicle.brand = make.getKey();
                vehicle.modelName = model.get("name").getAsString();
                vehicle.regionName = model.get("region_name").getAsString();
                vehicle.seats = model.get("seats").getAsString();
            }
        }
    }

    public void addVehicle(Vehicle vehicle) {
        vehicle.vehicleId = nextVehicleId++;
        vehicle.image = "https://images.invalid/p2p/vehicle_" + vehicle.vehicleId + ".jpg";
        vehicles.put(vehicle.vehicleId, vehicle);
    }

    public void list(Vehicle vehicle, Listing listing) {
        listing.sessionId = nextSessionId++;
        listing.vehicleId = vehicle.vehicleId;
        vehicle.listing = listing;
        listings.put(listing.sessionId, listing);
    }

    private String ownerName(Vehicle vehicle) {
        if (vehicle.catalogueOwner) return catalogueOwner(vehicle.ownerId).get("name").getAsString();
        User owner = s.userById(vehicle.ownerId);
        return owner == null ? "" : owner.userName;
    }

    private String ownerPhone(Vehicle vehicle) {
        if (vehicle.catalogueOwner) return catalogueOwner(vehicle.ownerId).get("phone_no").getAsString();
        User owner = s.userById(vehicle.ownerId);
        return owner == null ? "" : owner.phoneNo;
    }

    private JsonObject catalogueOwner(int ownerId) {
        for (JsonElement o : catalogue.getAsJsonArray("owners")) {
            if (o.getAsJsonObject().get("owner_id").getAsInt() == ownerId) return o.getAsJsonObject();
        }
        throw new IllegalStateException("no catalogue owner " + ownerId);
    }

    /** The catalogue owner's rating, moved by the customers' ratings of this vehicle. */
    private double rating(Vehicle vehicle) {
        double base = vehicle.catalogueOwner ? catalogueOwner(vehicle.ownerId).get("rating").getAsDouble() : 0;
        int count = vehicle.ratingCount + (vehicle.catalogueOwner ? 1 : 0);
        if (count == 0) return 0;
        return Math.round((base + vehicle.ratingSum) / count * 10) / 10.0;
    }

    /** Confirmed bookings (accepted, paid, being delivered or driven) that overlap the time asked. */
    private boolean booked(Listing listing, long start, long end, Booking except) {
        for (Booking b : bookings.values()) {
            if (b == except || b.sessionId != listing.sessionId) continue;
            if (b.status != ACCEPTED && b.status != PAID && b.status != PICKUP_STARTED && b.status != RIDE_STARTED) continue;
            if (b.start < end && start < b.end) return true;
        }
        return false;
    }

    // ---- customer ----

    private JsonObject offerList(User user, Map<String, String> q) {
        long start = time(q.get("start_time")), end = time(q.get("end_time"));
        if (start < 0 || end < 0) return failed("Please choose when you need the car.");
        if (end <= start) return failed("The return time must be after the pickup time.");
        double lat = doubleOf(q.get("latitude")), lng = doubleOf(q.get("longitude"));
        JsonObject filters = q.containsKey("filter_details") ? JsonParser.parseString(q.get("filter_details")).getAsJsonObject() : new JsonObject();
        double radius = catalogue.get("search_radius_km").getAsDouble();
        if (has(filters, "distance")) radius = doubleOf(filters.get("distance").getAsString());
        JsonArray list = new JsonArray();
        for (Listing listing : listings.values()) {
            Vehicle vehicle = vehicles.get(listing.vehicleId);
            if (!listing.enabled || vehicle.listing != listing) continue;
            if (!vehicle.catalogueOwner && vehicle.ownerId == user.userId) continue;
            if (listing.start > start || listing.end < end || booked(listing, start, end, null)) continue;
            double km = km(lat, lng, listing.latitude, listing.longitude);
            if (km > radius) continue;
            if ("1".equals(q.get("is_pickup_delivery_selected")) && vehicle.pickupDeliveryAvailable != 1) continue;
            if (has(filters, "seat") && !filters.get("seat").getAsString().equals(vehicle.seats)) continue;
            if (has(filters, "rating") && rating(vehicle) < doubleOf(filters.get("rating").getAsString())) continue;
            if (has(filters, "region_name") && !filters.get("region_name").getAsString().equalsIgnoreCase(vehicle.regionName)) continue;
            if (has(filters, "fuel_type") && !filters.get("fuel_type").getAsString().equalsIgnoreCase(vehicle.fields.get("fuel_type"))) continue;
            if (has(filters, "transmission_type") && !filters.get("transmission_type").getAsString().equalsIgnoreCase(vehicle.fields.get("transmission_type"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("session_id", String.valueOf(listing.sessionId));
            item.addProperty("vehicle_id", vehicle.vehicleId);
            item.addProperty("image", vehicle.image);
            item.addProperty("user_name", ownerName(vehicle));
            item.addProperty("rating", rating(vehicle));
            item.addProperty("distance", Math.round(km * 10) / 10.0);
            item.addProperty("fare_per_hour", listing.farePerHour);
            item.addProperty("brand", vehicle.brand);
            item.addProperty("model_name", vehicle.modelName);
            item.addProperty("region_name", vehicle.regionName);
            item.addProperty("fuel_type", vehicle.fields.getOrDefault("fuel_type", ""));
            item.addProperty("transmission_type", vehicle.fields.getOrDefault("transmission_type", ""));
            item.addProperty("no_of_seat_belts", vehicle.seats);
            item.add("tags", strings(vehicle.tags));
            item.add("accessories", strings(vehicle.accessories));
            list.add(item);
        }
        // Nearest first.
        List<JsonElement> sorted = new ArrayList<>();
        list.forEach(sorted::add);
        sorted.sort((a, b) -> Double.compare(a.getAsJsonObject().get("distance").getAsDouble(), b.getAsJsonObject().get("distance").getAsDouble()));
        list = new JsonArray();
        sorted.forEach(list::add);
        JsonObject answer = answer(ACTION_COMPLETE, list.size() == 0 ? "No cars are available there at that time." : "");
        answer.add("vehicle_list", list);
        JsonObject filterDetails = new JsonObject();
        for (Map.Entry<String, JsonElement> f : catalogue.getAsJsonObject("filters").entrySet()) {
            filterDetails.add(f.getKey(), f.getValue().deepCopy());
        }
        answer.add("filter_details", filterDetails);
        return answer;
    }

    /** The booking the detail screen shows: the one for these times, else an active one, else none. */
    private Booking bookingShown(User user, Listing listing, long start, long end) {
        Booking active = null;
        for (Booking b : bookings.values()) {
            if (b.customerId != user.userId || b.sessionId != listing.sessionId) continue;
            if (b.start == start && b.end == end) return b;
            if (b.status == REQUESTED || b.status == ACCEPTED || b.status == PAID || b.status == PICKUP_STARTED || b.status == RIDE_STARTED) active = b;
        }
        return active;
    }

    private JsonObject vehicleDetail(User user, Map<String, String> q) {
        Listing listing = listings.get(intOf(q.get("session_id"), -1));
        if (listing == null) return failed("This car is no longer listed.");
        Vehicle vehicle = vehicles.get(listing.vehicleId);
        long start = time(q.get("start_time")), end = time(q.get("end_time"));
        Booking booking = bookingShown(user, listing, start, end);
        JsonObject data = new JsonObject();
        data.addProperty("session_id", String.valueOf(listing.sessionId));
        data.addProperty("vehicle_id", vehicle.vehicleId);
        data.addProperty("image", vehicle.image);
        data.addProperty("brand", vehicle.brand);
        data.addProperty("model_name", vehicle.modelName);
        data.addProperty("user_name", ownerName(vehicle));
        data.addProperty("rating", rating(vehicle));
        data.addProperty("fare_per_hour", listing.farePerHour);
        data.addProperty("preferences", listing.preferences);
        data.addProperty("distance", Math.round(km(doubleOf(q.get("latitude")), doubleOf(q.get("longitude")), listing.latitude, listing.longitude) * 10) / 10.0);
        data.addProperty("is_pickup_delivery_available", vehicle.pickupDeliveryAvailable);
        JsonObject fare = new JsonObject();
        fare.addProperty("fixed_deposit", catalogue.get("fixed_deposit").getAsDouble());
        fare.addProperty("pickup_delivery_fee", catalogue.get("pickup_delivery_fee").getAsDouble());
        if (booking == null) {
            data.addProperty("engagement_status", READY_FOR_BOOKING);
            data.addProperty("engagement_id", "");
            data.addProperty("is_pickup_delivery_selected", 0);
            data.addProperty("pickup_address", listing.address);
            data.addProperty("pickup_latitude", listing.latitude);
            data.addProperty("pickup_longitude", listing.longitude);
            if (start >= 0 && end > start) fare.addProperty("total_fare", fareFor(listing, start, end, false));
        } else {
            data.addProperty("engagement_status", booking.status);
            data.addProperty("engagement_id", String.valueOf(booking.engagementId));
            data.addProperty("requested_start_time", utc(booking.start));
            data.addProperty("requested_end_time", utc(booking.end));
            data.addProperty("is_pickup_delivery_selected", booking.delivery);
            boolean delivered = booking.delivery == 1;
            data.addProperty("pickup_address", delivered ? booking.address : listing.address);
            data.addProperty("pickup_latitude", delivered ? booking.latitude : listing.latitude);
            data.addProperty("pickup_longitude", delivered ? booking.longitude : listing.longitude);
            fare.addProperty("total_fare", booking.fare);
            // The owner's number and the plate are given once the booking is paid for.
            if (booking.status == PAID || booking.status == PICKUP_STARTED || booking.status == RIDE_STARTED || booking.status == RIDE_ENDED) {
                data.addProperty("phone_no", ownerPhone(vehicle));
                data.addProperty("vehicle_no", vehicle.vehicleNumber);
            }
        }
        data.add("fare", fare);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    /** Whole hours at the hourly fare (a part hour counts as an hour), plus delivery when chosen. */
    private double fareFor(Listing listing, long start, long end, boolean delivery) {
        long hours = Math.max(1, (end - start + 3599_999L) / 3600_000L);
        return hours * listing.farePerHour + (delivery ? catalogue.get("pickup_delivery_fee").getAsDouble() : 0);
    }

    private JsonObject requestBooking(User user, Map<String, String> q) {
        Listing listing = listings.get(intOf(q.get("session_id"), -1));
        if (listing == null || !listing.enabled) return failed("This car is no longer listed.");
        Vehicle vehicle = vehicles.get(listing.vehicleId);
        if (!vehicle.catalogueOwner && vehicle.ownerId == user.userId) return failed("You can't book your own car.");
        long start = time(q.get("start_time")), end = time(q.get("end_time"));
        if (start < 0 || end <= start) return failed("Please choose a valid pickup and return time.");
        if (start < listing.start || end > listing.end) return failed("The car is not available for the whole time you chose.");
        if (booked(listing, start, end, null)) return failed("The car is already booked for part of that time.");
        for (Booking b : bookings.values()) {
            if (b.customerId == user.userId && b.sessionId == listing.sessionId
                && (b.status == REQUESTED || b.status == ACCEPTED || b.status == PAID || b.status == PICKUP_STARTED || b.status == RIDE_STARTED)) {
                return failed("You already have a booking for this car.");
            }
        }
        Booking booking = new Booking();
        booking.delivery = "1".equals(q.get("is_pickup_delivery_selected")) ? 1 : 0;
        if (booking.delivery == 1) {
            if (vehicle.pickupDeliveryAvailable != 1) return failed("The owner does not deliver this car.");
            booking.latitude = doubleOf(q.get("latitude"));
            booking.longitude = doubleOf(q.get("longitude"));
            booking.address = q.getOrDefault("text_address", "");
            if (booking.address.isEmpty()) return failed("Please choose where the car should be delivered.");
        }
        booking.engagementId = nextEngagementId++;
        booking.sessionId = listing.sessionId;
        booking.vehicleId = vehicle.vehicleId;
        booking.customerId = user.userId;
        booking.start = start;
        booking.end = end;
        booking.fare = fareFor(listing, start, end, booking.delivery == 1);
        bookings.put(booking.engagementId, booking);
        JsonObject data = new JsonObject();
        data.addProperty("engagement_id", String.valueOf(booking.engagementId));
        data.addProperty("engagement_status", booking.status);
        JsonObject answer = answer(ACTION_COMPLETE, "Your request has been sent to the owner.");
        answer.add("data", data);
        return answer;
    }

    private Booking customerBooking(User user, Map<String, String> q) {
        Booking booking = bookings.get(intOf(q.get("engagement_id"), -1));
        return booking == null || booking.customerId != user.userId ? null : booking;
    }

    private JsonObject confirmBooking(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        if (booking.status != ACCEPTED) return failed("This booking can't be paid for now.");
        int mode = intOf(q.get("payment_preference"), 0);
        if (mode == STRIPE_CARDS || mode == PAY_STACK_CARD) {
            // The card payment service can't be reached from here: the booking stays unpaid.
            return failed("Your card could not be charged. The booking is not paid yet; please pay by cash or try again later.");
        }
        if (mode != CASH) return failed("Please choose how to pay.");
        booking.paymentMode = CASH;
        booking.status = PAID;
        return answer(ACTION_COMPLETE, "Your booking is confirmed. Please pay " + money(booking.fare) + " in cash to the owner at pickup.");
    }

    /** The trip documents for the booking's next handover: the pickup ones before the ride, the drop ones during it. */
    private String tripStep(Booking booking) {
        return booking.status == RIDE_STARTED || booking.status == RIDE_ENDED ? "Drop" : "Pickup";
    }

    private boolean tripDocumentsDone(Booking booking, String step) {
        for (JsonElement d : catalogue.getAsJsonArray("trip_documents")) {
            JsonObject doc = d.getAsJsonObject();
            if (!doc.get("form_step_name").getAsString().equals(step)) continue;
            Map<Integer, String> photos = booking.tripDocuments.get(doc.get("document_id").getAsInt());
            if (photos == null || photos.size() < doc.get("required_images_count").getAsInt()) return false;
        }
        return true;
    }

    private JsonObject startRide(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        if (booking.status != PAID && booking.status != PICKUP_STARTED) return failed("This rental can't be started now.");
        if (!tripDocumentsDone(booking, "Pickup")) {
            return answer(FILL_ENGAGEMENT_DOCUMENTS, "Please upload the pickup photos of the car first.");
        }
        booking.status = RIDE_STARTED;
        return answer(ACTION_COMPLETE, "Your rental has started. Have a safe journey.");
    }

    private JsonObject endRide(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        if (booking.status != RIDE_STARTED) return failed("This rental is not running.");
        if (!tripDocumentsDone(booking, "Drop")) {
            return answer(FILL_ENGAGEMENT_DOCUMENTS, "Please upload the drop photos of the car first.");
        }
        booking.status = RIDE_ENDED;
        booking.calculatedFare = booking.fare;
        return answer(ACTION_COMPLETE, "Your rental has ended.");
    }

    /** The owner drives the car from its listed place to the customer, at the catalogue's speed. */
    private JsonObject track(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        if (booking.status != PICKUP_STARTED) return failed("The car is not on its way.");
        Listing listing = listings.get(booking.sessionId);
        double total = km(listing.latitude, listing.longitude, booking.latitude, booking.longitude);
        double covered = (System.currentTimeMillis() - booking.pickupStartedAt) / 3600_000.0 * catalogue.get("delivery_speed_kmph").getAsDouble();
        double part = total <= 0 ? 1 : Math.min(1, covered / total);
        JsonObject data = new JsonObject();
        data.addProperty("driver_latitude", listing.latitude + (booking.latitude - listing.latitude) * part);
        data.addProperty("driver_longitude", listing.longitude + (booking.longitude - listing.longitude) * part);
        data.addProperty("pickup_latitude", booking.latitude);
        data.addProperty("pickup_longitude", booking.longitude);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject historyItem(Booking booking) {
        Vehicle vehicle = vehicles.get(booking.vehicleId);
        JsonObject item = new JsonObject();
        item.addProperty("engagement_id", String.valueOf(booking.engagementId));
        item.addProperty("session_id", String.valueOf(booking.sessionId));
        item.addProperty("vehicle_id", vehicle.vehicleId);
        item.addProperty("image", vehicle.image);
        item.addProperty("brand", vehicle.brand);
        item.addProperty("model_name", vehicle.modelName);
        item.addProperty("requested_start_time", utc(booking.start));
        item.addProperty("requested_end_time", utc(booking.end));
        item.addProperty("calculated_fare", booking.status == RIDE_ENDED ? booking.calculatedFare : booking.fare);
        item.addProperty("rating", booking.rating);
        item.addProperty("engagement_status", booking.status);
        return item;
    }

    private JsonObject currentStatus(User user) {
        JsonObject data = new JsonObject();
        data.add("feedback_badges", catalogue.getAsJsonArray("feedback_badges").deepCopy());
        for (Booking b : bookings.values()) {
            if (b.customerId == user.userId && (b.status == PAID || b.status == PICKUP_STARTED || b.status == RIDE_STARTED)) {
                data.add("current_ride", historyItem(b));
            }
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    /** The user's rentals, newest first; ride_status_filter "1" keeps the upcoming ones (not yet ended or called off), "2" the past ones. */
    private JsonObject history(User user, Map<String, String> q) {
        int from = Math.max(0, intOf(q.get("start_from"), 0));
        int pageSize = catalogue.get("page_size").getAsInt();
        String filter = q.getOrDefault("ride_status_filter", "0");
        List<Booking> own = new ArrayList<>();
        for (Booking b : bookings.values()) {
            boolean upcoming = b.status == REQUESTED || b.status == ACCEPTED || b.status == PAID || b.status == PICKUP_STARTED || b.status == RIDE_STARTED;
            if (b.customerId == user.userId && (!"1".equals(filter) || upcoming) && (!"2".equals(filter) || !upcoming)) own.add(0, b);
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < own.size() && i < from + pageSize; i++) list.add(historyItem(own.get(i)));
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("page_size", pageSize);
        answer.add("data", list);
        return answer;
    }

    private JsonObject feedback(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        if (booking.status != RIDE_ENDED) return failed("You can rate a rental once it has ended.");
        if (booking.rating > 0) return failed("You have already rated this rental.");
        int rating = intOf(q.get("rating"), 0);
        if (rating < 1 || rating > 5) return failed("Please give a rating from 1 to 5 stars.");
        booking.rating = rating;
        booking.feedback = q.getOrDefault("feedback", "");
        if (q.containsKey("badges")) {
            for (JsonElement b : JsonParser.parseString(q.get("badges")).getAsJsonArray()) booking.badges.add(b.getAsInt());
        }
        Vehicle vehicle = vehicles.get(booking.vehicleId);
        vehicle.ratingSum += rating;
        vehicle.ratingCount++;
        return answer(ACTION_COMPLETE, "Thank you for your feedback.");
    }

    private JsonObject tripDocuments(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        String step = tripStep(booking);
        JsonArray list = new JsonArray();
        for (JsonElement d : catalogue.getAsJsonArray("trip_documents")) {
            JsonObject doc = d.getAsJsonObject();
            if (!doc.get("form_step_name").getAsString().equals(step)) continue;
            list.add(document(doc, booking.tripDocuments.get(doc.get("document_id").getAsInt()), false));
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", list);
        answer.addProperty("img_pixel", 720);
        return answer;
    }

    /** A document row with its photo slots: a stored photo's address, or "" for an empty slot. */
    private JsonObject document(JsonObject doc, Map<Integer, String> photos, boolean approved) {
        JsonObject row = doc.deepCopy();
        if (!row.has("form_id")) row.addProperty("form_id", doc.get("document_id").getAsInt());
        if (!row.has("form_step_name")) row.addProperty("form_step_name", "");
        int count = doc.get("image_count").getAsInt(), required = doc.get("required_images_count").getAsInt();
        JsonArray images = new JsonArray(), uploaded = new JsonArray();
        for (int slot = 0; slot < count; slot++) {
            String photo = photos == null ? null : photos.get(slot);
            images.add(photo == null ? "" : photo);
            if (photo != null) uploaded.add(photo);
        }
        row.add("images", images);
        row.add("uploaded_images", uploaded);
        row.addProperty("rejection_reason", "");
        int status = uploaded.size() < required ? DOCUMENT_NOT_UPLOADED : approved ? DOCUMENT_APPROVED : DOCUMENT_UPLOADED;
        row.addProperty("document_status", status);
        // Approved documents can no longer be changed.
        row.addProperty("edit_mode", status == DOCUMENT_APPROVED ? 0 : 1);
        row.addProperty("is_restricted", 1);
        return row;
    }

    private JsonObject catalogueDocument(String list, int documentId) {
        for (JsonElement d : catalogue.getAsJsonArray(list)) {
            if (d.getAsJsonObject().get("document_id").getAsInt() == documentId) return d.getAsJsonObject();
        }
        return null;
    }

    /** Stores a photo in a slot; null when the slot is not one of the document's. */
    private String storePhoto(Map<Integer, Map<Integer, String>> store, JsonObject doc, Map<String, String> q, String prefix) {
        int slot = intOf(q.get("img_position"), -1);
        String file = q.getOrDefault("image", "");
        if (slot < 0 || slot >= doc.get("image_count").getAsInt() || !file.startsWith("file:")) return null;
        String photo = "https://images.invalid/p2p/" + prefix + "_" + doc.get("document_id").getAsInt() + "_" + slot + ".jpg";
        store.computeIfAbsent(doc.get("document_id").getAsInt(), k -> new LinkedHashMap<>()).put(slot, photo);
        return photo;
    }

    private JsonObject uploadTripDocument(User user, Map<String, String> q) {
        Booking booking = customerBooking(user, q);
        if (booking == null) return failed("No such booking.");
        JsonObject doc = catalogueDocument("trip_documents", intOf(q.get("document_id"), -1));
        if (doc == null || !doc.get("form_step_name").getAsString().equals(tripStep(booking))) return failed("This document is not needed now.");
        if (booking.status != PAID && booking.status != PICKUP_STARTED && booking.status != RIDE_STARTED) return failed("Photos can't be added to this booking now.");
        if (storePhoto(booking.tripDocuments, doc, q, "trip_" + booking.engagementId) == null) return failed("Please choose a photo.");
        return answer(ACTION_COMPLETE, "The photo has been uploaded.");
    }

    /** The customer (or, with the owner user type, the owner) calls off a booking. */
    private JsonObject cancel(User user, Map<String, String> q) {
        Booking booking = bookings.get(intOf(q.get("engagement_id"), -1));
        if (booking == null) return failed("No such booking.");
        Vehicle vehicle = vehicles.get(booking.vehicleId);
        if (intOf(q.get("user_type"), 0) == OWNER) {
            if (vehicle.catalogueOwner || vehicle.ownerId != user.userId) return failed("No such booking.");
            if (booking.status != ACCEPTED && booking.status != PAID) return failed("This booking can no longer be cancelled.");
            booking.status = OWNER_CANCEL_AFTER_CONFIRM;
            return answer(ACTION_COMPLETE, "The booking has been cancelled. The customer has been told.");
        }
        if (booking.customerId != user.userId) return failed("No such booking.");
        if (booking.status == REQUESTED) booking.status = CUSTOMER_CANCEL_BEFORE_CONFIRM;
        else if (booking.status == ACCEPTED || booking.status == PAID || booking.status == PICKUP_STARTED) booking.status = CUSTOMER_CANCEL_AFTER_CONFIRM;
        else return failed("This booking can no longer be cancelled.");
        return answer(ACTION_COMPLETE, "Your booking has been cancelled.");
    }

    // ---- owner ----

    private JsonObject cities(Map<String, String> q) {
        double lat = doubleOf(q.get("latitude")), lng = doubleOf(q.get("longitude"));
        JsonArray list = new JsonArray();
        JsonObject nearest = null;
        for (JsonElement c : catalogue.getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("city_id", city.get("city_id").getAsInt());
            row.addProperty("city_name", city.get("city_name").getAsString());
            JsonArray types = new JsonArray();
            for (JsonElement t : city.getAsJsonArray("vehicle_types")) {
                JsonObject type = t.getAsJsonObject().deepCopy();
                type.addProperty("city_id", city.get("city_id").getAsInt());
                types.add(type);
            }
            row.add("vehicle_types", types);
            list.add(row);
            if (nearest == null || km(lat, lng, city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble())
                < km(lat, lng, nearest.get("latitude").getAsDouble(), nearest.get("longitude").getAsDouble())) nearest = city;
        }
        JsonObject data = new JsonObject();
        data.add("cities", list);
        data.addProperty("current_city", nearest.get("city_name").getAsString());
        data.addProperty("city_id", nearest.get("city_id").getAsInt());
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject cityType(int cityId, int vehicleType) {
        for (JsonElement c : catalogue.getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject();
            if (city.get("city_id").getAsInt() != cityId) continue;
            for (JsonElement t : city.getAsJsonArray("vehicle_types")) {
                if (t.getAsJsonObject().get("vehicle_type").getAsInt() == vehicleType) return t.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject makeModels(Map<String, String> q) {
        int type = intOf(q.get("vehicle_type"), -1);
        if (cityType(intOf(q.get("city_id"), -1), type) == null) return failed("This kind of vehicle is not rented out in that city.");
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> make : catalogue.getAsJsonObject("makes").getAsJsonObject(String.valueOf(type)).entrySet()) {
            JsonArray models = new JsonArray();
            for (JsonElement m : make.getValue().getAsJsonArray()) {
                JsonObject model = new JsonObject();
                model.addProperty("brand", make.getKey());
                model.addProperty("name", m.getAsJsonObject().get("name").getAsString());
                model.addProperty("model_id", m.getAsJsonObject().get("model_id").getAsString());
                models.add(model);
            }
            data.add(make.getKey(), models);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject additionalFields() {
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", catalogue.getAsJsonObject("additional_fields").deepCopy());
        return answer;
    }

    private JsonObject insertVehicle(User user, Map<String, String> q) {
        int type = intOf(q.get("vehicle_type"), -1), cityId = intOf(q.get("city_id"), -1);
        if (cityType(cityId, type) == null) return failed("Please choose the city and kind of vehicle.");
        Vehicle vehicle = new Vehicle();
        fillModel(vehicle, type, q.getOrDefault("model_id", ""));
        if (vehicle.modelName == null) return failed("Please choose the vehicle's make and model.");
        String number = q.getOrDefault("vehicle_number", "").trim().toUpperCase(Locale.ROOT);
        if (number.isEmpty()) return failed("Please enter the vehicle number.");
        for (Vehicle other : vehicles.values()) {
            if (other.vehicleNumber.replace(" ", "").equals(number.replace(" ", ""))) return failed("A vehicle with this number is already registered.");
        }
        int year = intOf(q.get("vehicle_year"), 0);
        if (year < 1990 || year > 2100) return failed("Please choose the vehicle's year.");
        if (!q.getOrDefault("image", "").startsWith("file:")) return failed("Please add a photo of the vehicle.");
        JsonObject fields = q.containsKey("additional_fields") ? JsonParser.parseString(q.get("additional_fields")).getAsJsonObject() : new JsonObject();
        for (String key : catalogue.getAsJsonObject("additional_fields").keySet()) {
            JsonElement value = fields.get(key);
            if (value == null || value.isJsonNull()) return failed("Please fill in all the vehicle's details.");
            vehicle.fields.put(key, value.isJsonObject() ? value.getAsJsonObject().get("value").getAsString() : value.getAsString());
        }
        vehicle.ownerId = user.userId;
        vehicle.cityId = cityId;
        vehicle.vehicleNumber = number;
        vehicle.vehicleYear = year;
        addVehicle(vehicle);
        JsonObject data = new JsonObject();
        data.addProperty("vehicle_id", vehicle.vehicleId);
        JsonObject answer = answer(ACTION_COMPLETE, "Your vehicle has been added. Please upload its documents.");
        answer.add("data", data);
        return answer;
    }

    private Vehicle ownVehicle(User user, Map<String, String> q) {
        Vehicle vehicle = vehicles.get(intOf(q.get("vehicle_id"), -1));
        return vehicle == null || vehicle.catalogueOwner || vehicle.ownerId != user.userId ? null : vehicle;
    }

    private boolean documentsDone(Vehicle vehicle) {
        for (JsonElement d : catalogue.getAsJsonArray("vehicle_documents")) {
            JsonObject doc = d.getAsJsonObject();
            Map<Integer, String> photos = vehicle.documents.get(doc.get("document_id").getAsInt());
            if (photos == null || photos.size() < doc.get("required_images_count").getAsInt()) return false;
        }
        return true;
    }

    /** The vehicle's state for its owner's screens. */
    private int listingStatus(Vehicle vehicle) {
        if (vehicle.listing == null || !vehicle.listing.enabled) return LISTING_DISABLED;
        for (Booking b : bookings.values()) {
            if (b.sessionId != vehicle.listing.sessionId) continue;
            if (b.status == RIDE_STARTED) return IN_RIDE;
            if (b.status == ACCEPTED || b.status == PAID || b.status == PICKUP_STARTED) return BOOKING_CONFIRMED;
        }
        return LISTING_ENABLED;
    }

    private JsonObject ownVehicleDetail(User user, Map<String, String> q) {
        Vehicle vehicle = ownVehicle(user, q);
        if (vehicle == null) return failed("No such vehicle.");
        JsonObject data = new JsonObject();
        data.addProperty("vehicle_id", vehicle.vehicleId);
        data.addProperty("image", vehicle.image);
        data.addProperty("brand", vehicle.brand);
        data.addProperty("model_name", vehicle.modelName);
        data.addProperty("vehicle_no", vehicle.vehicleNumber);
        data.addProperty("vehicle_year", vehicle.vehicleYear);
        data.addProperty("color", vehicle.fields.getOrDefault("color", ""));
        data.addProperty("fuel_type", vehicle.fields.getOrDefault("fuel_type", ""));
        data.addProperty("transmission_type", vehicle.fields.getOrDefault("transmission_type", ""));
        data.addProperty("no_of_doors", vehicle.fields.getOrDefault("no_of_doors", ""));
        data.addProperty("no_of_seat_belts", vehicle.seats);
        data.addProperty("rating", rating(vehicle));
        data.addProperty("required_information_filled", 1);
        data.addProperty("required_document_uploaded", documentsDone(vehicle) ? 1 : 0);
        data.addProperty("verification_status", vehicle.verificationStatus);
        data.add("tags", strings(vehicle.tags));
        Listing listing = vehicle.listing;
        data.addProperty("session_id", listing == null || !listing.enabled ? null : String.valueOf(listing.sessionId));
        data.addProperty("preferences", listing == null ? "" : listing.preferences);
        data.addProperty("current_address", listing == null ? "" : listing.address);
        data.addProperty("current_lat", listing == null ? 0 : listing.latitude);
        data.addProperty("current_lng", listing == null ? 0 : listing.longitude);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject myVehicles(User user) {
        JsonArray list = new JsonArray();
        for (Vehicle vehicle : vehicles.values()) {
            if (vehicle.catalogueOwner || vehicle.ownerId != user.userId) continue;
            JsonObject item = new JsonObject();
            item.addProperty("vehicle_id", vehicle.vehicleId);
            item.addProperty("image", vehicle.image);
            item.addProperty("brand", vehicle.brand);
            item.addProperty("model_name", vehicle.modelName);
            item.addProperty("verification_status", vehicle.verificationStatus);
            item.addProperty("status", listingStatus(vehicle));
            if (vehicle.listing != null && vehicle.listing.enabled) item.addProperty("session_id", String.valueOf(vehicle.listing.sessionId));
            list.add(item);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", list);
        return answer;
    }

    private JsonObject changeWorkingStatus(User user, Map<String, String> q) {
        Vehicle vehicle = ownVehicle(user, q);
        if (vehicle == null) return failed("No such vehicle.");
        int status = intOf(q.get("status"), -1);
        if (status == LISTING_DISABLED) {
            if (vehicle.listing == null || !vehicle.listing.enabled) return failed("This vehicle is not listed.");
            int state = listingStatus(vehicle);
            if (state == BOOKING_CONFIRMED || state == IN_RIDE) return failed("The vehicle has a confirmed booking; cancel it first.");
            vehicle.listing.enabled = false;
            return answer(ACTION_COMPLETE, "Your vehicle is no longer listed.");
        }
        if (status != LISTING_ENABLED) return failed("Please choose whether to list the vehicle.");
        if (vehicle.verificationStatus != 1) return failed("Your vehicle can be listed once its documents are approved.");
        long start = time(q.get("start_time")), end = time(q.get("end_time"));
        if (start < 0 || end <= start) return failed("Please choose when the vehicle is available.");
        double fare = doubleOf(q.get("fare_per_hour"));
        if (fare <= 0) return failed("Please enter the fare per hour.");
        String address = q.getOrDefault("address", "");
        if (address.isEmpty()) return failed("Please choose where the vehicle can be picked up.");
        if (vehicle.listing != null && vehicle.listing.enabled) vehicle.listing.enabled = false;
        Listing listing = new Listing();
        listing.start = start;
        listing.end = end;
        listing.farePerHour = fare;
        listing.address = address;
        listing.latitude = doubleOf(q.get("latitude"));
        listing.longitude = doubleOf(q.get("longitude"));
        listing.preferences = q.getOrDefault("preferences", "");
        list(vehicle, listing);
        return answer(ACTION_COMPLETE, "Your vehicle is listed for rent.");
    }

    private JsonObject vehicleDocuments(User user, Map<String, String> q) {
        Vehicle vehicle = ownVehicle(user, q);
        if (vehicle == null) return failed("No such vehicle.");
        JsonArray list = new JsonArray();
        for (JsonElement d : catalogue.getAsJsonArray("vehicle_documents")) {
            JsonObject doc = d.getAsJsonObject();
            list.add(document(doc, vehicle.documents.get(doc.get("document_id").getAsInt()), vehicle.verificationStatus == 1));
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", list);
        answer.addProperty("img_pixel", 720);
        return answer;
    }

    /** An answer whose refusal also says its reason as the message, which the document upload shows. */
    private static JsonObject withMessage(JsonObject answer) {
        if (!answer.has("message")) answer.add("message", answer.get("error"));
        return answer;
    }

    /** A document photo; once every document has its photos the stand-in's review approves the vehicle. */
    private JsonObject uploadVehicleDocument(User user, Map<String, String> q) {
        Vehicle vehicle = ownVehicle(user, q);
        if (vehicle == null) return failed("No such vehicle.");
        JsonObject doc = catalogueDocument("vehicle_documents", intOf(q.get("document_id"), -1));
        if (doc == null) return failed("No such document.");
        if (vehicle.verificationStatus == 1) return failed("Approved documents can't be changed.");
        if (storePhoto(vehicle.documents, doc, q, "vehicle_" + vehicle.vehicleId) == null) return failed("Please choose a photo.");
        if (documentsDone(vehicle)) vehicle.verificationStatus = 1;
        return answer(DOCUMENT_IMAGE_UPLOADED, "The photo has been uploaded.");
    }

    private JsonObject requestedRides(User user, Map<String, String> q) {
        List<Integer> statuses = new ArrayList<>();
        if (q.containsKey("engagement_status")) {
            for (JsonElement e : JsonParser.parseString(q.get("engagement_status")).getAsJsonArray()) statuses.add(e.getAsInt());
        }
        JsonArray list = new JsonArray();
        for (Booking b : bookings.values()) {
            Vehicle vehicle = vehicles.get(b.vehicleId);
            if (vehicle.catalogueOwner || vehicle.ownerId != user.userId || !statuses.contains(b.status)) continue;
            User customer = s.userById(b.customerId);
            JsonObject item = new JsonObject();
            item.addProperty("engagement_id", String.valueOf(b.engagementId));
            item.addProperty("engagement_status", b.status);
            item.addProperty("user_name", customer == null ? "" : customer.userName);
            item.addProperty("gender", 0);
            item.addProperty("rating", 0);
            item.addProperty("brand", vehicle.brand);
            item.addProperty("model_name", vehicle.modelName);
            item.addProperty("vehicle_no", vehicle.vehicleNumber);
            item.addProperty("requested_start_time", utc(b.start));
            item.addProperty("requested_end_time", utc(b.end));
            item.addProperty("pickup_address", b.delivery == 1 ? b.address : listings.get(b.sessionId).address);
            list.add(item);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", list);
        return answer;
    }

    /** The owner accepts or rejects a request, or sets out to deliver a paid booking's car. */
    private JsonObject updateRequestedRide(User user, Map<String, String> q) {
        Booking booking = bookings.get(intOf(q.get("engagement_id"), -1));
        Vehicle vehicle = booking == null ? null : vehicles.get(booking.vehicleId);
        if (vehicle == null || vehicle.catalogueOwner || vehicle.ownerId != user.userId) return failed("No such request.");
        int status = intOf(q.get("engagement_status"), -1);
        if (status == ACCEPTED || status == REJECT) {
            if (booking.status != REQUESTED) return failed("This request has already been answered or withdrawn.");
            if (status == ACCEPTED && booked(listings.get(booking.sessionId), booking.start, booking.end, booking)) {
                return failed("The vehicle is already booked for part of that time.");
            }
            booking.status = status;
            return answer(ACTION_COMPLETE, status == ACCEPTED ? "The request has been accepted. The customer can now pay."
                : "The request has been rejected.");
        }
        if (status == PICKUP_STARTED) {
            if (booking.status != PAID || booking.delivery != 1) return failed("This booking is not waiting for delivery.");
            booking.status = PICKUP_STARTED;
            booking.pickupStartedAt = System.currentTimeMillis();
            return answer(ACTION_COMPLETE, "The customer can now track the car.");
        }
        return failed("This change is not possible.");
    }

    // ---- payment modes and chat ----

    private JsonObject wallet(User user) {
        JsonArray modes = new JsonArray();
        for (JsonElement m : catalogue.getAsJsonArray("payment_modes")) {
            JsonObject mode = m.getAsJsonObject().deepCopy();
            if (mode.get("payment_option").getAsInt() == STRIPE_CARDS) {
                JsonArray saved = new JsonArray();
                for (Card card : cards.getOrDefault(user.userId, new ArrayList<>())) {
                    JsonObject c = new JsonObject();
                    c.addProperty("card_id", card.cardId);
                    c.addProperty("brand", card.brand);
                    c.addProperty("last_4", card.last4);
                    saved.add(c);
                }
                mode.add("cards_data", saved);
            }
            modes.add(mode);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("payment_mode_config_data", modes);
        return answer;
    }

    /** Saves a card (a number that passes the Luhn check); charging it is another matter. */
    private JsonObject addCard(User user, Map<String, String> q) {
        String number = q.getOrDefault("card_number", "").replaceAll("[ -]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) return failed("Please enter a valid card number.");
        Card card = new Card();
        card.cardId = "card_" + nextCardId++;
        card.brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card";
        card.last4 = number.substring(number.length() - 4);
        cards.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(card);
        return answer(ACTION_COMPLETE, "Your card ending " + card.last4 + " has been saved.");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The messages of a rental session's chat; a message sent is added first. */
    private JsonObject chat(User user, Map<String, String> q, String message) {
        String session = q.getOrDefault("session_id", "");
        List<JsonObject> messages = chats.computeIfAbsent(session, k -> new ArrayList<>());
        if (message != null) {
            if (message.trim().isEmpty()) return failed("Please type a message.");
            JsonObject m = new JsonObject();
            m.addProperty("sender_name", user.userName);
            m.addProperty("message", message.trim());
            messages.add(m);
        }
        JsonArray list = new JsonArray();
        messages.forEach(list::add);
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("messages", list);
        return answer;
    }

    // ---- helpers ----

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty();
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    static int intOf(String text, int otherwise) {
        try {
            return text == null ? otherwise : (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static double doubleOf(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A server time ("yyyy-MM-dd HH:mm:ss", UTC) in milliseconds, or -1. */
    public static long time(String text) {
        if (text == null || text.isEmpty()) return -1;
        try {
            return utcFormat().parse(text.replace('T', ' ')).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static String utc(long millis) {
        return utcFormat().format(new Date(millis));
    }

    private String money(double amount) {
        return String.format(Locale.ENGLISH, "INR %.2f", amount);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

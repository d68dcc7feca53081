package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static standin.StandInServer.*;

/**
 * The stand-in's calls of the home screen's dialogs: the tutorial pages and the booking of a ride
 * for a later pickup.
 */
public class HomeDialogsRoutes {

    /** A ride booked for later, as the request gave it. */
    public static class ScheduledRide {
        public int scheduleId, userId, regionId;
        public String pickupTime, pickupAddress, dropAddress, returnTime;
        public double latitude, longitude, dropLatitude, dropLongitude;
        public Map<String, String> params;
    }

    public final List<ScheduledRide> scheduledRides = new ArrayList<>();
    private int nextScheduleId = 1;

    static HomeDialogsRoutes register(StandInServer s) {
        HomeDialogsRoutes routes = new HomeDialogsRoutes();
        s.route("/get_tutorials", p -> {
            if (s.userFor(p.get("access_token")) == null) return sessionExpired();
            JsonElement pages = s.catalogue.getAsJsonObject("home").getAsJsonObject("tutorials")
                .get(p.getOrDefault("section", ""));
            JsonObject answer = answer(ACTION_COMPLETE, "");
            answer.add("data", pages == null ? new JsonArray() : pages.deepCopy());
            return answer;
        });
        s.route("/schedule_ride", p -> routes.scheduleRide(s, p));
        return routes;
    }

    private JsonObject scheduleRide(StandInServer s, Map<String, String> p) {
        User user = s.userFor(p.get("access_token"));
        if (user == null) return sessionExpired();
        int regionId;
        try {
            regionId = Integer.parseInt(p.getOrDefault("region_id", ""));
        } catch (NumberFormatException e) {
            regionId = 0;
        }
        if (regionId <= 0) return failed("Please choose a vehicle for your ride.");
        if (!p.containsKey("latitude") || !p.containsKey("longitude")) return failed("Please set your pickup location.");
        Date pickup = utc(p.get("pickup_time"));
        if (pickup == null) return failed("Please choose a pickup time.");
        int minMinutes = s.catalogue.getAsJsonObject("home").get("schedule_min_minutes").getAsInt();
        // The app asks for its minimum ahead of now; a request may take a few minutes to come.
        if (pickup.getTime() < System.currentTimeMillis() + (minMinutes - 5) * 60_000L) {
            return failed("Please choose a pickup at least " + minMinutes + " minutes from now.");
        }
        ScheduledRide ride = new ScheduledRide();
        ride.scheduleId = nextScheduleId++;
        ride.userId = user.userId;
        ride.regionId = regionId;
        ride.pickupTime = p.get("pickup_time");
        ride.returnTime = p.get("return_time");
        ride.latitude = Double.parseDouble(p.get("latitude"));
        ride.longitude = Double.parseDouble(p.get("longitude"));
        ride.pickupAddress = p.getOrDefault("pickup_location_address", "");
        ride.dropLatitude = Double.parseDouble(p.getOrDefault("op_drop_latitude", "0"));
        ride.dropLongitude = Double.parseDouble(p.getOrDefault("op_drop_longitude", "0"));
        ride.dropAddress = p.getOrDefault("drop_location_address", "");
        ride.params = p;
        scheduledRides.add(ride);
        JsonObject answer = answer(ACTION_COMPLETE, "Your ride has been scheduled for " + ride.pickupTime + " (UTC).");
        answer.addProperty("schedule_id", ride.scheduleId);
        answer.addProperty("pickup_time", ride.pickupTime);
        return answer;
    }

    private static Date utc(String time) {
        if (time == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}

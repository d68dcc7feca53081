/*
 * Gson maps the home-screen reply into lists of regions, service types, banners and popular
 * destinations, plus the currency and distance unit; each list stays null when its key is missing.
 * The setters let callers replace any part after parsing. The class implements Serializable, and
 * Java serialization of an instance succeeds only if every element in its lists is serializable
 * too. RequestLevels is a separate serializable holder for a search level, its distance and its
 * retry count.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;
import java.util.ArrayList;

/**
 * The server's answer for the home screen: the services, regions and offers around the user.
 */
public class FindADriverResponse implements java.io.Serializable {

    /**
     * The fully qualified type selects the home.models Region, not the Region in this package that
     * FareDetailsResponse uses unqualified.
     */
    @SerializedName("regions")
    private ArrayList<product.clicklabs.jugnoo.home.models.Region> regions;
    @SerializedName("service_types")
    private ArrayList<ServiceType> serviceTypes;
    @SerializedName("banners")
    private ArrayList<CustomerBanners> banners;
    @SerializedName("popular_destinations")
    private ArrayList<PopularDestination> popularDestinations;
    @SerializedName("currency")
    private String currency;
    @SerializedName("distance_unit")
    private String distanceUnit;

    public ArrayList<product.clicklabs.jugnoo.home.models.Region> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<product.clicklabs.jugnoo.home.models.Region> regions) {
        this.regions = regions;
    }

    public ArrayList<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public void setServiceTypes(ArrayList<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public ArrayList<CustomerBanners> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<CustomerBanners> banners) {
        this.banners = banners;
    }

    public ArrayList<PopularDestination> getPopularDestinations() {
        return popularDestinations;
    }

    public void setPopularDestinations(ArrayList<PopularDestination> popularDestinations) {
        this.popularDestinations = popularDestinations;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /** How a ride request widens its search for a driver: level, distance and tries. */
    public class RequestLevels implements java.io.Serializable {
        /**
         * RequestLevels is an inner, non-static class, so each instance is tied to an enclosing
         * FindADriverResponse; its primitive fields read 0 when their keys are missing.
         */
        @SerializedName("level") private int level;
        @SerializedName("distance") private double distance;
        @SerializedName("retries") private int retries;

        public int getLevel() { return level; }
        public void setLevel(int level) { this.level = level; }
        public double getDistance() { return distance; }
        public void setDistance(double distance) { this.distance = distance; }
        public int getRetries() { return retries; }
        public void setRetries(int retries) { this.retries = retries; }
    }
}

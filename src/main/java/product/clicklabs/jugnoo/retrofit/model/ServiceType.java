/*
 * Gson model of one home-screen service, which its long constructor can also build by hand. Its
 * flags come as ints and tag strings, and the is... methods turn them into booleans. A tag picks
 * the product, a single entry in supported_ride_types picks the ride kind, and an int field equal
 * to 1 switches a feature on. isRide is the fallback: it is true for every service that no product
 * tag claims.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * A service of the home screen (rides, rentals, outstation, delivery...), with the ride types it covers.
 */
public class ServiceType implements java.io.Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("description")
    private String description;
    /**
     * A boxed Integer, so a parsed reply without an id leaves null here, while the constructor
     * always sets it from an int.
     */
    @SerializedName("id")
    private Integer id;
    /**
     * Holds codes from ServiceTypeValue.getType. covers and only check membership in this list,
     * and a null list makes every ride-kind check false.
     */
    @SerializedName("supported_ride_types")
    private ArrayList<Integer> supportedRideTypes;
    @SerializedName("region_ids")
    private ArrayList<Integer> regionIds;
    @SerializedName("client_id")
    private String clientId;
    /**
     * tagged compares this case-insensitively against fixed words. A null tag matches none of
     * them, so such a service counts as a ride.
     */
    @SerializedName("tag")
    private String tag;
    @SerializedName("info_text")
    private String infoText;
    /**
     * The int flags below read as on only when they equal 1. Any other value, including the 0 a
     * missing key leaves, reads as off. loaderEnabled works the other way.
     */
    @SerializedName("schedule_available")
    private int scheduleAvailable;
    /**
     * Set by parsing or by the constructor, and setSelected lets the app move the selection
     * afterwards.
     */
    @SerializedName("selected")
    private boolean selected;
    @SerializedName("booking_type")
    private int bookingType;
    @SerializedName("schedule_start_time")
    private long scheduleStartTime;
    @SerializedName("schedule_end_time")
    private long scheduleEndTime;
    @SerializedName("review_request")
    private int reviewRequest;
    @SerializedName("trip_type_label")
    private int tripTypeLabel;
    /**
     * isLoaderSuppressed is true only when this is 0, which is also its value when the key is
     * missing.
     */
    @SerializedName("loader_enabled")
    private int loaderEnabled;
    @SerializedName("restricted")
    private int restricted;
    @SerializedName("promo_coupon_hidden")
    private int promoCouponHidden;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ArrayList<Integer> getSupportedRideTypes() {
        return supportedRideTypes;
    }

    public void setSupportedRideTypes(ArrayList<Integer> supportedRideTypes) {
        this.supportedRideTypes = supportedRideTypes;
    }

    public ArrayList<Integer> getRegionIds() {
        return regionIds;
    }

    public void setRegionIds(ArrayList<Integer> regionIds) {
        this.regionIds = regionIds;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public int getScheduleAvailable() {
        return scheduleAvailable;
    }

    public void setScheduleAvailable(int scheduleAvailable) {
        this.scheduleAvailable = scheduleAvailable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    public void setScheduleStartTime(long scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }

    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    public void setScheduleEndTime(long scheduleEndTime) {
        this.scheduleEndTime = scheduleEndTime;
    }

    public int getReviewRequest() {
        return reviewRequest;
    }

    public void setReviewRequest(int reviewRequest) {
        this.reviewRequest = reviewRequest;
    }

    public int getTripTypeLabel() {
        return tripTypeLabel;
    }

    public void setTripTypeLabel(int tripTypeLabel) {
        this.tripTypeLabel = tripTypeLabel;
    }

    public int getLoaderEnabled() {
        return loaderEnabled;
    }

    public void setLoaderEnabled(int loaderEnabled) {
        this.loaderEnabled = loaderEnabled;
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }

    public int getPromoCouponHidden() {
        return promoCouponHidden;
    }

    public void setPromoCouponHidden(int promoCouponHidden) {
        this.promoCouponHidden = promoCouponHidden;
    }

    /**
     * Sets displayName to name, so getDisplayName shows the name. restricted and promoCouponHidden
     * are not parameters and stay 0, so isRestricted and isPromoCouponHidden are false for
     * services built here.
     */
    public ServiceType(String name, String imageUrl, String description, int id, ArrayList<Integer> supportedRideTypes,
                       ArrayList<Integer> regionIds, String clientId, String tag, String infoText, int scheduleAvailable,
                       boolean selected, int bookingType, long scheduleStartTime, long scheduleEndTime, int reviewRequest,
                       int tripTypeLabel, int loaderEnabled) {
        this.name = name;
        this.displayName = name;
        this.imageUrl = imageUrl;
        this.description = description;
        this.id = id;
        this.supportedRideTypes = supportedRideTypes;
        this.regionIds = regionIds;
        this.clientId = clientId;
        this.tag = tag;
        this.infoText = infoText;
        this.scheduleAvailable = scheduleAvailable;
        this.selected = selected;
        this.bookingType = bookingType;
        this.scheduleStartTime = scheduleStartTime;
        this.scheduleEndTime = scheduleEndTime;
        this.reviewRequest = reviewRequest;
        this.tripTypeLabel = tripTypeLabel;
        this.loaderEnabled = loaderEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDisplayName() {
        // A null or empty display name falls back to name. For example, with display_name absent
        // and name "Autos", this returns "Autos".
        return displayName == null || displayName.isEmpty() ? name : displayName;
    }

    private boolean covers(ServiceTypeValue value) {
        // contains boxes the code to an Integer and compares by equals, so code 4 matches an entry
        // 4 in the list.
        return supportedRideTypes != null && supportedRideTypes.contains(value.getType());
    }

    /** Only this ride type, and no other. */
    private boolean only(ServiceTypeValue value) {
        // True only for a one-element list holding that code. For example, [1] is a rental, but
        // [0, 1] is neither a rental nor any other kind checked through only.
        return supportedRideTypes != null && supportedRideTypes.size() == 1 && covers(value);
    }

    private boolean tagged(String value) {
        // Called on the constant, not on tag, so a null tag gives false instead of throwing.
        // "Delivery" and "DELIVERY" both match "delivery".
        return value.equalsIgnoreCase(tag);
    }

    /** A service of rides booked now (not delivery, feed, menus or another product). */
    public boolean isRide() {
        // A ride is defined by exclusion: any service without one of these seven product tags is a
        // ride, whatever its ride types. A rental or outstation service therefore also counts as a
        // ride.
        return !isDelivery() && !isFeed() && !isMenu() && !isCourier() && !isMarketplace() && !isMarketplaceDelivery() && !isP2pRental();
    }

    /**
     * These four depend only on supported_ride_types and ignore the tag, so a service can be both
     * a rental and tagged delivery.
     */
    public boolean isRental() { return only(ServiceTypeValue.RENTAL); }
    public boolean isOutstation() { return only(ServiceTypeValue.OUTSTATION); }
    public boolean isAirport() { return only(ServiceTypeValue.AIRPORT); }
    public boolean isShuttle() { return only(ServiceTypeValue.SHUTTLE); }
    public boolean isDelivery() { return tagged("delivery"); }
    public boolean isFeed() { return tagged("feed"); }
    public boolean isMenu() { return tagged("menus"); }
    public boolean isCourier() { return tagged("courier"); }
    public boolean isMarketplace() { return tagged("marketplace"); }
    public boolean isMarketplaceDelivery() { return tagged("marketplace_delivery"); }
    public boolean isP2pRental() { return tagged("p2p_rental"); }
    /**
     * Each of these is true only for the value 1. A 0, a missing key or any other number gives
     * false.
     */
    public boolean isRestricted() { return restricted == 1; }
    public boolean isScheduleSupported() { return scheduleAvailable == 1; }
    public boolean isReviewRequest() { return reviewRequest == 1; }
    public boolean isPromoCouponHidden() { return promoCouponHidden == 1; }
    /**
     * Works the inverse way: it is true when loaderEnabled is 0, so a reply lacking loader_enabled
     * suppresses the loader.
     */
    public boolean isLoaderSuppressed() { return loaderEnabled == 0; }
    public boolean showsTripTypeLabel() { return tripTypeLabel == 1; }
}

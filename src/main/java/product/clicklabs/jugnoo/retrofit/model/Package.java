/*
 * Gson fills a package's fare terms from the reply. Every field is boxed, so a term the server
 * leaves out stays null rather than 0, and callers must check before unboxing. The getters and
 * setters pass values through unchanged. getPackageText builds the label from the package name, or
 * else from its duration and distance, and getDisplayName and formatName both return exactly that
 * label.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A rental or outstation package of a region: its fixed fare and what it includes.
 */
public class Package implements java.io.Serializable {

    /**
     * getId returns this same value, so getPackageId and getId are interchangeable.
     */
    @SerializedName("package_id")
    private Integer packageId;
    /**
     * Stays null when missing; nothing here interprets its values.
     */
    @SerializedName("trip_type")
    private Integer tripType;
    @SerializedName("package_name")
    private String packageName;
    /**
     * getPackageText never reads the fare, so a package's label doesn't change with its price.
     */
    @SerializedName("fare")
    private Double fare;
    @SerializedName("base_fare")
    private Double baseFare;
    /**
     * farePerKm and farePerKm2 come with farePerKmThreshold and the two perKmThresholdDistance
     * fields; this class only stores them and applies none of them to a fare.
     */
    @SerializedName("fare_per_km")
    private Double farePerKm;
    @SerializedName("fare_per_km_2")
    private Double farePerKm2;
    @SerializedName("fare_per_km_threshold")
    private Double farePerKmThreshold;
    /**
     * Like the per-km terms, the per-minute rates and threshold times pass through untouched, with
     * no check on units or ranges.
     */
    @SerializedName("fare_per_min")
    private Double farePerMin;
    @SerializedName("fare_per_min_2")
    private Double farePerMin2;
    @SerializedName("fare_threshold_time")
    private Double fareThresholdTime;
    @SerializedName("fare_per_min_before_threshold")
    private Double farePerMinBeforeThreshold;
    @SerializedName("fare_per_min_after_threshold")
    private Double farePerMinAfterThreshold;
    @SerializedName("fare_per_waiting_min")
    private Double farePerWaitingMin;
    @SerializedName("waiting_threshold_time")
    private Double waitingThresholdTime;
    @SerializedName("per_km_threshold_distance")
    private Double perKmThresholdDistance;
    @SerializedName("per_km_threshold_distance_2")
    private Double perKmThresholdDistance2;
    @SerializedName("per_min_threshold_time")
    private Double perMinThresholdTime;
    @SerializedName("per_min_threshold_time_2")
    private Double perMinThresholdTime2;
    /**
     * Distance and duration feed getPackageText when the package has no name, and a null in either
     * shows as 0 there.
     */
    @SerializedName("distance")
    private Double distance;
    @SerializedName("duration")
    private Double duration;

    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public Integer getTripType() {
        return tripType;
    }

    public void setTripType(Integer tripType) {
        this.tripType = tripType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Double getFare() {
        return fare;
    }

    public void setFare(Double fare) {
        this.fare = fare;
    }

    public Double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(Double baseFare) {
        this.baseFare = baseFare;
    }

    public Double getFarePerKm() {
        return farePerKm;
    }

    public void setFarePerKm(Double farePerKm) {
        this.farePerKm = farePerKm;
    }

    public Double getFarePerKm2() {
        return farePerKm2;
    }

    public void setFarePerKm2(Double farePerKm2) {
        this.farePerKm2 = farePerKm2;
    }

    public Double getFarePerKmThreshold() {
        return farePerKmThreshold;
    }

    public void setFarePerKmThreshold(Double farePerKmThreshold) {
        this.farePerKmThreshold = farePerKmThreshold;
    }

    public Double getFarePerMin() {
        return farePerMin;
    }

    public void setFarePerMin(Double farePerMin) {
        this.farePerMin = farePerMin;
    }

    public Double getFarePerMin2() {
        return farePerMin2;
    }

    public void setFarePerMin2(Double farePerMin2) {
        this.farePerMin2 = farePerMin2;
    }

    public Double getFareThresholdTime() {
        return fareThresholdTime;
    }

    public void setFareThresholdTime(Double fareThresholdTime) {
        this.fareThresholdTime = fareThresholdTime;
    }

    public Double getFarePerMinBeforeThreshold() {
        return farePerMinBeforeThreshold;
    }

    public void setFarePerMinBeforeThreshold(Double farePerMinBeforeThreshold) {
        this.farePerMinBeforeThreshold = farePerMinBeforeThreshold;
    }

    public Double getFarePerMinAfterThreshold() {
        return farePerMinAfterThreshold;
    }

    public void setFarePerMinAfterThreshold(Double farePerMinAfterThreshold) {
        this.farePerMinAfterThreshold = farePerMinAfterThreshold;
    }

    public Double getFarePerWaitingMin() {
        return farePerWaitingMin;
    }

    public void setFarePerWaitingMin(Double farePerWaitingMin) {
        this.farePerWaitingMin = farePerWaitingMin;
    }

    public Double getWaitingThresholdTime() {
        return waitingThresholdTime;
    }

    public void setWaitingThresholdTime(Double waitingThresholdTime) {
        this.waitingThresholdTime = waitingThresholdTime;
    }

    public Double getPerKmThresholdDistance() {
        return perKmThresholdDistance;
    }

    public void setPerKmThresholdDistance(Double perKmThresholdDistance) {
        this.perKmThresholdDistance = perKmThresholdDistance;
    }

    public Double getPerKmThresholdDistance2() {
        return perKmThresholdDistance2;
    }

    public void setPerKmThresholdDistance2(Double perKmThresholdDistance2) {
        this.perKmThresholdDistance2 = perKmThresholdDistance2;
    }

    public Double getPerMinThresholdTime() {
        return perMinThresholdTime;
    }

    public void setPerMinThresholdTime(Double perMinThresholdTime) {
        this.perMinThresholdTime = perMinThresholdTime;
    }

    public Double getPerMinThresholdTime2() {
        return perMinThresholdTime2;
    }

    public void setPerMinThresholdTime2(Double perMinThresholdTime2) {
        this.perMinThresholdTime2 = perMinThresholdTime2;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    /**
     * The same value as getPackageId, and null when the reply has no package id.
     */
    public Integer getId() {
        return packageId;
    }

    /** "4 hrs / 40 km" style: the package's own name, else its time and distance in this unit. */
    public String getPackageText(String distanceUnit) {
        // A name that is non-null and non-empty wins outright, and the unit argument is then
        // ignored.
        if (packageName != null && !packageName.isEmpty()) return packageName;
        // Otherwise, duration and distance are rounded to whole numbers and joined with " min / ",
        // and a null unit falls back to km. For example, a duration of 240.4, a distance of 39.6
        // and a null unit give "240 min / 40 km", and a package with neither value gives "0 min /
        // 0 km".
        return (duration == null ? 0 : Math.round(duration)) + " min / " + (distance == null ? 0 : Math.round(distance)) + " " + (distanceUnit == null ? "km" : distanceUnit);
    }

    public String getDisplayName(String distanceUnit) {
        // Delegates to getPackageText, so it returns the same label for the same unit.
        return getPackageText(distanceUnit);
    }

    public String formatName(String distanceUnit) {
        // Also delegates to getPackageText, so all three label methods always agree.
        return getPackageText(distanceUnit);
    }
}

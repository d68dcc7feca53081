/*
 * Gson fills the region's rates from the answer, and the helper methods turn them into display
 * strings and sums. Every money string goes through money, which formats an amount with the
 * region's currency via Utils.formatCurrencyAmount. A null distanceUnit is shown as km. The second
 * per-km and per-minute rates and thresholds are only stored and returned here; the fare helpers
 * use minFare, fixedFare, discount and taxPercentage.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * How a region charges: base fare, per distance and per minute rates with their thresholds, waiting and tax.
 */
public class FareStructure implements java.io.Serializable {

    @SerializedName("currency")
    private String currency;
    @SerializedName("distance_unit")
    private String distanceUnit;
    @SerializedName("fare_fixed")
    private double fixedFare;
    @SerializedName("fare_per_km")
    private double farePerKm;
    @SerializedName("fare_per_km_2")
    private double farePerKm2;
    @SerializedName("per_km_threshold_distance")
    private double perKmThresholdDistance;
    @SerializedName("per_km_threshold_distance_2")
    private double perKmThresholdDistance2;
    @SerializedName("fare_per_min")
    private double farePerMin;
    @SerializedName("fare_per_min_2")
    private double farePerMin2;
    @SerializedName("per_min_threshold_time")
    private double perMinThresholdTime;
    @SerializedName("per_min_threshold_time_2")
    private double perMinThresholdTime2;
    @SerializedName("fare_per_waiting_min")
    private double farePerWaitingMin;
    @SerializedName("waiting_threshold_time")
    private double waitingThresholdTime;
    /**
     * A percentage, e.g. 5 for five per cent; getTaxValue divides it by 100.
     */
    @SerializedName("tax_percentage")
    private double taxPercentage;
    /**
     * minFare and fixedFare meet in getDisplayFare, which shows the larger of the two.
     */
    @SerializedName("min_fare")
    private double minFare;
    /**
     * An amount, not a rate: getStrikeFare adds it to the fare before the surge factor is applied.
     */
    @SerializedName("discount")
    private double discount;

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

    public double getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(double fixedFare) {
        this.fixedFare = fixedFare;
    }

    public double getFarePerKm() {
        return farePerKm;
    }

    public void setFarePerKm(double farePerKm) {
        this.farePerKm = farePerKm;
    }

    public double getFarePerKm2() {
        return farePerKm2;
    }

    public void setFarePerKm2(double farePerKm2) {
        this.farePerKm2 = farePerKm2;
    }

    public double getPerKmThresholdDistance() {
        return perKmThresholdDistance;
    }

    public void setPerKmThresholdDistance(double perKmThresholdDistance) {
        this.perKmThresholdDistance = perKmThresholdDistance;
    }

    public double getPerKmThresholdDistance2() {
        return perKmThresholdDistance2;
    }

    public void setPerKmThresholdDistance2(double perKmThresholdDistance2) {
        this.perKmThresholdDistance2 = perKmThresholdDistance2;
    }

    public double getFarePerMin() {
        return farePerMin;
    }

    public void setFarePerMin(double farePerMin) {
        this.farePerMin = farePerMin;
    }

    public double getFarePerMin2() {
        return farePerMin2;
    }

    public void setFarePerMin2(double farePerMin2) {
        this.farePerMin2 = farePerMin2;
    }

    public double getPerMinThresholdTime() {
        return perMinThresholdTime;
    }

    public void setPerMinThresholdTime(double perMinThresholdTime) {
        this.perMinThresholdTime = perMinThresholdTime;
    }

    public double getPerMinThresholdTime2() {
        return perMinThresholdTime2;
    }

    public void setPerMinThresholdTime2(double perMinThresholdTime2) {
        this.perMinThresholdTime2 = perMinThresholdTime2;
    }

    public double getFarePerWaitingMin() {
        return farePerWaitingMin;
    }

    public void setFarePerWaitingMin(double farePerWaitingMin) {
        this.farePerWaitingMin = farePerWaitingMin;
    }

    public double getWaitingThresholdTime() {
        return waitingThresholdTime;
    }

    public void setWaitingThresholdTime(double waitingThresholdTime) {
        this.waitingThresholdTime = waitingThresholdTime;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * The single point of money formatting, so every amount string uses the same currency format.
     */
    private String money(double amount) {
        return product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency, amount);
    }

    /**
     * e.g. farePerKm 12 with distanceUnit null gives money(12) followed by "/km"; with "mi" it
     * ends in "/mi".
     */
    public String getPerKm() {
        return money(farePerKm) + "/" + (distanceUnit == null ? "km" : distanceUnit);
    }

    /**
     * The "/min" suffix is fixed; only the amount follows the currency.
     */
    public String getPerMin() {
        return money(farePerMin) + "/min";
    }

    public String getPerWaitTimeMinutes() {
        return money(farePerWaitingMin) + "/min";
    }

    /** The tax on this amount. */
    public double getTaxValue(double amount) {
        // e.g. amount 200 at taxPercentage 5 gives 200 * 5 / 100 = 10.0.
        return amount * taxPercentage / 100d;
    }

    /** Which distance and time the base fare covers, or "" when it covers none. */
    public String getThresholdText(android.content.Context context) {
        // Empty only when both thresholds are zero or less. If one of them is positive, both are
        // formatted, so distance 2 with time 0 still shows the time as 0.
        if (perKmThresholdDistance <= 0 && perMinThresholdTime <= 0) return "";
        // The format string takes distance, unit and time in that order, each number passing
        // through Utils.getDecimalFormat.
        return context.getString(product.customer.alfa.R.string.fare_threshold_format,
                product.clicklabs.jugnoo.utils.Utils.getDecimalFormat().format(perKmThresholdDistance),
                distanceUnit == null ? "km" : distanceUnit,
                product.clicklabs.jugnoo.utils.Utils.getDecimalFormat().format(perMinThresholdTime));
    }

    public String getBaseFareText(android.content.Context context) {
        // Same text as getDisplayBaseFare: fixedFare in the currency format.
        return money(fixedFare);
    }

    public String getDisplayBaseFare(android.content.Context context) {
        return money(fixedFare);
    }

    /**
     * Returns the same value as getFixedFare().
     */
    public double getFixedFare(android.content.Context context) {
        return fixedFare;
    }

    /** The least fare a ride of the region costs, with the surge factor. */
    public String getDisplayFare(Double fareFactor, product.clicklabs.jugnoo.home.models.Region region, boolean withFactor) {
        // The factor is 1 unless withFactor is true and fareFactor is non-null, so a null factor
        // never throws here.
        double factor = withFactor && fareFactor != null ? fareFactor : 1d;
        // e.g. minFare 50, fixedFare 40 and factor 1.5: the larger is 50, shown as money(75.0).
        return money(Math.max(minFare, fixedFare) * factor);
    }

    /** The same fare before the discount. */
    public String getStrikeFare(Double fareFactor, product.clicklabs.jugnoo.home.models.Region region, boolean withFactor) {
        double factor = withFactor && fareFactor != null ? fareFactor : 1d;
        // The discount is added before scaling, so with the same numbers and discount 10 the
        // strike fare is (50 + 10) * 1.5 = 90.
        return money((Math.max(minFare, fixedFare) + discount) * factor);
    }
}

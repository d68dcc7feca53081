/*
 * Gson model of one vehicle offer in an area, passed around as Serializable together with its
 * nested Images and RegionFare. Most flags are boxed Integers, so an absent key reads as null and
 * unboxing it throws. The fare data sits in RegionFare, which formats ranges and estimates in this
 * Region's FareStructure currency when there is one. Package lookups and getRestrictedPaymentModes
 * cope with null lists, so callers get null or an empty list rather than an exception.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.VehicleServices;

/**
 * A vehicle type the server offers in the user's area, with its fare, ETA and packages.
 */
public class Region implements java.io.Serializable {

    /**
     * Boxed like most fields here, so an absent id reads as null; compare it with equals rather
     * than unboxing it.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("region_id")
    private Integer regionId;
    @SerializedName("vehicle_type")
    private Integer vehicleType;
    @SerializedName("ride_type")
    private Integer rideType;
    @SerializedName("service_type")
    private Integer serviceType;
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("eta")
    private String eta;
    /**
     * The mapping is crossed against the names: passengerCount reads max_people, while maxPeople
     * reads max_people_allowed.
     */
    @SerializedName("max_people")
    private Integer passengerCount;
    @SerializedName("max_people_allowed")
    private Integer maxPeople;
    /**
     * The factor that estimate multiplies by when withFactor is true; null there means a factor of
     * 1.
     */
    @SerializedName("fare_factor")
    private Double fareFactor;
    @SerializedName("disclaimer_text")
    private String disclaimerText;
    @SerializedName("taxable_amount")
    private Double taxableAmount;
    @SerializedName("one_way_fare_amount")
    private Double oneWayFareAmount;
    @SerializedName("round_trip_fare_amount")
    private Double roundTripFareAmount;
    /**
     * Numeric flags, boxed. Compare them with a value, such as equals 1, instead of unboxing,
     * since an absent key is null.
     */
    @SerializedName("notes_enabled")
    private Integer notesEnabled;
    @SerializedName("bid_enabled")
    private Integer bidEnabled;
    @SerializedName("fare_mandatory")
    private Integer fareMandatory;
    @SerializedName("destination_mandatory")
    private Integer destinationMandatory;
    @SerializedName("multiple_destinations_enabled")
    private Integer multipleDestinationsEnabled;
    @SerializedName("restriction_flag")
    private Integer restrictionFlag;
    @SerializedName("restricted_booking")
    private Integer restrictedBooking;
    @SerializedName("restricted_pickup")
    private Integer restrictedPickup;
    /**
     * May be null after deserialization; its getter further down turns null into a new empty list.
     */
    @SerializedName("restricted_payment_modes")
    private ArrayList<Integer> restrictedPaymentModes;
    @SerializedName("applicable_payment_modes")
    private ArrayList<Integer> applicablePaymentModes;
    @SerializedName("images")
    private Images images;
    @SerializedName("fare_structure")
    private FareStructure fareStructure;
    /**
     * Two separate estimates, read from region_fare and return_region_fare; either may be null.
     */
    @SerializedName("region_fare")
    private RegionFare regionFare;
    @SerializedName("return_region_fare")
    private RegionFare returnRegionFare;
    /**
     * Searched by getPackageByTripType and getDefaultPackage, both of which cope with a null list.
     */
    @SerializedName("packages")
    private ArrayList<Package> packages;
    @SerializedName("vehicle_services")
    private ArrayList<VehicleServices> vehicleServices;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public Integer getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Integer vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Integer getRideType() {
        return rideType;
    }

    public void setRideType(Integer rideType) {
        this.rideType = rideType;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public Integer getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(Integer passengerCount) {
        this.passengerCount = passengerCount;
    }

    public Integer getMaxPeople() {
        return maxPeople;
    }

    public void setMaxPeople(Integer maxPeople) {
        this.maxPeople = maxPeople;
    }

    public Double getFareFactor() {
        return fareFactor;
    }

    public void setFareFactor(Double fareFactor) {
        this.fareFactor = fareFactor;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public Double getTaxableAmount() {
        return taxableAmount;
    }

    public void setTaxableAmount(Double taxableAmount) {
        this.taxableAmount = taxableAmount;
    }

    public Double getOneWayFareAmount() {
        return oneWayFareAmount;
    }

    public void setOneWayFareAmount(Double oneWayFareAmount) {
        this.oneWayFareAmount = oneWayFareAmount;
    }

    public Double getRoundTripFareAmount() {
        return roundTripFareAmount;
    }

    public void setRoundTripFareAmount(Double roundTripFareAmount) {
        this.roundTripFareAmount = roundTripFareAmount;
    }

    public Integer getNotesEnabled() {
        return notesEnabled;
    }

    public void setNotesEnabled(Integer notesEnabled) {
        this.notesEnabled = notesEnabled;
    }

    public Integer getBidEnabled() {
        return bidEnabled;
    }

    public void setBidEnabled(Integer bidEnabled) {
        this.bidEnabled = bidEnabled;
    }

    public Integer getFareMandatory() {
        return fareMandatory;
    }

    public void setFareMandatory(Integer fareMandatory) {
        this.fareMandatory = fareMandatory;
    }

    public Integer getDestinationMandatory() {
        return destinationMandatory;
    }

    public void setDestinationMandatory(Integer destinationMandatory) {
        this.destinationMandatory = destinationMandatory;
    }

    public Integer getMultipleDestinationsEnabled() {
        return multipleDestinationsEnabled;
    }

    public void setMultipleDestinationsEnabled(Integer multipleDestinationsEnabled) {
        this.multipleDestinationsEnabled = multipleDestinationsEnabled;
    }

    public Integer getRestrictionFlag() {
        return restrictionFlag;
    }

    public void setRestrictionFlag(Integer restrictionFlag) {
        this.restrictionFlag = restrictionFlag;
    }

    public Integer getRestrictedBooking() {
        return restrictedBooking;
    }

    public void setRestrictedBooking(Integer restrictedBooking) {
        this.restrictedBooking = restrictedBooking;
    }

    public Integer getRestrictedPickup() {
        return restrictedPickup;
    }

    public void setRestrictedPickup(Integer restrictedPickup) {
        this.restrictedPickup = restrictedPickup;
    }

    public void setRestrictedPaymentModes(ArrayList<Integer> restrictedPaymentModes) {
        this.restrictedPaymentModes = restrictedPaymentModes;
    }

    public ArrayList<Integer> getApplicablePaymentModes() {
        return applicablePaymentModes;
    }

    public void setApplicablePaymentModes(ArrayList<Integer> applicablePaymentModes) {
        this.applicablePaymentModes = applicablePaymentModes;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }

    public void setFareStructure(FareStructure fareStructure) {
        this.fareStructure = fareStructure;
    }

    public RegionFare getRegionFare() {
        return regionFare;
    }

    public void setRegionFare(RegionFare regionFare) {
        this.regionFare = regionFare;
    }

    public RegionFare getReturnRegionFare() {
        return returnRegionFare;
    }

    public void setReturnRegionFare(RegionFare returnRegionFare) {
        this.returnRegionFare = returnRegionFare;
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<Package> packages) {
        this.packages = packages;
    }

    public ArrayList<VehicleServices> getVehicleServices() {
        return vehicleServices;
    }

    public void setVehicleServices(ArrayList<VehicleServices> vehicleServices) {
        this.vehicleServices = vehicleServices;
    }

    /**
     * Both placeholder getters return the same drawable resource.
     */
    public int getTabPlaceholder() {
        return product.customer.alfa.R.drawable.ic_vehicle_placeholder;
    }

    public int getIconPlaceholder() {
        return product.customer.alfa.R.drawable.ic_vehicle_placeholder;
    }

    /** The region's package of this trip type (0 one way, 1 round trip), or null. */
    public Package getPackageByTripType(int tripType) {
        // Returns the first match in list order, skipping any package whose trip type is null
        // rather than unboxing it. Packages with trip types [null, 1, 1] and a tripType of 1
        // return the second element.
        if (packages != null) {
            for (Package p : packages) {
                if (p.getTripType() != null && p.getTripType() == tripType) return p;
            }
        }
        return null;
    }

    /** The first of the region's packages, or null. */
    public Package getDefaultPackage() {
        // Null for a null or empty list; otherwise the first element, whatever its trip type.
        return packages == null || packages.isEmpty() ? null : packages.get(0);
    }

    public ArrayList<Integer> getRestrictedPaymentModes() {
        // A null field yields a new empty list on each call, so additions to it are not kept. A
        // non-null field is returned itself, so changes to it stay.
        return restrictedPaymentModes == null ? new ArrayList<>() : restrictedPaymentModes;
    }

    /** The images of a region. */
    public static class Images implements Serializable {
        /**
         * Public fields as well as getters; both give the same values.
         */
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("icon_url")
        public String iconUrl;
        @SerializedName("tab_image_url")
        public String tabImageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTabImageUrl() {
            return tabImageUrl;
        }
    }

    /**
     * The fare the server estimated for a trip in this region: a range from fare to fareAmount,
     * with its charges and tax. As text it shows the range in the region's currency.
     */
    public static class RegionFare implements Serializable {
        /**
         * Primitives, so any missing key reads as 0. A missing fare_amount of 0 is at most fare
         * for any non-negative fare, so getFareString then shows a single amount.
         */
        @SerializedName("fare") public double fare;
        @SerializedName("fare_amount") public double fareAmount;
        @SerializedName("discount") public double discount;
        @SerializedName("toll_charge") public double tollCharge;
        @SerializedName("toll_tax") public double tollTax;
        @SerializedName("congestion_charge") public double congestionCharge;
        @SerializedName("airport_charge") public double airportCharge;
        @SerializedName("night_charges") public double nightCharges;
        @SerializedName("nights") public int nights;
        @SerializedName("driver_allowance") public double driverAllowance;
        /**
         * Both are stored as sent; nothing here derives one from the other.
         */
        @SerializedName("tax_percentage") public double taxPercentage;
        @SerializedName("tax_value") public double taxValue;
        @SerializedName("currency") public String currency;

        public double getFare() { return fare; }
        public double getFareAmount() { return fareAmount; }
        public double getTollCharge() { return tollCharge; }
        public double getTollTax() { return tollTax; }
        public double getCongestionCharge() { return congestionCharge; }
        public double getAirportCharge() { return airportCharge; }
        public double getNightCharges() { return nightCharges; }
        public int getNights() { return nights; }
        /** The fare summary's names for the toll, its tax and the nights. */
        public double getTollFare() { return tollCharge; }
        public double getExtraTollFare() { return tollTax; }
        public int getNightCount() { return nights; }
        public double getDriverAllowance() { return driverAllowance; }
        public double getTaxPercentage() { return taxPercentage; }
        public double getTaxValue() { return taxValue; }

        /**
         * The region's fare-structure currency wins over this fare's own. The fare's currency is
         * used only when there is no region or no fare structure, as in toString.
         */
        private String currency(Region region) {
            return region != null && region.getFareStructure() != null ? region.getFareStructure().getCurrency() : currency;
        }

        /** The estimate for the region: the top of the range, times the surge factor. */
        public double estimate(Integer regionId, Region region, boolean withFactor) {
            // Only withFactor true together with a region that has a non-null factor scales the
            // result. Fare 120, fareAmount 140 and factor 1.5 give 210; with withFactor false the
            // result is 140.
            double factor = withFactor && region != null && region.getFareFactor() != null ? region.getFareFactor() : 1d;
            return Math.max(fare, fareAmount) * factor;
        }

        /** "120 - 140" in the region's currency, or one amount when the range is one value. */
        public String getFareString(Double fareFactor, Region region, boolean range) {
            // A null factor means 1.
            double factor = fareFactor == null ? 1d : fareFactor;
            String low = product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency(region), fare * factor);
            // Fare 120, fareAmount 140 and range true give the formatted 120, a dash and the
            // formatted 140. A fareAmount of 120 or 100, or range false, gives only the formatted
            // 120.
            if (!range || fareAmount <= fare) return low;
            return low + " - " + product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency(region), fareAmount * factor);
        }

        public String getFareText(Double fareFactor, Region region, boolean range) {
            return getFareString(fareFactor, region, true);
        }

        /** The fare before the discount, to show struck out. */
        public String getStrikeFareText(Double fareFactor, Region region, boolean range) {
            double factor = fareFactor == null ? 1d : fareFactor;
            // The discount is added back before the factor: fare 100, discount 20 and factor 1.5
            // give the formatted 180.
            return product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency(region), (fare + discount) * factor);
        }

        @Override
        public String toString() {
            // Uses a factor of 1 and no region, so it shows the full range in the fare's own
            // currency.
            return getFareString(1d, null, true);
        }
    }
}

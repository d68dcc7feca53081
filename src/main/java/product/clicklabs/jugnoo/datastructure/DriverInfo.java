/*
 * Gson fills this Serializable holder from the ride's driver answer, one field per key. It covers
 * identity, live and pickup coordinates, vehicle, payment, tip, pool and chat settings. Numbers
 * the server sends as flags or codes are kept as int, so a missing key reads 0. Strings and the
 * fellowRiders list read null, except cancellationTime, which starts set. getLatLng and setLatLng
 * move the driver's own coordinates in and out of a maps LatLng and leave the pickup pair alone.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The driver assigned to the ride, the vehicle, and what the ride panel shows of both.
 */
public class DriverInfo implements java.io.Serializable {

    /**
     * A String, so ids are compared with equals, not ==.
     */
    @SerializedName("driver_id")
    private String driverId;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("phone_no")
    private String phoneNumber;
    /**
     * A missing key leaves 0.0, which getLatLng turns into a LatLng at 0,0 rather than failing.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * Where the ride is picked up, kept apart from the driver's moving position.
     */
    @SerializedName("pickup_latitude")
    private double pickupLatitude;
    @SerializedName("pickup_longitude")
    private double pickupLongitude;
    /**
     * A String, not a number, so any numeric use needs parsing first.
     */
    @SerializedName("rating")
    private String rating;
    @SerializedName("car_no")
    private String carNumber;
    @SerializedName("vehicle_type_name")
    private String vehicleTypeName;
    @SerializedName("vehicle_image")
    private String vehicleImage;
    @SerializedName("vehicle_model")
    private String vehicleModel;
    @SerializedName("eta")
    private String eta;
    /**
     * Initialised so that an answer without the key leaves it non-null, unlike the other strings
     * here.
     */
    @SerializedName("cancellation_time")
    private String cancellationTime = "";
    @SerializedName("in_ride_payment_enabled")
    private int inRidePaymentEnabled;
    /**
     * Boxed Double, so a missing key leaves null rather than 0.0, and unboxing it into a double
     * then throws NullPointerException. paidTip below is a primitive and reads 0.0 instead.
     */
    @SerializedName("tip_amount")
    private Double tipAmount;
    @SerializedName("currency")
    private String currency;
    @SerializedName("corporate_ride")
    private int corporateRide;
    @SerializedName("paid_tip")
    private double paidTip;
    @SerializedName("promo_name")
    private String promoName;
    @SerializedName("pool_ride")
    private int poolRide;
    @SerializedName("pool_ride_status_string")
    private String poolRideStatusString;
    /**
     * Null when the key is absent; the getter returns the list itself, so adding to it changes
     * this object.
     */
    @SerializedName("fellow_riders")
    private ArrayList<String> fellowRiders;
    @SerializedName("chat_enabled")
    private int chatEnabled;
    @SerializedName("payment_method")
    private int paymentMethod;
    /**
     * Read from its own key; nothing here derives it from tipAmount or paidTip.
     */
    @SerializedName("amount_to_pay")
    private double amountToPay;
    @SerializedName("customer_fare_adjustment")
    private int customerFareAdjustment;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(double pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public double getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(double pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getCancellationTime() {
        return cancellationTime;
    }

    public void setCancellationTime(String cancellationTime) {
        this.cancellationTime = cancellationTime;
    }

    public int getInRidePaymentEnabled() {
        return inRidePaymentEnabled;
    }

    public void setInRidePaymentEnabled(int inRidePaymentEnabled) {
        this.inRidePaymentEnabled = inRidePaymentEnabled;
    }

    public Double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(Double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCorporateRide() {
        return corporateRide;
    }

    public void setCorporateRide(int corporateRide) {
        this.corporateRide = corporateRide;
    }

    public double getPaidTip() {
        return paidTip;
    }

    public void setPaidTip(double paidTip) {
        this.paidTip = paidTip;
    }

    public String getPromoName() {
        return promoName;
    }

    public void setPromoName(String promoName) {
        this.promoName = promoName;
    }

    public int getPoolRide() {
        return poolRide;
    }

    public void setPoolRide(int poolRide) {
        this.poolRide = poolRide;
    }

    public String getPoolRideStatusString() {
        return poolRideStatusString;
    }

    public void setPoolRideStatusString(String poolRideStatusString) {
        this.poolRideStatusString = poolRideStatusString;
    }

    public ArrayList<String> getFellowRiders() {
        return fellowRiders;
    }

    public void setFellowRiders(ArrayList<String> fellowRiders) {
        this.fellowRiders = fellowRiders;
    }

    public int getChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(int chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(double amountToPay) {
        this.amountToPay = amountToPay;
    }

    public int getCustomerFareAdjustment() {
        return customerFareAdjustment;
    }

    public void setCustomerFareAdjustment(int customerFareAdjustment) {
        this.customerFareAdjustment = customerFareAdjustment;
    }

    /**
     * Builds a new LatLng on each call from the current pair, so a later setLatLng does not change
     * one already returned.
     */
    public com.google.android.gms.maps.model.LatLng getLatLng() {
        return new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }

    /**
     * Copies both values out of latLng, which must not be null; the LatLng itself is not kept.
     */
    public void setLatLng(com.google.android.gms.maps.model.LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }
}

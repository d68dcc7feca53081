/*
 * Gson fills this Serializable summary of a finished ride from its answer, one field per key, and
 * the setters let code update it afterwards. Amounts are doubles, and ids and dates stay as the
 * strings sent. Payment and tip settings are int codes that read 0 when their key is missing.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * What the ride's end gives: the fare, what is left to pay and how, and the driver's tip.
 */
public class EndRideData implements java.io.Serializable {

    /**
     * engagementId and rideId are Strings held side by side; neither is derived from the other.
     */
    @SerializedName("engagement_id")
    private String engagementId;
    @SerializedName("ride_id")
    private String rideId;
    /**
     * rideDate and rideEndTime are kept as text; nothing here parses them.
     */
    @SerializedName("ride_date")
    private String rideDate;
    @SerializedName("ride_end_time")
    private String rideEndTime;
    @SerializedName("currency")
    private String currency;
    /**
     * toPay (to_pay) and finalFare (fare) are read from separate keys and never computed from each
     * other here, so they may differ, e.g. fare 250 with to_pay 0.
     */
    @SerializedName("to_pay")
    private double toPay;
    @SerializedName("fare")
    private double finalFare;
    @SerializedName("driver_name")
    private String driverName;
    /**
     * Null when the answer has none.
     */
    @SerializedName("driver_upi_id")
    private String driverUpiId;
    /**
     * paymentOption, payOnlineEnabled and paymentStatus are codes kept as sent; this class gives
     * their values no meaning.
     */
    @SerializedName("payment_option")
    private int paymentOption;
    @SerializedName("pay_online_enabled")
    private int payOnlineEnabled;
    @SerializedName("payment_status")
    private int paymentStatus;
    /**
     * tipPaymentStatus, driverTipAmount and driverTipEnabled describe the tip apart from the fare;
     * driverTipAmount is a primitive, so no tip reads 0.0.
     */
    @SerializedName("tip_payment_status")
    private int tipPaymentStatus;
    @SerializedName("driver_tip_amount")
    private double driverTipAmount;
    @SerializedName("driver_tip_enabled")
    private int driverTipEnabled;

    public String getEngagementId() {
        return engagementId;
    }

    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getRideDate() {
        return rideDate;
    }

    public void setRideDate(String rideDate) {
        this.rideDate = rideDate;
    }

    public String getRideEndTime() {
        return rideEndTime;
    }

    public void setRideEndTime(String rideEndTime) {
        this.rideEndTime = rideEndTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getToPay() {
        return toPay;
    }

    public void setToPay(double toPay) {
        this.toPay = toPay;
    }

    public double getFinalFare() {
        return finalFare;
    }

    public void setFinalFare(double finalFare) {
        this.finalFare = finalFare;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverUpiId() {
        return driverUpiId;
    }

    public void setDriverUpiId(String driverUpiId) {
        this.driverUpiId = driverUpiId;
    }

    public int getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(int paymentOption) {
        this.paymentOption = paymentOption;
    }

    public int getPayOnlineEnabled() {
        return payOnlineEnabled;
    }

    public void setPayOnlineEnabled(int payOnlineEnabled) {
        this.payOnlineEnabled = payOnlineEnabled;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getTipPaymentStatus() {
        return tipPaymentStatus;
    }

    public void setTipPaymentStatus(int tipPaymentStatus) {
        this.tipPaymentStatus = tipPaymentStatus;
    }

    public double getDriverTipAmount() {
        return driverTipAmount;
    }

    public void setDriverTipAmount(double driverTipAmount) {
        this.driverTipAmount = driverTipAmount;
    }

    public int getDriverTipEnabled() {
        return driverTipEnabled;
    }

    public void setDriverTipEnabled(int driverTipEnabled) {
        this.driverTipEnabled = driverTipEnabled;
    }

}

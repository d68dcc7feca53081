/*
 * Gson fills every field from the matching key; a missing numeric key leaves 0 and a missing text
 * key null, except terms, which reads as an empty string. amount is the number
 * SubscriptionDetailViewModel sends when buying, while price stays text. type holds one of
 * SubscriptionType's pType codes.
 */
package product.clicklabs.jugnoo.subscriptions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shuttle pass: a plan to buy or one the user holds. A pass of rides (type RIDE_TYPE) gives so
 * many rides within its days; the others give rides on its routes until it expires.
 */
public class ShuttleSubscriptionsModel implements Serializable {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("price") private String price;
    @SerializedName("amount") private double amount;
    @SerializedName("type") private int type;
    @SerializedName("days") private int days;
    @SerializedName("rides") private int rides;
    @SerializedName("routes") private String routes;
    @SerializedName("expiry_date") private String expiryDate;
    @SerializedName("expiry_days") private int expiryDays;
    @SerializedName("terms") private String terms;
    @SerializedName("used_count") private int usedCount;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getPrice() { return price; }
    public double getAmount() { return amount; }
    public int getType() { return type; }
    public int getDays() { return days; }
    public int getRides() { return rides; }
    public String getRoutes() { return routes; }
    public String getExpiryDate() { return expiryDate; }
    public int getExpiryDays() { return expiryDays; }
    public String getTerms() { return terms == null ? "" : terms; }
    public int getUsedCount() { return usedCount; }

    /** How often a held pass was used, as the list shows it; null for a plan to buy. */
    public String getNoOfUsed() {
        // expiryDate tells the two kinds apart: a held pass has one and a plan has none, so a held
        // pass with no uses still shows "0".
        return expiryDate == null ? null : String.valueOf(usedCount);
    }
}

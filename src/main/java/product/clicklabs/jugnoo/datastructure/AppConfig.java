/*
 * Gson fills the two strings from the currency and distance_unit keys; because the class is
 * Serializable, it can travel in a Bundle or an Intent.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The settings of the user's area: its currency and distance unit.
 */
public class AppConfig implements java.io.Serializable {

    @SerializedName("currency")
    private String currency;
    /**
     * Null when the answer lacks the key.
     */
    @SerializedName("distance_unit")
    private String distanceUnit;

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

}

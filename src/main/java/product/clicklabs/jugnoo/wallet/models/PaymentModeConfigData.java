/*
 * Gson fills these fields from the JSON keys named in SerializedName. There are no setters, so
 * only parsing sets the values. WalletCore treats enabled as a flag where only 1 means on, and
 * compares paymentOption with PaymentOption ordinals.
 */
package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/** One way to pay as the server offers it: whether it is on, its PaymentOption code, name and saved cards. */
public class PaymentModeConfigData {

    @SerializedName("enabled")
    private int enabled;
    @SerializedName("payment_option")
    private int paymentOption;
    @SerializedName("display_name")
    private String displayName;
    /**
     * Null when the key is missing from the JSON, since Gson leaves absent fields at their
     * default.
     */
    @SerializedName("cards_data")
    private ArrayList<StripeCardData> cardsData;

    public int getEnabled() {
        return enabled;
    }

    public int getPaymentOption() {
        return paymentOption;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<StripeCardData> getCardsData() {
        return cardsData;
    }

    /** The companies the user may bill a ride to (the corporate way to pay). */
    @SerializedName("corporates")
    private ArrayList<product.clicklabs.jugnoo.retrofit.model.Corporate> corporates;

    /**
     * Null, like cardsData, when the answer has no corporates key.
     */
    public ArrayList<product.clicklabs.jugnoo.retrofit.model.Corporate> getCorporates() {
        return corporates;
    }
}

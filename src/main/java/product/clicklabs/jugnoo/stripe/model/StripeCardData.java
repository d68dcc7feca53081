/*
 * Holds one saved card, either read by Gson from the card_id, brand and last_4 keys or built with
 * the constructor. The selected flag is transient, so Gson and Java serialization both skip it: it
 * starts false and reads false again on any copy that was serialized and read back.
 */
package product.clicklabs.jugnoo.stripe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A card the user saved with a card payment service: its id there, brand and last four digits. */
public class StripeCardData implements Serializable {

    @SerializedName("card_id")
    private String cardId;
    @SerializedName("brand")
    private String brand;
    @SerializedName("last_4")
    private String last4;

    public StripeCardData(String cardId, String brand, String last4) {
        this.cardId = cardId;
        this.brand = brand;
        this.last4 = last4;
    }

    public String getCardId() {
        return cardId;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }

    /** Whether a card list shows this card as the one chosen. */
    private transient boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Gson model with one field. The initializer, run through the implicit no-argument constructor,
 * leaves the text empty instead of null when the key is missing.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;

/** What the server says about outstation rides in the user's area: the label over the destination. */
public class OutstationConfig {

    @SerializedName("destination_text")
    private String destinationText = "";

    public String getDestinationText() {
        return destinationText;
    }
}

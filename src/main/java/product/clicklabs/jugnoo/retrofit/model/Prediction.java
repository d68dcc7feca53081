/*
 * Gson model of one autocomplete suggestion: the text shown and a place id, the same kind of key
 * that PlaceDetailsResponse.Result and PopularDestination carry. Either field stays null when its
 * key is absent.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A place the search suggests for what the user typed.
 */
public class Prediction implements java.io.Serializable {

    @SerializedName("description")
    private String description;
    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

}

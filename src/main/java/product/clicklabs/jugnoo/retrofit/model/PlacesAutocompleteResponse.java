/*
 * Gson model of an autocomplete reply: a status string and a list of Prediction entries, each a
 * text and a place id. The list stays null when the reply has no predictions key.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The places the search suggests for a text.
 */
public class PlacesAutocompleteResponse implements java.io.Serializable {

    @SerializedName("predictions")
    private ArrayList<Prediction> predictions;
    @SerializedName("status")
    private String status;

    public ArrayList<Prediction> getPredictions() {
        return predictions;
    }

    public void setPredictions(ArrayList<Prediction> predictions) {
        this.predictions = predictions;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

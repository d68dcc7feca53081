/*
 * Holds the home screen's safety banner as Gson fills it from JSON: image_url becomes imageUrl,
 * and each entry of points becomes a SafetyPoint carrying its text.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * The safety banner of the home screen and its tips.
 */
public class SafetyInfoData implements java.io.Serializable {

    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Stays null, not empty, when the JSON has no points key, because Gson leaves absent fields at
     * their default, so callers must check before iterating.
     */
    @SerializedName("points")
    private ArrayList<SafetyPoint> points;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<SafetyPoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<SafetyPoint> points) {
        this.points = points;
    }

    /** A safety tip. */
    public static class SafetyPoint implements java.io.Serializable {
        @SerializedName("text")
        public String text;

        public String getText() {
            return text;
        }
    }
}

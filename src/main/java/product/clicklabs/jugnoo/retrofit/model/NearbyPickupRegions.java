/*
 * Gson fills the list of suggested pickup points and the radius. Both stay null when missing,
 * since radius is a boxed Double, and the setters let callers replace either after parsing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The pickup points the server suggests around the user, and the radius they lie in.
 */
public class NearbyPickupRegions implements java.io.Serializable {

    @SerializedName("hover_info")
    private ArrayList<PickupPoint> hoverInfo;
    @SerializedName("radius")
    private Double radius;

    public ArrayList<PickupPoint> getHoverInfo() {
        return hoverInfo;
    }

    public void setHoverInfo(ArrayList<PickupPoint> hoverInfo) {
        this.hoverInfo = hoverInfo;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    /** A pickup point. */
    public static class PickupPoint implements java.io.Serializable {
        /**
         * A point's coordinates read 0.0, and its text null, when their keys are missing.
         */
        @SerializedName("latitude") public double latitude;
        @SerializedName("longitude") public double longitude;
        @SerializedName("text") public String text;
    }
}

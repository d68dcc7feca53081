/*
 * Gson reads a reason from the server by its @SerializedName keys, and setSelected can change its
 * flag later; it is Serializable so lists of reasons can be passed between screens.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A reason a rider may give with a low rating.
 */
public class FeedbackReason implements java.io.Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("reason")
    private String reason;
    /**
     * False when the key is absent.
     */
    @SerializedName("selected")
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
